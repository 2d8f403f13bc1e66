/*
 * Checks when HttpUtils.doLoginIfNeed answers a 503 reply by logging in again and when it
 * broadcasts a kick-off instead. It runs against the in-process backend with a freshly registered
 * account, and it sets the private re-login counters of HttpUtils by reflection rather than
 * reaching them with real requests.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Intent;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.config.Constant;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The silent re-login on state 503 (HttpUtils.doLoginIfNeed) and its limit. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsLoginTest {

    private static final String STALE = "{\"state\":503,\"data\":{}}";

    /**
     * Counts kick-off broadcasts since the test began. Robolectric keeps every broadcast sent, so
     * the count only grows and each later check is a running total.
     */
    private int kickOffs() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += Constant.BROADCAST_KICK_OFF.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Re-logs in on a 503 and reports whether a new token was saved. */
    private boolean relogin(String reply) throws InterruptedException {
        String before = AccountManager.getToken();
        Thread.sleep(2); // a new time, so a new token
        HttpUtils.doLoginIfNeed(reply);
        // Needs a non-null token before the call, which is why the test saves an empty one first.
        // A changed token means the login succeeded.
        return !before.equals(AccountManager.getToken());
    }

    /** Sets the re-login count and the time of the last re-login, as five re-logins in a row leave them. */
    private void reloggedIn(int count, long msAgo) throws Exception {
        Field c = HttpUtils.class.getDeclaredField("tokenInvalidCount");
        Field t = HttpUtils.class.getDeclaredField("lastTokenTime");
        c.setAccessible(true);
        t.setAccessible(true);
        // Both fields are static, so the instance argument is null. Renaming either field in
        // HttpUtils makes getDeclaredField throw NoSuchFieldException.
        c.setInt(null, count);
        t.setLong(null, System.currentTimeMillis() - msAgo);
    }

    @Test
    public void reloginOn503UpToFiveIn60sThenKickOff() throws Exception {
        AppDriver.startBackend();
        String phone = "13800000003";
        DataManager.requestCode(phone);
        HashMap<String, Object> data = DataManager.register(phone, BackendServer.smsCode(phone)).mData;
        AccountManager.saveInfo((Long) data.get("userId"), (String) data.get("key"), "", 0, 1000, phone);
        // With an empty token saved, the first re-login shows up as a change.
        AccountManager.saveToken("");

        assertTrue("a 503 logs in again", relogin(STALE));
        assertTrue("and again: the login's own reply starts the count anew", relogin(STALE));
        assertEquals(0, kickOffs());

        // 1000 ms ago falls inside the 60 s window; the 61000 ms below falls outside it.
        reloggedIn(5, 1000);
        assertFalse("a sixth within 60 s does not", relogin(STALE));
        assertEquals("it is a kick-off", 1, kickOffs());

        reloggedIn(5, 61000);
        assertTrue("over 60 s after the last one it does", relogin(STALE));

        reloggedIn(5, 1000);
        HttpUtils.doLoginIfNeed("{\"state\":100}");
        assertTrue("another state in between starts the count anew", relogin(STALE));

        // The server does not know this key, so the login that the 503 starts fails.
        AccountManager.saveKey("wrong");
        String token = AccountManager.getToken();
        assertFalse("a failed re-login keeps the token", relogin(STALE));
        assertEquals(token, AccountManager.getToken());
    }
}
