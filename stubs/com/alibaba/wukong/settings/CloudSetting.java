/*
 * Stand-in for the IM SDK's cloud setting entry (com.alibaba.wukong.settings.CloudSetting, not
 * served): one server-pushed setting.
 */
package com.alibaba.wukong.settings;

public interface CloudSetting {
    String getKey();

    String getValue();

    long getVersion();
}
