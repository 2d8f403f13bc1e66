/*
 * Wraps each server call of the app in a static method that posts form parameters to one shared
 * URL and turns the JSON reply into a DataResult. Each request carries a command code in parameter
 * c, and most also carry the session token in t. The reply's state field becomes the result
 * status, and the data object is parsed only when state equals Constant.CODE_SERVER_OK. A null
 * response or a non-OK HTTP status leaves the status at its starting value, and caught exceptions
 * are printed with printStackTrace, not rethrown. The role lookups save the first profile logo
 * through AccountManager, the parent lookup also writes its list through DBHelper, and
 * getClassInfoList reads DBHelper before it falls back to those lookups.
 */
package com.zenbelor.guaiguai.business;

import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.business.model.Friend;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.model.Notice;
import com.zenbelor.guaiguai.business.model.OSSToken;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.business.model.RankInfo;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.business.model.Teacher;
import com.zenbelor.guaiguai.business.model.UserInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.Des;
import com.zenbelor.guaiguai.utils.HttpUtils;
import com.zenbelor.guaiguai.utils.HttpUtils.HttpParams;
import com.zenbelor.guaiguai.utils.HttpUtils.HttpResponse;
import com.zenbelor.guaiguai.utils.JSONUtil;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有HTTP调用上传数据都放在该类，所有HTTP调用返回数据都封装在该类
 */
public class DataManager {
    /** 请求验证码 */
    private static final int URL_REQUEST_CODE = 1;
    /** 登录或注册 */
    private static final int URL_LOGIN_REGISTER_CODE = 2;
    /** 帐号确认界面 登录**/
    private static final int URL_LOGIN = 3;
    /** 帐号确认界面 家长**/
    private static final int URL_GET_PARENT_INFO = 4;
    /** 帐号确认界面 老师**/
    private static final int URL_GET_TEACHER_INFO = 5;
    /** 帐号确认界面 校长**/
    private static final int URL_GET_PRINCIPAL_INFO = 6;
    /** 用户信息更新 */
    private static final int URL_MODIFY_USER_INFO = 7;
    /** 用户信息确认 */
    private static final int URL_USER_CONFIRM = 8;
    /** 发布动态 */
    private static final int URL_PUBLISH_DYNAMIC = 9;
    /** 获取动态*/
    private static final int URL_GET_DYNAMIC = 10;
    /** 点赞*/
    private static final int URL_PRAISE = 11;
    /** 取消点赞*/
    private static final int URL_UNPRAISE = 14;
    /** 评论或者回评*/
    private static final int URL_COMMENT = 12;
    /** 删除动态 */
    private static final int URL_DELETE_DYNAMIC = 13;
    /** 删除评论 */
    private static final int URL_DELETE_COMMENT = 15;
    /** 获取班级学生列表 */
    private static final int URL_GET_STUDENT_LIST = 17;
    /** 获取学校班级列表 */
    private static final int URL_GET_CLASS_LIST_BY_SCHOOL = 18;
    /** 获取通知列表 */
    private static final int URL_GET_NOTICE_LIST = 20;
    /** 发布通知 */
    private static final int URL_PUBLISH_NOTICE = 19;
    /** 获取阿里云上传权限 */
    private static final int URL_GET_OSS_TOKEN = 200;
    /** 通知已读*/
    private static final int URL_NOTICE_READ_ACTION = 21;
    /** 通知，未读学生列表 */
    private static final int URL_GET_UNREAD_STUDENT = 22;
    /** 通知，提醒家长 */
    private static final int URL_REMIND_PARENT_TO_READ_NOTICE = 23;
    /**IM签名*/
    private static final int URL_GET_IM_SIGNATURE = 24;
    /**获取用户信息*/
    private static final int URL_GET_USERINFO = 25;
    /**获取亲属列表*/
    private static final int URL_GET_RELATION_LIST = 30;
    /** 设置隐私 */
    private static final int URL_MODIFY_PRIVACY_SETTING = 29;
    /** 获取隐私 */
    private static final int URL_GET_PRIVACY_SETTING = 33;
    /** 获取编辑班级list */
    private static final int URL_GET_GRADE_LIST = 34;
    /** 获取动态评论 */
    private static final int URL_GET_DYNAMIC_COMMENT_LIST = 35;
    /** 获取动态 详情*/
    private static final int URL_GET_DYNAMIC_INFO = 36;
    /** 修改姓名:称谓 确认*/
    private static final int URL_CHANGE_NAME_CONFIRM = 37;
    /** 获取联系人列表 */
    private static final int URL_GET_FRIENDS_LIST = 38;
    /** 获取联系人列表——家长 */
    private static final int URL_GET_CONTACTS_PARENT = 38;
    /** 获取敏感词汇*/
    private static final int URL_GET_WORDS = 39;
    /** 添加敏感词汇*/
    private static final int URL_ADD_WORD = 40;
    /** 老师排行榜* */
    private static final int URL_TEACHER_RANK = 41;
    /** 获取联系人列表——老师 */
    private static final int URL_GET_CONTACTS_TEACHER = 42;
    /** 获取联系人列表——校长 */
    private static final int URL_GET_CONTACTS_PRINCIPAL = 43;
    /** 修改孩子信息 */
    private static final int URL_MODIFY_CHILD_INFO = 44;
    /** 敏感词 编辑状态*/
    private static final int URL_SENSITIVE_WORD = 1002;
    /** 敏感词 查询*/
    private static final int URL_SENSITIVE_WORD_LIST = 1001;
    /** 获取动态列表（包含敏感词）*/
    private static final int URL_GET_DYNAMIC_LIST_CONTAIN_WORD = 45;
    /**
     * 获取点赞列表
     */
    private static final int URL_GET_PRAISE_LIST = 46;
    /**
     * 邀请家长
     */
    private static final int URL_INVITE_PARENT = 47;

    /** host */
    private static String HOST = Constant.HOST;

    private static final String HOST_PREX = "http://";

    private static final String HOST_SUFFIX = "/index";

    /** URL */
    private static String URL = "" + HOST;

    /** ossToken 获取次数 */
    private static int ossCount = 0;

    /**
     * 请求手机验证码
     * @param phoneNum 手机号码
     * @return DataResult<Object>
     */
    public static DataResult<Object> requestCode(final String phoneNum) {
        // Asks the server to send an SMS code to phoneNum. Only the reply's state is read. The
        // status stays at DataResult's default when the post returns null, the HTTP status is not
        // Constant.HTTP_OK, or the body is not valid JSON, so callers must compare it with the
        // server's OK code instead of assuming success.
        DataResult<Object> result = new DataResult<Object>();

        String url = URL;

        HttpParams params = new HttpParams();
        // The timestamp is taken once so that the time parameter and the hashed code are built
        // from the same value. For phone P and time T, the MD5 input is P, then the decimal digits
        // of T, then a fixed suffix, joined with no separators. Reading the clock a second time
        // could make the two values differ.
        long time = System.currentTimeMillis();
        params.add("c", String.valueOf(URL_REQUEST_CODE));
        params.add("phone", phoneNum);
        params.add("time", time);
        params.add("code", Utils.md5(phoneNum + time + "abc"));
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        // The reply carries no payload this method uses, so nothing beyond state
                        // is parsed and mData is never assigned.
                        result.mStatus = obj.getInt("state");
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 注册后登录
     * @param phoneNum 手机号码
     * @param smsCode 验证码
     * @return
     */
    public static DataResult<HashMap<String, Object>> register(final String phoneNum, final String smsCode) {
        // Checks the SMS code and returns the session fields in a flat map. The keys are key,
        // first (taken from the reply's f), userId, userName and userType. When the signModel
        // block parses to an ImInfo, the map also holds the IM fields domain, appKey, openId,
        // nonce, timestamp and a decrypted signature. The map is attached to the result before the
        // request, so callers get a non-null map in every case, though it may be empty or only
        // partly filled.
        DataResult<HashMap<String, Object>> result = new DataResult<HashMap<String, Object>>();
        HashMap<String, Object> data = new HashMap<String, Object>();
        result.mData = data;
        
        String url = URL;

        HttpParams params = new HttpParams();

        // No t parameter is sent here. The key returned in the reply's data object is what this
        // method hands back under the map key key.
        params.add("c", String.valueOf(URL_LOGIN_REGISTER_CODE));
        params.add("phone", phoneNum);
        params.add("code", smsCode);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        // state is stored before data is parsed. A reply whose data lacks a
                        // required field therefore keeps its state, while the map holds only the
                        // entries put before the exception.
                        result.mStatus = obj.getInt("state");
                        JSONObject dataObj = obj.getJSONObject("data");
                        if (null != dataObj) {
                            // The server's short field f is exposed under the name first. Both f
                            // and key are read with throwing getters, so both are required for any
                            // of the user or IM entries to be filled.
                            data.put("key", dataObj.getString("key"));
                            data.put("first", dataObj.getInt("f"));

                            // getJSONObject, getLong, getString and getInt throw JSONException on
                            // a missing key, so user and its userId, userName and userType are
                            // required. The exception is caught below and stops filling the map at
                            // that point.
                            JSONObject userInfo = dataObj.getJSONObject("user");

                            long userId = userInfo.getLong("userId");
                            String userName = userInfo.getString("userName");
                            int userType = userInfo.getInt("userType");

                            data.put("userId", userId);
                            data.put("userName", userName);
                            data.put("userType", userType);

                            JSONObject imObj = dataObj.getJSONObject("signModel");
                            
                            // signModel itself must be present or getJSONObject throws. Past that,
                            // the IM entries are added only when ImInfo.parseFromJSONObject
                            // returns a non-null object.
                            ImInfo info = ImInfo.parseFromJSONObject(imObj);
                            if (info != null) {
                                data.put("domain", info.domain);
                                data.put("appKey", info.appKey);
                                data.put("openId", info.openId);
                                data.put("nonce", info.nonce);
                                data.put("timestamp", info.timestamp);
                                // The signature is stored already decrypted through
                                // Des.decryptDES. If that call throws, the catch below ends
                                // parsing with domain, appKey, openId, nonce and timestamp already
                                // in the map but no signature entry.
                                data.put("signature", Des.decryptDES(info.signature));
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 登录
     * @param phoneNum 手机号码
     * @param time 时间
     * @param sign token
     * @return
     */
    public static DataResult<HashMap<String, Object>> login(final String phoneNum,final long time,final String sign) {
        // Logs in with the phone number plus the time and sign values supplied by the caller,
        // under command URL_LOGIN. Only the reply state is kept. The map attached to the result is
        // never filled, so callers get an empty, non-null map whatever the outcome.
        DataResult<HashMap<String, Object>> result = new DataResult<HashMap<String, Object>>();
        HashMap<String, Object> data = new HashMap<String, Object>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        // Unlike register, no SMS code is sent. The caller's sign travels in t, the same parameter
        // name the other requests use for the token.
        params.add("c", String.valueOf(URL_LOGIN));
        params.add("phone", phoneNum);
        params.add("time", time);
        params.add("t", sign);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        result.mStatus = obj.getInt("state");
                        obj.getJSONObject("data");
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 获取老师角色信息
     * @param userId 用户Id
     * @param token token
     * @return
     */
    public static DataResult<List<LoginConfirmInfo>> getTeacherInfo(final long userId,final String token) {
        // Builds the teacher's single role entry: one LoginConfirmInfo whose id is the requesting
        // userId, whose type is USERTYPE_TEACHER, and whose classInfos hold every class in the
        // reply's classList. The school id and name sit at the top of data and are copied into
        // each ClassInfo, so all classes of the entry share one school.
        DataResult<List<LoginConfirmInfo>> result = new DataResult<List<LoginConfirmInfo>>();
        List<LoginConfirmInfo> data = new ArrayList<LoginConfirmInfo>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        // getParentInfo and getPrincipalInfo send the same userId and token pair and differ only
        // in the command code and in how they read the reply.
        params.add("c", String.valueOf(URL_GET_TEACHER_INFO));
        params.add("userId", userId);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        // Data is parsed only when state is CODE_SERVER_OK. For any other state
                        // the list stays empty and the status carries the server's code, so
                        // callers can report the server's reason.
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            long schoolId = userObj.getLong("schoolId");
                            String schoolName = userObj.getString("schoolName");
                            String userName = userObj.getString("userName");
                            // logoUrl is read with optString, so a reply without it still parses.
                            // schoolId, schoolName, userName and classList use the throwing
                            // getters and are required; if one is missing, no entry is added.
                            String logoUrl = userObj.optString("logoUrl");
                            JSONArray array = userObj.getJSONArray("classList");
                            List<ClassInfo> classList = new ArrayList<ClassInfo>();
                            // An empty classList still yields one entry, with an empty class list.
                            // For two items with gradeId/classId 1/10 and 1/11, two ClassInfo
                            // objects are added in server order, each carrying the shared school
                            // fields.
                            if (array != null && array.length() > 0) {
                                int count = array.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    ClassInfo info = new ClassInfo();

                                    long gradeId = item.getLong("gradeId");
                                    long classId = item.getLong("classId");
                                    String gradeName = item.getString("gradeName");
                                    String className = item.getString("className");

                                    info.gradeName = gradeName;
                                    info.schoolId = schoolId;
                                    info.schoolName = schoolName;

                                    info.gradeId = gradeId;
                                    info.classId = classId;
                                    info.className = className;

                                    classList.add(info);
                                }
                            }
                            // 此处向用户返回角色时只能返回一条
                            LoginConfirmInfo info = new LoginConfirmInfo();
                            info.id = userId;
                            info.name = userName;
                            info.userType = Constant.USERTYPE_TEACHER;
                            info.classInfos = classList;
                            info.logoUrl = logoUrl;
                            data.add(info);
                            // The list holds only the one entry just added, so the logo saved
                            // through AccountManager is this teacher's logoUrl. A missing logo was
                            // read by optString and is saved as that call returned it.
                            if (data != null && data.size() > 0) {
                                LoginConfirmInfo item = data.get(0);
                                AccountManager.saveUserLogo(item.logoUrl);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 获取家长角色信息
     * @param userId 用户Id
     * @param token token
     * @return
     */
    public static DataResult<List<LoginConfirmInfo>> getParentInfo(final long userId,final String token) {
        // Builds one role entry per child of the parent. Each LoginConfirmInfo takes the childId
        // as its id, not the requesting userId, and USERTYPE_PARENT as its type. It also carries
        // the child's name, logo, birth and sex, plus a one-element class list for that child's
        // class. The whole list is then written through DBHelper.insertConfirmInfoList, and the
        // first child's logo is saved as the user logo.
        DataResult<List<LoginConfirmInfo>> result = new DataResult<List<LoginConfirmInfo>>();
        List<LoginConfirmInfo> data = new ArrayList<LoginConfirmInfo>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_PARENT_INFO));
        params.add("userId", userId);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        // As in getTeacherInfo, the status is stored before the payload is parsed.
                        // A parse failure can therefore return an OK status with fewer children
                        // than the server sent.
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            // The parent payload nests one level deeper than the teacher's: the
                            // school fields and childrenList sit under data.user, not directly
                            // under data.
                            JSONObject userJSON = userObj.getJSONObject("user");
                            
                            long schoolId = userJSON.getLong("schoolId");
                            String schoolName = userJSON.getString("schoolName");

                            JSONArray array = userJSON.getJSONArray("childrenList");

                            if (null != array && array.length() > 0) {
                                int count = array.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = array.getJSONObject(i);

                                    // gradeId, classId, sex, birth and childId are read with
                                    // throwing getters, so a child missing any of them ends the
                                    // loop. Children parsed before it stay in data. However, the
                                    // DBHelper insert and the logo save below are skipped, because
                                    // the exception jumps straight to the catch.
                                    long gradeId = item.getLong("gradeId");
                                    long classId = item.getLong("classId");
                                    // The grade name, class name, child name and logo use
                                    // optString. These may be absent without stopping the parse.
                                    String gradeName = item.optString("gradeName");
                                    String className = item.optString("className");
                                    String childName = item.optString("childName");
                                    String childLogo = item.optString("childLogo");
                                    int sex = item.getInt("sex");
                                    long birthday = item.getLong("birth");
                                    long childId = item.getLong("childId");
                                    ClassInfo info = new ClassInfo();

                                    info.schoolId = schoolId;
                                    info.schoolName = schoolName;

                                    info.gradeName = gradeName;
                                    info.gradeId = gradeId;
                                    info.classId = classId;
                                    info.className = className;
                                    
                                    // A fresh list per child keeps each entry's classInfos
                                    // separate. Two children in the same class get two distinct
                                    // ClassInfo objects with equal classId, which getClassInfoList
                                    // later collapses.
                                    List<ClassInfo> classList = new ArrayList<ClassInfo>();
                                    classList.add(info);

                                    LoginConfirmInfo childInfo = new LoginConfirmInfo();
                                    childInfo.id = childId;
                                    childInfo.name = childName;
                                    childInfo.userType = Constant.USERTYPE_PARENT;
                                    childInfo.classInfos = classList;
                                    childInfo.logoUrl = childLogo;
                                    childInfo.birth = birthday;
                                    childInfo.sex = sex;

                                    data.add(childInfo);
                                }
                            }
                            
                            // The insert runs even when childrenList is empty, and then receives
                            // an empty list. It comes before the logo save, so if the insert
                            // throws, the catch is reached and no logo is saved.
                            DBHelper.getInstance().insertConfirmInfoList(data);
                            
                            // Only the first child's logo is saved. With children A then B in the
                            // reply, A's childLogo becomes the account logo.
                            if (data != null && data.size() > 0) {
                                LoginConfirmInfo item = data.get(0);
                                AccountManager.saveUserLogo(item.logoUrl);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 获取校长角色信息
     * @param userId 用户Id
     * @param token token
     * @return
     */
    public static DataResult<List<LoginConfirmInfo>> getPrincipalInfo(final long userId,final String token) {
        // Builds the principal's single role entry, with the requesting userId as id and
        // USERTYPE_PRINCIPAL as type. Its class list holds one ClassInfo carrying only the school
        // id and name; grade and class fields keep the values a new ClassInfo starts with. Only
        // JSONException is caught here, so any other runtime exception from parsing or from
        // AccountManager reaches the caller.
        DataResult<List<LoginConfirmInfo>> result = new DataResult<List<LoginConfirmInfo>>();
        List<LoginConfirmInfo> data = new ArrayList<LoginConfirmInfo>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_PRINCIPAL_INFO));
        params.add("userId", userId);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            long schoolId = userObj.getLong("schoolId");
                            String schoolName = userObj.getString("schoolName");
                            String userName = userObj.getString("userName");
                            String logoUrl = userObj.optString("logoUrl");
                            List<ClassInfo> classList = new ArrayList<ClassInfo>();
                            ClassInfo info = new ClassInfo();

                            info.schoolId = schoolId;
                            info.schoolName = schoolName;

                            classList.add(info);
                            // 此处向用户返回角色时只能返回一条
                            LoginConfirmInfo temp = new LoginConfirmInfo();
                            temp.id = userId;
                            temp.name = userName;
                            temp.userType = Constant.USERTYPE_PRINCIPAL;
                            temp.classInfos = classList;
                            temp.logoUrl = logoUrl;
                            data.add(temp);
                            // As in getTeacherInfo, the list holds only this entry, so the
                            // principal's own logoUrl is the one saved.
                            if (data != null && data.size() > 0) {
                                LoginConfirmInfo item = data.get(0);
                                AccountManager.saveUserLogo(item.logoUrl);
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 用户信息修改
     * @param userId userId
     * @param token token
     * @param info 修改的信息
     * @return
     */
    public static DataResult<Object> modifyUserInfo(final long userId,final String token,HashMap<String, Object> info) {
        // Sends an open set of profile fields. Each entry of info becomes a request parameter with
        // the same key and value, added after c, userId and t. info must not be null, since its
        // key set is iterated; an empty map sends only the three fixed parameters. The result is
        // built with -1, and mStatus is only overwritten from a parsed state.
        DataResult<Object> result = new DataResult<Object>(-1);

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_MODIFY_USER_INFO));
        params.add("userId", userId);
        params.add("t", token);
        // info is a HashMap, whose iteration order is unspecified, so its entries are added to the
        // request in no fixed order.
        Iterator<String> iter = info.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            params.add(key, info.get(key));
        }


        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 帐号确认
     * @param token token
     * @param userId userId
     * @param userType 关系
     * @return
     */
    public static DataResult<Object> confirmUserInfo(String token,long userId,int userType) {
        // Confirms the role chosen on the account screen and returns only the reply state. The
        // result starts from -1 like modifyUserInfo.
        DataResult<Object> result = new DataResult<Object>(-1);

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_USER_CONFIRM));
        params.add("userId", userId);
        params.add("t", token);
        // userType is sent under the parameter name relationship, unchanged.
        params.add("relationship", userType);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 拉取动态列表
     * @param token token
     * @param classId classId
     * @param dynamicId 动态id
     * @param pageSize 页大小
     * @param flag 更新标记
     * @param userId 用户Id
     * @return
     */
    public static DataResult<List<Dynamic>> getDynamicList(String token,long classId, String dynamicId, int pageSize, int flag, long userId) {
        // Fetches one page of a class's dynamics. dynamicId goes out as activityId, the anchor of
        // the page, with pageSize and updateFlag passed through as given. On an OK state, mData is
        // replaced by the list from Dynamic.parseFromJSONArray. The empty list created here is
        // therefore what callers see when the request fails, the state is not OK, or parsing
        // throws before that assignment.
        DataResult<List<Dynamic>> result = new DataResult<List<Dynamic>>(-1);
        List<Dynamic> data = new ArrayList<Dynamic>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_DYNAMIC));
        params.add("t", token);
        params.add("classId", classId);
        params.add("activityId", dynamicId);
        params.add("pageSize", pageSize);
        params.add("updateFlag", flag);
        params.add("userId", userId);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            // getJSONArray requires activityList to be present. Compare
                            // getDynamicListContainWords, which tolerates its absence.
                            JSONArray array = userObj.getJSONArray("activityList");
                            result.mData = Dynamic.parseFromJSONArray(array);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 获取班级信息
     */
    public static DataResult<List<ClassInfo>> getClassInfoList(String token,long userId,int userType) {
        // Returns the class list from the local DBHelper store when it has any entries, with an OK
        // status. Otherwise it runs the role lookup that matches userType and flattens every
        // returned entry's classInfos into one list without duplicate classIds.
        DataResult<List<ClassInfo>> result = new DataResult<List<ClassInfo>>(-1);
        List<ClassInfo> data = new ArrayList<ClassInfo>();
        result.mData = data;

        List<ClassInfo> infos = DBHelper.getInstance().getClassInfoList();

        DataResult<List<LoginConfirmInfo>> temp = null;
        // A null or empty local list sends the call down the network path. Among the three
        // lookups, only getParentInfo writes what it fetched through DBHelper.
        if (infos == null || infos.size() <= 0) {
            if (userType == Constant.USERTYPE_PARENT) {
               temp = getParentInfo(userId,token);
            } else if (userType == Constant.USERTYPE_TEACHER) {
                temp = getTeacherInfo(userId,token);
            } else if (userType == Constant.USERTYPE_PRINCIPAL) {
                temp = getPrincipalInfo(userId,token);
            }
            
            // Unless the lookup reports CODE_SERVER_OK, this result keeps its -1 status and an
            // empty list. The lookup's own non-OK code is not passed on.
            if (temp.mStatus == Constant.CODE_SERVER_OK) {
                result.mStatus = Constant.CODE_SERVER_OK;
                List<LoginConfirmInfo> list = temp.mData;
                // The lookup's status and entries are dropped after this loop; only their
                // classInfos reach the caller. For a parent, each child contributes one class.
                for (LoginConfirmInfo item : list) {
                    data.addAll(item.classInfos);
                }
                // 去掉重复的班级
                for (int i = 0; i < data.size(); i++) {
                    for (int j = i + 1; j < data.size(); j++) {
                        if (data.get(i).classId == data.get(j).classId) {
                            data.remove(j--);
                        }
                    }
                }
                result.mData = data;
            }
        } else {
            // The stored list is returned as it is, so no duplicate removal is applied on this
            // path.
            result.mStatus = Constant.CODE_SERVER_OK;
            result.mData = infos;
        }

        return result;
    }
    
    /**
     * 老师排行榜
     * @param token token
     * @param type 类型
     * @return
     */
    public static DataResult<List<Teacher>> getTeacherRank(final String token,final int type) {
        // Fetches one ranking list chosen by type. The teachers parsed by Teacher.parseFromJSON
        // are appended to the list already attached to the result, so callers always get a
        // non-null list.
        DataResult<List<Teacher>> result = new DataResult<List<Teacher>>();
        List<Teacher> data = new ArrayList<Teacher>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_TEACHER_RANK));
        params.add("type", type);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            JSONArray array = userObj.getJSONArray("list");
                            List<Teacher> list = Teacher.parseFromJSON(array);
                            data.addAll(list);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 老师排行榜
     * @param token token
     * @return
     */
    public static DataResult<LinkedHashMap<Integer, ArrayList<RankInfo>>> getTeacherRank(final String token) {
        // This overload sends no type, and the same command then returns every ranking group at
        // once. Each element of data.stat becomes one map entry keyed by its statType. The
        // LinkedHashMap keeps the groups in the order the server listed them, which callers can
        // rely on for display order.
        DataResult<LinkedHashMap<Integer, ArrayList<RankInfo>>> result = new DataResult<LinkedHashMap<Integer, ArrayList<RankInfo>>>();
        LinkedHashMap<Integer, ArrayList<RankInfo>> data = new LinkedHashMap<Integer, ArrayList<RankInfo>>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_TEACHER_RANK));
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            JSONArray array = userObj.getJSONArray("stat");
                            // If two elements share a statType, put replaces the earlier list, but
                            // the key keeps its first position. For statTypes 1, 2, 1, the map
                            // ends with keys 1 then 2, and key 1 holds the third element's list.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                int type = item.getInt("statType");
                                ArrayList<RankInfo> list = RankInfo.parseFromJSONArray(item.getJSONArray("list"));
                                data.put(type, list);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    

    /**
     * 获取发布通知班级学生
     */
    public static DataResult<List<Student>> getClassmateList(String token,long classId) {
        // Fetches the students of classId for choosing notice recipients. The list from
        // Student.parseFromJSON is appended to the result's own list, so a failed call returns an
        // empty list rather than null.
        DataResult<List<Student>> result = new DataResult<List<Student>>();
        List<Student> data = new ArrayList<Student>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_STUDENT_LIST));
        params.add("classId", classId);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            JSONArray array = userObj.getJSONArray("studentList");
                            List<Student> list = Student.parseFromJSON(array);
                            data.addAll(list);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 获取年级班级，
     */
    public static DataResult<List<ClassInfo>> getClassBySchool(String token,long schoolId) {
        // Lists a school's classes. Each ClassInfo gets class and grade ids and names but, unlike
        // the role lookups, no school fields. Every field is read with a throwing getter, so one
        // incomplete item stops the loop and keeps the classes before it.
        DataResult<List<ClassInfo>> result = new DataResult<List<ClassInfo>>(-1);
        List<ClassInfo> data = new ArrayList<ClassInfo>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_CLASS_LIST_BY_SCHOOL));
        params.add("schoolId", schoolId);
        params.add("t", token);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject userObj = obj.getJSONObject("data");
                            JSONArray array = userObj.getJSONArray("classList");
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject item = array.getJSONObject(i);
                                long classId = item.getLong("classId");
                                long gradeId = item.getLong("gradeId");
                                String className = item.getString("className");
                                String gradeName = item.getString("gradeName");
                                
                                ClassInfo info = new ClassInfo();
                                info.classId = classId;
                                info.className = className;
                                info.gradeId = gradeId;
                                info.gradeName = gradeName;
                                data.add(info);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 发布动态
     * @param token token
     * @param content 发布内容
     * @param images 图片
     * @param classes 班级信息
     * @param classType 班级类型
     * @return
     */
    public static DataResult<Object> publishDynamic(String token,String content,List<String> images,List<Long> classes,int classType) {
        // Publishes a dynamic. classIdType and content are always sent, while imgList and
        // classIdList are added only when non-empty, so a null list and an empty list produce the
        // same request. Only JSONException is caught, and the status starts at -1.
        DataResult<Object> result = new DataResult<Object>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_PUBLISH_DYNAMIC));
        params.add("t", token);
        params.add("classIdType", classType);
        params.add("content", content);
        if (images != null && images.size() > 0) {
            params.add("imgList", images);
        }
        if (classes != null && classes.size() > 0) {
            params.add("classIdList", classes);
        }
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    // The body is parsed only after the HTTP OK check, so a server error page
                    // never reaches the JSON parser.
                    final JSONObject obj = new JSONObject(response
                            .mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取通知
     * @param token token
     * @param classId 班级Id
     * @param id 通知ID
     * @param pageSize 页大小
     * @param updateFlag 更新标记
     * @return
     */
    public static DataResult<List<Notice>> getNoticeList(String token,long classId, String id, int pageSize, int updateFlag) {
        // Pages through a class's notices in the same way getDynamicList pages dynamics, with id
        // sent as msgId for the anchor.
        DataResult<List<Notice>> result = new DataResult<List<Notice>>(-1);
        List<Notice> data = new ArrayList<Notice>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_NOTICE_LIST));
        params.add("t", token);
        params.add("classId", classId);
        params.add("msgId", id);
        params.add("pageSize", pageSize);
        params.add("updateFlag", updateFlag);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject item = obj.getJSONObject("data");
                            JSONArray array = item.getJSONArray("msgList");
                            // The notices are appended, not assigned, so the result keeps the list
                            // created above, even if Notice.parseFromJSON returns nothing.
                            data.addAll(Notice.parseFromJSON(array));
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 赞动态请求
     * @param token token
     * @param id 动态Id
     * @param praiseType 点赞类型 1点赞 其他取消赞
     * @return
     */
    public static DataResult<Integer> praise(String token,String id,int praiseType) {
        // Praise and unpraise share this method. A praiseType equal to Constant.PRAISE_TYPE_DO
        // selects command URL_PRAISE; any other value selects URL_UNPRAISE.
        DataResult<Integer> result = new DataResult<Integer>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        if (praiseType == Constant.PRAISE_TYPE_DO) {
            params.add("c", String.valueOf(URL_PRAISE));
        } else {
            params.add("c", String.valueOf(URL_UNPRAISE));
        }
        
        params.add("t", token);
        params.add("activityId", id);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    final JSONObject obj = new JSONObject(response
                            .mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        // mData echoes praiseType once a state is read. A caller handling several
                        // replies can then tell which action each status belongs to, and after a
                        // failed post mData is left unset.
                        result.mData = praiseType;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 发布通知
     * @param token token
     * @param content 发布内容
     * @param images 图片
     * @param classes 班级信息
     * @param classType 班级类型
     * @return
     */
    public static DataResult publishNotice(String token,String content,List<String> images,List<Long> classes,int classType) {
        // Follows the same parameter rules as publishDynamic, except that the class type goes out
        // as idType rather than classIdType. The raw DataResult type means callers read mStatus
        // only.
        DataResult result = new DataResult<Object>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_PUBLISH_NOTICE));
        params.add("t", token);
        params.add("idType", classType);
        params.add("content", content);
        if (images != null && images.size() > 0) {
            params.add("imgList", images);
        }
        if (classes != null && classes.size() > 0) {
            params.add("classIdList", classes);
        }
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    final JSONObject obj = new JSONObject(response
                            .mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取OSS上传token
     * @param token token
     * @return
     */
    public static DataResult<OSSToken> getOSSToken(final String token) {
        // Requests temporary upload credentials. On an OK state, the data object must contain
        // AccessKeyId, AccessKeySecret, SecurityToken and a numeric Expiration, which are copied
        // into a new OSSToken. If any field is missing, an exception is thrown before mData is
        // assigned, so the result then has an OK status but no token. Callers should check mData
        // as well as the status.
        DataResult<OSSToken> result = new DataResult<OSSToken>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_OSS_TOKEN));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject item = obj.getJSONObject("data");
                            String accessKeyId = item.getString("AccessKeyId");
                            String accessKeySecret = item.getString("AccessKeySecret");
                            String securityToken = item.getString("SecurityToken");
                            long expiration = item.getLong("Expiration");

                            // The token is built only after all four fields are read, so a partly
                            // filled OSSToken is never returned.
                            final OSSToken dToken = new OSSToken();
                            dToken.accessKeyId = accessKeyId;
                            dToken.accessKeySecret = accessKeySecret;
                            dToken.securityToken = securityToken;
                            dToken.expiration = expiration;

                            result.mData = dToken;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 对动态或评论进行评论
     * @param token token
     * @param dynamicId 动态id
     * @param commentId 评论Id
     * @param content 评论内容
     * @param toUserId 被评论用户Id
     * @return
     */
    public static DataResult comment(String token,String dynamicId,String commentId,String content,long toUserId) {
        // Posts a comment on a dynamic, or a reply to a comment. activityId, commentId, content
        // and otherId are always sent as given, whether or not commentId is set. Only the state is
        // returned, and only JSONException is caught.
        DataResult<OSSToken> result = new DataResult<OSSToken>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_COMMENT));
        params.add("t", token);
        params.add("activityId", dynamicId);
        params.add("commentId", commentId);
        params.add("content", content);
        params.add("otherId", toUserId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 对通知已读
     * @param token token
     * @param msgId 通知Id
     * @return
     */
    public static DataResult readNotice(String token,String msgId) {
        // Reports notice msgId as read and returns only the state, starting from -1.
        DataResult<OSSToken> result = new DataResult<OSSToken>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_NOTICE_READ_ACTION));
        params.add("t", token);
        params.add("msgId", msgId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取未读学生列表
     * @param token token
     * @param msgId 通知Id
     * @return
     */
    public static DataResult<List<Student>> getUnreadMessageStudentList(String token,String msgId) {
        // Lists the students who have not read notice msgId, building each Student from studentId
        // and studentName. Both fields are required, so an incomplete item ends the loop, keeping
        // the students before it.
        DataResult<List<Student>> result = new DataResult<List<Student>>(-1);
        List<Student> data = new ArrayList<Student>();
        result.mData = data;

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_GET_UNREAD_STUDENT));
        params.add("t", token);
        params.add("msgId", msgId);

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject item = obj.getJSONObject("data");
                            JSONArray array = item.getJSONArray("studentList");
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject student = array.getJSONObject(i);
                                long id = student.getLong("studentId");
                                String name = student.getString("studentName");
                                
                                Student info = new Student();
                                info.name = name;
                                info.id = id;
                                
                                data.add(info);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 拉取动态评论列表
     * @param token token
     * @param commentId 评论id
     * @param pageSize 页大小
     * @param flag 更新标记
     * @return
     */
    public static DataResult<List<DynamicMessage>> getDynamicMessageList(String token,String commentId, int pageSize, int flag) {
        // Pages through comments with commentId as the anchor, plus pageSize and updateFlag. Like
        // getDynamicList, it replaces mData with the parser's list on an OK state, so the pre-made
        // empty list survives only when that step is not reached.
        DataResult<List<DynamicMessage>> result = new DataResult<List<DynamicMessage>>(-1);
        List<DynamicMessage> data = new ArrayList<DynamicMessage>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_DYNAMIC_COMMENT_LIST));
        params.add("t", token);
        params.add("commentId", commentId);
        params.add("pageSize", pageSize);
        params.add("updateFlag", flag);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject item = obj.getJSONObject("data");
                            JSONArray array = item.getJSONArray("commentList");
                            result.mData = DynamicMessage.parseFromJSONArray(array);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 提示没有读取通知的家长
     * @param token token
     * @param noticeId 通知ID
     * @param useSMS 是否使用短信通知
     * @return
     */
    public static DataResult remindParent(String token, String noticeId, int useSMS) {
        // Asks the server to remind the parents who have not read noticeId, passing useSMS
        // unchanged as useSms. Only the state matters; the empty list attached to the result is
        // never filled.
        DataResult<List<DynamicMessage>> result = new DataResult<List<DynamicMessage>>(-1);
        List<DynamicMessage> data = new ArrayList<DynamicMessage>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_REMIND_PARENT_TO_READ_NOTICE));
        params.add("t", token);
        params.add("msgId", noticeId);
        params.add("useSms", useSMS);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取动态详情
     * @param token token
     * @param dynamicId 动态id
     * @return
     */
    public static DataResult<Dynamic> getDynamicDetail(String token,String dynamicId) {
        // Fetches one dynamic. The whole data object is handed to Dynamic.parseFromJSON, and mData
        // is assigned only on an OK state, so it stays unset on any failure.
        DataResult<Dynamic> result = new DataResult<Dynamic>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_DYNAMIC_INFO));
        params.add("t", token);
        params.add("activityId", dynamicId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject item = obj.getJSONObject("data");
                            
                            result.mData = Dynamic.parseFromJSON(item);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取亲属列表
     * @param token token
     * @param childId 孩子ID
     * @return
     */
    public static DataResult<List<Parent>> getRelationList(String token,long childId) {
        // Lists the relatives linked to childId from data.relativeList. No list is attached in
        // advance here, so mData stays unassigned unless the state is OK and parsing reaches the
        // assignment. Callers must allow for a null list.
        DataResult<List<Parent>> result = new DataResult<List<Parent>>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_RELATION_LIST));
        params.add("t", token);
        params.add("childId", childId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject returnData = obj.getJSONObject("data");
                            result.mData = Parent.parseFromJSONArray(returnData.getJSONArray("relativeList"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }

    
    /**
     * 删除评论或回评
     * @param token token
     * @param commentId 评论ID
     * @return
     */
    public static DataResult deleteComment(String token,String commentId) {
        // Deletes a comment or reply by commentId and returns the state. Only JSONException is
        // caught.
        DataResult result = new DataResult<Object>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_DELETE_COMMENT));
        params.add("t", token);
        params.add("commentId", commentId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取联系人列表
     * @param token token
     * @param userType 用户类型
     * @return 联系人数据
     */
    public static DataResult<HashMap<String,Object>> getFriendList(String token, int userType) {
        // Dispatches to the contact lookup for the caller's role. Each lookup returns a map with
        // different keys: parentList for parents, teacherList and classList for teachers, and
        // teacherList alone for principals. Callers must therefore read keys according to the
        // role. Any other userType returns null instead of a DataResult.
        DataResult<HashMap<String,Object>> result = null;
        
        switch (userType) {
            case Constant.USERTYPE_PARENT:
                result = getFriendListParent(token);
                break;
            case Constant.USERTYPE_TEACHER:
                result = getFriendListTeacher(token);
                break;
            case Constant.USERTYPE_PRINCIPAL:
                result = getFriendListPrincipal(token);
                break;
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * 获取用户信息
     * @param token token
     * @param userId 需要查看用户的ID
     * @return
     */
    public static DataResult<UserInfo> getUserInfo(String token, long userId) {
        // Fetches another user's profile by userId. UserInfo.parseFromJSONObject receives the
        // whole data object, and mData stays unset unless the state is OK.
        DataResult<UserInfo> result = new DataResult<UserInfo>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_USERINFO));
        params.add("t", token);
        params.add("userId", userId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject returnData = obj.getJSONObject("data");
                            UserInfo info = UserInfo.parseFromJSONObject(returnData);
                            
                            result.mData = info;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取联系人列表——家长
     * @param token token
     * @return 家长list
     */
    public static DataResult<HashMap<String,Object>> getFriendListParent(String token) {
        // Parent contacts: data.userList is parsed into Friend objects and stored under the key
        // parentList. The map is attached before the request, so a failed call still returns an
        // empty, non-null map.
        DataResult<HashMap<String,Object>> result = new DataResult<HashMap<String,Object>>();
        HashMap<String,Object> data = new HashMap<String,Object>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_FRIENDS_LIST));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject returnData= obj.getJSONObject("data");
                            JSONArray array = returnData.getJSONArray("userList");
                            List<Friend> friends = Friend.parseFromJSONArray(array);
                            
                            data.put("parentList", friends);
                            result.mData = data;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取联系人列表——老师
     * @param token token
     * @return 教师list, 班级联系人列表
     */
    public static DataResult<HashMap<String,Object>> getFriendListTeacher(String token) {
        // Teacher contacts: teacherList becomes a Friend list under the key teacherList, and
        // classList becomes a map under the key classList that maps a class key to that class's
        // contacts. teacherList and classList are both required, so if either is missing, the
        // classList key is never put.
        DataResult<HashMap<String,Object>> result = new DataResult<HashMap<String,Object>>();
        HashMap<String,Object> data = new HashMap<String,Object>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_CONTACTS_TEACHER));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject returnData= obj.getJSONObject("data");
                            JSONArray teacherList = returnData.getJSONArray("teacherList");
                            List<Friend> friends = Friend.parseFromJSONArray(teacherList);
                            
                            data.put("teacherList", friends);
                            
                            // Keys join className, a comma and classId. A class named Class 2 with
                            // id 15 is stored under "Class 2,15", so callers can split on the last
                            // comma to recover the id. Two classes with the same name and id share
                            // a key, and the later one wins.
                            HashMap<String, ArrayList<Friend>> classMap = new HashMap<String, ArrayList<Friend>>();
                            JSONArray classList = returnData.getJSONArray("classList");
                            int count = classList.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject classInfo = classList.optJSONObject(i);
                                
                                // className and classId use the opt getters, so a missing classId
                                // becomes 0 in the key instead of stopping the loop.
                                String className = classInfo.optString("className");
                                long classId = classInfo.optLong("classId", 0);
                                
                                // Users who have not logged in are appended after the logged-in
                                // users of the same class, so both kinds share one list with the
                                // logged-in users first. For 3 logged-in and 2 other users, the
                                // list has 5 entries in that order.
                                ArrayList<Friend> classUserList = Friend.parseFromJSONArray(classInfo.optJSONArray("userList"));
                                ArrayList<Friend> unloginUserList = Friend.parseFromJSONArray(classInfo.optJSONArray("unloginUserList"));
                                
                                if (unloginUserList != null) {
                                    classUserList.addAll(unloginUserList);
                                }
                                
                                classMap.put(className+","+classId, classUserList);
                            }
                            
                            data.put("classList", classMap);
                            result.mData = data;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }

    /**
     * 获取联系人列表——校长
     * @param token token
     * @return 教师list
     */
    public static DataResult<HashMap<String,Object>> getFriendListPrincipal(String token) {
        // Principal contacts: only data.teacherList is read, stored under teacherList. No class
        // map is built, so the classList key is absent for this role.
        DataResult<HashMap<String,Object>> result = new DataResult<HashMap<String,Object>>();
        HashMap<String,Object> data = new HashMap<String,Object>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_CONTACTS_PRINCIPAL));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject returnData= obj.getJSONObject("data");
                            JSONArray array = returnData.getJSONArray("teacherList");
                            List<Friend> friends = Friend.parseFromJSONArray(array);
                            
                            data.put("teacherList", friends);
                            
                            result.mData = data;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 删除动态
     * @param token token
     * @param dynamicId 动态Id
     * @return
     */
    public static DataResult deleteDynamic(String token,String dynamicId) {
        // Deletes the dynamic with activityId and returns the state. Unlike most delete and
        // publish calls here, the result starts from DataResult's default status rather than -1.
        DataResult result = new DataResult<Object>();
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_DELETE_DYNAMIC));
        params.add("t", token);
        params.add("activityId", dynamicId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 修改隐私设置
     * @param token token
     * @param flag 状态
     * @return
     */
    public static DataResult modifyPrivacy(String token, int flag) {
        // Sends the privacy flag as settingFlag and returns only the state, starting from the
        // default status.
        DataResult result = new DataResult<Object>();
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_MODIFY_PRIVACY_SETTING));
        params.add("t", token);
        params.add("settingFlag", flag);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取隐私设置
     * @param token token
     * @return int 状态
     */
    public static DataResult getPrivacySetting(String token) {
        // Reads the privacy flag and puts data.settingFlag into mData as an Integer. The state is
        // stored only after settingFlag is read. A reply without data or settingFlag therefore
        // keeps the default status even when state was present, and when parsing succeeds the flag
        // is stored whatever the state value is.
        DataResult result = new DataResult<Object>();
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_PRIVACY_SETTING));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        
                        JSONObject dataObj = obj.getJSONObject("data");
                        int flag = dataObj.getInt("settingFlag");
                        
                        result.mData = flag;
                        result.mStatus = status;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 修改孩子信息
     * @param token token
     * @param info 孩子信息
     * @return
     */
    public static DataResult modifyChildInfo(String token, HashMap<String, Object> info) {
        // Sends each entry of info as a request parameter after c and t, as modifyUserInfo does
        // but without a userId parameter. info must be non-null, and its entries go out in HashMap
        // order.
        DataResult<Object> result = new DataResult<Object>(-1);

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_MODIFY_CHILD_INFO));
        params.add("t", token);
        Iterator<String> iter = info.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            params.add(key, info.get(key));
        }

        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 修改姓名：称谓 确认
     * @param token token
     * @param id 
     * @param type
     * @return
     */
    public static DataResult changeNameConfirm(String token,String id,int type) {
        // Answers a request to change a name or title: id is sent unchanged, and type goes out as
        // pass. Only the state is returned.
        DataResult<Object> result = new DataResult<Object>(-1);

        String url = URL;

        HttpParams params = new HttpParams();

        params.add("c", String.valueOf(URL_CHANGE_NAME_CONFIRM));
        params.add("t", token);
        params.add("id", id);
        params.add("pass", type);

        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    /**
     * 获取学校年级List
     * @param token token
     * @param schoolId 学校ID
     * @return
     */
    public static DataResult<List<ClassInfo>> getGradeList(String token,long schoolId) {
        // Lists the grades of a school. Each ClassInfo parsed from gradeList gets type 2 before
        // being appended. This sets these entries apart from the ClassInfo objects built elsewhere
        // in this class, which never assign type.
        DataResult<List<ClassInfo>> result = new DataResult<List<ClassInfo>>(-1);
        List<ClassInfo> data = new ArrayList<ClassInfo>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_GRADE_LIST));
        params.add("t", token);
        params.add("schoolId", schoolId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray array = dataObj.getJSONArray("gradeList");
                            
                            List<ClassInfo> gradeList = ClassInfo.parseFromJSONArray(array);
                            
                            for (ClassInfo item : gradeList) {
                                item.type = 2;
                            }
                            
                            data.addAll(gradeList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取敏感词汇List
     * @param token token
     * @return
     */
    public static DataResult<List<String>> getWordList(String token) {
        // Reads the word list from data.words through JSONUtil and appends it to the list attached
        // to the result. A failed call therefore returns an empty, non-null list.
        DataResult<List<String>> result = new DataResult<List<String>>(-1);
        List<String> data = new ArrayList<String>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_WORDS));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray array = dataObj.getJSONArray("words");
                            
                            List<String> list = new JSONUtil<String>().parseFrom(array, null);
                            
                            data.addAll(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 上传词汇
     * @param token token
     * @param content 内容
     * @return
     */
    public static DataResult addWord(String token, String content) {
        // Uploads content as the words parameter and returns the state.
        DataResult result = new DataResult<Object>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_ADD_WORD));
        params.add("t", token);
        params.add("words", content);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取动态列表（包含敏感词）
     * @param token token
     * @param classId classId
     * @param firstDynamicId 动态id
     * @param pageSize 页大小
     * @param flag 更新标记
     * @param userId 用户Id
     * @return
     */
    public static DataResult<List<Dynamic>> getDynamicListContainWords(String token,long classId, String firstDynamicId, int pageSize, int flag, long userId) {
        // Makes the same paging request as getDynamicList, under command
        // URL_GET_DYNAMIC_LIST_CONTAIN_WORD. The difference is that activityList is read with
        // optJSONArray, so a missing list reaches Dynamic.parseFromJSONArray as null instead of
        // throwing.
        DataResult<List<Dynamic>> result = new DataResult<List<Dynamic>>(-1);
        List<Dynamic> data = new ArrayList<Dynamic>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_DYNAMIC_LIST_CONTAIN_WORD));
        params.add("t", token);
        params.add("classId", classId);
        params.add("activityId", firstDynamicId);
        params.add("pageSize", pageSize);
        params.add("updateFlag", flag);
        params.add("userId", userId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray array = dataObj.optJSONArray("activityList");
                            result.mData = Dynamic.parseFromJSONArray(array);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 获取IM登陆信息
     * @param token token
     * @return
     */
    public static DataResult<ImInfo> getImInfo(String token) {
        // Fetches IM login data from data.imSignModel. A missing imSignModel is passed to
        // ImInfo.parseFromJSONObject as null. Unlike register, no Des.decryptDES call is made
        // here, so the signature stays in whatever form ImInfo.parseFromJSONObject stored it.
        DataResult<ImInfo> result = new DataResult<ImInfo>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_IM_SIGNATURE));
        params.add("t", token);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONObject imInfo = dataObj.optJSONObject("imSignModel");
                            result.mData = ImInfo.parseFromJSONObject(imInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /** 
     * 获取点赞列表
     * @param token token
     * @param dynamicId 动态id
     * @return
     */
    public static DataResult<List<Comment>> getPraiseList(String token,String dynamicId) {
        // Lists who praised a dynamic, parsed as Comment objects from data.praiseList. A missing
        // array is passed to the parser as null, and a null parse result leaves the attached list
        // empty.
        DataResult<List<Comment>> result = new DataResult<List<Comment>>(-1);
        List<Comment> data = new ArrayList<Comment>();
        result.mData = data;
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_GET_PRAISE_LIST));
        params.add("t", token);
        params.add("activityId", dynamicId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (response != null) {
            if (response.mStatus == Constant.HTTP_OK) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (obj != null) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                        if (status == Constant.CODE_SERVER_OK) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONArray array = dataObj.optJSONArray("praiseList");
                            List<Comment> list = Comment.parseFromJSONArray(array);
                            if (list != null) {
                                data.addAll(list);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * 邀请家长
     * @param token
     * @param classId
     * @return
     */
    public static DataResult inviteParent(String token,long classId) {
        // Sends an invitation request for the parents of classId and returns only the state,
        // starting from -1.
        DataResult result = new DataResult<Object>(-1);
        
        String url = URL;
        
        HttpParams params = new HttpParams();
        
        params.add("c", String.valueOf(URL_INVITE_PARENT));
        params.add("t", token);
        params.add("classId", classId);
        
        HttpResponse response = HttpUtils.post(url, params);
        if (null != response) {
            if (Constant.HTTP_OK == response.mStatus) {
                try {
                    JSONObject obj = new JSONObject(response.mContent);
                    if (null != obj) {
                        int status = obj.getInt("state");
                        result.mStatus = status;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
}
