package com.telnodex.zyadaggregate;

/**
 * What the aggregate tells its user: the remote config's outcome and each ad's events.
 */
public interface IZYAdAggregateDelegate {
    void onRefreshRemoteConfigSucccess();

    void onRefreshRemoteConfigFailed(String reason);

    void onAdRequest(ZYAGAdPlatformConfig platformConfig);

    void onAdReceived(ZYAGAdPlatformConfig platformConfig);

    void onFailToReceiveAd(ZYAGAdPlatformConfig platformConfig, ZYAdAggregate.ErrorType errorType);

    void onAdDisplay(ZYAGAdPlatformConfig platformConfig);

    void onAdClick(ZYAGAdPlatformConfig platformConfig);

    void onAdComplete(ZYAGAdPlatformConfig platformConfig);

    void onAdSkipped(ZYAGAdPlatformConfig platformConfig);
}
