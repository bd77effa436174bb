// Stand-in for the ShenQi ad SDK's interstitial (an ad service, not rebuilt): ready a moment after
// a load, then shown as a full-screen placeholder "Ad" that closes when tapped.
package com.shenqi.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.shenqi.listener.InterstitialAdListener;

import standin.StandInAds;

public class InterstitialAd {
    private final String adId;
    private InterstitialAdListener listener;
    private boolean ready;
    private View shown;

    public InterstitialAd(Activity activity, String adId) {
        this.adId = adId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        StandInAds.request("shenqi", adId, new StandInAds.Answer() {
            @Override
            public void fill() {
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }

            @Override
            public void noAd() {
                ready = false;
                if (listener != null) {
                    listener.onInterstitialAdFailed("no ad");
                }
            }
        });
    }

    public void showInterstitialAd(Activity activity) {
        if (!ready || shown != null) {
            return;
        }
        ready = false;
        shown = StandInAds.placeholder(activity, 0xFF6A1B9A);
        shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (listener != null) {
                    listener.onInterstitialAdClose();
                }
            }
        });
        activity.addContentView(shown, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }
            }
        }, 0);
    }

    private void close() {
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    public void destory() {
        close();
        listener = null;
    }
}
