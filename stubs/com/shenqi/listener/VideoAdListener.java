// Stand-in for the ShenQi ad SDK's video callbacks.
package com.shenqi.listener;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdClose();

    void onVideoAdPlayProgress(int position, int duration);

    void onVideoAdPlayFailed(String message);

    void onVideoAdFailed(String message);

    void onVideoAdPlayComplete();
}
