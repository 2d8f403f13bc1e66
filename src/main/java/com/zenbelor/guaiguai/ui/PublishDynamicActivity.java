/*
 * Lets a user compose a post of text and photos for a set of classes or grades, and send it either
 * as a news item or as a notice, depending on the publish type read from the launching intent. The
 * class picker, the camera, the gallery picker and the image preview page each report back through
 * onActivityResult. That method updates mSelectClasses or mSelectImages and refreshes the class
 * label or the cover thumbnail. A post without images is sent on a plain thread, which posts the
 * DataResult to mHandler; the handler closes the page on success. A post with images is instead
 * stored as an upload task in the database and handed to UploadManager, and the page closes at
 * once. The camera output path survives recreation of the page through the saved instance state.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.wukong.demo.util.ThumbnailUtil;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.upload.UploadManager;
import com.zenbelor.guaiguai.business.upload.UploadRecordItem;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.FileUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.UmengStatisticUtils;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;
import com.zhy.imageloader.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * 发布新鲜事
 *
 */
public class PublishDynamicActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Prefix that turns an absolute file path into a file URI string; used for the camera output
     * URI and for showing the thumbnail.
     */
    private static final String IMAGE_PATH_PRE = "file://";
    /**
     * Request codes for the pages this one starts for a result, matched in onActivityResult to
     * tell which page returned.
     */
    private static final int SELECT_PICTURE = 11;
    private static final int TAKE_BIG_PICTURE = 10;
    private static final int CROP_BIG_PICTURE = 13;
    private static final int REQUEST_CODE_SELECT_CLASS = 1;
    private static final int IMAGE_PREVIEW = 20;

    /**
     * Message codes sent by the publish threads to mHandler, one for each publish type.
     */
    private static final int MESSAGE_PUBLISH_DYNAMIC_FINISH = 1;
    private static final int MESSAGE_PUBLISH_NOTICE_FINISH = 2;

    /**
     * Read from the "publishType" extra and 0 when it is absent; it is compared only against
     * Constant.PUBLISH_TYP_DYNAMIC, so any other value takes the notice path.
     */
    private int mPublishType; //发布类型，1：发布新鲜事  2：发布公告
    private long mSchoolId; //学校id
    /**
     * Set from mSchoolId in initBundleData, and it chooses whether classId or gradeId is sent for
     * each selected entry.
     */
    private int mClassType; //班级类型，1：班级，2：年级
    /**
     * Seeded with the intent's classInfo, replaced as a whole by each class picker result, and
     * read by the publish threads and the upload task builder.
     */
    private List<ClassInfo> mSelectClasses = new ArrayList<>();
    /**
     * Absolute paths of the chosen images in selection order; the last entry is the one shown as
     * cover. Passed to the gallery picker and the preview page, which return a full replacement
     * list.
     */
    private ArrayList<String> mSelectImages = new ArrayList<>();

    private View mSelectClassView; //班级选择布局，控制父容器是否可见
    private TextView mSelectClassTv; //展示班级信息
    private EditText mDynamicContentEt; //新鲜事文本输入框

    private ImageView mSelectPicView; //选择图片按钮
    private ImageView mSelectImageCover; //选择图片后显示图片按钮
    private View mSelectedPicView;    //选择的图片信息视图
    private TextView mSelectPicCountTv; //显示一共选择的图片数量
    /**
     * Fallback used when external storage is not mounted. onCreate replaces it when storage is
     * mounted, and each camera launch replaces it again. A page recreated while the camera is open
     * takes back the one it saved.
     */
    private String imageFileTakeLocation = "/sdcard/temp.jpg";
    /**
     * File URI of imageFileTakeLocation, given to the camera as EXTRA_OUTPUT and read back when
     * the camera returns.
     */
    private Uri imageTakeUri;
    private Uri imageCropUri;
    Bitmap mCover;
    String mCoverPath;
    /**
     * Label text currently shown for the selection, either built by onClassChange or supplied by
     * the class picker.
     */
    private String mSelectClassesNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the keyboard on entry and resizes the layout, so the input and image area stay
        // above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.page_publish_dynamic);
        initView();

        // When external storage is mounted, the camera output defaults to temp.jpg at its root;
        // otherwise the /sdcard default stays.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            imageFileTakeLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg";
        }
        // A restored page takes back the saved path, so a photo taken while the page was destroyed
        // is looked up where the camera wrote it.
        if(savedInstanceState != null){
            imageFileTakeLocation = savedInstanceState.getString("imageFileTakeLocation", imageFileTakeLocation);
        }
        imageTakeUri = Uri.parse(IMAGE_PATH_PRE + imageFileTakeLocation);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild imageTakeUri if the system recreates the page while the camera is
        // in front.
        outState.putString("imageFileTakeLocation", imageFileTakeLocation);
    }

    /**
     * Sets the title by publish type, binds the views and click handlers, hides the class picker
     * for parent accounts, and fills the class label from mSelectClasses.
     */
    private void initView(){

        if(mPublishType == Constant.PUBLISH_TYP_DYNAMIC){
            TitleInitialiser.initCommonTitle(mContext, R.string.publish_dynamic, R.string.publish, this);
        } else {
            TitleInitialiser.initCommonTitle(mContext, R.string.publish_notice, R.string.publish, this);
        }
        TitleInitialiser.setLeftImage(mContext, R.drawable.bg_cancel);
        mSelectClassView = findViewById(R.id.publish_dynamic_select_class_view);
        mSelectClassView.setOnClickListener(this);
        mSelectClassTv = (TextView) findViewById(R.id.publish_dynamic_to_class_tv);
        mDynamicContentEt = (EditText) findViewById(R.id.publish_dynamic_et);
        // With the picker hidden, a parent's target classes can only come from the classInfo
        // passed in the intent.
        if(AccountManager.getUserType() == Constant.USERTYPE_PARENT){
            mSelectClassView.setVisibility(View.GONE);
        }
        mSelectPicView = (ImageView) findViewById(R.id.publish_dynamic_pic);
        mSelectPicView.setOnClickListener(this);
        mSelectImageCover = (ImageView) findViewById(R.id.publish_dynamic_selected_pics);
        mSelectImageCover.setOnClickListener(this);
        mSelectPicCountTv = (TextView) findViewById(R.id.publish_dynamic_selected_count);
        mSelectedPicView = findViewById(R.id.publish_dynamic_selected_pic_view);
        // An empty string makes onClassChange build the label from the classes already selected,
        // such as the one from the intent.
        onClassChange("");
    }

    @Override
    public void onClick(View v) {
        // Opens the class picker for this school; its result arrives under
        // REQUEST_CODE_SELECT_CLASS.
        if(v.getId() == R.id.publish_dynamic_select_class_view){
            Intent intent = new Intent();
            intent.setClass(mContext, PublishClassSelectActivity.class);
            intent.putExtra("schoolId", mSchoolId);
            startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
        } else if(v.getId() == R.id.common_title_right_btn){
            if(mSelectImages.size() == 0 && mDynamicContentEt.getText().toString().length() == 0){
                ToastUtil.show(R.string.tips_nothing_to_upload);
                return;
            } else if(mSelectClasses == null || mSelectClasses.size() == 0){
                ToastUtil.show(R.string.tips_select_at_least_one_class);
                return;
            } else if(mSelectImages != null && mSelectImages.size() > Constant.MAX_UPLOAD_PIC_COUNT){
                ToastUtil.show(R.string.tips_upload_pic_count_too_much);
                return;
            }else if(!Utils.haveInternet()){
                ToastUtil.show(R.string.network_not_connect);
                return;
            }
            // Text-only posts are sent directly and wait for the server reply; posts with images
            // go through the upload queue instead.
            if(mSelectImages.size() == 0){
                //不带图片直接上传
                if(mPublishType == Constant.PUBLISH_TYP_DYNAMIC){
                    publishDynamic();
                } else{
                    publishNotice();
                }
            } else{
                UmengStatisticUtils.recordEventPublishDynamicWithPic();
                ToastUtil.show(R.string.tips_uploading_in_background);
                // Builds the queued record. The target ids follow mClassType, class ids for 1 and
                // grade ids for 2, and each image path becomes an UploadFileItem with an empty
                // first argument.
                UploadRecordItem itemRecord = new UploadRecordItem();
                itemRecord.classType = mClassType;
                UploadManager.UploadTask task = new UploadManager.UploadTask(itemRecord);
                task.type = mPublishType;
                itemRecord.uploadFileList = new ArrayList<>();
                itemRecord.content = mDynamicContentEt.getText().toString();
                List<Long> classList = new ArrayList<>();
                for(ClassInfo classInfo : mSelectClasses){
                    if(mClassType == 1){
                        classList.add(classInfo.classId);
                    } else if(mClassType == 2){
                        classList.add(classInfo.gradeId);
                    }
                }
                itemRecord.classIdList = classList;
                for(String path : mSelectImages){
                    itemRecord.uploadFileList.add(new UploadRecordItem.UploadFileItem("", path));
                }
                // The task is written to the database, announced by broadcast and queued with
                // UploadManager, and the page then closes without waiting for the upload.
                DBHelper.getInstance().insertUploadTask(task);
                sendBroadcast(new Intent(Constant.ADD_UPLOAD_TASK_ACTION));
                UploadManager.getInstance().addTask(task);
                finish();
            }

        } else if(v.getId() == R.id.publish_dynamic_pic){
            showSelectPicDialog();
        } else if(v.getId() == R.id.publish_dynamic_selected_pics){
            // Opens the preview pager at the first image with the whole list; its result returns
            // under IMAGE_PREVIEW.
            Bundle bundle = new Bundle();
            bundle.putInt("startIndex", 0);
            bundle.putStringArrayList("imageList", mSelectImages);
            bundle.putInt("type", 1);
            Utils.gotoActivityForResult(mContext, ShowImageViewPagerActivity.class, bundle, IMAGE_PREVIEW);
        }
    }

    /**
     * Shows the choices from R.array.pic_select_list: position 0 starts the camera, position 1 the
     * multi-image picker, and any other position just closes the dialog.
     */
    private void showSelectPicDialog(){
        final CommonListDialog dialog = new CommonListDialog(mContext);
        List<String> data = new ArrayList<>();
        String[] array = getResources().getStringArray(R.array.pic_select_list);
        data = Arrays.asList(array);
        dialog.setData(data);
        dialog.setParams(mContext, 0);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:{
                        UmengStatisticUtils.recordClickTakePhotoBtn();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Each capture gets a new file in the app photo folder, named after the
                        // current time in milliseconds, so earlier photos in the selection are not
                        // overwritten. The folder is created before the camera writes to it.
                        imageFileTakeLocation = Constant.APP_PHOTO_DIR + "/" + "" + System.currentTimeMillis() + ".jpg";
                        //创建临时文件夹
                        FileUtils.createDir(Constant.APP_PHOTO_DIR);

                        // Kept in imageTakeUri because onActivityResult adds this path to the
                        // selection when the camera returns.
                        imageTakeUri = Uri.parse(IMAGE_PATH_PRE + imageFileTakeLocation);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageTakeUri);
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        startActivityForResult(intent, TAKE_BIG_PICTURE);
                    }
                    break;
                    case 1:{
                        UmengStatisticUtils.recordClickSelectPicBtn();
                        try {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MainActivity.class);
                            // The picker gets the upload limit and the current selection, and
                            // returns a complete new list under "selectedImageList".
                            intent.putExtra("maxCount", Constant.MAX_UPLOAD_PIC_COUNT);
                            intent.putStringArrayListExtra("list", mSelectImages);
                            startActivityForResult(intent, SELECT_PICTURE);
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends a notice on a worker thread and reports to mHandler with
     * MESSAGE_PUBLISH_NOTICE_FINISH. Unlike publishDynamic, the id for each entry follows that
     * entry's own type: gradeId for type 2, classId for type 1, and entries of any other type are
     * left out.
     */
    private void publishNotice() {
        showProgressView(true);
        // Read here on the UI thread; the worker uses only this captured string.
        final String content = mDynamicContentEt.getText().toString();
        new Thread(){

            @Override
            public void run() {
                String token = AccountManager.getToken();
                List<Long> classList = new ArrayList<>();
                for(ClassInfo classInfo : mSelectClasses){
                    if(classInfo.type == 2) {
                        classList.add(classInfo.gradeId);
                    } else if(classInfo.type == 1){
                        classList.add(classInfo.classId);
                    }
                }
                DataResult<Object> ret = DataManager.publishNotice(token, content, mSelectImages, classList, mClassType);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PUBLISH_NOTICE_FINISH, ret));
            }
        }.start();
    }

    /**
     * Sends a news item on a worker thread, using classId when mClassType is 1 and gradeId
     * otherwise. The request and the MESSAGE_PUBLISH_DYNAMIC_FINISH message happen only when
     * mPublishType is the news type.
     */
    private void publishDynamic() {
        showProgressView(true);
        final String content = mDynamicContentEt.getText().toString();
        new Thread(){

            @Override
            public void run() {
                String token = AccountManager.getToken();
                List<Long> classList = new ArrayList<>();
                for(ClassInfo classInfo : mSelectClasses){
                    if(mClassType == 1){
                        classList.add(classInfo.classId);
                    } else{
                        classList.add(classInfo.gradeId);
                    }
                }
                if(mPublishType == Constant.PUBLISH_TYP_DYNAMIC) {
                    DataResult<Object> ret = DataManager.publishDynamic(token, content, mSelectImages, classList, mClassType);
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PUBLISH_DYNAMIC_FINISH, ret));
                }
            }
        }.start();
    }

    @Override
    protected void initBundleData() {
        ClassInfo classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        if(classInfo != null){
            mSelectClasses.add(classInfo);
        }
        mPublishType = getIntent().getIntExtra("publishType", 0);
        mSchoolId = getIntent().getLongExtra("schoolId", 0L);
        if(mSchoolId == 0L){
            mClassType = 1;
        } else {
            mClassType = 2;
        }
    }


    /**
     * Runs on the thread that created the page and receives the DataResult of each publish thread.
     * Success shows a toast and closes the page; failure shows a toast and hides the progress view
     * so the user can send again.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case MESSAGE_PUBLISH_DYNAMIC_FINISH:{
                    DataResult<Object> ret = (DataResult<Object>) msg.obj;

                    // For news items, a fresh task is also reported to UploadManager with state 3
                    // and the current time; notices skip this step.
                    if(ret.mStatus == Constant.CODE_SERVER_OK){
                        //成功返回上一级页面
                        UploadManager.UploadTask task = new UploadManager.UploadTask(new UploadRecordItem());
                        task.time = System.currentTimeMillis();
                        task.state = 3;
                        UploadManager.getInstance().onUploadStatusChange(task);
                        ToastUtil.show(R.string.tips_send_success);
                        finish();
                    } else{
                        //提示发送失败
                        ToastUtil.show(R.string.tips_send_fail);
                        showProgressView(false);
                    }
                    break;
                }
                case MESSAGE_PUBLISH_NOTICE_FINISH:{
                    DataResult<Object> ret = (DataResult<Object>) msg.obj;

                    if(ret.mStatus == Constant.CODE_SERVER_OK){
                        //成功返回上一级页面
                        ToastUtil.show(R.string.tips_send_success);
                        finish();
                    } else{
                        //提示发送失败
                        ToastUtil.show(R.string.tips_send_fail);
                        showProgressView(false);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Only RESULT_OK results are handled, so a cancelled camera, picker or preview leaves the
     * selection as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_CLASS) {
                //选择班级成功
                String classInfos = data.getStringExtra("selectedClass");
                String selectClassContent = data.getStringExtra("content");
                // The picker's selection arrives as a string and is parsed. A null parse keeps the
                // old classes. Otherwise they are replaced, and the label uses the picker's
                // content text, or is rebuilt when that text is empty.
                List<ClassInfo> classList = ClassInfo.stringToList(classInfos);
                if(classList != null) {
                    mSelectClasses.clear();
                    mSelectClasses.addAll(classList);
                    onClassChange(selectClassContent);
                }
            } else if (requestCode == TAKE_BIG_PICTURE) {
                // The camera wrote to imageTakeUri, so its path is appended and becomes the cover,
                // and the file is then added to the system album.
                onSelectPic(imageTakeUri);
                //保存图片到相册
                Utils.updateSystemAlbumn(imageFileTakeLocation);
            } else if (requestCode == SELECT_PICTURE){
                // The returned list replaces the selection. Its last image becomes the cover, or
                // the cover is hidden when the list is empty.
                List<String> picasList = data.getStringArrayListExtra("selectedImageList");
                if(picasList != null){
                    if(picasList != null) {
                        mSelectImages.clear();
                        mSelectImages.addAll(picasList);
                    }
                    if(mSelectImages != null && mSelectImages.size() > 0) {
                        updateCover(mSelectImages.get(mSelectImages.size() - 1));
                    } else{
                        updateCover(null);
                    }
                }
            } else if(requestCode == IMAGE_PREVIEW){
                // Result 1 means no change. Otherwise the list from the preview replaces the
                // selection, and result 3 also refreshes the cover with the new last image, or
                // hides it when none remain. The count label is updated in both cases.
                int result = data.getIntExtra("result", 0);
                if(result != 1) {
                    mSelectImages.clear();
                    ArrayList<String> list = (ArrayList)data.getSerializableExtra("list");
                    if(list != null && list.size() > 0) {
                        mSelectImages.addAll(list);
                    }
                    if(result == 3) {
                        String imagePath = null;
                        if (mSelectImages.size() > 0) {
                            imagePath = mSelectImages.get(mSelectImages.size() - 1);
                        }
                        updateCover(imagePath);
                    }
                    mSelectPicCountTv.setText(String.valueOf(mSelectImages.size()));
                }
            }
        }
    }

    /** 班级变更
     *
     * @param content
     */
    private void onClassChange(String content){
        // Without picker text, the label is built from the selection. A type-4 entry adds the
        // all-classes text once, then each entry adds gradeName and className followed by '、', and
        // the final '、' is dropped. Entries G1/A and G1/B give "G1A、G1B".
        if(TextUtils.isEmpty(content)) {
            StringBuilder sb = new StringBuilder();
            int size = mSelectClasses.size();
            for (int i = 0; i < size; i++) {
                if(mSelectClasses.get(i).type == 4){
                    sb.append(getString(R.string.all_class));
                    break;
                }
            }
            for(ClassInfo info : mSelectClasses){
                sb.append(info.gradeName).append(info.className).append("、");
            }
            if(sb.length() > 0 && sb.charAt(sb.length() - 1) == '、'){
                sb.deleteCharAt(sb.length() - 1);
            }
            this.mSelectClassesNames = sb.toString();
            mSelectClassTv.setText(mSelectClassesNames);
        } else{
            this.mSelectClassesNames = content;
            mSelectClassTv.setText(mSelectClassesNames);
        }
    }

    /**
     * Returns a copy of the selection without its first type-4 entry; the loop stops after one
     * removal, so its index never runs past the shrunken list.
     */
    private List<ClassInfo> getPublishClassList(){
        List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
        classInfos.addAll(mSelectClasses);
        int size = classInfos.size();
        for (int i = 0 ; i < size; i++){
            if(classInfos.get(i).type == 4){
                classInfos.remove(i);
                break;
            }
        }
        return classInfos;
    }

    /**
     * Appends the captured path and shows the last image as the cover; a null URI adds nothing,
     * and the current last image is shown again.
     */
    private void onSelectPic(Uri uri){
        if(uri != null) {
            mSelectImages.add(uri.getPath());
        }
        updateCover(mSelectImages.get(mSelectImages.size() - 1));
    }

    /**
     * With at least one image selected, shows the image area and the count, then builds the
     * thumbnail off the UI thread. A compressed thumb file is shown through Utils.displayImage;
     * when none is produced, a 120-size bitmap of the original is set instead. Both are posted to
     * mSelectImageCover so the view is touched on the UI thread. With no images, the area is
     * hidden, the cover is cleared and uri is ignored.
     */
    private void updateCover(final String uri){
        if(mSelectImages != null && mSelectImages.size() > 0) {
            mSelectedPicView.setVisibility(View.VISIBLE);
            mSelectPicCountTv.setText(String.valueOf(mSelectImages.size()));
            new Thread(){
                @Override
                public void run() {
                    final String smallPath = ThumbnailUtil.compressAndRotateToThumbFile(MainApplication.getInstance(), uri);
                    if(TextUtils.isEmpty(smallPath)) {
                        final Bitmap bitmap = Utils.createCover(mContext, uri, 120);
                        if (bitmap != null) {
                            mSelectImageCover.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSelectImageCover.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } else{
                        mSelectImageCover.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.displayImage(IMAGE_PATH_PRE + smallPath, mSelectImageCover);
                            }
                        });
                    }
                }
            }.start();
        } else{
            mSelectedPicView.setVisibility(View.GONE);
            mSelectImageCover.setImageBitmap(null);
        }
    }

    @Override
    public void onBackPressed() {
        if(!isContentNull()) {
            showExitDialog();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Cancel only closes the dialog; confirm also finishes the page, dropping the draft.
     */
    private void showExitDialog(){
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setType(CommonDialog.TYPE_MESSAGE);
        dialog.setTitle(R.string.warn);
        dialog.setMessage(R.string.tips_exit_lose_content);
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setParams(mContext);
        dialog.show();
    }

    /**
     * True when no image is selected and the text box is empty; onClick uses the same test to
     * refuse an empty post.
     */
    public boolean isContentNull(){
        if(mSelectImages.size() == 0 && mDynamicContentEt.getText().toString().length() == 0){
            return true;
        }
        return false;
    }
}
