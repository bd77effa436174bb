/*
 * Shared state and plumbing for every zone: a priority-sorted working copy of the zone's platform
 * configs, up to three adapter slots, a main-thread timeout for the request in flight, and the
 * callbacks adapters report to. The base loadAd only sorts the configs and hands the head of the
 * list to the subclass's loadAd(config), which decides how a config becomes a request. Most events
 * go first to the aggregate's analytics, then to the aggregate's delegate when one is set;
 * onComplete and onSkipped send no analytics event.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A zone of the remote config. It loads its platforms' ads by priority, one request at a time,
 * and is the delegate of every adapter it creates: their events go on to the aggregate's delegate
 * and its analytics.
 */
public abstract class ZYAGAdZone {
    /** Seconds a request may take before it fails with ErrorType.TimeOut. */
    public static final int TIMEOUT_SECONDS = 10;

    /**
     * The zone's config; loadAd copies its platformConfigs and failure logs name its zoneName.
     */
    public ZYAGAdZoneConfig zoneConfig;

    /**
     * The configs still to try, highest priority first; loadAd rebuilds it from zoneConfig each
     * time.
     */
    protected List<ZYAGAdPlatformConfig> _platformConfigsSortByPreority = new ArrayList<>();
    protected ZYAGAdPlatformAdapter _currentPlatformAdapter;
    protected ZYAGAdPlatformAdapter _nextPlatformAdapter;
    /**
     * The adapter whose request is in flight; the timeout task reports against it.
     */
    protected ZYAGAdPlatformAdapter _requestingAdapter;

    /**
     * Must be set before loadAd, since networkReachable reads the activity's connectivity service
     * and created adapters receive it.
     */
    private Activity _containerActivity;
    /** The config last handed to createAdapter, reported when no adapter could be made for it. */
    private ZYAGAdPlatformConfig _requestedConfig;
    /**
     * On the main looper, so the timeout runs on the UI thread like the adapters' callbacks.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _timeoutTask = new Runnable() {
        @Override
        public void run() {
            onFailToReceiveAd(_requestingAdapter, ZYAdAggregate.ErrorType.TimeOut);
        }
    };

    public void setContainerActivity(Activity act) {
        _containerActivity = act;
    }

    public Activity getContainerActivity() {
        return _containerActivity;
    }

    public abstract boolean isAdAvailable();

    public abstract void showAd();

    /** Requests the config's ad; a null config ends the chain. */
    protected abstract void loadAd(ZYAGAdPlatformConfig platformConfig);

    /** Starts the chain again from the zone's platform with the highest priority. */
    public void loadAd() {
        // A copy, so removing tried configs never touches zoneConfig.platformConfigs.
        _platformConfigsSortByPreority = new ArrayList<>(zoneConfig.platformConfigs);
        Collections.sort(_platformConfigsSortByPreority, new Comparator<ZYAGAdPlatformConfig>() {
            @Override
            public int compare(ZYAGAdPlatformConfig a, ZYAGAdPlatformConfig b) {
                // b before a sorts descending: priorities 1, 5, 3 become 5, 3, 1; the sort is
                // stable, so equal priorities keep config order.
                return Integer.compare(b.priority, a.priority);
            }
        });
        loadAdAgainByPriority();
    }

    protected void loadAdAgainByPriority() {
        // An empty list passes null, which the subclass treats as the end of the chain.
        loadAd(_platformConfigsSortByPreority.isEmpty() ? null : _platformConfigsSortByPreority.get(0));
    }

    protected boolean networkReachable() {
        ConnectivityManager manager =
                (ConnectivityManager) _containerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }

    protected void startTimeoutTimer() {
        _handler.removeCallbacks(_timeoutTask);
        // Removing first means a new request restarts the full 10000 ms rather than stacking a
        // second timeout.
        _handler.postDelayed(_timeoutTask, TIMEOUT_SECONDS * 1000L);
    }

    protected void stopTimeoutTimer() {
        _handler.removeCallbacks(_timeoutTask);
    }

    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig config) {
        // Recorded before creating, so a failure with no adapter can still be reported against
        // this config.
        _requestedConfig = config;
        ZYAGAdPlatformAdapter adapter = ZYAdAggregate.instance().createPlatformAdapter(config);
        if (adapter != null) {
            adapter.setDelegate(this);
            adapter.setContainerActivity(_containerActivity);
        }
        return adapter;
    }

    public void unload() {
        stopTimeoutTimer();
        // Any slot may be null; null slots are skipped, and the slots are cleared afterwards.
        for (ZYAGAdPlatformAdapter adapter : new ZYAGAdPlatformAdapter[]{
                _currentPlatformAdapter, _nextPlatformAdapter, _requestingAdapter}) {
            if (adapter != null) {
                adapter.unload();
            }
        }
        _currentPlatformAdapter = null;
        _nextPlatformAdapter = null;
        _requestingAdapter = null;
    }

    private ZYAGAdPlatformConfig configOf(ZYAGAdPlatformAdapter platform) {
        // A null adapter means createAdapter could make none, so the last requested config stands
        // in.
        return platform != null ? platform.getConfig() : _requestedConfig;
    }

    private IZYAdAggregateDelegate delegate() {
        // Read on every call, so a delegate set or replaced later is used at once.
        return ZYAdAggregate.instance().delegate;
    }

    public void onReceiveAd(ZYAGAdPlatformAdapter platform) {
        ZYAdAggregate.instance().sendAnalyticsEvent(configOf(platform), ZYAdAggregate.AnalyticsEventType.LoadAdSuccess);
        if (delegate() != null)
            delegate().onAdReceived(configOf(platform));
    }

    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType) {
        // The error type's name doubles as the message, e.g. "TimeOut TimeOut" in the log.
        onFailToReceiveAd(platform, errorType, errorType.name());
    }

    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errorMessage) {
        ZYAGAdPlatformConfig config = configOf(platform);
        ZYAGLogger.LogError(String.format("zone %s, platform %d : %s %s", zoneConfig.zoneName,
                config.platformId, errorType, errorMessage));
        // Logged and sent to analytics even when no delegate is set.
        ZYAdAggregate.instance().sendAnalyticsEvent(config, ZYAdAggregate.AnalyticsEventType.LoadAdFailed);
        if (delegate() != null)
            delegate().onFailToReceiveAd(config, errorType);
    }

    public void onDisplay(ZYAGAdPlatformAdapter platform) {
        ZYAdAggregate.instance().sendAnalyticsEvent(configOf(platform), ZYAdAggregate.AnalyticsEventType.AdDisplayed);
        if (delegate() != null)
            delegate().onAdDisplay(configOf(platform));
    }

    public void onClicked(ZYAGAdPlatformAdapter platform) {
        ZYAdAggregate.instance().sendAnalyticsEvent(configOf(platform), ZYAdAggregate.AnalyticsEventType.AdClicked);
        if (delegate() != null)
            delegate().onAdClick(configOf(platform));
    }

    /**
     * No analytics event here, unlike display and click.
     */
    public void onComplete(ZYAGAdPlatformAdapter platform) {
        if (delegate() != null)
            delegate().onAdComplete(configOf(platform));
    }

    public void onSkipped(ZYAGAdPlatformAdapter platform) {
        if (delegate() != null)
            delegate().onAdSkipped(configOf(platform));
    }
}
