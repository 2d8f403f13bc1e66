/*
 * Keeps the signed-in OAuth tokens and the user's open id, domain and nickname in one private
 * SharedPreferences file, each as a JSON object encrypted with AuthCipher. The singleton must get
 * init(Context) before the store and clear methods run, because those use mSharedPrefs without a
 * null check; the read methods return null instead. Every encrypt and decrypt uses a key from
 * SecureEncrypt, built once per process from device build fields plus a random factor kept in the
 * same file under "t". getToken and getAuthInfo fall back to decryptOld and then write the value
 * back under the current key.
 */
package com.alibaba.wukong.auth.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.wukong.auth.AuthCipher;
import com.alibaba.wukong.idl.auth.models.OAuthModel;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsTools {
    /**
     * Null until init runs; getString, putString, getToken, getAuthInfo and updateNick check for
     * that, while storeToken, storeAuthInfo and clearAuthData do not.
     */
    private SharedPreferences mSharedPrefs;

    private static final String AUTH_FILE_NAME = "au_preferences";
    private static final String TOKEN = "tk";
    private static final String ACCESS_TOKEN = "atk";
    private static final String REFRESH_TOKEN = "rtk";

    private static final String AUTHINFO = "u";
    private static final String OPENID = "id";
    private static final String DOMAIN = "dm";
    private static final String NICKNAME = "nk";

    /**
     * Holder idiom: the JVM builds sInstance when getInstance first touches this class, so
     * creation is lazy and happens once without locking.
     */
    static class InstanceHolder {
        public static PrefsTools sInstance = new PrefsTools();

        private InstanceHolder() {}
    }

    public static PrefsTools getInstance() {
        return InstanceHolder.sInstance;
    }

    private PrefsTools() {}

    /**
     * Calling this again replaces mSharedPrefs with the preferences reached through the given
     * context.
     */
    void init(Context context) {
        mSharedPrefs = context.getSharedPreferences(AUTH_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void storeToken(OAuthModel model) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // A null model still writes, storing the encryption of "{}", which getToken later
            // reads back as a model whose two fields are empty strings.
            if (model != null) {
                jsonObject.put(ACCESS_TOKEN, model.accessToken);
                jsonObject.put(REFRESH_TOKEN, model.refreshToken);
            }
            String value = jsonObject.toString();

            editor.putString(TOKEN, AuthCipher.encrypt(getKey(), value));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // apply writes to disk asynchronously and exists from API 9; older releases fall back to
        // the blocking commit, and @TargetApi silences the lint check for that branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    OAuthModel getToken() {
        if (mSharedPrefs == null) {
            return null;
        }

        String encryptString = mSharedPrefs.getString(TOKEN, null);
        // A missing entry gives null, which TextUtils.isEmpty treats like an empty value, so the
        // caller gets null.
        if (TextUtils.isEmpty(encryptString)) {
            return null;
        }

        String json = AuthCipher.decrypt(getKey(), encryptString);
        // An empty result means the current scheme could not read the value, so decryptOld is
        // tried next.
        if (TextUtils.isEmpty(json)) {
            json = AuthCipher.decryptOld(getKey(), encryptString);
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                // Re-encrypts the recovered JSON under the current scheme so later reads succeed
                // on the first decrypt.
                putString(TOKEN, AuthCipher.encrypt(getKey(), json));
            }
        }

        OAuthModel model = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            model = new OAuthModel();
            model.accessToken = jsonObject.optString(ACCESS_TOKEN);
            model.refreshToken = jsonObject.optString(REFRESH_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void storeAuthInfo(AuthInfoImpl info) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (info != null) {
                jsonObject.put(OPENID, info.mOpenId);
                jsonObject.put(DOMAIN, info.mDomain);
                jsonObject.put(NICKNAME, info.mNickname);
            }
            String value = jsonObject.toString();

            editor.putString(AUTHINFO, AuthCipher.encrypt(getKey(), value));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    AuthInfoImpl getAuthInfo() {
        if (mSharedPrefs == null) {
            return null;
        }

        String encryptString = mSharedPrefs.getString(AUTHINFO, null);
        if (TextUtils.isEmpty(encryptString)) {
            return null;
        }

        String json = AuthCipher.decrypt(getKey(), encryptString);
        if (TextUtils.isEmpty(json)) {
            json = AuthCipher.decryptOld(getKey(), encryptString);
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                putString(AUTHINFO, AuthCipher.encrypt(getKey(), json));
            }
        }

        AuthInfoImpl info = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            info = new AuthInfoImpl();
            // optLong gives 0 when the open id is absent or not numeric, for example for the "{}"
            // that storeAuthInfo(null) writes.
            info.mOpenId = jsonObject.optLong(OPENID);
            info.mDomain = jsonObject.optString(DOMAIN);
            info.mNickname = jsonObject.optString(NICKNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void clearAuthData() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // Only the two encrypted entries are removed; the factor under "t" stays, so the key is
        // unchanged after sign-out.
        editor.remove(TOKEN);
        editor.remove(AUTHINFO);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void updateNick(String nick) {
        // An empty nickname is ignored, so the stored one is never blanked through this path.
        if (mSharedPrefs == null || TextUtils.isEmpty(nick)) {
            return;
        }

        String encryptString = mSharedPrefs.getString(AUTHINFO, null);
        if (TextUtils.isEmpty(encryptString)) {
            return;
        }

        String json = AuthCipher.decrypt(getKey(), encryptString);
        if (TextUtils.isEmpty(json)) {
            json = AuthCipher.decryptOld(getKey(), encryptString);
            if (TextUtils.isEmpty(json)) {
                return;
            } else {
                putString(AUTHINFO, json);
            }
        }

        try {
            // Rebuilds the whole object with only the nickname replaced, keeping open id and
            // domain, then stores it encrypted under the current key.
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put(NICKNAME, nick);
            String newJson = jsonObject.toString();

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(AUTHINFO, AuthCipher.encrypt(getKey(), newJson));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain, unencrypted access, also used by SecureEncrypt for the factor; returns null before
     * init.
     */
    public String getString(String pref) {
        if (mSharedPrefs != null) {
            return mSharedPrefs.getString(pref, null);
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void putString(String pref, String value) {
        if (mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(pref, value);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    private String getKey() {
        return SecureEncrypt.generate();
    }

    static class SecureEncrypt {
        /**
         * Cached after the first generate and shared by every PrefsTools call for the life of the
         * process.
         */
        private static String KEY;

        private SecureEncrypt() {}

        // Key is derived from device build properties plus a stored random factor
        @TargetApi(Build.VERSION_CODES.FROYO)
        public static synchronized String generate() {
            // synchronized so concurrent first calls build a single KEY. @TargetApi(FROYO) covers
            // Build.HARDWARE. Example: MODEL "M1", ID "B2", CPU_ABI "armeabi", HARDWARE "h3" and
            // factor "427" give "M1/B2/armeabi/h3/427".
            if (!TextUtils.isEmpty(KEY)) {
                return KEY;
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(Build.MODEL).append("/")
                        .append(Build.ID).append("/")
                        .append(Build.CPU_ABI).append("/")
                        .append(Build.HARDWARE).append("/")
                        .append(getFactor());

                KEY = builder.toString();
                return KEY;
            }
        }

        private static String getFactor() {
            // Goes through the singleton, so the factor only persists once init has run.
            String temp = PrefsTools.getInstance().getString("t");
            if (TextUtils.isEmpty(temp)) {
                // Seeded with the clock and bounded by nextInt(1000), the factor is a number from
                // 0 to 999; it is stored so later processes rebuild the same key.
                Random rd = new Random(System.currentTimeMillis());
                temp = Integer.toString(rd.nextInt(1000));
                PrefsTools.getInstance().putString("t", temp);
            }

            return temp;
        }
    }
}
