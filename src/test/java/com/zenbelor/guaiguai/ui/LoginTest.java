/*
 * Starts the backend and the launcher through AppDriver, then walks the login screens. It covers
 * asking for an SMS code, wrong and right codes, resending, first-login confirmation for parents
 * and principals, and silent re-login after the server forgets a token. BackendServer is read for
 * the code it sent and told to expire tokens, while AppDriver.asUser acts as the same account from
 * elsewhere. Constant.clientType is static: some tests set it to the parent type, and teacherBuild
 * sets it back to the teacher type after every test.
 */
package com.zenbelor.guaiguai.ui;

import android.widget.Gallery;
import android.widget.TextView;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.config.Constant;

import backend.BackendServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login jobs, from the start through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver app = new AppDriver();

    @After
    public void teacherBuild() {
        Constant.clientType = Constant.USERTYPE_TEACHER;
    }

    /**
     * Waits 1 s for the logo screen, whose login button opens LoginActivity.
     */
    private void openLogin() {
        AppDriver.startBackend();
        app.launchLauncher(null);
        app.waitMs(1000);
        app.click("logo_login_btn");
    }

    /**
     * String.valueOf turns a missing toast into the text null, so assertEquals reports it as a
     * string.
     */
    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void askForCode() {
        openLogin();
        // The title's right button asks for a code. Four inputs give four outcomes: empty, unknown
        // phone, a parent's phone refused by this build, and a teacher who gets a code.
        app.click("common_title_right_btn");
        assertEquals("请输入手机号", toast());

        app.type("login_phone_num_et", "13700000000");
        app.click("common_title_right_btn");
        assertEquals("该手机号不存在", toast());

        app.type("login_phone_num_et", "13900000001");
        app.click("common_title_right_btn");
        assertEquals("请下载家长版客户端", toast());
        assertTrue(app.top() instanceof LoginActivity);

        app.type("login_phone_num_et", "13800000002");
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof LoginSMSVerifyActivity, 5000));
        assertNotNull("the code went out", BackendServer.smsCode("13800000002"));
    }

    @Test
    public void enterCodeThenResendThenLaterLoginGoesHome() throws Exception {
        openLogin();
        String phone = "13800000003";
        app.type("login_phone_num_et", phone);
        app.click("common_title_right_btn");
        app.waitFor(() -> app.top() instanceof LoginSMSVerifyActivity, 5000);
        assertFalse("no resend before 60 s", app.find("login_verify_time").isClickable());

        String first = BackendServer.smsCode(phone);
        // Picks a code sure to differ from the sent one: 0000, or 1111 when the sent code is 0000.
        app.type("login_verify_et", first.equals("0000") ? "1111" : "0000");
        app.click("common_title_right_btn");
        assertEquals("验证码错误", toast());
        assertTrue(app.top() instanceof LoginSMSVerifyActivity);

        // The right code, but the same account signs in on another phone before this login goes
        // out: the server refuses it, and the screen says so and can be used again.
        app.type("login_verify_et", first);
        app.find("common_title_right_btn").performClick(); // its answer waits on the main looper
        // Polls, for up to 200 × 25 ms = 5 s, until the server no longer reports a code for the
        // phone; only then does the other sign-in run.
        for (int i = 0; i < 200 && BackendServer.smsCode(phone) != null; i++) {
            Thread.sleep(25);
        }
        AppDriver.asUser(phone, new org.json.JSONObject().put("c", 5));
        // Settling delivers the answer. The failure toast, the cleared title spinner and staying
        // on the screen show the screen can be used again.
        app.settleWhileBusy();
        assertEquals("加载失败，请稍后再试", toast());
        assertNull(app.find("common_title_progress"));
        assertTrue(app.top() instanceof LoginSMSVerifyActivity);

        // The countdown reads the wall clock, which the looper's clock does not move: open the
        // screen 60 s earlier instead, then let the next tick come.
        Field opened = LoginSMSVerifyActivity.class.getDeclaredField("mTime");
        opened.setAccessible(true);
        opened.setLong(app.top(), opened.getLong(app.top()) - 60000);
        app.waitMs(1000);
        assertEquals("重新发送验证码", text("login_verify_time"));
        app.click("login_verify_time");
        // The resend must produce a new code and lock the button again for the next countdown.
        assertTrue(app.waitFor(() -> BackendServer.smsCode(phone) != null && BackendServer.smsCode(phone) != first, 5000));
        assertFalse(app.find("login_verify_time").isClickable());

        app.type("login_verify_et", BackendServer.smsCode(phone));
        app.click("common_title_right_btn");
        // Allows up to 10 s to reach HomeActivity, after which the account holds this phone and
        // the teacher type.
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 10000));
        assertEquals(phone, AccountManager.getPhone());
        assertEquals(Constant.USERTYPE_TEACHER, AccountManager.getUserType());
    }

    @Test
    public void parentFirstLoginConfirmsChildAndRelationship() {
        Constant.clientType = Constant.USERTYPE_PARENT;
        // app.login returns the screen the login ends on, and a parent's first login stops at
        // confirmation.
        assertTrue(app.login("13900000002") instanceof LoginConfirmActivity);
        assertTrue(app.waitForText("阳光幼儿园小班小一班", 5000));
        assertTrue(app.screen().contains("login_confirm_item_name \"小明\""));
        assertEquals("您是小明的", text("login_confirm_relationship_tv"));

        // A parent's rename only submits a request, so the shown name stays as it was.
        app.click("login_confirm_change_name");
        app.type("common_dialog_input_et", "王小明");
        app.click("common_dialog_right_btn");
        assertTrue(app.waitFor(() -> "提交成功".equals(toast()), 5000));
        assertTrue("a request, not a change", app.screen().contains("\"小明\""));

        Gallery relationship = (Gallery) app.find("login_confirm_gallery");
        relationship.setSelection(0); // 妈妈, taken by 13900000001
        app.click("common_title_right_btn");
        assertEquals("该关系已存在，请选择其他关系", toast());
        assertTrue(app.top() instanceof LoginConfirmActivity);

        // Selection 1 is not taken, so confirming goes on to home as a parent.
        relationship.setSelection(1);
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 10000));
        assertEquals("13900000002", AccountManager.getPhone());
        assertEquals(Constant.USERTYPE_PARENT, AccountManager.getUserType());
    }

    @Test
    public void principalConfirmShowsSchoolAndRenamesAtOnce() {
        // A principal's confirm screen names her school, with no field shown as the text null, and
        // her rename takes effect at once.
        assertTrue(app.login("13800000001") instanceof LoginConfirmActivity);
        assertTrue(app.waitForText("王芳园长", 5000));
        String screen = app.screen();
        assertTrue(screen, screen.contains("\"阳光幼儿园\""));
        assertFalse(screen, screen.contains("null"));

        app.click("login_confirm_change_name");
        app.type("common_dialog_input_et", "王芳芳");
        app.click("common_dialog_right_btn");
        assertTrue(app.waitFor(() -> "修改成功".equals(toast()), 5000));
    }

    @Test
    public void staleTokenLogsInAgainSilently() throws Exception {
        assertTrue(app.login("13800000003") instanceof HomeActivity);
        String before = AccountManager.getToken();
        BackendServer.expireToken("13800000003");

        // Both calls run on a worker thread, off the main looper. The first, with the expired
        // token, gets status 503 and leaves a new token behind, and the second, reading the token
        // again, gets 100.
        int[] states = new int[2];
        Thread worker = new Thread(() -> {
            states[0] = DataManager.getTeacherInfo(AccountManager.getUserId(), AccountManager.getToken()).mStatus;
            states[1] = DataManager.getTeacherInfo(AccountManager.getUserId(), AccountManager.getToken()).mStatus;
        });
        worker.start();
        // join waits at most 10 s; if the worker is still running, both states stay 0 and the
        // asserts fail.
        worker.join(10000);
        assertEquals(503, states[0]);
        assertNotEquals(before, AccountManager.getToken());
        assertEquals(100, states[1]);
    }
}
