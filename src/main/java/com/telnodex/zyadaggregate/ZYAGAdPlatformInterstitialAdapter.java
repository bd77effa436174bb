/*
 * Adds nothing to ZYAGAdPlatformAdapter; interstitial adapters extend it.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformInterstitialAdapter extends ZYAGAdPlatformAdapter {
}
