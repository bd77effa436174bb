package com.telnodex.zyadaggregate;

/**
 * One platform's entry in a zone of the remote config.
 */
public class ZYAGAdPlatformConfig {
    public int platformId;
    public ZYAdAggregate.ZoneType zoneType;
    public int zonePosId;
    public String appId;
    public String zoneId;
    public int priority;
    public String zoneName;
}
