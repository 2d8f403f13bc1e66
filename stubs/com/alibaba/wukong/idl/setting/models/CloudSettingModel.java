/*
 * Stand-in for the IM protocol model of one cloud setting (com.alibaba.wukong.idl.setting.models,
 * not served).
 */
package com.alibaba.wukong.idl.setting.models;

import java.io.Serializable;

public class CloudSettingModel implements Serializable {
    public String key;
    public String value;
    public long version;
}
