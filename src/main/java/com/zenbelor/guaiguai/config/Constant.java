/*
 * Holds app-wide configuration as static fields: server response codes, paging and refresh
 * operation codes, date patterns, broadcast action names, user-type and relationship codes,
 * storage paths and image-loader options. Most fields are fixed when the class loads, but init()
 * must run once the application instance exists. It replaces the package name, creates the storage
 * folders and rewrites the path fields, fills the relationship-name map that getRelationshipText
 * reads, and records device, version and channel details. Until init() runs, the path fields hold
 * their literal defaults and getRelationshipText returns an empty string for every input.
 */
package com.zenbelor.guaiguai.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.Utils;

import java.io.File;

public class Constant {

    /**
     * Exposed only through the non-final clientType below, and shares the value 1000 with
     * USERTYPE_TEACHER.
     */
    private static final int CLIENT_TYPE = 1000;// 客户端类型
    private static final int API_VERSION = 1;

    public static String HOST = "http://api.kindergarten.example:8888/index";

    public static String PACKAGE_NAME = "com.leyou.guaiguai.teacher";// app包名

    public static final boolean DEBUG_SWITCH = false;
    public static final String FILE_URI_PREX = "file://";
    public static final int CODE_SERVER_OK = 100;
    public static final int CODE_KICK_OFF = 400;// 被踢下线
    public static final int CODE_GET_SMS_FAIL = 500;
    public static final int CODE_PHONE_NOT_EXIST = 502;
    public static final int CODE_TOKEN_INVALID = 503;
    public static final int CODE_RELATIONSHIP_EXIST = 504;
    public static final int CODE_DYNAMIC_DELETED = 517;// 动态已被删除
    public static final int CODE_LOGIN_FAIL_ROLE_ERROR = 520;
    public static final int HTTP_OK = 200;
    /**
     * These start at the private defaults but are non-final, so they can be reassigned at runtime
     * while the defaults stay fixed.
     */
    public static int clientType = CLIENT_TYPE;
    public static int apiVersion = API_VERSION;

    public static final int PAGE_SIZE = 10;
    public static final int DATA_STATE_LOADING = 1;
    public static final int DATA_STATE_NO_MORE = 2;

    public static final int SERVER_OP_REFRESH = 0;// 刷新
    public static final int SERVER_OP_LOAD_MORE = 1;// 加载更多

    /**
     * The first two share values with SERVER_OP_REFRESH and SERVER_OP_LOAD_MORE; DATA_OP_INIT = 2
     * has no server-side counterpart here.
     */
    public static final int DATA_OP_REFRESH = 0;// 刷新
    public static final int DATA_OP_LOAD_MORE = 1;// 加载更多
    public static final int DATA_OP_INIT = 2;// 初始化

    public static final String SP_APP = "";
    public static final String SP_USER_INFO = "guaiguai";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_MM_DD = "MM月dd日";
    public static final String DATE_FORMAT_YYYYMMDD = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy年MM月dd日 HH:mm";
    public static final String DATE_FORMAT_YYYY_MM_DD2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_YY_MM_DD = "yy-MM-dd";
    public static final String MONTH_MDATE_FORMAT = "MM-dd HH:mm:ss";
    public static final String PLATFORM = "android";
    public static String platform;
    public static String phonecode;
    public static String channel;
    public static String version;
    public static int versionCode;
    public static String device;
    /**
     * The broadcast and upload action names are concatenated from PACKAGE_NAME when the class
     * loads, so they keep its literal value; init() reassigning PACKAGE_NAME later does not change
     * them.
     */
    public static String BROADCAST_KICK_OFF = PACKAGE_NAME + ".kick_off";
    public static String BROADCAST_SCROLL_TO_TOP = PACKAGE_NAME + ".scroll_to_top";
    public static String BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE = PACKAGE_NAME + ".update_dynamic_message";
    public static String BROADCAST_REFRESH_CLASS_DYNAMIC_LIST_FINISH = PACKAGE_NAME + ".class_dynamic_refresh";
    public static String BROADCAST_UNREAD_MESSAGE_COUNT_ADD = PACKAGE_NAME + ".unread_count_add";
    public static String BROADCAST_UNREAD_MESSAGE_COUNT_CHANGE = PACKAGE_NAME + ".unread_count_change";
    public static String BROADCAST_CHANGE_INFO = PACKAGE_NAME + ".change_info";
    public static String BROADCAST_CONTACT_PICK = PACKAGE_NAME + ".contact_picked";
    public static String BROADCAST_LOGOUT = PACKAGE_NAME + ".logout";
    public static String BROADCAST_HOME_TAB_CHANGE = PACKAGE_NAME + ".home_tab_change";
    public static String BROADCAST_CONTACTS_SELECTED = PACKAGE_NAME + ".contacts.selected";
    public static String BROADCAST_HOME_SHOWED = PACKAGE_NAME + ".home";

    public static String ADD_UPLOAD_TASK_ACTION = PACKAGE_NAME + ".UPLOADING";
    public static final int INTENT_KICK_OFF = 1;
    public static final int SEX_MALE = 1;// 男
    public static final int SEX_FEMALE = 0;// 女
    public static final int PUBLISH_TYP_DYNAMIC = 1;// 动态
    public static final int PUBLISH_TYP_NOTICE = 2;// 通知
    public static final int PRAISE_TYPE_DO = 1;// 点赞
    public static final int PRAISE_TYPE_UNDO = 2;// 取消点赞

    public static final int PRAIE_STATE_NO = 0;
    public static final int PRAIE_STATE_DONE = 1;
    /**
     * Evaluated once at class load from Environment, unlike the path fields below, which init()
     * rewrites.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String PIC_SUFFIX = "_dat";

    public static int NOTIFICATION_NEW_NOTIFICATION = 1;
    public static int NOTIFICATION_NEW_IM_SMS = 2;

    /**
     * getRelationshipText relies on every staff type being greater than USERTYPE_PARENT: codes
     * above 100 are looked up by user type, and all others by relation code.
     */
    public static final int USERTYPE_TEACHER = 1000;
    public static final int USERTYPE_PARENT = 100;
    public static final int USERTYPE_PRINCIPAL = 2000;
    public static final int USERTYPE_SECRETARY = 3000;

    // 图片显示类型为预览模式
    public static final int SHOW_IMAGE_TYPE_PREVIEW = 1;
    // 图片显示类型为缩放模式
    public static final int SHOW_IMAGE_TYPE_SCALE = 2;
    // 图片显示状态为正常显示，不能移动
    public static final int SHOW_IMAGE_NO_CHANGE = 1;
    // 图片显示状态为缩放或位移态，能移动
    public static final int SHOW_IMAGE_CHANGE = 2;
    // 图片显示状态为最后一个页面状态，不能移动
    public static final int SHOW_IMAGE_CHANGE_LAST = 3;
    public static String PARENT_DEFAULT_HEAD_PIC = "DEFAULT_PARENT";
    public static String TEACHER_DEFAULT_HEAD_PIC = "DEFAULT_TEACHER";

    public static final int MAX_UPLOAD_PIC_SIZE = 1080;
    public static final int MAX_UPLOAD_PIC_COUNT = 40;

    public static final int LOGO_IMAGE = R.mipmap.ic_launcher_teacher;

    public static int DYNAMIC_LIST_TYPE_KINDERGARTEN = 2;
    public static final int MAX_PARENT_COUNT = 7;

    /**
     * Filled by initRelationshipMap: keys 1000 and 2000 map to staff titles, key 0 to the generic
     * parent label, and keys from 1 upward to the relationship_list entries; it stays empty until
     * init() runs.
     */
    private static SparseArray<String> mRelationshipMap = new SparseArray<String>();
    public static final int COMMON_TITLE_LEFT_VIEW = R.id.common_title_left_view;
    public static final int COMMON_TITLE_LEFT_BTN = R.id.common_title_left_btn;

    /**
     * These are literal defaults; initDirs replaces APP_FILE_ROOT, APP_IMAGE_DIR and APP_PHOTO_DIR
     * with absolute paths that, unlike these values, do not end in a slash.
     */
    public static String SDCARD_ROOT = "/sdcard/";
    public static String APP_FILE_ROOT = Constant.SDCARD_ROOT + "/Android/data/" + PACKAGE_NAME + "/";
    public static String APP_IMAGE_DIR = APP_FILE_ROOT + "/imageDir/";
    public static String APP_PHOTO_DIR = SDCARD_ROOT + "/guaiguai_photo/";

    /**
     * Fades each loaded image in over 300 milliseconds.
     */
    public static FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(300);
    /**
     * Shared display options: images are cached in memory and on disk, decoded as ARGB_8888 (4
     * bytes per pixel) and scaled down to exactly the target size.
     */
    public static DisplayImageOptions IMAGE_OPTIOIN = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * A listener whose callbacks do nothing, for calls that require a listener but need no
     * reaction.
     */
    public static ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener();

    public static final String OSS_IMAGE_CDN = "http://image.kindergarten.example/";

    public static final String OSS_IMAGE_STYLE_NORMAL = "normal";
    public static final String OSS_IMAGE_STYLE_SMALL = "small";
    public static final String OSS_IMAGE_STYLE_BIG = "big";

    public static final String OSS_BUCKET = "leyou-app";

    /**
     * This is 20 minutes in milliseconds: 1000 × 60 × 20 = 1,200,000.
     */
    public static final long OSS_TOKEN_INTERVAL = 1000 * 60 * 20;

    public static final int MAX_PIC_WIDTH = 1080;


    /**
     * Call this once the MainApplication instance exists, because each step gets its context from
     * it. The steps run in order: package name, storage folders, relationship map, then device,
     * version and channel details, which are written to the static fields only at the end.
     */
    public static void init() {
        PACKAGE_NAME = Utils.getPackageName();
        initDirs();
        initRelationshipMap();
        Context context = MainApplication.getInstance();

        String deviceName = Build.MODEL;

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null or an empty string; the Wi-Fi MAC read below is the
        // fallback.
        String deviceid = telephonyManager.getDeviceId();

        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();

        // These defaults remain if the package lookup throws: version code 0 and an empty version
        // name.
        int lVersionCode = 0;
        String lVersion = "";
        final PackageManager pckMan = context.getPackageManager();
        try {
            PackageInfo packageInfo = pckMan.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            lVersionCode = packageInfo.versionCode;
            lVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // This local shadows the static channel field, which is why the final assignment qualifies
        // it with Constant. The value comes from the manifest meta-data entry named channel.
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, Android release 9 gives "android_9".
        Constant.platform = PLATFORM + "_" + Build.VERSION.RELEASE;
        Constant.phonecode = deviceid;
        // TextUtils.isEmpty covers both null and "", so either case falls back to the MAC address.
        if (TextUtils.isEmpty(Constant.phonecode)) {
            Constant.phonecode = mac;
        }
        Constant.version = lVersion;
        Constant.versionCode = lVersionCode;
        Constant.channel = channel;
        Constant.device = deviceName;
    }

    /**
     * Creates the app-specific external files folder with an imageDir subfolder, and a guaiguai
     * folder under the public DCIM directory, then publishes their absolute paths.
     */
    private static void initDirs() {
        Context context = MainApplication.getInstance();
        String appFileRoot = "";
        String appImageDir = "";
        String appPhotoDir = "";
        // getExternalFilesDir can return null when external storage is unavailable; in that case
        // no folder is created, and APP_FILE_ROOT and APP_IMAGE_DIR receive the unset locals
        // instead of a path.
        File file = context.getExternalFilesDir("");
        if (null != file && !file.exists()) {
            file.mkdirs();
        }
        // The root is checked again after mkdirs, so the image folder is only set up when the root
        // actually exists.
        if (null != file && file.exists()) {
            appFileRoot = file.getAbsolutePath();

            File imageDir = new File(appFileRoot, "imageDir");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            appImageDir = imageDir.getAbsolutePath();
        }
        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (photoDir != null) {
            File guaiguai = new File(photoDir, "guaiguai");
            if (!guaiguai.exists()) {
                guaiguai.mkdirs();
            }
            appPhotoDir = guaiguai.getAbsolutePath();
        }

        // These are assigned unconditionally, so the literal defaults are overwritten even when a
        // folder could not be resolved.
        Constant.APP_FILE_ROOT = appFileRoot;
        Constant.APP_IMAGE_DIR = appImageDir;
        Constant.APP_PHOTO_DIR = appPhotoDir;
    }

    /**
     * Staff user types (above 100) are looked up by their own code, while parents are looked up by
     * relation code. For example, userType 1000 gives the teacher label, and userType 100 with
     * relation 1 gives the first relationship_list entry. userType 3000 has no map entry and gives
     * an empty string, as does any unknown key.
     */
    public static String getRelationshipText(int userType, int relation) {
        String text;
        if (userType > USERTYPE_PARENT) {
            text = mRelationshipMap.get(userType);
        } else {
            text = mRelationshipMap.get(relation);
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * A second call overwrites the same keys rather than adding duplicates. User-type keys 1000
     * and 2000 stay apart from relation keys only while relationship_list has fewer than 1000
     * entries.
     */
    private static void initRelationshipMap() {
        Context context = MainApplication.getInstance();
        mRelationshipMap.put(USERTYPE_TEACHER, context.getString(R.string.teacher));
        mRelationshipMap.put(USERTYPE_PRINCIPAL, context.getString(R.string.principal));
        // 存入默认家长，键为0
        mRelationshipMap.put(0, context.getString(R.string.parent));
        String[] relations = context.getResources().getStringArray(R.array.relationship_list);
        for (int i = 0; i < relations.length; i++) {
            // Relation codes are 1-based: relations[0] is stored under key 1, relations[1] under
            // key 2, and so on.
            mRelationshipMap.put(i + 1, relations[i]);
        }
    }
}
