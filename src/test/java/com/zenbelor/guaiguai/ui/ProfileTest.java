/*
 * Robolectric tests walk through notices, contacts, the Me tab's family and profile pages,
 * privacy, settings and the update check via AppDriver. Each test logs in first, and parent tests
 * set Constant.clientType through loginParent before logging in. The @After method puts clientType
 * back to the teacher type and clears the property that onlineVersionCode sets, because both are
 * static and would carry over into the next test. The @Before method empties DBHelper's
 * confirm-info list, and small helpers read resource strings, view text and the latest toast.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.config.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices, contacts, profile, settings and the update check, each tried from the start as a new
 * user would, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final AppDriver app = new AppDriver();

    /** The class-list cache outlives a test in one JVM (the database helper is kept): start clean. */
    @Before
    public void newDevice() {
        DBHelper.getInstance().deleteConfirmInfoList();
    }

    @After
    public void teacherBuild() {
        // Teacher is the type that tests which never set clientType expect to find.
        Constant.clientType = Constant.USERTYPE_TEACHER;
        // Clearing the property stops a version file written by one update test from reaching the
        // tests that run after it in the same JVM.
        System.clearProperty("umeng.online");
    }

    private void loginParent(String phone) {
        // clientType is set before login so that login runs as a parent; a parent goes straight to
        // HomeActivity with no confirm step.
        Constant.clientType = Constant.USERTYPE_PARENT;
        assertTrue(app.login(phone) instanceof HomeActivity);
    }

    private static String str(int id, Object... args) {
        // The strings are formatted from the app's own resources, so expected texts match the
        // screens with their arguments filled in, e.g. parent_unread with 4.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private String text(String id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // find returns null.
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Taps the tile that holds the view with this id (tiles have no id of their own). */
    private void tapTileOf(String id) {
        // The result is ignored, so if the view never appears the click still runs and fails on
        // its own.
        app.waitFor(() -> app.find(id) != null, 5000);
        app.click(id);
    }

    private String toast() {
        // ShadowToast gives null when no toast has been shown since the last reset; the null is
        // passed on, so equals checks against it simply fail.
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    @Test
    public void parentConfirmsUnreadNoticeAndItStaysRead() {
        loginParent("13900000001");
        app.click("dynamic_list_header_notice_btn");
        assertTrue(app.top() instanceof NoticeListActivity);
        assertTrue(app.waitForText("下周一全园体检", 5000));
        // On the first opening the dialog's button reads i_know; after confirming and reopening it
        // reads confirm, which shows the read state outlived leaving the list.
        app.click("notice_item_content_view");
        assertEquals(str(R.string.i_know), text("notice_dialog_confirm_btn"));
        app.click("notice_dialog_confirm_btn");
        // A null button means the dialog has been dismissed.
        assertNull(app.find("notice_dialog_confirm_btn"));
        app.back();

        app.click("dynamic_list_header_notice_btn");
        app.click("notice_item_content_view");
        assertEquals(str(R.string.confirm), text("notice_dialog_confirm_btn"));
    }

    @Test
    public void teacherSeesUnreadCountAndRemindsTheParents() {
        app.login("13800000003");
        app.click("dynamic_list_header_notice_btn");
        // The unread text is parent_unread formatted with 4, the same count as the four parents
        // the remind dialog's grid must list.
        assertEquals(str(R.string.parent_unread, 4), text("notice_item_parent_count"));
        app.click("notice_item_remind_btn");
        assertTrue(app.waitFor(() -> ((AdapterView<?>) app.find("remind_parent_dialog_gridview")).getCount() == 4, 5000));
        app.click("remind_parent_dialog_sms_item");
        // Tapping the SMS item selects it, and sending then closes the dialog.
        assertTrue(app.find("remind_parent_dialog_select_btn").isSelected());
        app.click("remind_parent_dialog_send_btn");
        assertNull(app.find("remind_parent_dialog_send_btn"));
    }

    @Test
    public void teacherSeesTeacherAndClassTabsSearchesAndInvitesParents() {
        app.login("13800000002");
        app.click("common_title_right_btn"); // first login: confirm
        // ContactsActivity is started directly rather than through a tile.
        app.open(ContactsActivity.class, null);
        ViewGroup tabs = (ViewGroup) app.find("contacts_tab_indicator");
        // Three tabs: teachers first, then this teacher's two classes in order.
        assertEquals(3, tabs.getChildCount());
        assertEquals("老师", ((TextView) tabs.getChildAt(0).findViewById(R.id.indicator_item_tv)).getText().toString());
        assertEquals("小一班", ((TextView) tabs.getChildAt(1).findViewById(R.id.indicator_item_tv)).getText().toString());
        assertEquals("小二班", ((TextView) tabs.getChildAt(2).findViewById(R.id.indicator_item_tv)).getText().toString());

        // Clicking the second tab moves the pager to page 1 once it has had half a second.
        tabs.getChildAt(1).performClick();
        app.waitMs(500);
        assertEquals(1, ((ViewPager) app.find("contacts_vp")).getCurrentItem());
        assertTrue(app.waitFor(() -> app.find("contact_invite_item_btn") != null, 5000));
        app.click("contact_invite_item_btn");
        app.waitMs(300); // the list binds its rows again
        // After inviting, the button shows the finish text and is disabled, so a second tap does
        // nothing.
        assertEquals(str(R.string.invite_parents_to_guaiguai_finish), text("contact_invite_item_btn"));
        assertFalse(app.find("contact_invite_item_btn").isEnabled());

        app.click("contacts_search_btn");
        app.type("search_contacts_et", "张");
        app.waitMs(500); // the search runs 300 ms after the last keystroke
        // Searching 张 must narrow the list to exactly one contact.
        assertTrue(app.waitFor(() -> ((AdapterView<?>) app.find("search_contacts_listview")).getCount() == 1, 5000));
        assertTrue(app.screen().contains("张敏老师"));

        // leaving the search ends its background thread
        app.back();
        assertTrue(app.top() instanceof ContactsActivity);
        // Polls for up to two seconds until no live thread named textChange is left; a surviving
        // thread fails the test.
        assertTrue(app.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("textChange")), 2000));
    }

    @Test
    public void parentSeesOneContactListWithoutTabs() {
        loginParent("13900000001");
        app.open(ContactsActivity.class, null);
        // A parent gets no tab indicator, and both a teacher and another parent appear in the
        // single list.
        assertNull(app.find("contacts_indicator_view"));
        assertTrue(app.screen().contains("李丽老师"));
        assertTrue(app.screen().contains("小红妈妈"));
    }

    @Test
    public void parentSeesFamilyAndEditsChildSexBirthdayAndName() {
        loginParent("13900000001");
        app.click("home_tab_me");
        // The Me tab shows the child's name, this parent's relationship, and the me label on the
        // parent's own row.
        assertEquals("小明", text("child_name"));
        assertEquals("妈妈", text("parent_item_relationship"));
        assertEquals(str(R.string.me), text("parent_item_label"));

        tapTileOf("child_pic");
        assertTrue(app.top() instanceof BabyInfoActivity);
        assertEquals("男", text("baby_info_sex"));
        app.click("baby_info_sex_view");
        // Row 1 of the sex dialog changes 男 into 女, which is checked after reopening.
        app.row("common_list_dialog_list", 1);
        app.click("baby_info_birthday_view");
        app.button("positive"); // the picker opens at 2010-01-01
        app.click("baby_info_name_view");
        app.click("common_dialog_right_btn"); // empty name
        // A blank name is refused with name_not_null and nothing is submitted; the second try then
        // types a name.
        assertEquals(str(R.string.name_not_null), toast());
        app.click("baby_info_name_view");
        app.type("common_dialog_input_et", "小明明");
        app.click("common_dialog_right_btn");
        // The success toast only comes after the submit finishes, so each poll compares the latest
        // toast with tips_submit_success.
        assertTrue(app.waitFor(() -> str(R.string.tips_submit_success).equals(toast()), 5000));
        app.back();

        // Back on the Me tab the new birthday must show, and reopening the child must show both
        // the sex and the birthday kept.
        assertTrue(app.waitForText("2010年01月01日", 5000));
        tapTileOf("child_pic");
        assertEquals("女", text("baby_info_sex"));
        assertEquals("2010年01月01日", text("baby_info_birthday"));
    }

    @Test
    public void parentLeavesTheAppBeforeTheChildrenComeBack() {
        loginParent("13900000001");
        app.click("home_tab_me");
        tapTileOf("child_pic");
        assertTrue(app.top() instanceof BabyInfoActivity);
        synchronized (BackendServer.class) { // the stand-in answers nothing meanwhile
            app.back(); // the Me tab asks for the children again
            app.back();
            app.back(); // twice: the app closes
            assertTrue(app.isEmpty());
        }
        app.settle(500); // the answer comes back to the closed tab
        // The late answer must not bring any page back.
        assertTrue(app.isEmpty());
    }

    @Test
    public void parentEditsJobAndCity() {
        loginParent("13900000001");
        app.click("home_tab_me");
        tapTileOf("parent_item_userpic");
        assertTrue(app.top() instanceof UserInfoActivity);
        app.click("user_info_job_view");
        // Row 2 of the job list is expected to be 工程师, and the field updates at once.
        app.row("common_list_dialog_list", 2);
        assertEquals("工程师", text("user_info_job"));

        app.click("user_info_place_view");
        assertTrue(app.top() instanceof UserSelectCityActivity);
        app.back(); // no city chosen: nothing changes
        // The seeded place is still shown after backing out without a choice.
        assertEquals("广东省 深圳市", text("user_info_place"));
        app.click("user_info_place_view");
        // The address list fills in asynchronously. Rows 4 and 5 are both tapped in the same list,
        // and after the second tap the page returns to UserInfoActivity with the two names joined
        // by a space.
        assertTrue(app.waitFor(() -> ((AdapterView<?>) app.find("userinfo_address")).getCount() > 0, 5000));
        app.row("userinfo_address", 4); // 广东
        app.row("userinfo_address", 5); // its first city
        assertTrue(app.top() instanceof UserInfoActivity);
        assertEquals("广东 广州", text("user_info_place"));
        app.back();

        tapTileOf("parent_item_userpic");
        // Reopening the profile must show the job and place that were saved.
        assertEquals("工程师", text("user_info_job"));
        assertEquals("广东 广州", text("user_info_place"));
    }

    @Test
    public void teacherOpensClassmatesAndAStudentsFamily() {
        app.login("13800000003");
        app.click("dynamic_list_header_classmate_btn");
        assertTrue(app.top() instanceof ClassmateListActivity);
        assertEquals("小美", text("classmate_list_item_name"));
        // Tapping grid row 0 opens that student's detail page, and the family group loads into it
        // afterwards.
        app.row("classmate_list_gv", 0);
        assertTrue(app.top() instanceof StudentDetailActivity);
        assertEquals("小美", text("student_detail_name"));
        assertTrue(app.waitFor(() -> app.find("family_group_item_name") != null, 5000));
        assertTrue(text("family_group_item_name").contains("爸爸"));
    }

    @Test
    public void privacySettingStaysAfterReopening() {
        loginParent("13900000003"); // job and place shown (flag 6)
        app.click("home_tab_me");
        app.click("common_title_right_view");
        app.click("setting_privacy_view");
        assertTrue(app.top() instanceof PrivacySettingActivity);
        // The switches start from the seeded flags: phone off, job and place on.
        assertFalse(app.find("privacy_setting_phone_img").isSelected());
        assertTrue(app.find("privacy_setting_work_img").isSelected());
        assertTrue(app.find("privacy_setting_place_img").isSelected());
        // Phone and job are toggled; after leaving and coming back each must keep its new state,
        // and place must stay unchanged.
        app.click("privacy_setting_phone_view");
        app.click("privacy_setting_job_view");
        app.back();

        app.click("setting_privacy_view");
        assertTrue(app.find("privacy_setting_phone_img").isSelected());
        assertFalse(app.find("privacy_setting_work_img").isSelected());
        assertTrue(app.find("privacy_setting_place_img").isSelected());
    }

    @Test
    public void settingsShowAndClearCacheShowAboutAndLogOut() {
        loginParent("13900000001");
        app.click("home_tab_me");
        app.click("common_title_right_view");
        assertTrue(app.top() instanceof SettingActivity);
        assertEquals("13900000001", text("setting_phone_num"));
        // The cache size is worked out asynchronously, so the test waits for the MB suffix.
        assertTrue(app.waitFor(() -> text("setting_cache_size").endsWith("MB"), 5000));
        app.click("setting_cache");
        // Confirming the dialog clears the cache; after the toast the size must read 0MB.
        app.click("common_dialog_right_btn");
        assertTrue(app.waitFor(() -> str(R.string.tips_cache_clear_finish).equals(toast()), 5000));
        assertEquals("0MB", text("setting_cache_size"));

        app.click("setting_about_view");
        // The about text is app_name followed by guaiguai_version formatted with
        // Utils.getVersionName().
        assertEquals(str(R.string.app_name) + str(R.string.guaiguai_version, com.zenbelor.guaiguai.utils.Utils.getVersionName()), text("about_version_name"));
        app.back();

        // Logout goes back to LogoActivity. Back leaves it, and a fresh launch still shows the
        // login button after one second, so the account is not signed in again.
        app.click("setting_logout_btn");
        assertTrue(app.top() instanceof LogoActivity);
        app.back();
        app.launchLauncher(null);
        app.waitMs(1000);
        assertTrue(app.top() instanceof LogoActivity);
        assertTrue(app.find("logo_login_btn") != null);
    }

    private void onlineVersionCode(int code) throws Exception {
        // Writes a temporary properties file with the given version code, version name 9.9 and a
        // teacher download URL, then points the system property at it; deleteOnExit removes the
        // file when the JVM ends.
        File file = File.createTempFile("umeng-online", ".properties");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
            w.write("umeng_versioncode=" + code + "\numeng_versionname=9.9\n"
                    + "umeng_download_url_teacher=http://127.0.0.1/teacher.apk\n");
        }
        System.setProperty("umeng.online", file.getPath());
    }

    @Test
    public void newerOnlineVersionOffersTheUpdate() throws Exception {
        // A code one above Constant.versionCode must make login show update_title with the file's
        // version name.
        onlineVersionCode(Constant.versionCode + 1);
        app.login("13800000003");
        assertEquals(str(R.string.update_title, "9.9"), text("common_dialog_title"));
        app.find("common_dialog_right_btn").performClick();
        // Confirming the dialog must start an ACTION_VIEW intent whose data is the file's teacher
        // download URL.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/teacher.apk", view.getDataString());
    }

    @Test
    public void sameOnlineVersionShowsNothing() throws Exception {
        // An equal code must show no dialog, and login lands straight on HomeActivity.
        onlineVersionCode(Constant.versionCode);
        app.login("13800000003");
        assertTrue(app.top() instanceof HomeActivity);
        assertNull(app.find("common_dialog_title"));
    }
}
