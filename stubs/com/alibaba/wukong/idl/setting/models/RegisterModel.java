/*
 * Stand-in for the IM protocol model of the /reg reply (com.alibaba.wukong.idl.setting.models, not
 * served): the encoded CloudSettingPushModel.
 */
package com.alibaba.wukong.idl.setting.models;

import java.io.Serializable;

public class RegisterModel implements Serializable {
    public byte[] cloudSettingBytes;
}
