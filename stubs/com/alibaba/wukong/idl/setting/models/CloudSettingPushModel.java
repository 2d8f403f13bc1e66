/*
 * Stand-in for the IM protocol model carrying the cloud settings (com.alibaba.wukong.idl.setting
 * .models, not served).
 */
package com.alibaba.wukong.idl.setting.models;

import java.io.Serializable;
import java.util.List;

public class CloudSettingPushModel implements Serializable {
    public List<CloudSettingModel> cloudSettings;
}
