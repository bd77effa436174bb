// Stand-in for the Tencent ad SDK's banner (an ad service, not rebuilt): a moment after loadAD it
// shows a placeholder "Ad", or reports no ad, or never answers (see standin.StandInAds, setting
// "gdt", by placement id).
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandInAds;

public class BannerView extends FrameLayout {
    private final String posId;
    private BannerADListener listener;
    private Runnable request;
    private final StandInAds.Answer answer = new StandInAds.Answer() {
        @Override
        public void noAd() {
            listener.onNoAD(new AdError(5004, "no ad for " + posId));
        }

        @Override
        public void fill() {
            View ad = StandInAds.placeholder(getContext(), 0xFF1565C0);
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClicked();
                }
            });
            addView(ad, 0);
            listener.onADReceiv();
            listener.onADExposure();
        }
    };

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    /** The stand-in never refreshes by itself, whatever the interval. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        request = StandInAds.request("gdt", posId, answer);
    }

    public void destroy() {
        StandInAds.cancel(request);
        listener = null;
    }
}
