/*
 * Plain Serializable record with no parsing of its own; classInfos serialises only when its List
 * implementation does.
 */
package com.zenbelor.guaiguai.business.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首次登录确认的身份信息（家长为每个孩子一条）
 */
public class LoginConfirmInfo implements Serializable {

    public long id;
    public String name;
    public int userType;
    public List<ClassInfo> classInfos;
    public String logoUrl;
    public long birth;
    public int sex;
}
