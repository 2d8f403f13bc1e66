/*
 * Drives the app through AppDriver, signed in as the teacher account, and checks the feed's
 * comments, replies and deletions. It also checks the dynamic detail screen, the praise list, the
 * message list, her own dynamics page, the image viewer and the user info screen. The helpers read
 * the class feed's ListView: feedRow turns an adapter position into a visible child, dynamicId
 * reads the Dynamic model at a position, and comments collects the comment lines shown under a
 * row. Other accounts act through AppDriver.asUser with a JSON body, so the teacher's screens show
 * their changes only after a pull or when a screen loads afresh.
 */
package com.zenbelor.guaiguai.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.config.Constant;

import com.alibaba.sdk.android.oss.OSSStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Comments, the dynamic detail and the screens it leads to, through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver; every
     * helper below finds views through it.
     */
    private final AppDriver app = new AppDriver();

    /**
     * A ListView holds children only for visible rows, so the adapter position is shifted by the
     * first visible one. For example, with position 3 first on screen, row 5 is child 2. A row
     * scrolled out of view gives null.
     */
    private View feedRow(int n) {
        ListView list = (ListView) app.find("class_dynamic_listview");
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    /** The id of the dynamic in row n (headers included) of the shown feed. */
    private String dynamicId(int n) {
        ListView list = (ListView) app.find("class_dynamic_listview");
        return ((Dynamic) list.getAdapter().getItem(n)).id;
    }

    /** The comment lines under row n of the feed, as shown. */
    private List<String> comments(int n) {
        // A hidden box gives an empty list instead of its leftover children. Hidden children are
        // skipped as well, so the list matches what a user would read.
        LinearLayout box = (LinearLayout) feedRow(n).findViewById(R.id.dynamic_item_comment_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; box.isShown() && i < box.getChildCount(); i++) {
            if (box.getChildAt(i).isShown()) {
                lines.add(((TextView) box.getChildAt(i)).getText().toString());
            }
        }
        return lines;
    }

    /**
     * Returns the n-th child whether shown or not, for tapping. Its index lines up with
     * comments(row) only while no earlier child is hidden.
     */
    private View comment(int row, int n) {
        return ((LinearLayout) feedRow(row).findViewById(R.id.dynamic_item_comment_list)).getChildAt(n);
    }

    /**
     * Waits through settleWhileBusy after the click, so the screen or request it started can
     * finish before the caller asserts.
     */
    private void tap(View v) {
        v.performClick();
        app.settleWhileBusy();
    }


    /** The principal (王芳) comments on a dynamic from her own phone. */
    private static void principalComments(String dynamicId, String text) throws Exception {
        // The request goes through the principal's account, not the app under test, so the teacher
        // sees it only once her screen reloads from the server.
        AppDriver.asUser("13800000001", new JSONObject().put("c", 12).put("activityId", dynamicId)
                .put("commentId", "").put("content", text).put("otherId", 3));
    }

    /**
     * Fails with ClassCastException if the view is not a TextView, and with NullPointerException
     * when find returns null for an absent view.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    // Teacher 张敏's feed (class 21): row 1 the principal's 亲子运动会, row 2 her own 拔河比赛.

    @Test
    public void commentReplyAndDeleteInTheFeed() throws Exception {
        // The principal's dynamic is at row 1, after the header, and the teacher's own is at row
        // 2.
        app.home("13800000003");
        // The pull that follows is what brings the principal's comment into the already loaded
        // feed.
        principalComments(dynamicId(2), "辛苦了");
        app.pull("class_dynamic_refresh_layout");

        // an empty comment is refused and the box stays open
        tap(feedRow(1).findViewById(R.id.dynamic_item_comment_btn));
        // Sending with nothing typed must toast the empty-content error and leave the box open, so
        // the next type goes into the same box.
        app.click("dynamic_comment_submit_btn");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        app.type("dynamic_comment_et", "加油！");
        app.click("dynamic_comment_submit_btn");
        // The comment shows under row 1 at once, prefixed with the teacher's display name and
        // title.
        assertEquals(Arrays.asList("张敏老师：加油！"), comments(1));

        // a reply to someone else's comment
        tap(comment(2, 0));
        // Tapping the principal's comment made the box a reply to her, so the new line names both
        // sides.
        app.type("dynamic_comment_et", "谢谢园长");
        app.click("dynamic_comment_submit_btn");
        assertEquals(Arrays.asList("王芳园长：辛苦了", "张敏老师回复王芳园长：谢谢园长"), comments(2));

        // one's own comment offers deletion
        tap(comment(2, 1));
        // On her own reply the list dialog's first entry deletes it, and only the principal's
        // comment is left.
        app.row("common_list_dialog_list", 0);
        assertEquals(Arrays.asList("王芳园长：辛苦了"), comments(2));

        // one's own dynamic too; others' have no menu
        assertFalse(feedRow(1).findViewById(R.id.dynamic_item_more_menu).isShown());
        tap(feedRow(2).findViewById(R.id.dynamic_item_more_menu));
        app.row("common_list_dialog_list", 0);
        assertFalse(app.screen().contains("拔河比赛"));

        // A pull reloads from the server, showing that both deletions and the first comment were
        // stored, not only drawn on screen.
        app.pull("class_dynamic_refresh_layout");
        assertFalse(app.screen().contains("拔河比赛"));
        assertEquals(Arrays.asList("张敏老师：加油！"), comments(1));
    }

    @Test
    public void detailShowsCommentsAndPraisesTakesACommentAndTellsOfADeletedOne() throws Exception {
        // The id of her own dynamic is read from row 2 before the principal's two requests act on
        // it.
        app.home("13800000003");
        String mine = dynamicId(2);
        principalComments(mine, "辛苦了");
        AppDriver.asUser("13800000001", new JSONObject().put("c", 11).put("activityId", mine));
        // Opening the row starts DynamicDetailActivity, which loads the dynamic itself, so no pull
        // is needed to see the principal's requests.
        app.row("class_dynamic_listview", 2);
        assertEquals(DynamicDetailActivity.class, app.top().getClass());
        assertEquals("大一班户外活动：拔河比赛，小朋友们都很努力！", text("dynamic_item_content"));
        // Two praisers: the count text reads two, the second avatar view shows, and a third avatar
        // view does not exist.
        assertEquals("2 人赞过", text("dynamic_item_like_count"));
        assertTrue(app.find("dynamic_item_praise_image2").isShown());
        assertNull(app.find("dynamic_item_praise_image3"));
        assertEquals("评论（1）", text("dynamic_item_comment_count_tv"));
        assertEquals("辛苦了", text("comment_item_content"));

        // the box at the bottom comments on the dynamic itself
        app.type("dynamic_comment_et", "谢谢大家");
        app.click("dynamic_comment_submit_btn");
        // The count changes only after the send returns, so it waits up to 5 s before reading it.
        app.waitForText("评论（2）", 5000);
        assertEquals("评论（2）", text("dynamic_item_comment_count_tv"));
        ListView list = (ListView) app.find("dynamic_detail_listview");
        // Adapter position 2 holds the comment just sent, after the principal's earlier one.
        Comment sent = (Comment) list.getAdapter().getItem(2);
        assertEquals("谢谢大家", sent.content);
        assertEquals("a comment on the dynamic answers no one", 0, sent.toUserId);
        app.back();

        // the principal deletes her dynamic while it is open here: a comment on it is refused, and kept
        String principals = dynamicId(1);
        app.row("class_dynamic_listview", 1);
        // She deletes it while the detail is open, so this screen learns of it only when its send
        // is refused; the typed text must stay for another try.
        AppDriver.asUser("13800000001", new JSONObject().put("c", 13).put("activityId", principals));
        app.type("dynamic_comment_et", "收到");
        app.click("dynamic_comment_submit_btn");
        // String.valueOf makes a missing toast read as null text instead of failing on a null
        // comparison.
        assertEquals("发送失败", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("收到", text("dynamic_comment_et"));
        app.back();

        // it is still on the feed's screen: opening it again tells of the deletion
        app.row("class_dynamic_listview", 1);
        // The feed was not refreshed, so the row is still there; opening it must toast the
        // deletion and show no dynamic item.
        assertEquals("该动态已被删除", ShadowToast.getTextOfLatestToast());
        assertNull(app.find("dynamic_item_root"));
    }

    @Test
    public void praiseListOpensAPraisersDynamics() throws Exception {
        // The principal then posts a newer dynamic to class 21, so her personal page lists it
        // first and her earlier one second.
        app.home("13800000003");
        String principals = dynamicId(1);
        AppDriver.asUser("13800000001", new JSONObject().put("c", 11).put("activityId", dynamicId(2)));
        AppDriver.asUser("13800000001", new JSONObject().put("c", 9).put("classIdList", new JSONArray().put(21))
                .put("content", "明天早上八点入园"));
        app.row("class_dynamic_listview", 2);
        // The praise view opens PraiseListActivity; its row 1 is the principal, whose personal
        // dynamics page opens next.
        app.click("dynamic_item_praise_view");
        assertEquals(PraiseListActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("小美爸爸"));
        app.row("praise_list_listview", 1);

        assertEquals(PersonalDynamicListActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("明天早上八点入园"));
        // her older dynamic is the second row: that one opens, not its neighbour
        app.row("teacher_me_listview", 1);
        assertEquals(DynamicDetailActivity.class, app.top().getClass());
        // The detail gets its dynamic from the dynamicId intent extra, which must be the
        // principal's older dynamic read from the feed.
        assertEquals(principals, app.top().getIntent().getStringExtra("dynamicId"));
    }

    @Test
    public void messagesAboutMyDynamicsListACommentAndOpenTheDynamic() throws Exception {
        // A comment on the teacher's own dynamic becomes an entry in the message list, reached
        // through the title's left view.
        app.home("13800000003");
        String mine = dynamicId(2);
        principalComments(mine, "辛苦了");
        app.click("common_title_left_view");
        assertEquals(DynamicMessageListActivity.class, app.top().getClass());
        assertEquals("王芳园长 评论：辛苦了", text("dynamic_message_item_username"));
        app.row("dynamic_message_listview", 0);
        assertEquals(DynamicDetailActivity.class, app.top().getClass());
        // The message row opens the commented dynamic by id, and its detail lists that comment.
        assertEquals(mine, app.top().getIntent().getStringExtra("dynamicId"));
        assertEquals("辛苦了", text("comment_item_content"));
    }

    @Test
    public void ownDynamicsPageShowsOwnInfoAndAsksForANewName() {
        // The Me tab shows the teacher's own info and only her own dynamics, so the principal's
        // dynamic from the class feed is absent.
        app.home("13800000003");
        app.click("home_tab_me");
        assertEquals("张敏老师", text("person_dynamic_list_header_name"));
        assertEquals("阳光幼儿园", text("person_dynamic_list_header_school"));
        assertEquals("大班大一班", text("person_dynamic_list_header_class"));
        assertTrue(app.screen(), app.waitForText("拔河比赛", 5000));
        assertFalse(app.screen().contains("亲子运动会"));

        // The second entry of the head picture's dialog asks for a new name. An empty name is
        // refused, and a filled one is sent for approval, not applied.
        app.click("person_dynamic_list_header_userpic");
        app.row("common_list_dialog_list", 1);
        app.click("common_dialog_right_btn");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        app.type("common_dialog_input_et", "张敏敏");
        app.click("common_dialog_right_btn");
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesOpenInTheViewerSwipeSaveAndMoreThanFiveOpenTheList() throws Exception {
        // Seven pictures are copied into the bucket's object files so the app can fetch them by
        // key. Each gets a different colour value (0 for the first), so a saved file can be
        // matched to one image by its bytes.
        app.home("13800000003");
        JSONArray keys = new JSONArray();
        for (int i = 0; i < 7; i++) {
            File object = OSSStandIn.objectFile(Constant.OSS_BUCKET, "feed-detail-" + i + ".png");
            object.getParentFile().mkdirs();
            Files.copy(AppDriver.putPicture("tmp", i + ".png", 0x202020 * i, 40, 30).toPath(), object.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            keys.put(object.getName());
        }
        // One dynamic from the principal carries all seven keys. After the pull, the row shows
        // five thumbnails and the rest as a count: 7 − 5 gives +2.
        AppDriver.asUser("13800000001", new JSONObject().put("c", 9).put("classIdList", new JSONArray().put(21))
                .put("content", "运动会照片").put("imgList", keys));
        app.pull("class_dynamic_refresh_layout");
        assertEquals("+2", ((TextView) feedRow(1).findViewById(R.id.dynamic_item_remain_count_tv)).getText().toString());

        // The second thumbnail opens the viewer at 2/7, so the counter is one-based.
        tap(feedRow(1).findViewById(R.id.dynamic_item_pic2));
        assertEquals(ShowImageViewPagerActivity.class, app.top().getClass());
        assertEquals("2/7", text("show_image_count_tv"));
        ((ViewPager) app.find("show_image_vp")).setCurrentItem(2);
        app.settle(300);
        assertEquals("3/7", text("show_image_count_tv"));
        // A long-press, then the dialog's first entry, saves the current page. The photo directory
        // must end with exactly one file, byte-equal to the object at keys index 2.
        app.longClick("show_image_vp");
        app.row("common_list_dialog_list", 0);
        // list() returns null while the directory does not exist yet, hence the null check before
        // the length.
        app.waitFor(() -> new File(Constant.APP_PHOTO_DIR).list() != null
                && new File(Constant.APP_PHOTO_DIR).list().length == 1, 5000);
        File[] saved = new File(Constant.APP_PHOTO_DIR).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(OSSStandIn.objectFile(Constant.OSS_BUCKET, keys.getString(2)).toPath()),
                Files.readAllBytes(saved[0].toPath()));
        app.back();

        // The fifth thumbnail opens ImageListActivity instead of the viewer, and its sixth image
        // opens the viewer at 6/7.
        tap(feedRow(1).findViewById(R.id.dynamic_item_pic5));
        assertEquals(ImageListActivity.class, app.top().getClass());
        app.click("image_list_item_image6");
        assertEquals(ShowImageViewPagerActivity.class, app.top().getClass());
        assertEquals("6/7", text("show_image_count_tv"));
    }

    @Test
    public void headOpensTheUserInfoAndTheirDynamics() {
        // Row 1's avatar opens the principal's user info; its feed button lists only her dynamics,
        // so the teacher's is absent.
        app.home("13800000003");
        tap(feedRow(1).findViewById(R.id.dynamic_item_user_head));
        assertEquals("王芳园长", text("userinfo_username"));
        assertEquals("13800000001", text("userinfo_phone"));
        app.click("userinfo_feed_btn");
        assertEquals(PersonalDynamicListActivity.class, app.top().getClass());
        assertEquals("王芳园长", text("common_title_middle_tv"));
        assertTrue(app.screen().contains("亲子运动会"));
        assertFalse(app.screen().contains("拔河比赛"));
    }
}
