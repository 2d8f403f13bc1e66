/*
 * Tests the demo's main screen, the manifest's second launcher, opened after a teacher account
 * signs in through the app's own login screens. demo() signs in with one driver and then launches
 * ".demo.MainActivity" from a second driver, so each test starts with the demo screen alone on its
 * own stack. The tests cover the session list under the action bar, group chat creation and its
 * input check, editing the profile nickname, quitting IM, and the double-Back exit.
 */
package com.alibaba.wukong.demo;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.demo.chat.NewChatActivity;
import com.alibaba.wukong.demo.user.EditProfileActivity;
import com.alibaba.wukong.im.IMServer;
import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM demo screen (the second launcher), started after signing in through the app as teacher
 * 张敏 (openId 50003).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoMainActivityTest {

    private static AppDriver demo() {
        // login starts or resets the backend and goes through splash, phone, SMS code and then
        // home; a first login would stop on the confirm screen and fail this check.
        assertTrue(new AppDriver().login("13800000003") instanceof HomeActivity);
        AppDriver app = new AppDriver();
        app.launchLauncher(".demo.MainActivity");
        app.settle(300);
        assertTrue(app.top() instanceof MainActivity);
        return app;
    }

    private static String topTitle(AppDriver app) {
        // Waits for up to 10 s until the empty-list view is no longer shown; the result is not
        // checked, and row 0's title is read either way.
        app.waitFor(() -> app.find("list_empty") == null, 10000);
        ListView list = (ListView) app.find("session_list");
        return ((TextView) list.getChildAt(0).findViewById(R.id.session_title)).getText().toString();
    }

    @Test
    public void listsTheSessionsUnderTheActionBar() {
        // Sent before signing in, so the secretary session is already there and is listed first.
        IMServer.sendSecretaryMessage(50003L, "欢迎使用", null);
        AppDriver app = demo();
        assertNotNull(app.top().getActionBar());
        assertTrue(app.top().getActionBar().isShowing());
        assertEquals("小秘书", topTitle(app));
    }

    @Test
    public void groupChatIsMadeFromTheTypedMembersAndRefusedWithNone() {
        AppDriver app = demo();
        app.menu("action_group_chat");
        assertTrue(app.top() instanceof NewChatActivity);
        // With no members typed, the screen stays open and shows a toast about the input.
        app.click("btn_create_chat");
        assertTrue(app.top() instanceof NewChatActivity);
        assertEquals("账号只能是数字", ShadowToast.getTextOfLatestToast());

        // Two space-separated open ids; the resulting title is the creator's name plus two
        // members, which makes three parts.
        app.type("et_create_chat", "60005 50002");
        app.click("btn_create_chat");
        assertTrue(app.top() instanceof MainActivity);
        String title = topTitle(app);
        assertTrue(title, title.startsWith("张敏、") && title.split("、").length == 3);
    }

    @Test
    public void profileShowsAndChangesTheNicknameAndToastsAFailure() {
        AppDriver app = demo();
        app.menu("action_setting");
        assertTrue(app.top() instanceof EditProfileActivity);
        assertEquals("张敏", ((TextView) app.find("tv_nick")).getText().toString());
        // The nickname is saved on OK, and reopening the settings screen shows the new value.
        app.type("tv_nick", "张老师");
        app.click("btn_ok");
        assertTrue(app.top() instanceof MainActivity);
        app.menu("action_setting");
        assertEquals("张老师", ((TextView) app.find("tv_nick")).getText().toString());
        app.back();

        // Once IM is signed out, the settings menu does not open and a not-logged-in toast
        // appears.
        AuthService.getInstance().logout();
        app.menu("action_setting");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitSignsOutOfIm() {
        AppDriver app = demo();
        assertTrue(AuthService.getInstance().isLogin());
        app.menu("action_quit");
        assertFalse(AuthService.getInstance().isLogin());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        AppDriver app = demo();
        app.back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof MainActivity);
        // 2100 ms of real time passes, longer than the two-second window, so the next Back only
        // shows the tip again; the Back after that, inside the window, closes the screen.
        Thread.sleep(2100);
        app.back();
        assertTrue("a late second Back only shows the tip again", app.top() instanceof MainActivity);
        app.back();
        assertTrue(app.isEmpty());
    }
}
