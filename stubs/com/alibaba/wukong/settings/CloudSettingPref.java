/*
 * Stand-in for the IM SDK's cloud setting store (com.alibaba.wukong.settings.CloudSettingPref, not
 * served): keeps the merged settings in memory; the version is the highest one merged.
 */
package com.alibaba.wukong.settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CloudSettingPref {
    private static final CloudSettingPref sInstance = new CloudSettingPref();

    private final Map<String, CloudSetting> mSettings = new HashMap<String, CloudSetting>();
    private long mVersion;

    private CloudSettingPref() {
    }

    public static CloudSettingPref getInstance() {
        return sInstance;
    }

    public synchronized long getVersion() {
        return mVersion;
    }

    /** A setting replaces the stored one of the same key unless that one is newer. */
    public synchronized void bulkMerge(List<CloudSetting> settings) {
        for (CloudSetting setting : settings) {
            CloudSetting old = mSettings.get(setting.getKey());
            if (old == null || old.getVersion() <= setting.getVersion()) {
                mSettings.put(setting.getKey(), setting);
            }
            mVersion = Math.max(mVersion, setting.getVersion());
        }
    }
}
