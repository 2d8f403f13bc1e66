/*
 * Holds user-profile constants and a process-wide city list loaded from the bundled asset
 * city_list.txt. initCityInfo reads and parses the asset on a background thread, replaces the
 * shared static list and sets the ready flag. It then runs the optional callback on that same
 * thread. The position-based lookups read the shared list and return empty strings for positions
 * outside it, including when called before loading completes.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;

import com.zenbelor.guaiguai.business.model.CityInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfoUtils {
    private static final String CITY_LIST_FILE_PATH = "city_list.txt";

    /**
     * Field indexes for profile edits, sex codes, and single-bit STATUS masks for testing a status
     * integer, e.g. 1 << 3 is 8.
     */
    public class UserInfoConstant {
        // 账户基本信息
        public static final int INDEX_HEAD_PIC = 0; // 修改用户头像
        public static final int INDEX_EMAIL = 3;
        public static final int INDEX_NICKNAME = 2; // 修改用户昵称
        public static final int INDEX_SEX = 4; // 修改用户性别
        public static final int INDEX_BIRTHDAY = 5; // 修改生日
        public static final int INDEX_ADDRESS = 6; // 修改地址
        public static final int INDEX_DESCRIPTION = 7; // 修改个性签名
        public static final int INDEX_ADDRESS_IDS = 10; // 修改归属地
        public static final int INDEX_PASSWORD = 9; // 修改密码

        // 性别
        public static final int SEX_MALE = 1;
        public static final int SEX_FEMALE = 2;

        public static final int STATUS_PWD_PROTECTION = 1; // 1- 启用密码保护功能
        public static final int STATUS_EMAIL_SET = 1 << 1; // 2- 已经设置邮箱
        public static final int STATUS_EMAIL_VERIFY = 1 << 2; // 4- 已经验证邮箱
        public static final int STATUS_IS_MEMBER = 1 << 2;
        public static final int STATUS_IS_ADMIN = 1 << 3; // 8- 管理员
        public static final int STATUS_IS_V = 1 << 3; // V认证
        public static final int STATUS_IS_V2 = 1 << 15; // v2 认证
        public static final int STATUS_IS_BOOKSTORE_ANCHOR = 1 << 8; // 书城主播
        public static final int STATUS_IS_MEMBER2 = 1 << 14; // 会员
        public static final int STATUS_IS_LETTER = 1 << 11;

        public static final int STATUS_IS_COLLET = 1; // 是否已收藏
        public static final int STATUS_IS_PRAISE = 1 << 3; // 是否已点赞
    }

    /**
     * Shared by every lookup; empty until initCityInfo succeeds, then replaced wholesale rather
     * than filled in place.
     */
    private static List<CityInfo> infos = new ArrayList<CityInfo>();
    /**
     * Set only after a successful parse; stays false if the asset cannot be read or parsed.
     */
    private static boolean isCityInfoInitialized = false;

    public static boolean isCityInfoInitialized() {
        return isCityInfoInitialized;
    }

    public interface AfterCityInfoLoadFinish {
        public void callback();
    }

    public static void initCityInfo(Context context) {
        initCityInfo(context, null);
    }

    /**
     * 初始化城市列表
     */
    public static void initCityInfo(final Context context,
                                    final AfterCityInfoLoadFinish callback) {
        // Asset reading and JSON parsing run off the calling thread, and the callback also runs on
        // this worker thread rather than the caller's thread.
        new Thread() {
            public void run() {
                String json = "";
                try {
                    InputStream is = context.getAssets().open(CITY_LIST_FILE_PATH);
                    int size = 0;
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Copies in 1024-byte chunks until read reports the end of the stream.
                    while ((size = is.read(buffer)) > 0) {
                        baos.write(buffer, 0, size);
                    }
                    is.close();
                    // The bytes are decoded with the platform default charset.
                    json = new String(baos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If reading failed, json is still empty, so the JSONArray constructor throws and
                // both the flag and the callback are skipped.
                try {
                    JSONArray array = new JSONArray(json);
                    UserInfoUtils.infos = CityInfo.parseFromJSONArray(array);
                    isCityInfoInitialized = true;
                    if (callback != null) {
                        // loading complete, then call callback
                        callback.callback();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 根据ExpandableListView位置获取用户的归属地ID，需要在init之后使用
     */
    public static String getCityIdByPosition(int groupPosition, int childPosition) {
        String id = "";
        // Both positions must be in range, otherwise the empty string is returned.
        if (groupPosition >= 0 && groupPosition < infos.size()) {
            if (childPosition >= 0 && childPosition < infos.get(groupPosition).getChildCount()) {
                int parentId = infos.get(groupPosition).id;
                int childId = infos.get(groupPosition).getChild(childPosition).id;
                // The ID is the group id padded to two digits followed by the child id padded to
                // four, e.g. parent 3 and child 27 give "030027".
                id = String.format("%02d", parentId) + String.format("%04d", childId);
            }
        }
        return id;
    }

    /**
     * 根据ExpandableListView位置获取用户的归属地名称，需要在init之后使用
     */
    public static String getCityNameByPosition(int groupPosition,
                                               int childPosition) {
        String name = "";
        if (groupPosition >= 0 && groupPosition < infos.size()) {
            name += infos.get(groupPosition).name;
            // An out-of-range child still yields the group name alone.
            if (childPosition >= 0 && childPosition < infos.get(groupPosition).getChildCount()) {
                name += " ";
                name += infos.get(groupPosition).getChild(childPosition).name;
            }
            // Trimming drops the separator space when the child name is empty, and any outer
            // whitespace of the names.
            name = name.trim();
        }
        return name;
    }

    /**
     * 获取城市信息
     */
    public static List<CityInfo> getCityInfo() {
        // Returns the shared list itself, so callers see whichever list the most recent load
        // installed.
        return infos;
    }
}
