// Stand-in for the ShenQi ad SDK's banner (an ad service, not rebuilt): a placeholder "Ad" view
// that is shown, or fails, a moment after it is made (see standin.StandInAds, setting "shenqi").
package com.shenqi.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shenqi.listener.AdBannerListener;

import standin.StandInAds;

public class AdBanner extends FrameLayout {
    private AdBannerListener listener;
    private final Runnable request;

    public AdBanner(Activity activity, String adId) {
        super(activity);
        request = StandInAds.request("shenqi", adId, new StandInAds.Answer() {
            @Override
            public void fill() {
                View ad = StandInAds.placeholder(getContext(), 0xFFEF6C00);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                addView(ad);
                listener.onAdShow(AdBanner.this);
            }

            @Override
            public void noAd() {
                listener.onAdError("no ad");
            }
        });
    }

    public void setAdBannerListener(AdBannerListener listener) {
        this.listener = listener;
    }

    public void destory() {
        StandInAds.cancel(request);
        listener = null;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
