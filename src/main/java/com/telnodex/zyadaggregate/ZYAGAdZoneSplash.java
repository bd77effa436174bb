package com.telnodex.zyadaggregate;

/** Splash zone: loads, shows and completes as the interstitial zone does. */
public class ZYAGAdZoneSplash extends ZYAGAdZoneInterstitial {
}
