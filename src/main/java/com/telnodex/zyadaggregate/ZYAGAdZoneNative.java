package com.telnodex.zyadaggregate;

/** Native zone: its ads are banners made from native ads, shown as the banner zone shows them. */
public class ZYAGAdZoneNative extends ZYAGAdZoneBanner {
}
