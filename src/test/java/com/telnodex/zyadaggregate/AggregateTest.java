/*
 * Tests ZYAdAggregate against a MockWebServer whose dispatcher handles three kinds of request: /ip
 * lookups get the current city, POSTs are analytics whose body is recorded, and any other request
 * is a config fetch whose query is recorded and which returns configAnswer. setUp points the
 * aggregate's config host and IP lookup at the server, then restart builds a new singleton.
 * refresh sets the answer, clears the recorder and waits for the first delegate event, so the
 * events a test sees come from one refresh.
 */
package com.telnodex.zyadaggregate;

import static com.telnodex.zyadaggregate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentBannerAdapter;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AggregateTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private final MockWebServer web = new MockWebServer();
    /**
     * Synchronized lists and volatile fields are used because the dispatcher runs on
     * MockWebServer's threads while the test thread reads them.
     */
    private final List<String> configQueries = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private volatile MockResponse configAnswer;
    private volatile String city = "上海市";
    private Activity activity;
    private ZYAdAggregate aggregate;

    @Before
    public void setUp() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The /ip check comes first so that an IP lookup is never counted as a config
                // query or an analytics post.
                if (request.getPath().startsWith("/ip")) {
                    return new MockResponse().setBody("{\"city\":\"" + city + "\"}");
                }
                if ("POST".equals(request.getMethod())) {
                    posts.add(request.getBody().readUtf8());
                    return new MockResponse();
                }
                configQueries.add(request.getRequestUrl().query());
                return configAnswer;
            }
        });
        web.start();
        activity = TestSupport.freshStart();
        // Both properties are set before restart so that the new instance's init uses the mock
        // server.
        System.setProperty("zyag.configHost", web.url("/").toString());
        System.setProperty("zyag.ipLookupUrl", web.url("/ip").toString());
        restart();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    private void restart() throws Exception {
        // Clearing the static _instance makes instance() build a new aggregate, so no in-memory
        // config survives. The only thing carried over is the local cache.
        TestSupport.setStatic(ZYAdAggregate.class, "_instance", null);
        aggregate = ZYAdAggregate.instance();
        aggregate.init(activity, "key");
        aggregate.registerPlatform(new ZYAGTencentPlatform());
        // The delegate is set after init and registration, so the recorder only sees events from
        // later refreshes.
        aggregate.delegate = recorder;
    }

    /**
     * Builds a config with a banner zone holding one platform (id 1, zonePosId 7, priority 1) and
     * an interstitial zone with no platforms. The version, useUmeng, domainUrl and banner zone
     * name are parameters.
     */
    private static String config(int version, int useUmeng, String domainUrl, String zoneName) {
        return "{\"code\":0,\"configVersion\":" + version + ",\"useUmeng\":" + useUmeng + ",\"domainUrl\":\"" + domainUrl
                + "\",\"zones\":[{\"zoneName\":\"" + zoneName + "\",\"zoneType\":\"ZYAGAdZoneTypeBanner\",\"platforms\":"
                + "[{\"platformId\":1,\"appId\":\"app\",\"zoneId\":\"b\",\"zonePosId\":7,\"priority\":1}]},"
                + "{\"zoneName\":\"inter\",\"zoneType\":\"ZYAGAdZoneTypeInterstitial\",\"platforms\":[]}]}";
    }

    private static MockResponse encrypted(String json) {
        // The body is encrypted with ZYAGSecurity.encryptData, the same routine the tests rely on
        // the aggregate to reverse.
        return new MockResponse().setBody(new Buffer().write(ZYAGSecurity.encryptData(json.getBytes(StandardCharsets.UTF_8))));
    }

    private void refresh(MockResponse answer) throws InterruptedException {
        configAnswer = answer;
        recorder.events.clear();
        aggregate.refreshRemoteConfig(ZYAdAggregate.ZoneType.values());
        // This waits for any event, config or configFailed, so it works for both success and
        // failure.
        await(() -> !recorder.events.isEmpty());
    }

    @Test
    public void remoteConfigIsDecodedCachedAndLoaded() throws Exception {
        refresh(encrypted(config(2, 0, "http://a/", "banner")));
        assertEquals(Collections.singletonList("config"), recorder.events);
        assertTrue(configQueries.get(0).matches("z=key&s=a1b2c3d4e5f60718&l=\\d&d=3&p=31&si=1.0&v=0"));
        assertEquals(2, aggregate.getGlobalConfig().configVersion);
        assertTrue(aggregate.getAdZoneByName("banner") instanceof ZYAGAdZoneBanner);
        assertTrue(aggregate.getAdZoneByName("inter") instanceof ZYAGAdZoneInterstitial);
        ZYAGAdPlatformConfig platform = aggregate.getAdZoneByName("banner").zoneConfig.platformConfigs.get(0);
        // Each platform config takes on the zone name and zone type of the zone that contains it.
        assertEquals(Arrays.asList("banner", ZYAdAggregate.ZoneType.Banner, 7), Arrays.asList(platform.zoneName, platform.zoneType, platform.zonePosId));
        // The loaded config has also been written to the local cache.
        assertEquals(2, aggregate.getLocalGlobalConfig().configVersion);
    }

    @Test
    public void aRemoteVersionNotNewerKeepsTheCacheButTakesItsAnalyticsSettings() throws Exception {
        refresh(encrypted(config(2, 0, "http://a/", "banner")));
        refresh(encrypted(config(2, 3, "http://b/", "other")));
        // Same version 2 as the cache.
        assertTrue(configQueries.get(1).endsWith("v=2"));
        ZYAGGlobalConfig loaded = aggregate.getGlobalConfig();
        // The delegate still gets "config" once.
        assertEquals(Collections.singletonList("config"), recorder.events);
        assertEquals(new HashSet<>(Arrays.asList("banner", "inter")), loaded.zoneConfigs.keySet());
        // The zones are left as they were, but useUmeng and domainUrl are taken from the new
        // response.
        assertEquals(Arrays.asList(3, "http://b/"), Arrays.asList(loaded.useUmeng, loaded.domainUrl));
        // The "other" zone is never created.
        assertNull(aggregate.getAdZoneByName("other"));
    }

    @Test
    public void aFailedRefreshReportsFailureAndFallsBackToTheCache() throws Exception {
        refresh(encrypted(config(2, 0, "http://a/", "banner")));
        // Three ways a refresh can fail: the connection drops, the body cannot be decrypted, or
        // the body decrypts to a non-zero code.
        MockResponse[] failures = {
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START),
                new MockResponse().setBody("not encrypted at all"),
                encrypted("{\"code\":7,\"message\":\"no game\"}")};
        for (MockResponse failure : failures) {
            // Restarting before each failure means the version 2 config and the banner zone found
            // afterwards can only have come from the local cache.
            restart();
            refresh(failure);
            assertEquals(Collections.singletonList("configFailed"), recorder.events);
            assertEquals(2, aggregate.getGlobalConfig().configVersion);
            assertTrue(aggregate.getAdZoneByName("banner") instanceof ZYAGAdZoneBanner);
        }
    }

    @Test
    public void analyticsArePostedOnlyWhenUseUmengIsTwoOrThree() throws Exception {
        // Each refresh changes only useUmeng; domainUrl points analytics at the mock server.
        refresh(encrypted(config(2, 1, web.url("/").toString(), "banner")));
        ZYAGAdPlatformConfig platform = aggregate.getAdZoneByName("banner").zoneConfig.platformConfigs.get(0);
        // With useUmeng 1 this event is not posted.
        aggregate.sendAnalyticsEvent(platform, ZYAdAggregate.AnalyticsEventType.LoadAdFailed);
        refresh(encrypted(config(2, 2, web.url("/").toString(), "banner")));
        aggregate.sendAnalyticsEvent(platform, ZYAdAggregate.AnalyticsEventType.AdClicked);
        refresh(encrypted(config(2, 3, web.url("/").toString(), "banner")));
        aggregate.sendAnalyticsEvent(platform, ZYAdAggregate.AnalyticsEventType.AdDisplayed);
        // useUmeng 2 and 3 each post one event, so there are two posts.
        await(() -> posts.size() == 2);
        // The extra wait confirms that no third post arrives.
        Thread.sleep(200);
        assertTrue(posts.get(0).startsWith("zn=key&ud=a1b2c3d4e5f60718&lg=2&dv=3&pt=1&pf=1&st="));
        // The two posts may arrive in either order, so their st values are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("st=4", "st=3")),
                new HashSet<>(Arrays.asList(posts.get(0).replaceAll(".*(st=\\d).*", "$1"), posts.get(1).replaceAll(".*(st=\\d).*", "$1"))));
    }

    @Test
    public void withoutADeviceIdNoConfigIsAskedForAndAnalyticsPostAnEmptyId() throws Exception {
        refresh(encrypted(config(2, 2, web.url("/").toString(), "banner")));
        // The Android ID is cleared before re-init, so the aggregate has no device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        aggregate.init(activity, "key");
        aggregate.delegate = null;
        aggregate.refreshRemoteConfig(ZYAdAggregate.ZoneType.values());
        aggregate.sendAnalyticsEvent(aggregate.getGlobalConfig().zoneConfigs.get("banner").platformConfigs.get(0),
                ZYAdAggregate.AnalyticsEventType.AdClicked);
        await(() -> posts.size() == 1);
        assertTrue(posts.get(0).startsWith("zn=key&ud=&lg="));
        // Without a device id the refresh sends no request, so only the first query exists.
        // Analytics still go out, with an empty ud.
        assertEquals(1, configQueries.size());
    }

    @Test
    public void regionCheckTellsWhetherTheCityIsInTheList() throws Exception {
        aggregate.setIncludeProvince("北京市,上海市");
        aggregate.init(activity, "key");
        // init runs the IP lookup. The city 上海市 is one of the comma-separated entries, so the
        // check turns true.
        await(() -> aggregate.isIncludeProvince());
        city = "杭州市";
        // With the city changed, re-init gives a result that is not in the list.
        aggregate.init(activity, "key");
        await(() -> !aggregate.isIncludeProvince());
    }

    @Test
    public void platformsAreRegisteredAndMakeAdaptersForTheirZoneTypes() {
        assertTrue(aggregate.getPlatformById(ZYAGTencentPlatform.TYPE_ID) instanceof ZYAGTencentPlatform);
        ZYAGAdPlatformConfig config = new ZYAGAdPlatformConfig();
        config.platformId = ZYAGTencentPlatform.TYPE_ID;
        config.zoneType = ZYAdAggregate.ZoneType.Banner;
        // A registered platform with a zone type it supports yields the matching adapter, which
        // carries the config it was built from.
        ZYAGAdPlatformAdapter adapter = aggregate.createPlatformAdapter(config);
        assertTrue(adapter instanceof ZYAGTencentBannerAdapter);
        assertEquals(config, adapter.getConfig());
        config.zoneType = ZYAdAggregate.ZoneType.Video;
        // The Tencent platform yields no adapter for Video, and an unregistered id such as 99
        // yields no platform and no adapter.
        assertNull(aggregate.createPlatformAdapter(config));
        config.platformId = 99;
        assertNull(aggregate.getPlatformById(99));
        assertNull(aggregate.createPlatformAdapter(config));
    }
}
