// Stand-in for the Tencent ad SDK's native ads (an ad service, not rebuilt): a moment after
// loadAD it gives as many placeholder ads as were asked for, or reports no ad, or never answers
// (see standin.StandInAds, setting "gdt", by placement id).
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        StandInAds.request("gdt", posId, new StandInAds.Answer() {
            @Override
            public void fill() {
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    ads.add(new PlaceholderAd("Ad " + i));
                }
                listener.onADLoaded(ads);
            }

            @Override
            public void noAd() {
                listener.onNoAD(new AdError(5004, "no ad for " + posId));
            }
        });
    }

    /** A web ad with a title and no images. */
    private static class PlaceholderAd implements NativeADDataRef {
        private final String title;

        PlaceholderAd(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return "A placeholder ad";
        }

        public String getImgUrl() {
            return null;
        }

        public String getIconUrl() {
            return null;
        }

        public boolean isAPP() {
            return false;
        }

        public int getAPPStatus() {
            return 0;
        }

        public int getProgress() {
            return 0;
        }

        public void onExposured(View view) {
            Log.i("NativeAD", title + " exposed");
        }

        public void onClicked(View view) {
            Log.i("NativeAD", title + " clicked");
        }
    }
}
