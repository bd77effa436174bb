/*
 * Manages one ad aggregation session. init records device and locale data and starts an
 * asynchronous IP-city lookup. refreshRemoteConfig fetches an encrypted configuration over HTTP,
 * falls back to an encrypted copy on disk, and passes whichever it keeps to load, which builds
 * zone objects keyed by zone name. Platforms registered by type id supply adapter classes that
 * createPlatformAdapter builds by reflection for each platform config, and sendAnalyticsEvent
 * posts form events when the loaded config turns reporting on. The lazily created single instance
 * holds all state, and init must run first because it creates the maps and the HTTP client that
 * the other calls use.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAdAggregate {

    /**
     * Zone kinds whose integer values 1 to 5 go over the wire; refreshRemoteConfig turns each
     * value into bit value-1 of the "p" query mask.
     */
    public enum ZoneType
    {
        Banner(1),
        Interstitial(2),
        Video(3),
        Splash(4),
        Native(5);

        private final int value;
        private ZoneType(int valueType) {
            value = valueType;
        }

        public int getValue() {
            return value;
        }

        /** 整型 转 枚举 */
        public static ZoneType valueOfInt(int intValue) {
            ZoneType typeResult = null;
            switch (intValue){
                case 1:
                    typeResult = ZoneType.Banner;
                    break;
                case 2:
                    typeResult = ZoneType.Interstitial;
                    break;
                case 3:
                    typeResult = ZoneType.Video;
                    break;
                case 4:
                    typeResult = ZoneType.Splash;
                    break;
                case 5:
                    typeResult = ZoneType.Native;
                    break;
            }
            return typeResult;
        }

        /** 字符串 转 枚举 */
        public static ZoneType valueOfString(String strValue) {
            ZoneType typeResult = null;
            switch (strValue){
                case "ZYAGAdZoneTypeBanner":
                    typeResult = ZoneType.Banner;
                    break;
                case "ZYAGAdZoneTypeInterstitial":
                    typeResult = ZoneType.Interstitial;
                    break;
                case "ZYAGAdZoneTypeVideo":
                    typeResult = ZoneType.Video;
                    break;
                case "ZYAGAdZoneTypeSplash":
                    typeResult = ZoneType.Splash;
                    break;
                case "ZYAGAdZoneTypeNative":
                    typeResult = ZoneType.Native;
                    break;
            }
            return typeResult;
        }
    }

    public enum ErrorType
    {
        Null,
        AdZoneIdEmpty,  //广告位ID为空
        TimeOut, //请求超时
        PlatformAdFailed, //平台广告请求失败
        UnrecognizedPlatform, //未识别的平台
    }

    /**
     * The integer value is sent as the "st" form field by sendAnalyticsEvent.
     */
    public enum AnalyticsEventType
    {
        LoadAdSuccess(1), //广告加载成功
        LoadAdFailed(2), //广告加载失败
        AdDisplayed(3), //广告展示
        AdClicked(4); //广告被点击

        private final int value;

        private AnalyticsEventType(int valueType) {
            value = valueType;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String version = "0.1.0";
    /**
     * Created on the first instance() call and kept in this static field for the life of the
     * process.
     */
    private static ZYAdAggregate _instance;
    public static ZYAdAggregate instance()
    {
        if (_instance == null)
        {
            _instance = new ZYAdAggregate();
        }
        return _instance;
    }

    private Activity _activity;
    private String _zyKey;
    /**
     * Set by init to 1 when getLanguage returns "zh", otherwise 2; sent as "l" and "lg".
     */
    private int _language;
    /**
     * Set to 3 by init and sent as "d" and "dv".
     */
    private int _device;
    private String _deviceSymbol;
    /**
     * Read from the system property zyag.configHost, with a built-in default; only its scheme,
     * host, port and path segments are used to build the config URL.
     */
    private String _configHost = System.getProperty("zyag.configHost", "http://config.example:8080/");
    private ZYAGGlobalConfig _globalConfig;
    /**
     * Filled by load under each zone's zoneName; nothing here clears it, so a later load
     * overwrites entries with matching names and keeps the others.
     */
    private HashMap<String, ZYAGAdZone> _adZones;
    /**
     * Keyed by each platform's typeId; createPlatformAdapter and getPlatformById look platforms up
     * here.
     */
    private HashMap<Integer, ZYAGAdPlatform> _adPlatforms;
    private OkHttpClient _client;

    /**
     * Stays false until the IP lookup callback sets it, and that write happens on the HTTP
     * library's callback thread.
     */
    private boolean isIncludes;

    /**
     * May be null; every notification below checks it first.
     */
    public IZYAdAggregateDelegate delegate;

    private ZYAdAggregate()
    {

    }

    /**
     * 初始化模块
     * @param activity 用于一些android系统的操作
     * @param zyKey
     */
    public void init(Activity activity, String zyKey){
        // Each call replaces the maps and the client, so calling init again drops registered
        // platforms and loaded zones.
        this._activity = activity ;
        this._zyKey = zyKey;
        // If this stays null, refreshRemoteConfig reports a failure and stops before sending any
        // request.
        this._deviceSymbol = ZYAGUtils.getIMEI(this._activity) ;//获取IMEI号
        this._language = ZYAGUtils.getLanguage().equals("zh")?1:2;
        this._device = 3;
        this._adZones = new HashMap<>() ;//保存广告区域数据的字典
        this._adPlatforms = new HashMap<>();//按平台ID保存已注册的平台
        this._client = new OkHttpClient();//创建okHttpClient对象

        //检查ip地址返回的城市是否在允许范围内
        checkIpAddress(new ZYCheckIpAddressCallBack() {
            @Override
            public void checkIpAddressCallBack(boolean isIncluded) {
                isIncludes = isIncluded;
            }
        });
    }

    /**
     * 获取当前页面的Activity
     * @return Activity
     */
    public Activity getActivity(){return  this._activity;}

    /**
     * 将list合并成一个string,中间加指定符号
     * @param join
     * @param strAry
     * @return
     */
    public static String join(String join,List<String> strAry) {
        // Appends the separator after every element except the last one, found by counting; for
        // example ("/", ["a","b"]) gives "a/b", and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        int count = 0;
        for(String cur : strAry){
            if (count == strAry.size() - 1){
                sb.append(cur);
            }else {
                sb.append(cur).append(join);
            }
            count++;
        }
        return new String(sb);
    }

    /**
     * 刷新远程配置
     * @param zoneTypes
     */
    public void refreshRemoteConfig(ZoneType[] zoneTypes){
        // Builds a bit mask of the requested zone types: Banner (1) and Video (3) give 1 | 4 = 5,
        // a repeated type changes nothing, and an empty array gives 0.
        int platforms = 0;
        for (ZoneType zoneType : zoneTypes){
            platforms |= 1 << (zoneType.value - 1);
        }

        // The saved config is read synchronously on the caller's thread. Its configVersion goes
        // out as "v", and the same object is the fallback on every failure path below.
        ZYAGGlobalConfig localConfig = getLocalGlobalConfig();
        if (localConfig != null){
            ZYAGLogger.Log("本地配置信息：" + localConfig.toString());
        }else {
            ZYAGLogger.Log("没有本地配置信息");
        }

        // Returns before the request without loading the saved config.
        if (_deviceSymbol == null){
            if (delegate != null)
                delegate.onRefreshRemoteConfigFailed("device symbol is null");
            return;
        }

        // The URL is rebuilt from parts so the path of the configured host is kept and the fixed
        // service path is appended after it; "v" is 0 when nothing is saved locally.
        HttpUrl urlHostPart = HttpUrl.parse(this._configHost);
        HttpUrl url = new HttpUrl.Builder()
                .scheme(urlHostPart.scheme()).host(urlHostPart.host()).port(urlHostPart.port())
                .addPathSegments(join("/", urlHostPart.pathSegments()))
                .addPathSegments("ZYConvergeServer/app/v1/gp/GetPolymerizationInfo")
                .addQueryParameter("z", this._zyKey)
                .addQueryParameter("s", this._deviceSymbol)
                .addQueryParameter("l", String.valueOf(this._language))
                .addQueryParameter("d", String.valueOf(this._device))
                .addQueryParameter("p", String.valueOf(platforms))
                .addQueryParameter("si", ZYAGUtils.getVersion(this._activity))
                .addQueryParameter("v", String.valueOf(localConfig != null ? localConfig.configVersion : 0))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // The HTTP library runs these callbacks on a background thread, so each one moves its work
        // to the activity's UI thread, which needs _activity to be set.
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // In this branch the delegate hears of the failure before the saved config is
                // loaded.
                ZYAdAggregate.this._activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZYAGLogger.LogError("远程配置获取失败：" + e.getLocalizedMessage());
                        if (delegate != null)
                        {
                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                        }
                        if (localConfig != null)
                        {
                            load(localConfig);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] resultData;
                try {
                    // The body is read here on the background thread; decrypting and parsing
                    // happen afterwards on the UI thread.
                    resultData = response.body().bytes();
                } catch (IOException e) {
                    e.printStackTrace();
                    ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
                    // This path and every later failure path load the saved config if there is one
                    // and report a message to the delegate, so the SDK keeps running on the last
                    // good config.
                    ZYAdAggregate.this._activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (localConfig != null)
                            {
                                load(localConfig);
                            }
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigFailed(e.getLocalizedMessage());
                            }
                        }
                    });
                    return;
                }

                ZYAdAggregate.this._activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from decryption is reported as the server having no game
                        // set up, as the log text says.
                        byte[] in = ZYAGSecurity.decryptData(resultData);
                        if (in == null)
                        {
                            ZYAGLogger.LogError("config parse error : 没有游戏，请去聚合后台同步游戏");
                            if (localConfig != null)
                            {
                                load(localConfig);
                            }
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigFailed("response error : 没有游戏，请去聚合后台同步游戏");
                            }
                            return;
                        }

                        String jsonString = null;
                        try {
                            jsonString = new String(in, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
                            if (localConfig != null)
                            {
                                load(localConfig);
                            }
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        JSONObject json = null;
                        try {
                            json = new JSONObject(jsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
                            if (localConfig != null)
                            {
                                load(localConfig);
                            }
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        // Stays -1 when the response has no "code", which sends it to the error
                        // branch below.
                        int errorCode = -1;
                        if (json.has("code"))
                        {
                            try {
                                errorCode = json.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (localConfig != null)
                                {
                                    load(localConfig);
                                }
                                if (delegate != null)
                                {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                        }

                        // Only code 0 counts as success; the response JSON is then decoded into a
                        // fresh config.
                        if (errorCode == 0)
                        {
                            ZYAGGlobalConfig globalConfig = new ZYAGGlobalConfig();

                            try {
                                globalConfig.decode(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (localConfig != null)
                                {
                                    load(localConfig);
                                }
                                if (delegate != null)
                                {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }

                            ZYAGLogger.Log("远程配置信息：" + globalConfig.toString());

                            // The remote config wins only if it is strictly newer. For example,
                            // with local 5 and remote 5 the local one is kept but takes useUmeng
                            // and domainUrl from the remote one; with remote 6 the remote one is
                            // saved and loaded. With no saved config, the remote one is always
                            // taken.
                            if (localConfig != null && globalConfig.configVersion <= localConfig.configVersion)
                            {
                                localConfig.useUmeng = globalConfig.useUmeng;
                                localConfig.domainUrl = globalConfig.domainUrl;
                                load(localConfig);
                            }
                            else
                            {
                                // The path is null only when there is no activity, and then the
                                // remote config is loaded without being saved.
                                String filepath = getLocalConfigPath();
                                if (filepath != null)
                                {
                                    // The whole response JSON is saved, encrypted again, so
                                    // getLocalGlobalConfig can decrypt and decode it the same way
                                    // as a live response.
                                    String configString = json.toString();
                                    byte[] byteArray = ZYAGSecurity.encryptData(configString.getBytes());

                                    try {
                                        // If the write fails, the saved config is loaded instead
                                        // of the remote one, and the success callback is skipped.
                                        writeAllBytesToFile(filepath, byteArray);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
                                        if (localConfig != null)
                                        {
                                            load(localConfig);
                                        }
                                        if (delegate != null)
                                        {
                                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                        }
                                        return;
                                    }
                                }
                                load(globalConfig);
                            }

                            ZYAGLogger.Log("远程配置获取成功");
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigSucccess();
                            }
                        }
                        else
                        {
                            // A non-zero or missing code loads the saved config and reports the
                            // server's "message", or "unknow error" when there is none.
                            if (localConfig != null)
                            {
                                load(localConfig);
                            }

                            String message = "unknow error";
                            if (json.has("message"))
                            {
                                try {
                                    message = json.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ZYAGLogger.LogError("远程配置获取失败：" + message);
                            if (delegate != null)
                            {
                                delegate.onRefreshRemoteConfigFailed("response error : " + message);
                            }
                        }
                    }
                });
            }
        });
    }

    private String getLocalConfigPath()
    {
        if (_activity == null)
        {
            return null;
        }

        // The file sits in the app's external documents directory under a fixed name.
        return _activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/ZYAGConfig.dat";
    }

    /**
     * Replaces the active config, then makes one zone object per zone entry. Entries marked
     * useDefaultConfigs, or with a zone type outside the five known ones, get no object. Objects
     * are stored under zoneConfig.zoneName rather than the map key.
     */
    private void load(ZYAGGlobalConfig globalConfig){
        this._globalConfig = globalConfig;

        Iterator<String> it = this._globalConfig.zoneConfigs.keySet().iterator();
        while (it.hasNext())
        {
            String zoneName = it.next();
            ZYAGAdZoneConfig zoneConfig = this._globalConfig.zoneConfigs.get(zoneName);

            if (zoneConfig.useDefaultConfigs)
            {
                continue;
            }

            ZYAGAdZone adZone = null;
            if (zoneConfig.zoneType == ZoneType.Banner)
            {
                adZone = new ZYAGAdZoneBanner();
            }
            else if (zoneConfig.zoneType == ZoneType.Interstitial)
            {
                adZone = new ZYAGAdZoneInterstitial();
            }
            else if (zoneConfig.zoneType == ZoneType.Video)
            {
                adZone = new ZYAGAdZoneVideo();
            }
            else if (zoneConfig.zoneType == ZoneType.Splash)
            {
                adZone = new ZYAGAdZoneSplash();
            }
            else if (zoneConfig.zoneType == ZoneType.Native)
            {
                adZone = new ZYAGAdZoneNative();
            }

            if (adZone != null)
            {
                adZone.zoneConfig = zoneConfig;
                this._adZones.put(zoneConfig.zoneName, adZone);
            }
        }
    }

    //创建平台Adapter
    public ZYAGAdPlatformAdapter createPlatformAdapter(ZYAGAdPlatformConfig platformConfig){
        ZYAGAdPlatformAdapter adapter = null;
        ZYAGAdPlatform platform = null;
        if (this._adPlatforms.containsKey(platformConfig.platformId)){
            platform = this._adPlatforms.get(platformConfig.platformId);
        }
        if (platform != null){
            Class adapterClass = platform.getAdapterClass(platformConfig.zoneType);
            if (adapterClass != null){
                try {
                    adapter = (ZYAGAdPlatformAdapter) adapterClass.getConstructor().newInstance();
                }catch (Exception e){
                    e.printStackTrace();
                    adapter = null;
                }
                if (adapter != null){
                    adapter.setConfig(platformConfig);
                }
            }
        }
        return adapter;
    }

    /**
     * Returns null for unknown names and for zones that load skipped.
     */
    public ZYAGAdZone getAdZoneByName(String zoneName)
    {
        return  this._adZones.get(zoneName);
    }

    //事件统计
    public void sendAnalyticsEvent(ZYAGAdPlatformConfig platformConfig, AnalyticsEventType type)
    {
        if (this._globalConfig == null)
        {
            return;
        }

        boolean useAggregateReport = false;

        // Reporting is on only when useUmeng is 2 or 3; 0, 1 and any other value leave it off.
        if (this._globalConfig.useUmeng == 0)
        {
            useAggregateReport = false;
        }
        else if (this._globalConfig.useUmeng == 1)
        {
            useAggregateReport = false;
        }
        else if (this._globalConfig.useUmeng == 2)
        {
            useAggregateReport = true;
        }
        else if (this._globalConfig.useUmeng == 3)
        {
            useAggregateReport = true;
        }

        if (!useAggregateReport)
        {
            return;
        }

        String analyticsUrl = this.getAnalyticsUrl();

        if (analyticsUrl == null || analyticsUrl.isEmpty())
        {
            return;
        }

        // "ud" is sent as an empty string when no device symbol is known; "pt" is the zone type
        // value and "st" the event value.
        RequestBody formBody = new FormBody.Builder()
                .add("zn", this._zyKey)
                .add("ud", this._deviceSymbol != null ? this._deviceSymbol : "")
                .add("lg", String.valueOf(this._language))
                .add("dv", String.valueOf(this._device))
                .add("pt", String.valueOf(platformConfig.zoneType.value))
                .add("pf", String.valueOf(platformConfig.platformId))
                .add("st", String.valueOf(type.value))
                .add("si", ZYAGUtils.getVersion(this._activity))
                .add("pd", String.valueOf(platformConfig.zonePosId))
                .build();

        Request request = new Request.Builder()
                .url(analyticsUrl)
                .post(formBody)
                .build();

        // The post is not awaited and failures are dropped; the response is closed only to release
        // the connection.
        this._client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * A later platform with the same typeId replaces the earlier one. init must have run, since it
     * creates the map.
     */
    public void registerPlatform(ZYAGAdPlatform platform)
    {
        String platformName = platform.analyticsName();
        String platformSDKVersion = platform.sdkVersion();
        ZYAGLogger.Log(String.format("平台：%s，SDK版本号：%s", platformName, platformSDKVersion));

        this._adPlatforms.put(platform.typeId(), platform);
    }

    private String getAnalyticsUrl()
    {
        // Returns null when no config is loaded or its domainUrl is null or empty, and
        // sendAnalyticsEvent then skips the post.
        if (this._globalConfig == null || this._globalConfig.domainUrl == null || this._globalConfig.domainUrl.isEmpty())
        {
            return null;
        }

        return String.format("%sZYConvergeServer/app/v1/gp/GetPolymerizationInfo", this._globalConfig.domainUrl);
    }

    public ZYAGAdPlatform getPlatformById(int id)
    {
        return this._adPlatforms.get(id);
    }

    public ZYAGGlobalConfig getGlobalConfig()
    {
        return this._globalConfig;
    }

    /**
     * Runs the same decrypt, UTF-8 and JSON decode steps as a network response, minus the code
     * check, doing file I/O on the caller's thread. It returns null if any step fails: no path, no
     * file, read error, failed decryption, bad encoding, bad JSON or failed decode.
     */
    public ZYAGGlobalConfig getLocalGlobalConfig()
    {
        ZYAGGlobalConfig globalConfig = null;

        String filepath = this.getLocalConfigPath();
        if (filepath == null || filepath.isEmpty())
        {
            return globalConfig;
        }

        File file = new File(filepath);
        if (!file.exists())
        {
            return globalConfig;
        }

        byte[] byteArray = null;
        try {
            byteArray = readAllBytesFromFile(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (byteArray == null)
        {
            return globalConfig;
        }

        byteArray = ZYAGSecurity.decryptData(byteArray);
        if (byteArray == null)
        {
            return globalConfig;
        }

        String jsonString = null;
        try {
            jsonString = new String(byteArray, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return globalConfig;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
            return globalConfig;
        }

        globalConfig = new ZYAGGlobalConfig();
        try {
            globalConfig.decode(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAGLogger.LogError("config parse error : " + e.getLocalizedMessage());
            // A config that only partly decoded is thrown away, so callers never get a half-filled
            // object.
            globalConfig = null;
        }
        return globalConfig;
    }

    /**
     * Replaces any existing file at the path with the given bytes.
     */
    private void writeAllBytesToFile(String filePath, byte[] fileContent) throws IOException {
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(fileContent);
        fos.close();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call.
     */
    private byte[] readAllBytesFromFile(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        int length = fis.available();
        byte[] bytes = new byte[length];
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    /**
     * Uses its own HTTP client and a URL taken from the system property zyag.ipLookupUrl, with a
     * default. The response must be JSON with a "city" field. A network failure or any parsing
     * error just prints a stack trace, so the callback is never called, and when it is called it
     * runs on the library's background thread.
     */
    private void checkIpAddress(final ZYCheckIpAddressCallBack callback){
        OkHttpClient okHttpClient=new OkHttpClient();
        final Request request = new Request.Builder()
                .url(System.getProperty("zyag.ipLookupUrl", "http://whois.pconline.com.cn/ipJson.jsp?json=true"))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The "city" value is what gets matched against the configured province list.
                    String province = jsonObject.getString("city");
                    boolean isIncluded = checkProvince(province);
                    if (callback != null){
                        callback.checkIpAddressCallBack(isIncluded);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes a comma-separated list and affects only lookups that finish after this call; null
     * brings back the default list at the next check.
     */
    public void setIncludeProvince(String province){
        this._province = province ;
    }

    private String _province ;

    /**
     * Fills in a default comma-separated list the first time no list has been set.
     */
    private String getIncludeProvince(){
        if (this._province == null){
            this._province = "北京市,上海市,深圳市,广州市";
            return this._province;
        }else {
            return this._province;
        }
    }

    public boolean isIncludeProvince(){
        return  this.isIncludes ;
    }

    /**
     * Splits the list on commas and looks for an exact, case-sensitive match with no trimming, so
     * the list "A, B" yields "A" and " B", and "B" does not match.
     */
    private boolean checkProvince(String province){

        String includesStr = this.getIncludeProvince();
        List<String> list_in = Arrays.asList(includesStr.split(","));
        ArrayList<String> includes = new ArrayList<>(list_in) ;
        if (includes.size() == 0) {
            return  false ;
        }
        return includes.contains(province);
    }

}
