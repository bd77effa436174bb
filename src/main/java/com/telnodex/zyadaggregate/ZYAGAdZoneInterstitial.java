/*
 * Moves ads between two slots: _requestingAdapter for the one request in flight and
 * _currentPlatformAdapter for the ad ready to show. A received ad moves from the first slot to the
 * second, replacing any ready ad. A failure or timeout empties the first slot and asks the next
 * config left in the sorted list.
 */
package com.telnodex.zyadaggregate;

/**
 * Interstitial zone: one request at a time by priority, failing over to the next platform; the
 * received adapter is shown on demand, and the next ad is loaded once it completes.
 */
public class ZYAGAdZoneInterstitial extends ZYAGAdZone {

    @Override
    public boolean isAdAvailable() {
        // Both a held adapter and that adapter's own availability are needed.
        return _currentPlatformAdapter != null && _currentPlatformAdapter.isAdAvailable();
    }

    @Override
    public void showAd() {
        if (isAdAvailable()) {
            _currentPlatformAdapter.showAd();
        }
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig platformConfig) {
        // Null means every config was tried; a request in flight makes the call a no-op; with no
        // network the chain stops without reporting a failure.
        if (platformConfig == null || _requestingAdapter != null || !networkReachable()) {
            return;
        }
        // Removing it makes the next loadAdAgainByPriority take the following config: with
        // priorities 5, 3, 1, a failure at 5 asks 3.
        _platformConfigsSortByPreority.remove(platformConfig);

        startTimeoutTimer();
        if (ZYAdAggregate.instance().delegate != null)
            ZYAdAggregate.instance().delegate.onAdRequest(platformConfig);
        _requestingAdapter = createAdapter(platformConfig);
        if (_requestingAdapter == null) {
            // _requestingAdapter is null here, so the failure check null == null passes; the
            // failure is reported with the requested config and the chain moves on.
            onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
        } else {
            _requestingAdapter.loadAd();
        }
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform) {
        // Only the in-flight adapter counts; a late receive from a timed-out or replaced adapter
        // is dropped.
        if (platform == _requestingAdapter) {
            stopTimeoutTimer();
            // The previous ready ad is unloaded before it is replaced.
            if (_currentPlatformAdapter != null) {
                _currentPlatformAdapter.unload();
            }
            _currentPlatformAdapter = platform;
            _requestingAdapter = null;
            super.onReceiveAd(platform);
        }
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errorMessage) {
        // Late failures from replaced or timed-out requests are ignored.
        if (platform == _requestingAdapter) {
            // The timeout task passes _requestingAdapter, so a timeout also arrives here and
            // matches.
            stopTimeoutTimer();
            super.onFailToReceiveAd(platform, errorType, errorMessage);
            if (_requestingAdapter != null) {
                _requestingAdapter.unload();
                _requestingAdapter = null;
            }
            loadAdAgainByPriority();
        }
    }

    @Override
    public void onComplete(ZYAGAdPlatformAdapter platform) {
        super.onComplete(platform);
        // A completed ready ad restarts the chain from the highest priority with a fresh copy of
        // the configs.
        if (platform == _currentPlatformAdapter) {
            _currentPlatformAdapter.unload();
            _currentPlatformAdapter = null;
            loadAd();
        }
    }
}
