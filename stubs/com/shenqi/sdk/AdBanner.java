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
    private final Runnable answer;

    public AdBanner(Activity activity, final String adId) {
        super(activity);
        answer = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (StandInAds.answer("shenqi", adId) == StandInAds.FILL) {
                    View ad = StandInAds.placeholder(getContext(), 0xFFEF6C00);
                    ad.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClick();
                        }
                    });
                    addView(ad);
                    listener.onAdShow(AdBanner.this);
                } else {
                    listener.onAdError("no ad");
                }
            }
        };
        StandInAds.later(answer, StandInAds.LATENCY_MS);
    }

    public void setAdBannerListener(AdBannerListener listener) {
        this.listener = listener;
    }

    public void destory() {
        StandInAds.cancel(answer);
        listener = null;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
