/*
 * Tests the principal's school-home screens with Robolectric; every test starts from
 * loginToSchoolHome, which clicks through the first-login confirm screen and waits for
 * HomeActivity. The helpers read the views' adapters directly: dynamics keeps only Dynamic items,
 * rankPage finds each pager fragment by its tag, and collectTexts walks a view tree for visible
 * text. Some tests call AppDriver.asUser to act as another account against BackendServer and then
 * check that the change shows on the principal's pages. Two tests hold BackendServer's class lock
 * so that replies can only arrive after pages have opened or closed, then settle to let them land.
 */
package com.zenbelor.guaiguai.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.RankInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The principal's pages: school home and its tiles, classes, teacher rank, monitor (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Phone number of the seeded principal; login returns LoginConfirmActivity for it, so every
     * test has to get past the confirm screen.
     */
    private static final String PRINCIPAL = "13800000001";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    /** Logs in as the seeded principal (a first login: the confirm screen) and lands on the school home. */
    private void loginToSchoolHome() {
        assertTrue(app.login(PRINCIPAL) instanceof LoginConfirmActivity);
        // The title's right button confirms; the home then gets up to ten seconds to appear and
        // five more to show the text 阳光.
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 10000));
        assertTrue(app.waitForText("阳光", 5000));
    }

    /** The contents of the dynamics a list shows, header rows left out. */
    private List<String> dynamics(String listId) {
        // The adapter's count includes rows that are not Dynamic, so each item is checked with
        // instanceof; a view at listId that is not an AdapterView makes this cast throw.
        AdapterView<?> list = (AdapterView<?>) app.find(listId);
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Dynamic) {
                contents.add(((Dynamic) item).content);
            }
        }
        return contents;
    }

    /**
     * After checking the screen class, back must return to HomeActivity, so each following tile is
     * tapped from the home; the tile id doubles as the assertion message.
     */
    private void open(String tile, Class<? extends Activity> screen) {
        app.click(tile);
        assertTrue(tile, screen.isInstance(app.top()));
        app.back();
        assertTrue(tile, app.top() instanceof HomeActivity);
    }

    @Test
    public void schoolHomeShowsTheSchoolAndEachTileOpensItsScreen() throws Exception {
        loginToSchoolHome();
        assertTrue(app.screen().contains("阳光"));
        open("kindergarten_send_dynamic_view", PublishDynamicActivity.class);
        open("kindergarten_send_notice_view", PublishDynamicActivity.class);
        open("kindergarten_dynamic_list_view", KinderGartenDynamicListActivity.class);
        open("kindergarten_notice_view", NoticeListActivity.class);
        open("kindergarten_dynamic_message_list_view", DynamicMessageListActivity.class);
        open("kindergarten_teacher_rank_view", TeacherDynamicRankActivity.class);
        open("kindergarten_monitor_view", MonitorActivity.class);
        open("kindergarten_class_manager_view", ClassListActivity.class);

        // A parent praises the principal's dynamic: the push reaches the home and the badge counts it.
        assertNull(app.find("kindergarten_dynaic_message_new_count_tv"));
        // The c=10 request, made as this parent with classId 0 and pageSize 10, is read as
        // data.activityList, whose entries carry content and activityId.
        String parent = "13900000001";
        JSONArray list = AppDriver.asUser(parent, new JSONObject().put("c", "10").put("classId", 0)
                .put("pageSize", 10)).getJSONObject("data").getJSONArray("activityList");
        // If no entry contains 亲子运动会, id stays null and the c=11 request goes out with a null
        // activityId; with several matches the last one wins.
        String id = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("content").contains("亲子运动会")) {
                id = list.getJSONObject(i).getString("activityId");
            }
        }
        AppDriver.asUser(parent, new JSONObject().put("c", "11").put("activityId", id));
        // The badge view was absent before, so waitFor polls until it exists, and its text must
        // then read exactly 1 for the single c=11 request.
        assertTrue(app.waitFor(() -> app.find("kindergarten_dynaic_message_new_count_tv") != null, 5000));
        assertEquals("1", ((TextView) app.find("kindergarten_dynaic_message_new_count_tv")).getText().toString());
    }

    @Test
    public void kindergartenDynamicsListTheSchoolAndClassManagerOpensOneClass() {
        loginToSchoolHome();
        app.click("kindergarten_dynamic_list_view");
        // This waitFor's result is not asserted; if four dynamics never arrive, the assertEquals
        // below fails and shows the actual count.
        app.waitFor(() -> dynamics("class_dynamic_listview").size() == 4, 5000);
        List<String> school = dynamics("class_dynamic_listview");
        assertEquals(4, school.size());
        assertTrue(school.toString(), school.toString().contains("拔河比赛")); // class 21
        assertTrue(school.toString(), school.toString().contains("折纸")); // class 11
        app.back();

        app.click("kindergarten_class_manager_view");
        // Five rows: the two grade headers and three classes that the order check below names; row
        // positions count the headers too.
        assertTrue(app.waitFor(() -> ((AdapterView<?>) app.find("class_list_listview")).getCount() == 5, 5000));
        String rows = app.screen();
        // grade headers, each followed by its classes
        assertTrue(rows, rows.indexOf("小班班") < rows.indexOf("小一班")
                && rows.indexOf("小二班") < rows.indexOf("大班班") && rows.indexOf("大班班") < rows.indexOf("大一班"));

        // Position 0 is the first grade header, so position 1 is the first class under it.
        app.row("class_list_listview", 1); // 小一班
        assertTrue(app.top() instanceof KinderGartenDynamicListActivity);
        // Again not asserted here; the assertEquals below prints the list when the count is not
        // three.
        app.waitFor(() -> dynamics("class_dynamic_listview").size() == 3, 5000);
        List<String> clazz = dynamics("class_dynamic_listview");
        assertEquals(clazz.toString(), 3, clazz.size());
        // The class page must drop the other class's dynamic that the school-wide list showed.
        assertFalse(clazz.toString().contains("拔河比赛"));
        // The title joins the school and the class, so only its start and end are checked.
        String title = ((TextView) app.find("common_title_middle_tv")).getText().toString();
        assertTrue(title, title.startsWith("阳光") && title.endsWith("小一班"));
    }

    /** S6: the kindergarten tile tapped before the classes have come back opens the page, which loads them itself. */
    @Test
    public void kindergartenDynamicsOpenBeforeTheClassesAreLoaded() {
        loginToSchoolHome();
        synchronized (BackendServer.class) { // the stand-in answers nothing meanwhile
            // With replies held back, this fresh HomeActivity has no classes yet when its tile is
            // tapped.
            app.open(HomeActivity.class, null);
            app.click("kindergarten_dynamic_list_view");
            assertTrue(app.top() instanceof KinderGartenDynamicListActivity);
            // Nothing can have loaded while the lock is held, yet the page must already be open
            // with an empty list.
            assertEquals(0, dynamics("class_dynamic_listview").size());
        }
        // Leaving the synchronized block releases the held replies; after they settle, the page
        // must still be on top.
        app.settle(500);
        assertTrue(app.top() instanceof KinderGartenDynamicListActivity);
    }

    @Test
    public void principalLeavesTheAppBeforeTheClassesComeBack() {
        loginToSchoolHome();
        app.back();
        app.back(); // the app closes
        synchronized (BackendServer.class) { // the stand-in answers nothing meanwhile
            // Relaunching passes through the launch screen, which after one second has handed over
            // to HomeActivity.
            app.launchLauncher(null);
            app.waitMs(1000);
            assertTrue(app.top() instanceof HomeActivity);
            app.back();
            app.back(); // it closes again before the school home has its classes
            assertTrue(app.isEmpty());
        }
        app.settle(500); // the answers come back to the closed pages
        // The late replies must not bring any page back.
        assertTrue(app.isEmpty());
    }

    /** The teachers page i of the rank pager lists (FragmentPagerAdapter tags its pages by position). */
    private List<RankInfo> rankPage(int page) {
        // The fragment is looked up by the FragmentPagerAdapter tag built from the pager id and
        // the page position; a null result fails the test at getView.
        android.support.v4.app.FragmentActivity rank = (android.support.v4.app.FragmentActivity) app.top();
        android.support.v4.app.Fragment f = rank.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + com.zenbelor.guaiguai.R.id.teacher_dynamic_rank_pages + ":" + page);
        AdapterView<?> list = f.getView().findViewById(com.zenbelor.guaiguai.R.id.teacher_dynamic_rank_listview);
        List<RankInfo> infos = new ArrayList<>();
        // Each item is cast to RankInfo, so this helper relies on the rank list having no header
        // rows.
        for (int j = 0; j < list.getCount(); j++) {
            infos.add((RankInfo) list.getItemAtPosition(j));
        }
        return infos;
    }

    @Test
    public void teacherRankListsEachCategoryInTheStandInsOrderWithCounts() throws Exception {
        loginToSchoolHome();
        // 张敏 publishes one more dynamic with a picture key: she now leads every category.
        AppDriver.asUser("13800000003", new JSONObject().put("c", "9").put("content", "大一班今天种了向日葵。")
                .put("classIdType", 1).put("classIdList", new JSONArray().put(21))
                .put("imgList", new JSONArray().put("dynamic/a.jpg")));
        app.click("kindergarten_teacher_rank_view");
        assertTrue(app.waitFor(() -> app.find("teacher_dynamic_rank_listview") != null, 5000));

        // The tab titles are collected from the visible TextViews in the tab strip, in view order.
        List<String> tabs = new ArrayList<>();
        collectTexts(app.find("teacher_dynamic_rank_tabs"), tabs);
        assertEquals("[本周排行, 本月排行, 总排行]", tabs.toString());

        // Pages 0 to 2 are the three tabs; each must list the same two teachers with the same
        // counts, so the new dynamic has to count for the week, the month and the total alike.
        for (int page = 0; page < 3; page++) {
            List<RankInfo> rank = rankPage(page);
            assertEquals(2, rank.size());
            assertEquals("张敏", rank.get(0).username);
            assertEquals(2, rank.get(0).dynamicNum);
            assertEquals(1, rank.get(0).imageNum);
            assertEquals("李丽", rank.get(1).username);
            assertEquals(1, rank.get(1).dynamicNum);
        }
        // screen() holds only the texts on display, so this checks the name and count line that
        // the visible page renders.
        assertTrue(app.screen(), app.screen().contains("张敏老师") && app.screen().contains("动态 2 条，图片 1 张"));
    }

    /**
     * Depth-first walk. A visible TextView (buttons and edit fields included) adds its text and is
     * not descended into, and a hidden one is skipped. A ViewGroup's own visibility is never
     * checked: its children are walked and each is judged by its own visibility.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private List<String> tags() {
        List<String> words = new ArrayList<>();
        // The words come back in child-view order, so the asserted lists check their order as well
        // as their content.
        collectTexts(app.find("monitor_tags"), words);
        return words;
    }

    @Test
    public void monitorAddsAWordAndListsTheDynamicsContainingIt() {
        loginToSchoolHome();
        app.click("kindergarten_monitor_view");
        // The monitor opens with two seeded words, and one dynamic matches them.
        assertTrue(app.waitFor(() -> tags().size() == 2, 5000));
        assertEquals("[打人, 受伤]", tags().toString());
        assertEquals(1, dynamics("monitor_listview").size());

        // An empty (or blank) word is refused: the dialog stays, nothing is sent.
        app.click("monitor_add_btn");
        // Two spaces are typed, so the refusal also covers input that is only whitespace.
        app.type("common_dialog_input_et", "  ");
        app.click("common_dialog_right_btn");
        assertEquals("敏感词不能为空", ShadowToast.getTextOfLatestToast().toString());
        // The input field is still found, which shows that the dialog stayed open after the
        // refusal.
        assertNotNull(app.find("common_dialog_input_et"));

        // The word is typed with spaces around it but shows up as a tag without them, so it is
        // trimmed before it is added.
        app.type("common_dialog_input_et", " 运动会 ");
        app.click("common_dialog_right_btn");
        assertTrue(app.waitFor(() -> tags().size() == 3, 5000));
        assertEquals("[打人, 受伤, 运动会]", tags().toString());

        // Leaving and reopening the monitor shows the new word was kept and the list was
        // refetched: two dynamics now match, with the 亲子运动会 one first.
        app.back();
        app.click("kindergarten_monitor_view");
        assertTrue(app.waitFor(() -> dynamics("monitor_listview").size() == 2, 5000));
        assertEquals("[打人, 受伤, 运动会]", tags().toString());
        assertTrue(dynamics("monitor_listview").get(0).contains("亲子运动会"));
    }

    @Test
    public void monitorOfASchoolWithNoWordsShowsTheFirstOneAdded() {
        loginToSchoolHome();
        // The words are cleared on BackendServer after login and before the monitor opens, so the
        // page loads with none.
        BackendServer.clearWords();
        app.click("kindergarten_monitor_view");
        // With no words, monitor_word_view is absent; adding the first word must still bring up
        // the tag list with it.
        assertNull(app.find("monitor_word_view"));

        app.click("monitor_add_btn");
        app.type("common_dialog_input_et", "运动会");
        app.click("common_dialog_right_btn");
        assertTrue(app.waitFor(() -> tags().size() == 1, 5000));
        assertEquals("[运动会]", tags().toString());
    }
}
