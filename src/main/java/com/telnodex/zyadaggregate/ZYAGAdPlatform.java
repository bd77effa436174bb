package com.telnodex.zyadaggregate;

/**
 * An ad platform that can be registered with the aggregate: its names and its adapter for each
 * zone type.
 */
public interface ZYAGAdPlatform {
    String analyticsName();

    String sdkVersion();

    int typeId();

    /** The adapter class for the zone type, or null when the platform has none. */
    Class<? extends ZYAGAdPlatformAdapter> getAdapterClass(ZYAdAggregate.ZoneType zoneType);
}
