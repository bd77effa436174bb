// Stand-in for the Tencent ad SDK's splash (an ad service, not rebuilt): a moment after it is
// made it presents a placeholder "Ad" in its container, and dismisses it after a few seconds; or
// it reports no ad, or never answers (see standin.StandInAds, setting "gdt", by placement id).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandInAds;

public class SplashAD {
    /** How long the splash stays on screen. */
    public static final long DURATION_MS = 3000;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener) {
        StandInAds.request("gdt", posId, new StandInAds.Answer() {
            @Override
            public void fill() {
                present(activity, container, listener);
            }

            @Override
            public void noAd() {
                listener.onNoAD(new AdError(5004, "no ad for " + posId));
            }
        });
    }

    private static void present(Activity activity, final ViewGroup container, final SplashADListener listener) {
        final View ad = StandInAds.placeholder(activity, 0xFF2E7D32);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onADDismissed();
            }
        }, DURATION_MS);
    }
}
