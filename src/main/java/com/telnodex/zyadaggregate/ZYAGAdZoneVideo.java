package com.telnodex.zyadaggregate;

/** Video zone: loads, shows and completes as the interstitial zone does. */
public class ZYAGAdZoneVideo extends ZYAGAdZoneInterstitial {
}
