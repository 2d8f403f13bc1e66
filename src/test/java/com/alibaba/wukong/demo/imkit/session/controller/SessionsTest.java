package com.alibaba.wukong.demo.imkit.session.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.IMServer;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.ui.ContactsActivity;
import com.zenbelor.guaiguai.ui.LoginConfirmActivity;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.HomeActivity;
import com.zenbelor.guaiguai.ui.SecretaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message tab (SessionFragment in HomeActivity) and the conversations it opens, on the IM and
 * backend stand-ins. Teacher 张敏 (openId 50003, class 21); parent of 小美 13900000005 (60005).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private static final long TEACHER = 50003L, PARENT = 60005L;

    @After
    public void tearDown() {
        Constant.clientType = 1000;
    }

    /** The rows as shown: "title:unread badge" (empty when the badge is hidden), top first. */
    private static List<String> rows(AppDriver app) {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) app.find("session_list");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = (TextView) row.findViewById(com.zenbelor.guaiguai.R.id.session_unread);
            rows.add(((TextView) row.findViewById(com.zenbelor.guaiguai.R.id.session_title)).getText() + ":"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        return rows;
    }

    /** Made by the signed-in user through the IM client; its id and title. */
    private static Conversation conversationWith(AppDriver app, long openId) {
        final Conversation[] made = new Conversation[1];
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                made[0] = conversation;
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Conversation data, int progress) {
            }
        }, null, Conversation.ConversationType.CHAT, new Long[] { openId });
        app.waitFor(() -> made[0] != null, 5000);
        return made[0];
    }

    /** The unread badge of the row with that title: 0 when hidden, -1 when there is no such row. */
    private static int unread(AppDriver app, String title) {
        for (String row : rows(app)) {
            if (row.startsWith(title + ":")) {
                String badge = row.substring(title.length() + 1);
                return badge.isEmpty() ? 0 : Integer.parseInt(badge);
            }
        }
        return -1;
    }

    /** Teacher 张敏 on the message tab, with at least the secretary's welcome listed. */
    private static AppDriver teacherOnMessageTab() {
        IMServer.sendSecretaryMessage(TEACHER, "欢迎使用", null);
        AppDriver app = new AppDriver();
        assertTrue(app.login("13800000003") instanceof HomeActivity);
        app.click("home_tab_message");
        assertTrue(app.waitFor(() -> app.find("list_empty") == null, 10000));
        return app;
    }

    @Test
    public void messageTabListsSessionsNewestFirstWithUnreadCounts() {
        AppDriver app = teacherOnMessageTab();
        Conversation chat = conversationWith(app, PARENT);
        IMServer.sendSecretaryMessage(TEACHER, "今日提醒", null);
        app.settle(300);
        int secretary = unread(app, "小秘书");
        int parent = unread(app, chat.title());
        IMServer.sendMessage(PARENT, chat.conversationId(), "老师好", null);
        IMServer.sendMessage(PARENT, chat.conversationId(), "明天请假", null);
        app.settle(300);
        assertEquals(chat.title() + ":" + (parent + 2), rows(app).get(0));
        assertEquals("小秘书:" + secretary, rows(app).get(1));

        // away on the feed tab the secretary writes; shown again, the tab has it on top
        app.click("home_tab_dynamic");
        IMServer.sendSecretaryMessage(TEACHER, "明日提醒", null);
        app.click("home_tab_message");
        assertEquals("小秘书:" + (secretary + 1), rows(app).get(0));
        assertTrue(app.screen().contains("明日提醒"));
    }

    /** Taps the button of the secretary row whose request text holds the text. */
    private static void tapInRequest(AppDriver app, String text, int buttonId) {
        ListView list = (ListView) app.find("secretary_listview");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = (TextView) row.findViewById(R.id.chatting_change_name_content);
            if (content.isShown() && content.getText().toString().contains(text)) {
                row.findViewById(buttonId).performClick();
                app.settleWhileBusy();
                return;
            }
        }
        throw new AssertionError("no request " + text + " in\n" + app.screen());
    }

    private static String classmateName(long classId, long childId) {
        for (Student student : DataManager.getClassmateList(AccountManager.getToken(), classId).mData) {
            if (student.id == childId) {
                return student.name;
            }
        }
        return null;
    }

    @Test
    public void teacherConfirmsOrRefusesAParentsNameRequestInTheSecretaryChat() {
        // the parent of 小刚 (class 12), on the first login, asks twice to correct the name
        AppDriver parent = new AppDriver();
        Constant.clientType = Constant.USERTYPE_PARENT;
        assertTrue(parent.login("13900000004") instanceof LoginConfirmActivity);
        for (String name : new String[] { "王小刚", "李小刚" }) {
            parent.click("login_confirm_change_name");
            parent.type("common_dialog_input_et", name);
            parent.click("common_dialog_right_btn");
        }
        Constant.clientType = 1000;

        // the class teacher 李丽 sees the secretary session with the unread requests
        AppDriver app = new AppDriver();
        assertTrue(app.signIn("13800000002") instanceof LoginConfirmActivity);
        app.click("common_title_right_btn");
        assertTrue(app.top() instanceof HomeActivity);
        app.click("home_tab_message");
        assertTrue(app.waitFor(() -> unread(app, "小秘书") >= 2, 10000));
        app.row("session_list", rows(app).indexOf("小秘书:" + unread(app, "小秘书")));
        assertTrue(app.top() instanceof SecretaryActivity);
        assertTrue(app.waitForText("小刚 申请将姓名修改为 王小刚", 5000));
        assertTrue(app.screen().contains("小二班 家长申请修改姓名"));

        tapInRequest(app, "王小刚", R.id.chatting_confirm_btn);
        tapInRequest(app, "李小刚", R.id.chatting_refuse_btn);
        assertEquals("王小刚", classmateName(12, 1003));
        // both answered: no buttons left on them, each reads 已处理
        assertFalse(app.screen().contains("chatting_confirm_btn"));
        assertEquals(2, app.screen().split("已处理", -1).length - 1);

        app.back();
        assertEquals(0, unread(app, "小秘书"));
    }

    @Test
    public void privateMessageFromAContactsInfoShowsInBothSessionLists() {
        AppDriver app = teacherOnMessageTab();
        // the title's contacts button of this tab (the feed tab has a title of its own)
        View tab = (View) app.find("session_list").getParent();
        while (tab.findViewById(R.id.common_title_left_view) == null) {
            tab = (View) tab.getParent();
        }
        int sessions = rows(app).size();
        tab.findViewById(R.id.common_title_left_view).performClick();
        app.settleWhileBusy();
        assertTrue(app.top() instanceof ContactsActivity);
        // the teachers' tab: the principal, then 李丽
        app.row("contacts_list_listview", 1);
        app.click("userinfo_message_btn");
        assertTrue(app.top() instanceof SecretaryActivity);
        app.back();
        app.back();
        // (titled by 李丽's IM nickname once she has signed in, by her openId before)
        assertEquals(rows(app).toString(), sessions + 1, rows(app).size());

        // 李丽 signs in on her phone (first login: confirm) and finds it in her list
        AccountManager.clearUserInfo();
        AppDriver other = new AppDriver();
        assertTrue(other.signIn("13800000002") instanceof LoginConfirmActivity);
        other.click("common_title_right_btn");
        other.click("home_tab_message");
        assertTrue(other.waitFor(() -> unread(other, "张敏") >= 0, 10000));
        other.row("session_list", rows(other).indexOf("张敏:"));
        assertTrue(other.top() instanceof SecretaryActivity);
        assertTrue(other.screen().contains("张敏"));
    }

    @Test
    public void pullingTheConversationLoadsOlderMessages() throws Exception {
        AppDriver app = teacherOnMessageTab();
        for (int i = 1; i <= 12; i++) {
            IMServer.sendSecretaryMessage(TEACHER, "第" + i + "条", null);
        }
        app.settle(300);
        app.row("session_list", 0);
        ListView list = (ListView) app.find("secretary_listview");
        assertEquals(10, list.getAdapter().getCount());
        assertFalse(app.screen().contains("\"第2条\""));

        app.pull("secretary_refresh_view");
        assertTrue(list.getAdapter().getCount() >= 12);
        boolean older = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Message message = (Message) list.getAdapter().getItem(i);
            older |= "第2条".equals(((MessageContent.TextContent) message.messageContent()).text());
        }
        assertTrue(older);
    }

    /** Teacher 张敏's app starts again with the saved account, the IM not yet signed in: home. */
    private static AppDriver restartedSignedOutOfIm() {
        teacherOnMessageTab();
        AuthService.getInstance().logout();
        AppDriver app = new AppDriver();
        app.launchLauncher(null);
        app.waitMs(1000);
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 5000));
        return app;
    }

    @Test
    public void beforeImSignInTheListRetriesAndThenShowsTheSessions() {
        AppDriver app = restartedSignedOutOfIm();
        app.click("home_tab_message");
        assertTrue(app.screen(), app.waitFor(() -> unread(app, "小秘书") >= 0, 15000));
        assertTrue(AuthService.getInstance().isLogin());
    }

    @Test
    public void leavingTheAppRightAfterTheListsImSignInEndsItsRetries() {
        AppDriver app = restartedSignedOutOfIm();
        // the list's retry signs in to IM and pauses 2 s before loading; the user leaves the app
        assertTrue(app.waitFor(() -> AuthService.getInstance().isLogin(), 10000));
        app.back();
        app.back();
        assertTrue(app.isEmpty());
        app.settle(3000); // the retry's load comes to the closed screen: nothing happens
    }

    @Test
    public void aMessageArrivingInTheOpenConversationStaysRead() {
        AppDriver app = teacherOnMessageTab();
        app.row("session_list", rows(app).indexOf("小秘书:" + unread(app, "小秘书")));
        assertTrue(app.top() instanceof SecretaryActivity);
        IMServer.sendSecretaryMessage(TEACHER, "打开时收到", null);
        assertTrue(app.waitForText("打开时收到", 5000));
        app.back();
        assertEquals("小秘书:", rows(app).get(0));

        // once it is closed, the next message is unread
        IMServer.sendSecretaryMessage(TEACHER, "关闭后收到", null);
        app.waitFor(() -> unread(app, "小秘书") == 1, 5000);
        app.settle(500);
        assertEquals("小秘书:1", rows(app).get(0));
    }
}
