package com.telnodex.zyadaggregate;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * A banner adapter: its view, which the banner zone places, and a display timer that reports
 * onComplete after minAutoRefreshInterval() seconds on screen.
 */
public abstract class ZYAGAdPlatformBannerAdapter extends ZYAGAdPlatformAdapter {
    public View bannerView;
    private Point _customBannerSize;

    private final Handler _timerHandler = new Handler(Looper.getMainLooper());
    private long _remainingMillis;
    private long _resumedAt;
    private boolean _timerRunning;
    private final Runnable _completeTask = new Runnable() {
        @Override
        public void run() {
            _timerRunning = false;
            _remainingMillis = 0;
            getDelegate().onComplete(ZYAGAdPlatformBannerAdapter.this);
        }
    };

    /** Whether the aggregate times this banner, rather than the platform refreshing it. */
    public abstract boolean autoRefreshStoppable();

    /** Seconds a banner stays on screen before the next one may replace it. */
    public abstract float minAutoRefreshInterval();

    public void setCustomBannerSize(Point size) {
        _customBannerSize = size;
    }

    @Override
    public void showAd() {
    }

    @Override
    public boolean isAdAvailable() {
        return bannerView != null;
    }

    public void startCompleteTimer() {
        _timerHandler.removeCallbacks(_completeTask);
        _timerRunning = false;
        _remainingMillis = (long) (minAutoRefreshInterval() * 1000);
        resumeCompleteTimer();
    }

    /** Stops the timer and keeps the time left. */
    public void pauseCompleteTimer() {
        if (_timerRunning) {
            _timerHandler.removeCallbacks(_completeTask);
            _remainingMillis -= SystemClock.uptimeMillis() - _resumedAt;
            _timerRunning = false;
        }
    }

    /** Runs the timer on for the time left. */
    public void resumeCompleteTimer() {
        if (!_timerRunning && _remainingMillis > 0) {
            _resumedAt = SystemClock.uptimeMillis();
            _timerRunning = true;
            _timerHandler.postDelayed(_completeTask, _remainingMillis);
        }
    }
}
