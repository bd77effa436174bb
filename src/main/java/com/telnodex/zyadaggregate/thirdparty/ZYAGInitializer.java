/*
 * Static entry points keyed by zone name. Platforms are registered first, then the remote config
 * is refreshed for every zone type, and later calls look their zone up in the aggregate each time.
 * Banner calls act only on banner zones, native zones included since ZYAGAdZoneNative extends
 * ZYAGAdZoneBanner. Every call does nothing, or gives false, when the zone is missing.
 */
package com.telnodex.zyadaggregate.thirdparty;

import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGAdZone;
import com.telnodex.zyadaggregate.ZYAGAdZoneBanner;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGTencentPlatform;

/**
 * What the app calls: registers the platforms, refreshes the remote config and drives the zones
 * by name. A zone that no config has made yet is left alone.
 */
public class ZYAGInitializer {

    public static void registerPlatforms() {
        // Tencent is the only platform registered here.
        ZYAdAggregate.instance().registerPlatform(new ZYAGTencentPlatform());
    }

    public static void refreshRemoteConfigs() {
        // Every ZoneType value is passed, so the refresh covers all zone types.
        ZYAdAggregate.instance().refreshRemoteConfig(ZYAdAggregate.ZoneType.values());
    }

    public static void initBanner(String zoneName, int leftMargin, int rightMargin, Activity activity) {
        ZYAGAdZoneBanner banner = banner(zoneName);
        if (banner != null) {
            // Set before loadAd, since the zone's network check and its adapters read the
            // activity.
            banner.setContainerActivity(activity);
            // The two margins go to setBannerSize before the first request.
            banner.setBannerSize(leftMargin, rightMargin);
            banner.loadAd();
        }
    }

    public static void initInterstitial(String zoneName, Activity activity) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        if (zone != null) {
            // Set before loadAd, since networkReachable needs the activity's connectivity service.
            zone.setContainerActivity(activity);
            zone.loadAd();
        }
    }

    public static void hideBanner(String zoneName) {
        ZYAGAdZoneBanner banner = banner(zoneName);
        if (banner != null) {
            banner.hideAd();
        }
    }

    public static void showBannner(String zoneName) {
        ZYAGAdZoneBanner banner = banner(zoneName);
        if (banner != null) {
            banner.showAd();
        }
    }

    public static boolean isInterstitialAvalible(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        // False both for a missing zone and for one with no ad ready.
        return zone != null && zone.isAdAvailable();
    }

    public static void showInterstitial(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        if (zone != null) {
            zone.showAd();
        }
    }

    private static ZYAGAdZoneBanner banner(String zoneName) {
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName(zoneName);
        // A missing zone or one of another type gives null, so banner calls on an interstitial
        // zone do nothing.
        return zone instanceof ZYAGAdZoneBanner ? (ZYAGAdZoneBanner) zone : null;
    }
}
