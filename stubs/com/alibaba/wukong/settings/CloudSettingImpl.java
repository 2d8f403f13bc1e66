/*
 * Stand-in for the IM SDK's cloud setting implementation (com.alibaba.wukong.settings
 * .CloudSettingImpl, not served): built from the wire model.
 */
package com.alibaba.wukong.settings;

import com.alibaba.wukong.idl.setting.models.CloudSettingModel;

public class CloudSettingImpl implements CloudSetting {
    private final String key;
    private final String value;
    private final long version;

    private CloudSettingImpl(String key, String value, long version) {
        this.key = key;
        this.value = value;
        this.version = version;
    }

    public static CloudSetting fromModel(CloudSettingModel model) {
        return new CloudSettingImpl(model.key, model.value, model.version);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public long getVersion() {
        return version;
    }
}
