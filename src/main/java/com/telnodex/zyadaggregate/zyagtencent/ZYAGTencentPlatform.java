/*
 * Describes Tencent to the aggregate through its analytics name, SDK version, type id 1 and an
 * adapter class for each supported zone type.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;
import com.telnodex.zyadaggregate.ZYAGAdPlatformAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

/**
 * The Tencent ad platform: the platform id the remote config names it by, and its adapters.
 */
public class ZYAGTencentPlatform implements ZYAGAdPlatform {
    /**
     * The value typeId() reports for this platform.
     */
    public static final int TYPE_ID = 1;

    @Override
    public String analyticsName() {
        return "Tencent";
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public int typeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends ZYAGAdPlatformAdapter> getAdapterClass(ZYAdAggregate.ZoneType zoneType) {
        // Interstitial zones get the native interstitial adapter; Video and any other type get
        // null, so this platform has no adapter for them.
        switch (zoneType) {
            case Banner:
                return ZYAGTencentBannerAdapter.class;
            case Native:
                return ZYAGTencentNativeBannerAdapter.class;
            case Interstitial:
                return ZYAGTencentNativeInterstitialAdapter.class;
            case Splash:
                return ZYAGTencentSplashAdapter.class;
            default:
                return null;
        }
    }
}
