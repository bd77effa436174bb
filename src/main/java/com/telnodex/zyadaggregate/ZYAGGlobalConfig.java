/*
 * Parses the remote config's JSON into the version, analytics fields and a map of zone configs
 * keyed by zoneName. Keys read with get* are required and throw JSONException when missing; opt*
 * keys fall back to 0, "" or false.
 */
package com.telnodex.zyadaggregate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The remote config: its version, the analytics settings and the zones by name.
 */
public class ZYAGGlobalConfig {
    public int configVersion;
    public int useUmeng;
    public String domainUrl;
    public HashMap<String, ZYAGAdZoneConfig> zoneConfigs = new HashMap<>();

    public void decode(JSONObject json) throws JSONException {
        // Required; its absence aborts the whole decode.
        configVersion = json.getInt("configVersion");
        useUmeng = json.optInt("useUmeng");
        domainUrl = json.optString("domainUrl");
        // Replaced rather than merged, so zones from an earlier decode that this JSON lacks
        // disappear.
        zoneConfigs = new HashMap<>();

        // Required, as are each zone's zoneName, zoneType and platforms and each platform's
        // platformId.
        JSONArray zones = json.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            ZYAGAdZoneConfig zoneConfig = new ZYAGAdZoneConfig();
            zoneConfig.zoneName = zone.getString("zoneName");
            zoneConfig.zoneType = ZYAdAggregate.ZoneType.valueOfString(zone.getString("zoneType"));
            zoneConfig.useDefaultConfigs = zone.optBoolean("useDefaultConfigs");

            JSONArray platforms = zone.getJSONArray("platforms");
            for (int j = 0; j < platforms.length(); j++) {
                JSONObject platform = platforms.getJSONObject(j);
                ZYAGAdPlatformConfig platformConfig = new ZYAGAdPlatformConfig();
                platformConfig.platformId = platform.getInt("platformId");
                platformConfig.appId = platform.optString("appId");
                platformConfig.zoneId = platform.optString("zoneId");
                platformConfig.zonePosId = platform.optInt("zonePosId");
                platformConfig.priority = platform.optInt("priority");
                // Each platform entry carries its zone's type and name, so an event report needs
                // only the platform config.
                platformConfig.zoneType = zoneConfig.zoneType;
                platformConfig.zoneName = zoneConfig.zoneName;
                zoneConfig.platformConfigs.add(platformConfig);
            }
            // A repeated zoneName overwrites the earlier zone in the map.
            zoneConfigs.put(zoneConfig.zoneName, zoneConfig);
        }
    }
}
