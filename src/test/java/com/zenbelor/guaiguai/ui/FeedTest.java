/*
 * Signs teacher, parent and principal accounts in through AppDriver and checks the home screen:
 * the class title, which tabs each role gets, feed paging, praise state across refreshes,
 * switching classes, back handling and being signed off. Two tests set the static
 * Constant.clientType to the parent type before signing a parent in. The last two tests change
 * BackendServer while the app is closed and then relaunch it, to reach a teacher with no class and
 * a token the server has forgotten. Helpers read the feed's ListView: dynamicIds collects the
 * Dynamic ids in the adapter, and firstRowLikes and praiseFirstRow work on child 1.
 */
package com.zenbelor.guaiguai.ui;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.fragment.ClassDynamicListFragment;
import com.zenbelor.guaiguai.ui.fragment.MeFragment;
import com.zenbelor.guaiguai.ui.fragment.PersonalDynamicListFragment;
import com.zenbelor.guaiguai.ui.fragment.PrincipalHomePageFragment;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen and the class feed, through the app as it starts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void anotherUserOnTheSameDeviceSeesOwnClasses() {
        // A parent signs in and logs out, and the test waits until the local database holds no
        // classes before the teacher signs in. This way her title cannot come from the parent's
        // stored classes.
        Constant.clientType = Constant.USERTYPE_PARENT;
        app.home("13900000001");
        AccountManager.logout();
        app.waitFor(() -> DBHelper.getInstance().getClassInfoList().isEmpty(), 2000);
        Constant.clientType = 1000;
        app.home("13800000003");
        assertEquals("阳光大班大一班", ((TextView) app.find("common_title_middle_tv")).getText().toString());
    }

    /**
     * The fragments held by the home activity's support FragmentManager show which tabs the role
     * was given.
     */
    private List<Class<?>> tabFragments(HomeActivity home) {
        List<Class<?>> list = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            list.add(f.getClass());
        }
        return list;
    }

    /**
     * Reads the title TextView inside the tab view with the given id.
     */
    private String title(String tab) {
        return ((TextView) app.find(tab).findViewById(com.zenbelor.guaiguai.R.id.home_tab_item_title)).getText().toString();
    }


    @Test
    public void teacherHomeShowsFeedSwitchesTabsAndIsKickedOff() throws Exception {
        HomeActivity home = app.home("13800000003");
        assertEquals("阳光大班大一班", ((TextView) app.find("common_title_middle_tv")).getText().toString());
        assertTrue(app.screen().contains("拔河比赛"));
        assertEquals("动态", title("home_tab_dynamic"));
        assertEquals("消息", title("home_tab_message"));

        app.click("home_tab_me");
        assertTrue(app.find("home_tab_me").isSelected());
        assertEquals("张敏老师", ((TextView) app.find("person_dynamic_list_header_name")).getText().toString());
        app.click("home_tab_dynamic");
        assertTrue(app.find("home_tab_dynamic").isSelected());

        // The first back only toasts a hint and must leave the activity running;
        // backTwiceLeavesTheApp covers the second press.
        app.back();
        assertEquals("再按一次退出乖乖", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // the same account signs in on another phone: this app's next call is refused and kicked off
        AppDriver.asUser("13800000003", new JSONObject().put("c", 25).put("userId", 3));
        // The pull makes the next server call. Its refusal must bring the app back to LogoActivity
        // and log the account out, within 10 s.
        app.pull("class_dynamic_refresh_layout");
        app.waitFor(() -> app.top() instanceof LogoActivity, 10000);
        assertEquals(LogoActivity.class, app.top().getClass());
        assertFalse(AccountManager.isLogin());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        app.home("13800000003");
        app.back();
        app.back();
        assertTrue(app.isEmpty());
    }

    @Test
    public void teacherWithTwoClassesSwitchesClassFromTheTitle() {
        // This teacher has two classes. The first one is shown, and the title opens a list dialog
        // to choose the other.
        app.home("13800000002");
        assertEquals("阳光小班小一班", ((TextView) app.find("common_title_middle_tv")).getText().toString());
        assertTrue(app.screen().contains("折纸"));
        app.click("common_title_middle_tv");
        app.row("common_list_dialog_list", 1);
        // Choosing a class reloads the feed, so the driver waits before checking the second
        // class's title and dynamics.
        app.settleWhileBusy();
        assertEquals("阳光小班小二班", ((TextView) app.find("common_title_middle_tv")).getText().toString());
        assertFalse(app.screen().contains("折纸"));
        assertTrue(app.screen().contains("亲子运动会"));

        // the notice button opens the notices of the class shown, not the first one
        app.click("dynamic_list_header_notice_btn");
        assertEquals(NoticeListActivity.class, app.top().getClass());
        // The intent extra must carry class 12, the class now shown.
        assertEquals(12L, ((com.zenbelor.guaiguai.business.model.ClassInfo)
                app.top().getIntent().getSerializableExtra("classInfo")).classId);
    }

    @Test
    public void feedPagesByTenWithTheLastIdAsCursor() throws Exception {
        app.home("13800000003");
        // Twelve new dynamics plus the two already in class 21 make 14. That is a first page of 10
        // and a second page of 4.
        JSONObject publish = new JSONObject().put("c", 9).put("classIdList", new JSONArray().put(21));
        for (int i = 1; i <= 12; i++) {
            // Each request gets its own copy of the base JSON with its own content.
            AppDriver.asUser("13800000001", new JSONObject(publish.toString()).put("content", "第" + i + "条"));
        }
        app.pull("class_dynamic_refresh_layout");
        ListView list = (ListView) app.find("class_dynamic_listview");
        assertEquals(10, dynamicIds(list).size());

        // Selecting the last adapter position scrolls to the end, which must load the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        app.waitFor(() -> dynamicIds(list).size() == 14, 5000);
        // A set of the ids shows no dynamic came twice across the two pages.
        assertEquals("all 14 once each", 14, new HashSet<>(dynamicIds(list)).size());

        // Scrolling to the end once more must add nothing, since all 14 are loaded.
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settleWhileBusy();
        assertEquals("no page after the last", 14, dynamicIds(list).size());

        // a refresh at the end brings the first page back and pages on, with no row twice
        app.pull("class_dynamic_refresh_layout");
        app.waitFor(() -> dynamicIds(list).size() == 14, 5000);
        assertEquals(14, new HashSet<>(dynamicIds(list)).size());
        assertEquals(14, dynamicIds(list).size());
    }

    /**
     * Items that are not Dynamic, such as the header, are skipped, so the count is of dynamics
     * only.
     */
    private List<String> dynamicIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.zenbelor.guaiguai.business.model.Dynamic) {
                ids.add(((com.zenbelor.guaiguai.business.model.Dynamic) item).id);
            }
        }
        return ids;
    }

    /** The like count shown in the first dynamic's row (the principal's, praised by nobody at first). */
    private String firstRowLikes() {
        // Child 1 is the first dynamic only while the list is at its top with the header as child
        // 0. A hidden count reads as empty, meaning no praise.
        ListView list = (ListView) app.find("class_dynamic_listview");
        TextView count = (TextView) list.getChildAt(1).findViewById(com.zenbelor.guaiguai.R.id.dynamic_item_like_count);
        return count.isShown() ? count.getText().toString() : "";
    }

    private void praiseFirstRow() {
        ListView list = (ListView) app.find("class_dynamic_listview");
        // Clicking the like view on a praised row removes the praise, so this helper toggles it.
        list.getChildAt(1).findViewById(com.zenbelor.guaiguai.R.id.dynamic_item_like_view).performClick();
        app.settleWhileBusy();
    }

    @Test
    public void praiseAndUnpraiseStayAfterRefresh() {
        app.home("13800000003");
        // A pull after each toggle shows the server kept the state, not only the row's own view.
        assertEquals("", firstRowLikes());
        praiseFirstRow();
        assertEquals("1 人赞过", firstRowLikes());
        app.pull("class_dynamic_refresh_layout");
        assertEquals("1 人赞过", firstRowLikes());

        praiseFirstRow();
        assertEquals("", firstRowLikes());
        app.pull("class_dynamic_refresh_layout");
        assertEquals("", firstRowLikes());
    }

    @Test
    public void parentHasFeedMessagesAndMe() {
        Constant.clientType = Constant.USERTYPE_PARENT;
        // A parent gets the feed and Me tabs but no personal dynamics list.
        HomeActivity home = app.home("13900000001");
        List<Class<?>> tabs = tabFragments(home);
        assertTrue(tabs.contains(ClassDynamicListFragment.class));
        assertTrue(tabs.contains(MeFragment.class));
        assertFalse(tabs.contains(PersonalDynamicListFragment.class));
        assertTrue(app.screen().contains("折纸"));
    }

    @Test
    public void principalSeesThePrincipalPageFirst() {
        // A principal's home has the principal page in place of the class feed. Its first tab
        // title comes from the principal tab titles array, shown in the view teachers use for the
        // feed tab.
        HomeActivity home = app.home("13800000001");
        List<Class<?>> tabs = tabFragments(home);
        assertTrue(tabs.contains(PrincipalHomePageFragment.class));
        assertTrue(tabs.contains(PersonalDynamicListFragment.class));
        assertFalse(tabs.contains(ClassDynamicListFragment.class));
        assertEquals(home.getResources().getStringArray(com.zenbelor.guaiguai.R.array.home_tabs_principal)[0],
                title("home_tab_dynamic"));
    }

    /**
     * True while the feed's SwipeRefreshLayout still shows its refresh spinner.
     */
    private boolean refreshing() {
        return ((android.support.v4.widget.SwipeRefreshLayout) app.find("class_dynamic_refresh_layout")).isRefreshing();
    }

    /** The teacher was taken out of her class while the app was closed: no dynamics, and a pull ends. */
    @Test
    public void teacherWithoutAClassSeesNoDynamicsAndHerPullEnds() {
        // Two backs close the app and her classes are removed on the server, so the relaunch loads
        // a home with no class.
        app.home("13800000003");
        app.back();
        app.back(); // the app closes
        BackendServer.clearClasses("13800000003");
        app.launchLauncher(null);
        app.waitMs(1000);
        app.settleWhileBusy();
        // No loading view and a no-data view mean loading ended empty instead of hanging.
        assertNull(app.find("data_view_loading_view"));
        assertTrue(app.find("data_view_no_data_view") != null);
        app.pull("class_dynamic_refresh_layout");
        // With no class to load, the pull must still stop refreshing.
        assertFalse(refreshing());
    }

    /** The Me tab whose info failed to load (the server had forgotten the token): menu and pull still work. */
    @Test
    public void meTabWhoseInfoFailsOffersNoRenameAndStillPulls() {
        app.home("13800000003");
        app.back();
        app.back(); // the app closes
        // The test holds BackendServer.class's monitor through the launch and a 1 s wait, then
        // releases it so settling can finish the start-up.
        synchronized (BackendServer.class) { // the tabs ask with the forgotten token before it is renewed
            BackendServer.expireToken("13800000003");
            app.launchLauncher(null);
            app.waitMs(1000);
        }
        app.settleWhileBusy();
        app.click("home_tab_me");
        // The empty name shows that the info load failed. The rename entry then opens no input
        // dialog, since there is no name to edit.
        assertEquals("", ((TextView) app.find("person_dynamic_list_header_name")).getText().toString());
        app.click("person_dynamic_list_header_userpic");
        app.row("common_list_dialog_list", 1); // 申请修改姓名: whose name is not known yet
        assertNull(app.find("common_dialog_input_et"));

        // a pull whose info fails again still loads the list and ends
        BackendServer.expireToken("13800000003");
        app.pull("class_dynamic_refresh_layout");
        assertFalse(refreshing());
        assertTrue(app.screen().contains("拔河比赛"));
        app.pull("class_dynamic_refresh_layout");
        assertEquals("张敏老师", ((TextView) app.find("person_dynamic_list_header_name")).getText().toString());
    }
}
