/*
 * Manages a rotating banner ad zone: it lays a full-screen RelativeLayout overlay over the
 * container activity and shows one platform's banner view inside it at a time. Three adapter slots
 * are shared across the methods: _requestingAdapter is the request in flight, _nextPlatformAdapter
 * is a received banner waiting its turn, and _currentPlatformAdapter is the one on screen. loadAd
 * requests a platform, onReceiveAd or onFailToReceiveAd settle that request, and onComplete from
 * the current banner leads to tranformAdapter, which swaps the waiting banner in and starts the
 * next request. showAd, hideAd and window visibility pause or resume the current banner's timer,
 * and with auto-refresh off each swap waits for manualRefresh. The overlay is created in
 * setContainerActivity, which the other methods rely on having run.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ZYAGAdZoneBanner extends ZYAGAdZone {
    /**
     * Side margins in dp, applied only to a bottom-positioned banner in landscape; set through
     * setBannerSize.
     */
    private int _leftMargin = 0;
    private int _rightMargin = 0;

    public enum PositionType
    {
        BottomMiddle,
        TopMiddle
    }

    @Override
    public void setContainerActivity(Activity act)
    {
        super.setContainerActivity(act);

        // The overlay layout is made for each new activity; the old one leaves its activity.
        if (_bannerParentLayout == null || _bannerParentLayout.getContext() != act) {
            // Detaching the old overlay first means the previous activity's view tree no longer
            // holds a banner layout.
            if (_bannerParentLayout != null && _bannerParentLayout.getParent() != null)
                ((ViewGroup) _bannerParentLayout.getParent()).removeView(_bannerParentLayout);
            FrameLayout.LayoutParams adParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            _bannerParentLayout = new ParentView(act);
            // addContentView places the overlay on top of the activity's existing content, filling
            // it because of MATCH_PARENT.
            act.addContentView(_bannerParentLayout, adParams);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig platformConfig) {
        // A request starts only while the overlay is visible, the network is reachable and no
        // other request is in flight; otherwise the call does nothing, and showAd or the window
        // becoming visible tries again.
        if (_bannerParentLayout.getVisibility() == View.VISIBLE &&
                platformConfig != null &&
                networkReachable() &&
                _requestingAdapter == null)
        {
            // The config is taken out of the priority list before requesting, so it is not picked
            // from that list again.
            _platformConfigsSortByPreority.remove(platformConfig);

            //如果是同一个平台，并且不允许暂停自动刷新。
            if (_currentPlatformAdapter != null &&
                    platformConfig.platformId == _currentPlatformAdapter.getConfig().platformId &&
                    !((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).autoRefreshStoppable())
            {
                //那么就不需要重新加载，直接使用当前的平台
                _nextPlatformAdapter = _currentPlatformAdapter;
                return;
            }

            // The timeout timer starts before the adapter exists; onReceiveAd and
            // onFailToReceiveAd stop it.
            startTimeoutTimer();
            if (ZYAdAggregate.instance().delegate != null)
                ZYAdAggregate.instance().delegate.onAdRequest(platformConfig);
            // A null adapter means no adapter could be built for the platform, which is reported
            // as UnrecognizedPlatform instead of loading.
            _requestingAdapter = createAdapter(platformConfig);
            if(_requestingAdapter == null) {
                onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
            }
            else {
                _requestingAdapter.loadAd();
            }
        }
    }

    /**
     * Overlay that follows its window's visibility, such as when the activity goes to the
     * background and comes back.
     */
    class ParentView extends RelativeLayout  {
        public ParentView(Context context) {
            super(context);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);

            if (visibility == VISIBLE) {
                // Back in view, an on-screen banner resumes its timer; with no banner yet and
                // nothing pending, a new request starts.
                if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView != null)
                {
                    ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).resumeCompleteTimer();
                }
                else if (_nextPlatformAdapter == null && _requestingAdapter == null)
                    loadAd();
            }
            else if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView != null)
            {
                ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).pauseCompleteTimer();
            }


        }
    }


    /**
     * Holds the banner views; it is recreated per activity, and its visibility gates loadAd.
     */
    private RelativeLayout _bannerParentLayout;
    /**
     * Stores the left and right margins in dp; they are converted to pixels when a banner is
     * placed.
     */
    public void setBannerSize(int leftMargin, int rightMargin) {
        _leftMargin = leftMargin;
        _rightMargin = rightMargin;
    }

    @Override
    public void showAd() {
        if (_bannerParentLayout != null &&
                _bannerParentLayout.getVisibility() != View.VISIBLE)
        {
            // Becoming visible reopens the loadAd guard, so a request is started below if none is
            // in flight or waiting.
            _bannerParentLayout.setVisibility(View.VISIBLE);
            if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView != null)
            {
                ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).resumeCompleteTimer();
            }
            if (_requestingAdapter == null && _nextPlatformAdapter == null)
                loadAd();
        }
    }

    public void hideAd() {
        if (_bannerParentLayout != null &&
                _bannerParentLayout.getVisibility() != View.INVISIBLE)
        {
            // INVISIBLE hides the banner and also makes loadAd refuse new requests until showAd
            // runs again.
            _bannerParentLayout.setVisibility(View.INVISIBLE);
            if (_currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView != null)
            {
                ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).pauseCompleteTimer();
            }
        }

    }

    @Override
    public void unload() {
        // The current banner view is detached from its parent before the base class unloads, so no
        // stale view stays on screen.
        View bannerView = _currentPlatformAdapter != null ? ((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView : null;
        if( bannerView != null && bannerView.getParent()!=null &&  bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        super.unload();
    }

    private PositionType _positionType;
    public void setPositionType(PositionType positionType) {
        this._positionType = positionType;
    }
    public PositionType getPositionType() { return _positionType; }

    private Point _customBannerSize;
    public void setCustomBannerSize(Point size) { this._customBannerSize = size; }
    public Point getCustomBannerSize() { return _customBannerSize;}

    /**
     * Converts dp to pixels with the screen density, rounding by adding 0.5; for example 50 dp at
     * density 2.0 gives 100.5, truncated to 100.
     */
    private int dp2px(Activity activity,float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Reads an integer from the application's manifest meta-data; a missing key gives 0 from
     * Bundle.getInt, while a lookup failure or an absent meta-data bundle throws, is caught, and
     * yields 150.
     */
    public static int getMetaDataIntFromAppication(Context context,String name){

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return 150;
    }

    /**
     * When next and current are the same adapter, as in loadAd's same-platform case, the view
     * stays and only the slots change; otherwise the old view is removed, the new one is added
     * with position rules, and the old adapter is unloaded. Either way another request begins so a
     * replacement is ready for the next completion.
     */
    private void tranformAdapter() {
        if (_nextPlatformAdapter != null)
        {
            onDisplay(_nextPlatformAdapter);
            if (_nextPlatformAdapter != _currentPlatformAdapter) {

                if (_currentPlatformAdapter!=null)  _bannerParentLayout.removeView(((ZYAGAdPlatformBannerAdapter)_currentPlatformAdapter).bannerView);

                RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // BottomMiddle and a null position both align to the bottom with side margins only
                // in landscape; null uses a fixed 150 dp per side instead of the configured
                // margins, and TopMiddle gets no margins.
                if (_positionType == PositionType.BottomMiddle)
                {
                    adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if(getContainerActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        adViewParams.leftMargin = dp2px(getContainerActivity(),_leftMargin);
                        adViewParams.rightMargin = dp2px(getContainerActivity(),_rightMargin);
                    }
                }
                else if(_positionType == PositionType.TopMiddle)
                {
                    adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else if(_positionType == null)
                {
                    adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if(getContainerActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        adViewParams.leftMargin = dp2px(getContainerActivity(),150.0f);
                        adViewParams.rightMargin = dp2px(getContainerActivity(),150.0f);
                    }
                }

                _bannerParentLayout.addView(((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).bannerView,
                        adViewParams);

                //有些平台自己有自动刷新机制。
                if(((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).autoRefreshStoppable())
                {
                    //直接开始计时
                    ((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).startCompleteTimer();

                    // Pausing right after starting keeps the countdown still while hidden; showAd
                    // or the window becoming visible resumes it.
                    if (_bannerParentLayout.getVisibility() != View.VISIBLE)
                    {
                        //如果广告视图不可见，则直接暂停广告计时
                        ((ZYAGAdPlatformBannerAdapter)_nextPlatformAdapter).pauseCompleteTimer();
                    }

                }
                // The old adapter is unloaded only after its view was removed above and the new
                // view is in place.
                if (_currentPlatformAdapter!=null) _currentPlatformAdapter.unload();
            }
            _currentPlatformAdapter = _nextPlatformAdapter;
            _nextPlatformAdapter = null;

            // Starts fetching the following banner right away while the new one is showing.
            loadAd();
        }
    }

    @Override
    public void onComplete(final ZYAGAdPlatformAdapter platform) {
        {
            // Completion from any adapter other than the on-screen one is ignored. A waiting
            // banner is swapped in, or held for manualRefresh when auto-refresh is off; with none
            // waiting, _waitingReceive makes onReceiveAd swap as soon as one arrives.
            if (platform == _currentPlatformAdapter) {
                super.onComplete(platform);
                if (_nextPlatformAdapter!=null) {
                    if (_autoRefresh)  {
                        tranformAdapter();
                    }
                    else {
                        _waitingManualRefresh = true;
                    }

                }
                else {
                    _waitingReceive = true;
                }

            }
        }
    }

    @Override
    public void onFailToReceiveAd(final ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errorMessage)
    {
        // Only a failure from the request in flight counts; late callbacks from adapters already
        // replaced are dropped.
        if (platform == _requestingAdapter) {

            stopTimeoutTimer();

            super.onFailToReceiveAd(platform, errorType, errorMessage);

            // Clearing _requestingAdapter reopens the loadAd guard for the retry.
            if (_requestingAdapter!=null) {
                _requestingAdapter.unload();
                _requestingAdapter = null;
            }

            //延时一小段时间再继续请求，否则会造成递归调用过深。
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    // The Handler binds to the calling thread's Looper, so the retry runs on that
                    // thread after 100 ms.
                    loadAdAgainByPriority();
                }
            }, 100);
        }
    }

    /**
     * Set when the current banner completed with nothing waiting; the next onReceiveAd then swaps
     * immediately.
     */
    private boolean _waitingReceive;
    /**
     * Set when a swap is ready but auto-refresh is off; manualRefresh clears it and performs the
     * swap.
     */
    private boolean _waitingManualRefresh;
    private boolean _autoRefresh = true;

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform) {

        // A late response from a request that is no longer in flight is ignored.
        if (platform == _requestingAdapter) {
            stopTimeoutTimer();

            _nextPlatformAdapter = platform;
            _requestingAdapter = null;

            super.onReceiveAd(platform);

            // With nothing on screen the banner is shown at once; otherwise it waits in
            // _nextPlatformAdapter until the current one completes, unless that has already
            // happened.
            if (_currentPlatformAdapter == null) {
                tranformAdapter();
            }
            else if (_waitingReceive) {
                _waitingReceive = false;
                if (_autoRefresh)
                    tranformAdapter();
                else
                    _waitingManualRefresh = true;
            }

        }
    }

    @Override
    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig config) {
        // The cast assumes the base class builds banner adapters for this zone; each adapter gets
        // the custom size current at creation, possibly null.
        ZYAGAdPlatformBannerAdapter adapter =  (ZYAGAdPlatformBannerAdapter)super.createAdapter(config);
        if (adapter != null)
            adapter.setCustomBannerSize(_customBannerSize);
        return adapter;
    }

    public void setAutoRefresh(boolean autoRefresh)
    {
        // manualRefresh runs before the flag is stored because its guard needs _autoRefresh still
        // false, so a held banner is shown when auto-refresh is switched back on.
        if (!_autoRefresh && autoRefresh)
            manualRefresh();
        _autoRefresh = autoRefresh;
    }
    public boolean getAutoRefresh() {return _autoRefresh;}

    public void manualRefresh() {
        // Does nothing unless auto-refresh is off and a received banner is held for a swap.
        if (!_autoRefresh && _waitingManualRefresh && _nextPlatformAdapter != null) {
            _waitingManualRefresh = false;
            tranformAdapter();
        }
    }
}
