// Stand-in for the ShenQi ad SDK's interstitial callbacks.
package com.shenqi.listener;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdFailed(String message);

    void onInterstitialAdShow();

    void onInterstitialAdClose();

    void onInterstitialAdClick();
}
