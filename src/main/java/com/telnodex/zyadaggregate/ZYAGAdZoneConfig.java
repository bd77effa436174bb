package com.telnodex.zyadaggregate;

import java.util.ArrayList;
import java.util.List;

/**
 * One zone of the remote config and its platform entries.
 */
public class ZYAGAdZoneConfig {
    public String zoneName;
    public ZYAdAggregate.ZoneType zoneType;
    public boolean useDefaultConfigs;
    public List<ZYAGAdPlatformConfig> platformConfigs = new ArrayList<>();
}
