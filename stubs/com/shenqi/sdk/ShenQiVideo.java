// Stand-in for the ShenQi ad SDK's rewarded video (an ad service, not rebuilt): ready a moment
// after a fetch; a play shows a full-screen placeholder "Ad" that completes and closes after
// the video's length.
package com.shenqi.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.shenqi.listener.VideoAdListener;

import standin.StandInAds;

public class ShenQiVideo {
    /** The placeholder video's length. */
    public static final int LENGTH_MS = 5000;
    private static ShenQiVideo instance;

    private Activity activity;
    private String adId;
    private VideoAdListener listener;
    private boolean ready;

    public static ShenQiVideo getInstance() {
        if (instance == null) {
            instance = new ShenQiVideo();
        }
        return instance;
    }

    public void init(Activity activity, String adId, VideoAdListener listener) {
        this.activity = activity;
        this.adId = adId;
        this.listener = listener;
        this.ready = false;
    }

    public void fetchedVideoAd() {
        StandInAds.request("shenqi", adId, new StandInAds.Answer() {
            @Override
            public void fill() {
                ready = true;
                listener.onVideoAdReady();
            }

            @Override
            public void noAd() {
                ready = false;
                listener.onVideoAdFailed("no ad");
            }
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd() {
        if (!ready) {
            StandInAds.later(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoAdPlayFailed("no video ready");
                }
            }, 0);
            return;
        }
        ready = false;
        final View video = StandInAds.placeholder(activity, 0xFF00838F);
        activity.addContentView(video, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) video.getParent()).removeView(video);
                listener.onVideoAdPlayProgress(LENGTH_MS, LENGTH_MS);
                listener.onVideoAdPlayComplete();
                listener.onVideoAdClose();
            }
        }, LENGTH_MS);
    }
}
