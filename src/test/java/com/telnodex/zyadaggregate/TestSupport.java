package com.telnodex.zyadaggregate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Fresh state for each test: the sandbox keeps static fields from one test to the next. */
public final class TestSupport {
    /**
     * Kept across tests and never stopped here, so only its recorded lists are reset between
     * tests.
     */
    public static StandInServer server;

    public static Activity freshStart() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        // Sets the host properties before ZYAdAggregate.instance() is next called in
        // freshAggregate, since the aggregate reads them when it is made.
        server.setAsAggregateHosts();
        server.configRequests.clear();
        server.analyticsEvents.clear();
        // StandInAds and the decode stub read these properties, so a no-fill, silent or switch
        // setting from one test would otherwise carry into the next; with "decode.number" unset,
        // getNumber gives 0.
        for (String setting : new String[]{"decode.number", "gdt.nofill", "gdt.silent", "shenqi.nofill"}) {
            System.clearProperty(setting);
        }
        setStatic(ZYAdAggregate.class, "_instance", null);
        setStatic(Class.forName("com.ads.AdManger"), "mBannerContainer", null);
        // The billing stub keeps answering whatever code a test last passed to setAnswer, so this
        // puts it back to unpaid.
        MzGameCenterPlatform.setAnswer(MzGameCenterPlatform.CODE_UNPAID);
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return activity;
    }

    /** A fresh aggregate with the Tencent platform registered, as AdManger.init starts it. */
    public static Activity freshAggregate(Recorder recorder) throws Exception {
        Activity activity = freshStart();
        ZYAdAggregate.instance().init(activity, "");
        ZYAdAggregate.instance().registerPlatform(new com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentPlatform());
        ZYAdAggregate.instance().delegate = recorder;
        return activity;
    }

    /**
     * getDeclaredField finds only fields declared on the class itself and throws
     * NoSuchFieldException otherwise; set(null, ...) works for static fields only.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper's tasks due within the time, moving the clock on. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time (network answers come on other threads) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds 25 ms apart, about 5 seconds. Each round runs the main-looper tasks
        // that other threads have posted by then.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(0);
        }
        // Checks once more after the loop, so a condition that turns true in the last round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** A zone of the Tencent platform's placements, the first with the highest priority. */
    public static <Z extends ZYAGAdZone> Z zone(Z zone, ZYAdAggregate.ZoneType type, Activity activity, String... zoneIds) {
        zone.zoneConfig = new ZYAGAdZoneConfig();
        zone.zoneConfig.zoneName = "zone";
        zone.zoneConfig.zoneType = type;
        for (int i = 0; i < zoneIds.length; i++) {
            ZYAGAdPlatformConfig platform = new ZYAGAdPlatformConfig();
            platform.platformId = 1;
            platform.appId = "app";
            platform.zoneId = zoneIds[i];
            // Gives descending priorities: for zone ids "a", "b" and "c", the priorities are 3, 2
            // and 1.
            platform.priority = zoneIds.length - i;
            platform.zoneType = type;
            platform.zoneName = "zone";
            zone.zoneConfig.platformConfigs.add(platform);
        }
        zone.setContainerActivity(activity);
        return zone;
    }

    /** Keeps the aggregate's events as "event:zoneId" lines, failures with their error type. */
    public static class Recorder implements IZYAdAggregateDelegate {
        /**
         * Keeps callback order. For example, a filled request on zone id "a" adds "request:a" and
         * then "received:a".
         */
        public final List<String> events = new ArrayList<>();

        public void onRefreshRemoteConfigSucccess() {
            events.add("config");
        }

        /**
         * The reason is dropped; only "configFailed" is recorded.
         */
        public void onRefreshRemoteConfigFailed(String reason) {
            events.add("configFailed");
        }

        public void onAdRequest(ZYAGAdPlatformConfig c) {
            events.add("request:" + c.zoneId);
        }

        public void onAdReceived(ZYAGAdPlatformConfig c) {
            events.add("received:" + c.zoneId);
        }

        public void onFailToReceiveAd(ZYAGAdPlatformConfig c, ZYAdAggregate.ErrorType errorType) {
            events.add("failed:" + c.zoneId + ":" + errorType);
        }

        public void onAdDisplay(ZYAGAdPlatformConfig c) {
            events.add("display:" + c.zoneId);
        }

        public void onAdClick(ZYAGAdPlatformConfig c) {
            events.add("click:" + c.zoneId);
        }

        public void onAdComplete(ZYAGAdPlatformConfig c) {
            events.add("complete:" + c.zoneId);
        }

        public void onAdSkipped(ZYAGAdPlatformConfig c) {
            events.add("skipped:" + c.zoneId);
        }
    }
}
