/*
 * Robolectric tests cover the publish screen, the picture picker, uploads, notices and head
 * pictures, mostly as the TEACHER account, with BackendServer and OSSStandIn answering.
 * openPublish logs in, waits for the class feed and opens PublishDynamicActivity. pick opens the
 * picker from there, and tapGridPicture selects a cell by building its view from the grid adapter.
 * Pictures come from AppDriver.putPicture, and results are checked in the feed, in DBHelper's
 * upload rows and in the bytes OSSStandIn stores. teacherBuild puts clientType back to 1000 after
 * each test.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSStandIn;
import com.zenbelor.guaiguai.AppDriver;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.upload.UploadManager;
import com.zenbelor.guaiguai.business.upload.UploadRecordItem;
import com.zenbelor.guaiguai.config.Constant;
import com.zhy.bean.FileItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Publish, upload and pictures, through the screens against the backend and OSS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private static final String TEACHER = "13800000003"; // 张敏, class 21, confirmed

    @After
    public void teacherBuild() {
        // Tests that switch to the parent type would otherwise leave it set for the next test;
        // 1000 is also what childAndTeacherHeadPicturesChangeAndShowAfterReload sets before
        // signing in the teacher.
        Constant.clientType = 1000;
    }

    private AppDriver openPublish() {
        AppDriver app = new AppDriver();
        // The login result is not checked; the test waits up to ten seconds for 大一班户外活动 in the
        // feed before using the home.
        app.login(TEACHER);
        app.waitForText("大一班户外活动", 10000);
        app.click("common_title_right_view");
        assertTrue(app.top() instanceof PublishDynamicActivity);
        return app;
    }

    /** Opens the picker from the publish screen and taps the pictures at those grid positions. */
    private void pick(AppDriver app, int... positions) {
        // Row 1 of the photo dialog opens the gallery picker; row 0, used in the camera tests,
        // takes a photo.
        app.click("publish_dynamic_pic");
        app.row("common_list_dialog_list", 1);
        // Both the count view and a non-empty grid are waited for, so the positions tapped next
        // exist.
        assertTrue(app.waitFor(() -> app.find("id_total_count") != null
                && ((AdapterView<?>) app.find("id_gridView")).getCount() > 0, 5000));
        for (int p : positions) {
            tapGridPicture(app, p);
        }
    }

    private static void tapGridPicture(AppDriver app, int p) {
        AdapterView<?> grid = (AdapterView<?>) app.find("id_gridView");
        // getView with a null convertView inflates a fresh cell bound to position p, so its click
        // handler runs even for cells the grid has not laid out; settle(20) lets the posted work
        // finish.
        View cell = grid.getAdapter().getView(p, null, grid);
        cell.findViewById(R.id.id_item_image).performClick();
        app.settle(20);
    }

    private static CharSequence toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void textDynamicShowsAtTopOfClassFeedAndEmptyPublishIsRefused() {
        AppDriver app = openPublish();
        // The class label joins the grade and the class name.
        assertEquals("大班大一班", ((TextView) app.find("publish_dynamic_to_class_tv")).getText().toString());
        // Sending with no text and no picture is refused with a toast, and the screen stays open.
        app.click("common_title_right_btn");
        assertEquals("请输入内容或选择图片", toast().toString());
        assertTrue(app.top() instanceof PublishDynamicActivity);

        app.type("publish_dynamic_et", "今天大一班学习了画画");
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 5000));
        assertTrue(app.waitForText("今天大一班学习了画画", 5000));
        // Child 0 of the feed is the header row, so the new dynamic, at the top, is child 1.
        AdapterView<?> feed = (AdapterView<?>) app.find("class_dynamic_listview");
        assertEquals("今天大一班学习了画画",
                ((TextView) feed.getChildAt(1).findViewById(R.id.dynamic_item_content)).getText().toString());
    }

    @Test
    public void twoPicturesFromPickerUploadThenShowFromTheStandIn() throws Exception {
        File red = AppDriver.putPicture("DCIM/Camera", "red.png", 0xff0000, 400, 300);
        File green = AppDriver.putPicture("Pictures/Screenshots", "green.png", 0x00ff00, 300, 400);
        AppDriver app = openPublish();
        app.type("publish_dynamic_et", "两张照片");
        // Called with no positions, pick only opens the grid.
        pick(app);
        // browse: the folder list, then one folder
        app.click("id_bottom_ly");
        // Row 1 of the folder list shows Camera with one picture; row 0 then shows both, so it
        // spans both folders.
        app.row("id_list_dir", 1);
        assertTrue(app.waitForText("Camera", 3000));
        assertEquals(1, ((AdapterView<?>) app.find("id_gridView")).getCount());
        app.click("id_bottom_ly");
        app.row("id_list_dir", 0);
        assertTrue(app.waitFor(() -> ((AdapterView<?>) app.find("id_gridView")).getCount() == 2, 3000));
        tapGridPicture(app, 0);
        tapGridPicture(app, 1);
        // The first right-button click returns the selection to the publish screen; the one after
        // it sends.
        app.click("common_title_right_btn");
        assertTrue(app.top() instanceof PublishDynamicActivity);
        assertEquals("2", ((TextView) app.find("publish_dynamic_selected_count")).getText().toString());

        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 5000));
        assertTrue(app.screen(), app.waitForText("两张照片", 10000));
        // An absent or empty task header means no upload is left pending.
        assertTrue(app.find("dynamic_list_header_task_view") == null
                || ((android.view.ViewGroup) app.find("dynamic_list_header_task_view")).getChildCount() == 0);
        AdapterView<?> feed = (AdapterView<?>) app.find("class_dynamic_listview");
        View row = feed.getChildAt(1);
        ImageView first = (ImageView) row.findViewById(R.id.dynamic_item_pic1);
        // The picture is loaded from the stored object asynchronously, so the drawable is polled
        // for up to ten seconds.
        assertTrue(app.waitFor(() -> first.getDrawable() != null, 10000));
        // both objects are in the stand-in's store with the pictures' bytes
        int stored = 0;
        // Every file in the bucket directory is compared with both pictures' bytes; other files do
        // not fail the check, only fewer than two matches do.
        for (File f : new File(OSSStandIn.storageRoot(), Constant.OSS_BUCKET).listFiles()) {
            byte[] b = Files.readAllBytes(f.toPath());
            if (java.util.Arrays.equals(b, Files.readAllBytes(red.toPath()))
                    || java.util.Arrays.equals(b, Files.readAllBytes(green.toPath()))) {
                stored++;
            }
        }
        assertTrue(stored >= 2);
    }

    @Test
    public void failedUploadShowsFailedRowResendCompletesAndCancelRemoves() {
        AppDriver.putPicture("DCIM/Camera", "red.png", 0xff0000, 40, 30);
        AppDriver.putPicture("DCIM/Camera", "blue.png", 0x0000ff, 40, 30);
        AppDriver app = openPublish();
        // the cached STS token has gone bad: the OSS stand-in refuses it
        AccountManager.saveOSSToken("STS.bad=_=bad=_=" + (System.currentTimeMillis() / 1000 + 3600) + "=_=bad");
        AccountManager.saveOSSTokenTime(System.currentTimeMillis());
        app.type("publish_dynamic_et", "上传会失败");
        pick(app, 0, 1);
        app.click("common_title_right_btn");
        // The first click closes the picker and the second sends.
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> app.top() instanceof HomeActivity, 5000));
        // The failed row reports 0 of 2 files uploaded.
        assertTrue(app.screen(), app.waitForText("上传失败（0/2）", 10000));
        // The cancel view's tag is the UploadTask itself; its state reads 2 after the failure and
        // 3 once the resend has finished.
        UploadManager.UploadTask task = (UploadManager.UploadTask) app.find("uploading_task_item_cancel").getTag();
        assertEquals(2, task.state);
        // Both files are saved as rows under the task id, neither with an object key yet.
        List<UploadRecordItem.UploadFileItem> rows = DBHelper.getInstance().getUploadFileList(task.id);
        assertEquals(2, rows.size());
        assertNull(rows.get(0).objectKey);

        // After the resend the row goes away, the dynamic appears in the feed, and both file rows
        // now hold object keys.
        app.click("uploading_task_item_resend_image");
        assertTrue(app.screen(), app.waitForText("上传会失败", 10000));
        assertNull(app.find("uploading_task_item_cancel"));
        assertEquals(3, task.state);
        rows = DBHelper.getInstance().getUploadFileList(task.id);
        assertNotNull(rows.get(0).objectKey);
        assertNotNull(rows.get(1).objectKey);

        // a second one fails too, and cancel takes its row away without publishing
        app.click("common_title_right_view");
        AccountManager.saveOSSToken("STS.bad=_=bad=_=" + (System.currentTimeMillis() / 1000 + 3600) + "=_=bad");
        AccountManager.saveOSSTokenTime(System.currentTimeMillis());
        app.type("publish_dynamic_et", "取消这条");
        pick(app, 0);
        app.click("common_title_right_btn");
        app.click("common_title_right_btn");
        assertTrue(app.waitForText("上传失败（0/1）", 10000));
        app.click("uploading_task_item_cancel");
        assertNull(app.find("uploading_task_item_cancel"));
        // Half a second later the cancelled text must still be missing from the screen, so nothing
        // was published.
        app.waitMs(500);
        assertTrue(!app.screen().contains("取消这条"));
    }

    @Test
    public void pickerStopsAtTheLimitAndPreviewDeselects() {
        // 41 pictures, one more than the 40 allowed; colours repeat every 15, and modification
        // times take three values a minute apart.
        for (int i = 0; i < 41; i++) {
            File f = AppDriver.putPicture("DCIM/Camera", "p" + i + ".png", 0x101010 * (i % 15), 8, 8);
            // saved in three batches: many pictures share a modification time
            assertTrue(f.setLastModified(1500000000000L + (i % 3) * 60000L));
        }
        AppDriver app = openPublish();
        pick(app);
        // all of them, newest first
        AdapterView<?> grid = (AdapterView<?>) app.find("id_gridView");
        assertEquals(41, grid.getCount());
        // Neighbouring cells must have non-increasing modification times; shared times make ties
        // allowed.
        for (int i = 1; i < 41; i++) {
            assertTrue(new File(((FileItem) grid.getItemAtPosition(i - 1)).getFilePath()).lastModified()
                    >= new File(((FileItem) grid.getItemAtPosition(i)).getFilePath()).lastModified());
        }
        for (int i = 0; i < 40; i++) {
            tapGridPicture(app, i);
        }
        // Toasts are reset so the refusal on the 41st tap is the only toast left to read.
        ShadowToast.reset();
        tapGridPicture(app, 40);
        // String.valueOf turns a missing toast into "null", so the failure message stays readable.
        assertEquals("最多只能选择 40 张图片", String.valueOf(toast()));
        app.click("common_title_right_btn");
        assertEquals("40", ((TextView) app.find("publish_dynamic_selected_count")).getText().toString());

        // Deselecting the shown picture in the preview and confirming leaves 39 selected.
        app.click("publish_dynamic_selected_pics");
        assertTrue(app.top() instanceof ShowImageViewPagerActivity);
        app.click("show_image_select_image");
        app.click("common_title_right_btn");
        assertTrue(app.top() instanceof PublishDynamicActivity);
        assertEquals("39", ((TextView) app.find("publish_dynamic_selected_count")).getText().toString());
    }

    @Test
    public void pickerWithoutStorageSaysSoAndItsFolderBarDoesNothing() {
        AppDriver app = openPublish();
        // Storage is unmounted after login, so only the picker sees it missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app.click("publish_dynamic_pic");
        app.row("common_list_dialog_list", 1);
        assertEquals("暂无外部存储", String.valueOf(toast()));
        app.click("id_bottom_ly");
        assertTrue(app.top() instanceof com.zhy.imageloader.MainActivity);
        // Tapping the folder bar keeps the picker on top with an empty grid.
        assertEquals(0, ((AdapterView<?>) app.find("id_gridView")).getCount());
    }

    @Test
    public void photoArrivesInAPageRecreatedWhileTheCameraWasOpen() throws Exception {
        File photo = AppDriver.putPicture("tmp", "photo.png", 0xff8800, 40, 30);
        AppDriver app = openPublish();
        app.click("publish_dynamic_pic");
        app.row("common_list_dialog_list", 0); // 拍照
        app.top().recreate(); // the system gives the page up meanwhile, and makes it again
        app.settle(300);
        // The photo is answered into the recreated page, and the count must read 1.
        app.answerOutside(photo);
        assertEquals("1", ((TextView) app.find("publish_dynamic_selected_count")).getText().toString());
        app.click("publish_dynamic_selected_pics");
        // The preview's imageList extra holds the selected paths; the first must be a real file
        // with the photo's bytes.
        File added = new File(app.top().getIntent().getStringArrayListExtra("imageList").get(0));
        assertTrue(added.toString(), added.isFile());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(added.toPath()));
    }

    @Test
    public void teacherPublishesNoticeToClass() {
        AppDriver app = new AppDriver();
        app.login(TEACHER);
        app.waitForText("大一班户外活动", 10000);
        app.click("dynamic_list_header_notice_btn");
        assertTrue(app.top() instanceof NoticeListActivity);
        app.click("common_title_right_btn");
        assertTrue(app.top() instanceof PublishDynamicActivity);
        app.type("publish_dynamic_et", "明天穿园服");
        app.click("common_title_right_btn");
        // After sending, the notice list is back on top and the toast reads 发送成功.
        assertTrue(app.waitFor(() -> app.top() instanceof NoticeListActivity, 5000));
        assertEquals("发送成功", String.valueOf(toast()));
        // the list does not reload by itself: open it again
        app.back();
        app.click("dynamic_list_header_notice_btn");
        assertTrue(app.screen(), app.waitForText("明天穿园服", 5000));
    }

    @Test
    public void principalPublishesNoticeToGradeAndItsTeacherSeesIt() {
        AppDriver app = new AppDriver();
        app.home("13800000001");
        app.click("kindergarten_send_notice_view");
        // The class picker must list three rows before row 2 is chosen.
        app.click("publish_dynamic_select_class_view");
        assertTrue(app.waitFor(() -> app.find("select_class_to_send_listview") != null
                && ((AdapterView<?>) app.find("select_class_to_send_listview")).getCount() == 3, 5000));
        app.row("select_class_to_send_listview", 2); // 大班 (grade 2, class 21)
        app.click("common_title_right_btn");
        app.type("publish_dynamic_et", "大班下周春游");
        app.click("common_title_right_btn");
        assertTrue(app.waitFor(() -> "发送成功".equals(String.valueOf(toast())), 5000));

        // The principal is logged out so the teacher can sign in on a new driver and check that
        // the grade notice reached her class.
        AccountManager.logout();
        AppDriver teacher = new AppDriver();
        teacher.signIn(TEACHER);
        teacher.waitForText("大一班户外活动", 10000);
        teacher.click("dynamic_list_header_notice_btn");
        assertTrue(teacher.screen(), teacher.waitForText("大班下周春游", 5000));
    }

    /** Takes a picture from the gallery through the open photo dialog and waits for the saved toast. */
    private static void answerGallery(AppDriver app, File picture) {
        // The reset keeps an earlier success toast from satisfying the wait.
        ShadowToast.reset();
        app.row("common_list_dialog_list", 1);
        app.answerOutside(picture); // the gallery
        app.answerOutside(null);    // the crop
        assertTrue(app.waitFor(() -> "头像上传成功".equals(String.valueOf(toast())), 10000));
    }

    @Test
    public void childAndTeacherHeadPicturesChangeAndShowAfterReload() throws Exception {
        AppDriver app = new AppDriver();
        // The parent type is set before the home is reached; it is set back to 1000 below, before
        // the teacher signs in.
        Constant.clientType = Constant.USERTYPE_PARENT;
        app.home("13900000001");
        app.click("home_tab_me");
        File kid = AppDriver.putPicture("DCIM/Camera", "kid.png", 0x33cc66, 200, 200);
        // The tile's parent carries the child's LoginConfirmInfo as its tag, so the wait also
        // makes sure the children have loaded.
        assertTrue(app.waitFor(() -> app.find("child_pic") != null
                && ((View) app.find("child_pic").getParent()).getTag() != null, 5000));
        app.click("child_pic");
        assertTrue(app.top() instanceof BabyInfoActivity);
        app.click("baby_info_userpic");
        answerGallery(app, kid);
        app.back();
        // the Me tab reloads its children on resume: the tile now holds the new key
        assertTrue(app.waitFor(() -> {
            LoginConfirmInfo child = (LoginConfirmInfo) ((View) app.find("child_pic").getParent()).getTag();
            return child.logoUrl != null && OSSStandIn.objectFile(Constant.OSS_BUCKET, child.logoUrl).isFile();
        }, 5000));
        String key = ((LoginConfirmInfo) ((View) app.find("child_pic").getParent()).getTag()).logoUrl;
        // The stored object must be byte for byte the picture taken from the gallery.
        assertArrayEquals(Files.readAllBytes(kid.toPath()),
                Files.readAllBytes(OSSStandIn.objectFile(Constant.OSS_BUCKET, key).toPath()));

        AccountManager.logout();
        Constant.clientType = 1000;
        AppDriver teacher = new AppDriver();
        teacher.signIn(TEACHER);
        teacher.click("home_tab_me");
        File me = AppDriver.putPicture("DCIM/Camera", "teacher.png", 0x3366cc, 200, 200);
        teacher.click("person_dynamic_list_header_userpic");
        teacher.row("common_list_dialog_list", 0); // 修改头像
        answerGallery(teacher, me);
        // The teacher's logo key is read back through DataManager with the current token, and the
        // stored object is compared with the picture.
        key = DataManager.getTeacherInfo(3, AccountManager.getToken()).mData.get(0).logoUrl;
        assertArrayEquals(Files.readAllBytes(me.toPath()),
                Files.readAllBytes(OSSStandIn.objectFile(Constant.OSS_BUCKET, key).toPath()));
    }

    @Test
    public void headPictureChangeIsSavedAndShowsAfterReload() throws Exception {
        AppDriver app = new AppDriver();
        app.login("13800000001"); // principal, first login: the confirm screen
        assertTrue(app.top() instanceof LoginConfirmActivity);
        File picture = AppDriver.putPicture("DCIM/Camera", "me.png", 0x3366cc, 200, 200);
        // Tapping the head image on the confirm screen opens the photo dialog, whose row 0 uses
        // the camera.
        app.click("login_confirm_item_image");
        app.row("common_list_dialog_list", 0); // 拍照
        app.answerOutside(picture); // the camera
        app.answerOutside(null);    // the crop
        assertTrue(app.waitFor(() -> "头像上传成功".equals(String.valueOf(toast())), 10000));

        // The token for the lookup is taken from the confirm screen's intent, and the stored
        // object must match the photo's bytes.
        DataResult<List<LoginConfirmInfo>> info = DataManager.getPrincipalInfo(1, app.top().getIntent().getStringExtra("token"));
        String key = info.mData.get(0).logoUrl;
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(OSSStandIn.objectFile(Constant.OSS_BUCKET, key).toPath()));
    }
}
