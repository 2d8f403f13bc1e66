/*
 * Runs the whole app through AppDriver to check the IM sign-in lifecycle: logging in signs in to
 * IM, a restart signs in again, settings logout signs out, a sign-in from another device sends the
 * app back to the splash, pushed events show as a badge or a notification, and bad credentials are
 * refused. Other users act through AppDriver.asUser with JSON commands keyed by "c". IM work is
 * asynchronous, so results are polled with waitFor under a timeout. Each test restarts the process
 * first, and the client type is reset afterwards.
 */
package com.zenbelor.guaiguai.business;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.auth.models.AdvancedLoginModel;
import com.alibaba.wukong.idl.auth.server.OAuthServer;
import com.selrovel.protocol.android.LWP;
import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.HomeActivity;
import com.zenbelor.guaiguai.ui.LogoActivity;
import com.zenbelor.guaiguai.ui.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs as the app joins IMManager, the auth module and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {

    private static final String TEACHER = "13800000003"; // 张敏, class 21, openId 50003
    private static final String PARENT = "13900000005"; // a parent in class 21, openId 60005

    private final AppDriver app = new AppDriver();

    /** The IM module's state lives on in the JVM across tests: each test starts as a new process. */
    @Before
    public void newProcess() {
        app.restartProcess();
    }

    @After
    public void teacherBuild() {
        // Puts clientType back to 1000 after the parent test changed it.
        Constant.clientType = 1000;
    }

    private void loginAndSignIn(String phone) {
        app.login(phone);
        assertTrue(app.top() instanceof HomeActivity);
        // waitFor polls for up to 5000 ms, because the IM sign-in finishes after HomeActivity is
        // already on top.
        assertTrue("signed in to IM", app.waitFor(() -> IMManager.getInstance().isLogin(), 5000));
    }

    @Test
    public void loginSignsInWithTheBackendsOpenIdAndARestartSignsInAgain() {
        loginAndSignIn(TEACHER);
        assertEquals(50003L, AuthService.getInstance().latestAuthInfo().getOpenId());

        app.restartProcess();
        // The restart drops the in-memory IM session, so nothing is signed in until the launcher
        // runs again.
        assertFalse(IMManager.getInstance().isLogin());
        app.launchLauncher(null);
        app.waitMs(1000);
        assertTrue(app.top() instanceof HomeActivity);
        // the session tab asks the backend for a new signature (command 24) and signs in with it
        assertTrue(app.waitFor(() -> IMManager.getInstance().isLogin(), 5000));
        assertEquals(50003L, AuthService.getInstance().latestAuthInfo().getOpenId());
    }

    @Test
    public void logoutInSettingsSignsOutOfIm() {
        loginAndSignIn(TEACHER);
        app.open(SettingActivity.class, null);
        app.click("setting_logout_btn");
        assertTrue(app.top() instanceof LogoActivity);
        assertFalse(IMManager.getInstance().isLogin());
        assertFalse("the connection is signed out", LWP.isRegistered());
    }

    @Test
    public void signInElsewhereReturnsToTheSplashWithTheAccountCleared() throws Exception {
        loginAndSignIn(TEACHER);
        // the same account signs in on another device, with a signature its backend made
        ImInfo info = AppDriver.imInfo(50003);
        AdvancedLoginModel model = new AdvancedLoginModel();
        model.appKey = info.appKey;
        model.domain = info.domain;
        model.openId = info.openId;
        model.nonce = info.nonce;
        model.timestamp = info.timestamp;
        model.signature = info.signature;
        model.deviceId = "another-device";
        // Calling the auth server's alogin directly with a different deviceId makes a second
        // sign-in of the same openId; the test expects the app's session to end.
        OAuthServer.getInstance().serve("/r/OAuthI/alogin", new Object[] {model}, new HashMap<String, String>());

        assertTrue(app.waitFor(() -> app.top() instanceof LogoActivity, 5000));
        assertFalse(AccountManager.isLogin());
        assertFalse(IMManager.getInstance().isLogin());
    }

    @Test
    public void aCommentOnMyDynamicShowsTheNewMessageBadge() throws Exception {
        loginAndSignIn(TEACHER);
        assertNull(app.find("common_title_new_message_view"));
        // Command 10 lists class 21's activities as the parent; the loop keeps the last activity
        // posted by user id 3, and mine stays null if there is none.
        JSONArray list = AppDriver.asUser(PARENT, new JSONObject().put("c", 10).put("classId", 21))
                .getJSONObject("data").getJSONArray("activityList");
        String mine = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("userId") == 3) {
                mine = list.getJSONObject(i).getString("activityId");
            }
        }
        // Command 12 posts the parent's comment, which reaches the teacher as a push.
        AppDriver.asUser(PARENT, new JSONObject().put("c", 12).put("activityId", mine).put("content", "谢谢老师"));

        assertTrue(app.waitFor(() -> app.find("common_title_new_message_view") != null, 5000));
        // One comment gives a count of "1".
        assertEquals("1", ((TextView) app.find("common_title_left_new_count")).getText().toString());
    }

    @Test
    public void aNewNoticeNotifiesAParentUnlessNewMessagesAreOff() throws Exception {
        Constant.clientType = Constant.USERTYPE_PARENT;
        loginAndSignIn(PARENT);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Command 19 sends a notice to class 21, the parent's class.
        JSONObject notice = new JSONObject().put("c", 19).put("content", "明天带水彩笔。").put("idType", 1)
                .put("classIdList", new JSONArray().put(21));
        assertEquals(100, AppDriver.asUser(TEACHER, notice).getInt("state"));
        assertTrue(app.waitFor(() -> shadowOf(nm).size() == 1, 5000));
        assertNotNull(PushManager.getInstance().getLastNewNotice());
        // The notification's pending intent has to open HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        nm.cancelAll();
        app.open(SettingActivity.class, null);
        // With notifications now off, the second notice must still be stored but must post
        // nothing.
        app.click("setting_notify_view");
        String first = PushManager.getInstance().getLastNewNotice().noticeId;
        AppDriver.asUser(TEACHER, notice);
        // Waiting for the stored notice id to change proves the push arrived; settling afterwards
        // gives any notification time to appear before the count is checked.
        assertTrue("stored", app.waitFor(() -> !first.equals(PushManager.getInstance().getLastNewNotice().noticeId), 5000));
        app.settle(300);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aBadSignatureOrAnUnknownAppKeyIsRefused() {
        ImInfo info = AppDriver.imInfo(50003);
        // Every occurrence of the first character is replaced by 'a', or by 'b' when it already is
        // 'a', so the signature always changes; for example "3f3c" becomes "afac".
        info.signature = info.signature.replace(info.signature.charAt(0), info.signature.charAt(0) == 'a' ? 'b' : 'a');
        assertEquals("401", login(info));
        assertFalse(IMManager.getInstance().isLogin());

        // The app reads its key from this metadata, which stays shared across tests, so the
        // finally block restores it.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        String appKey = meta.getString("WK_APP_KEY");
        meta.putString("WK_APP_KEY", "unknown-app");
        try {
            assertEquals("101002", login(AppDriver.imInfo(50003)));
            assertFalse(IMManager.getInstance().isLogin());
        } finally {
            meta.putString("WK_APP_KEY", appKey);
        }
    }

    /** Signs in through IMManager and waits for the answer: null on success, else the error code. */
    private String login(ImInfo info) {
        // The array is filled asynchronously: result[0] is set once the answer arrives, and
        // result[1] holds the error code or null.
        final String[] result = AppDriver.imLogin(info);
        assertTrue(app.waitFor(() -> result[0] != null, 5000));
        return result[1];
    }
}
