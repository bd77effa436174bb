// Stand-in for the ShenQi ad SDK's banner callbacks.
package com.shenqi.listener;

public interface AdBannerListener {
    void onAdShow(Object ad);

    void onAdError(String message);

    void onAdClick();

    void onAdClose();
}
