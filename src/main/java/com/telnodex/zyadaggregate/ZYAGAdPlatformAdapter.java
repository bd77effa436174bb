/*
 * Holds what a zone's createAdapter gives each adapter: its config, the zone as delegate and the
 * container activity. Loading, showing, availability and unloading are left to each platform's
 * subclass.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;

/**
 * One platform's ad for one zone. It reports to its zone, which is its delegate.
 */
public abstract class ZYAGAdPlatformAdapter {
    private ZYAGAdPlatformConfig _config;
    /**
     * The zone matches this adapter by identity against its own slots when events arrive.
     */
    private ZYAGAdZone _delegate;
    private Activity _containerActivity;

    public ZYAGAdPlatformConfig getConfig() {
        return _config;
    }

    public void setConfig(ZYAGAdPlatformConfig config) {
        _config = config;
    }

    public ZYAGAdZone getDelegate() {
        return _delegate;
    }

    public void setDelegate(ZYAGAdZone delegate) {
        _delegate = delegate;
    }

    public Activity getContainerActivity() {
        return _containerActivity;
    }

    public void setContainerActivity(Activity activity) {
        _containerActivity = activity;
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract boolean isAdAvailable();

    public abstract void unload();
}
