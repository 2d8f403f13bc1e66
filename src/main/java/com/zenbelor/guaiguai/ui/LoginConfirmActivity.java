/*
 * Shows the account details returned for a newly logged-in parent, principal or teacher, and lets
 * the user confirm them, correct a name, pick a relationship and replace a profile picture. Each
 * server call runs on its own background thread and posts a DataResult to mHandler, whose switch
 * on the message code updates the UI on the main thread. Loading fills mInfos and builds one panel
 * per person, and mInfos is then the source for renaming and picture changes. The picture path is
 * a chain: avatar tap, camera or gallery, system crop, upload, then profile update, with
 * mSelectIndex and mUploadingPath carried between the steps.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.upload.UploadUtils;
import com.zenbelor.guaiguai.business.upload.UploadUtils.UploadFileCallback;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.FileUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for both the title's right button and the change-name text; onClick
 * tells them apart by view id.
 */
public class LoginConfirmActivity extends BaseActivity implements OnClickListener {

    /**
     * Side length in pixels asked of the crop screen for both outputX and outputY, so the uploaded
     * picture is 400 by 400.
     */
    private static final int CROP = 400;
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to go from
     * capture or pick to crop, and from crop to upload.
     */
    private static final int TAKE_BIG_PICTURE = 10;      //大图模式，亲，需要保存到sd上

    private static final int SELECT_PICTURE = 11;  //选择照片的方法

    private static final int CROP_BIG_PICTURE = 13;//亲，需要从URL中获取已保存的sd卡上的大图

    private static final String IMAGE_PATH_PRE = "file://";
    /**
     * Codes for mHandler's switch; each background job posts its DataResult under one of these.
     */
    private static final int MESSAGE_LOAD_DATA_FINISH = 1;
    private static final int MESSAGE_MODIFY_NAME = 2;
    private static final int MESSAGE_CONFIRM_USER_INFO = 3;
    private static final int MESSAGE_UPLOAD_PIC_FINISH = 4;
    private static final int MESSAGE_MODIFY_PIC = 5;

    private long mUserId;
    private String mToken;
    private int mUserType;
    private long mTokenTime;
    private String mKey;
    private String mPhoneNum;

    private Gallery mRelationshipGallery;
    private RelationshipAdapter<String> mRelationshipAdapter;
    private TextView mRelationshipTv;

    private String[] mRelationshipNameList;

    /**
     * Relationship codes sent to the server, indexed by gallery position: position 0 sends 1 and
     * position 6 sends 7.
     */
    private static final int[] RELATIONSHIP_LIST = new int[]{1, 2, 3, 4, 5, 6, 7};
    private TextView mChangeNameTv;
    private Uri imageTakeUri;

    /**
     * Camera output path; onCreate replaces it with the external storage root when that storage is
     * mounted.
     */
    private String imageFileTakeLocation = "/sdcard/temp.jpg";


    private Uri imageCropUri;
    private View mRelationshipView;
    /**
     * Index into mInfos and mHeadPics of the person whose avatar was last tapped, read again after
     * the upload and the profile update finish.
     */
    private int mSelectIndex;
    int mChangeNameIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login_confirm);

        // The /sdcard default is only kept when external storage is not reported as mounted.
        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            imageFileTakeLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg";
        }

        // The camera writes the full-size photo to this URI, and the crop step reads it back from
        // the same URI.
        imageTakeUri = Uri.parse("file://" + imageFileTakeLocation);
        // initData must come before initView, because initView hands mRelationshipNameList to the
        // adapter; loadData then fetches the people on a background thread.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        mRelationshipNameList = getResources().getStringArray(R.array.relationship_list);

    }

    private void test() {
        List<LoginConfirmInfo> infos = new ArrayList<LoginConfirmInfo>();
        LoginConfirmInfo info1 = new LoginConfirmInfo();
        info1.id = 1;
        info1.name = "都大大";
        List<ClassInfo> classInfos1 = new ArrayList<ClassInfo>();
        ClassInfo classinfo1 = new ClassInfo();
        classinfo1.schoolName = "向日葵幼儿园";
        classinfo1.gradeName = "大";
        classinfo1.className = "二班";
        classInfos1.add(classinfo1);
        info1.classInfos = classInfos1;

        LoginConfirmInfo info2 = new LoginConfirmInfo();
        info2.id = 1;
        info2.name = "都小小";
        List<ClassInfo> classInfos2 = new ArrayList<ClassInfo>();
        ClassInfo classinfo2 = new ClassInfo();
        classinfo2.schoolName = "向日葵幼儿园";
        classinfo2.gradeName = "小";
        classinfo2.className = "一班";
        classInfos2.add(classinfo2);
        info2.classInfos = classInfos2;

        ClassInfo classinfo3 = new ClassInfo();
        classinfo3.schoolName = "向日葵幼儿园";
        classinfo3.gradeName = "小";
        classinfo3.className = "一班";
        classInfos2.add(classinfo3);
        info2.classInfos = classInfos2;

        infos.add(info2);
        mInfos = infos;

        updateView(infos);
    }

    private void initView() {
        // onClick treats common_title_right_btn as the finish action and calls confirmInfo.
        TitleInitialiser.initCommonTitle(this, R.string.confirm_info, R.string.finish, this);
        mInfoPanel = (LinearLayout) findViewById(R.id.login_confirm_info_panel);

        mRelationshipView = findViewById(R.id.login_confirm_relationship_panel);
        mRelationshipTv = (TextView) findViewById(R.id.login_confirm_relationship_tv);


        // only parents choose a relationship
        if (mUserType != Constant.USERTYPE_PARENT) {
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            mRelationshipView.setVisibility(View.INVISIBLE);
        }

        mChangeNameTv = (TextView) findViewById(R.id.login_confirm_change_name);
        mChangeNameTv.setOnClickListener(this);

        // Principals get a different prompt on the change-name text.
        if (mUserType == Constant.USERTYPE_PRINCIPAL) {
            mChangeNameTv.setText(R.string.please_modify_name2);
        }


        mRelationshipGallery = (Gallery) findViewById(R.id.login_confirm_gallery);
        mRelationshipAdapter = new RelationshipAdapter<String>(mContext);
        mRelationshipGallery.setAdapter(mRelationshipAdapter);

        // Arrays.asList wraps the array as a fixed-size list; getView reads the labels from
        // mRelationshipNameList by position anyway.
        List<String> relationshipNameList = Arrays.asList(mRelationshipNameList);
        mRelationshipAdapter.setData(relationshipNameList);
    }

    /**
     * Holds one inflated item per person, added by updateView.
     */
    LinearLayout mInfoPanel;
    /**
     * People from loadData; stays null until a load succeeds, which is why the change-name click
     * checks it first.
     */
    List<LoginConfirmInfo> mInfos;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_right_btn) {
            confirmInfo();
        } else if (v.getId() == R.id.login_confirm_change_name) {
            // With one person the edit dialog opens at once; with several the user first chooses
            // whose name to change.
            if (mInfos != null && mInfos.size() > 0) {
                if (mInfos.size() == 1) {
                    showChangeDialog(mInfos.get(0));
                } else {
                    showSelectPersonDialog();
                }
            }
        }
    }

    private void confirmInfo() {
        showProgressDialog(R.string.tips_netword_waiting);
        // The selected gallery position indexes RELATIONSHIP_LIST, so the relationship_list names
        // and RELATIONSHIP_LIST must line up entry for entry.
        int index = mRelationshipGallery.getSelectedItemPosition();
        // Read on the main thread and held in a final local so the thread can capture it; the
        // progress dialog shown above is closed in the MESSAGE_CONFIRM_USER_INFO case.
        final int relationship = RELATIONSHIP_LIST[index];
        new Thread() {
            @Override
            public void run() {
                DataResult<Object> result = DataManager.confirmUserInfo(mToken, mUserId, relationship);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CONFIRM_USER_INFO, result));
            }
        }.start();

    }

    private void showChangeDialog(final LoginConfirmInfo info) {

        // Principals edit their name directly (modify_name, confirm); other types get the
        // ask_to_correct title and a submit_application button.
        int titleId = R.string.ask_to_correct;

        int rightBtnId = R.string.submit_application;
        if (info.userType == Constant.USERTYPE_PRINCIPAL) {
            titleId = R.string.modify_name;
            rightBtnId = R.string.confirm;
        }

        final CommonDialog dialog = new CommonDialog(mContext);

        dialog.setType(CommonDialog.TYPE_INPUT);
        dialog.setTitle(titleId);
        dialog.setLeftButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(rightBtnId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is read when the button is pressed, before the dialog is
                // dismissed.
                doChangeName(info.id, info.userType, dialog.getEditContent());
                dialog.dismiss();
            }
        });
        dialog.setEditTextHint(R.string.please_input_correct_name);
        dialog.setParams(mContext);
        dialog.show();
    }


    private void doChangeName(final long userId, final int userType, final String newName) {
        // Offline, only a toast is shown and no request is sent.
        if (Utils.haveInternet()) {
            new Thread() {
                @Override
                public void run() {

                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("name", newName);
                    DataResult<Object> result = null;
                    // For a parent the record is the child's, so the id travels as studentId
                    // through modifyChildInfo; other types update their own user record by id.
                    if (userType == Constant.USERTYPE_PARENT) {
                        info.put("studentId", userId);
                        result = DataManager.modifyChildInfo(mToken, info);
                    } else {
                        result = DataManager.modifyUserInfo(userId, mToken, info);
                    }

                    Message msg = mHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = MESSAGE_MODIFY_NAME;
                    mHandler.sendMessage(msg);
                }
            }.start();
        } else {
            ToastUtil.show(R.string.network_not_connect);
        }
    }


    private void showSelectPersonDialog() {
        // Names go in the same order as mInfos, so a list position maps straight back to a person.
        List<String> list = new ArrayList<String>();
        for (LoginConfirmInfo info : mInfos) {
            list.add(info.name);
        }

        final CommonListDialog dialog = new CommonListDialog(mContext);
        dialog.setParams(mContext, 0);
        // Cancel is appended last: with two people, positions 0 and 1 are names and position 2 is
        // cancel, which the position < mInfos.size() test below skips.
        list.add(getString(R.string.cancel));
        dialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position < mInfos.size()) {
                    showChangeDialog(mInfos.get(position));
                }

                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setData(list);
    }

    private void updateView(List<LoginConfirmInfo> infos) {
        if (infos != null && infos.size() != 0) {

            // The hint names only the first person, or the first two when there are several.
            if (infos.size() == 1) {
                mRelationshipTv.setText(getString(R.string.tips_relationship_select1, infos.get(0).name));
            } else {
                mRelationshipTv.setText(getString(R.string.tips_relationship_select2, infos.get(0).name, infos.get(1).name));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LayoutInflater inflater = getLayoutInflater();

            int count = infos.size();
            // One avatar view per person, indexed like infos, so later code can find a person's
            // avatar by mSelectIndex.
            mHeadPics = new ImageView[count];
            for (int i = 0; i < count; i++) {
                LoginConfirmInfo info = infos.get(i);
                View view = inflater.inflate(R.layout.login_confirm_item,
                        null, false);
                LinearLayout itemPanel = (LinearLayout) view.findViewById(R.id.login_confirm_item_panel);
                TextView nameTv = (TextView) view.findViewById(R.id.login_confirm_item_name);
                // The suffix follows the logged-in user's type mUserType, not each person's
                // info.userType.
                if (mUserType == Constant.USERTYPE_PRINCIPAL) {
                    nameTv.setText(info.name + getString(R.string.principal));
                } else if (mUserType == Constant.USERTYPE_TEACHER) {
                    nameTv.setText(info.name + getString(R.string.teacher));
                } else {
                    nameTv.setText(info.name);
                }

                mHeadPics[i] = (ImageView) view.findViewById(R.id.login_confirm_item_image);
                Utils.displayImage(info.logoUrl, mHeadPics[i]);

                List<ClassInfo> classInfos = info.classInfos;

                if (classInfos != null) {

                    for (ClassInfo classInfo : classInfos) {
                        TextView textview = (TextView) inflater.inflate(R.layout.login_confirm_class_info_item,
                                null, false);
                        String className = classInfo.schoolName + getString(R.string.kindergarten);

                        // With several people the school line breaks before grade and class; with
                        // one person it all stays on a single line, school name plus kindergarten
                        // text followed by grade and class.
                        if (infos.size() > 1) {
                            className += "\n";
                        }
                        className = className + classInfo.gradeName + "" + classInfo.className;

                        textview.setText(className);

                        itemPanel.addView(textview, params);
                    }
                }

                view.setClickable(true);
                // The tag carries the person's index so mOnClickUserPicListener can set
                // mSelectIndex from the tapped view.
                view.setTag(Integer.valueOf(i));
                view.setOnClickListener(mOnClickUserPicListener);
                mInfoPanel.addView(view, params);
            }
        }
    }

    @Override
    protected void initBundleData() {
        // Missing numeric extras fall back to 0 and missing strings to null.
        mToken = getIntent().getStringExtra("token");
        mUserId = getIntent().getLongExtra("userId", 0);
        mUserType = getIntent().getIntExtra("userType", 0);
        mKey = getIntent().getStringExtra("key");
        mPhoneNum = getIntent().getStringExtra("phone");
        mTokenTime = getIntent().getLongExtra("tokenTime", 0);
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {

                DataResult<List<LoginConfirmInfo>> result = null;
                // Each user type has its own endpoint; any other type leaves result null.
                switch (mUserType) {
                    case Constant.USERTYPE_PARENT:
                        result = DataManager.getParentInfo(mUserId, mToken);
                        break;
                    case Constant.USERTYPE_PRINCIPAL:
                        result = DataManager.getPrincipalInfo(mUserId, mToken);
                        break;
                    case Constant.USERTYPE_TEACHER:
                        result = DataManager.getTeacherInfo(mUserId, mToken);
                        break;
                    default:
                        break;
                }

                Message msg = mHandler.obtainMessage();
                msg.what = MESSAGE_LOAD_DATA_FINISH;

                // Replacing null with a status -1 result means the handler always gets an object
                // whose mStatus it can read.
                if (result == null) {
                    result = new DataResult<List<LoginConfirmInfo>>(-1);
                }

                msg.obj = result;

                mHandler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Created as a field with the no-argument constructor, so it is bound to the thread that
     * builds the activity and its cases run there, where views may be touched.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_DATA_FINISH:
                    DataResult<List<LoginConfirmInfo>> result = (DataResult<List<LoginConfirmInfo>>) msg.obj;
                    int status = result.mStatus;
                    // Any other status leaves mInfos and the panel unchanged, with no message.
                    if (status == Constant.CODE_SERVER_OK) {
                        mInfos = result.mData;
                        updateView(result.mData);
                    }
                    break;
                case MESSAGE_MODIFY_NAME:
                    DataResult<Object> nameResult = (DataResult<Object>) msg.obj;
                    int nameStatus = nameResult.mStatus;
                    showModifyResult(nameStatus);
                    break;
                case MESSAGE_CONFIRM_USER_INFO:
                    // Closes the progress dialog opened in confirmInfo before reporting the
                    // outcome.
                    dismissProgressDialog();
                    DataResult<Object> confirmResult = (DataResult<Object>) msg.obj;
                    showConfirmTips(confirmResult.mStatus);
                    // Only a successful confirmation stores the account fields from the intent and
                    // moves on to HomeActivity.
                    if (confirmResult.mStatus == Constant.CODE_SERVER_OK) {
                        AccountManager.saveInfo(mUserId, mKey, mToken, mTokenTime, mUserType, mPhoneNum);
                        Utils.gotoActivity(mContext, HomeActivity.class, null, true);
                    }
                    break;
                case MESSAGE_UPLOAD_PIC_FINISH:
                    DataResult<String> uploadResult = (DataResult<String>) msg.obj;
                    if (uploadResult.mStatus == Constant.CODE_SERVER_OK) {
                        String url = uploadResult.mData;
                        // Keeps the uploaded key so updateUserHead can show it once the profile
                        // update succeeds; the progress dialog stays open across that second
                        // request.
                        mUploadingPath = url;
                        modifyUserPic(url);
                    } else {

                        // modifyUserPic is not reached on this path, so the dialog opened in
                        // onSelectPic has to be closed here.
                        ToastUtil.show(R.string.tips_upload_user_pic_fail);
                        dismissProgressDialog();
                    }

                    break;
                case MESSAGE_MODIFY_PIC:
                    DataResult picResult = (DataResult) msg.obj;
                    if (picResult.mStatus == Constant.CODE_SERVER_OK) {
                        ToastUtil.show(R.string.tips_upload_user_pic_success);
                        updateUserHead();
                    } else {
                        ToastUtil.show(R.string.tips_upload_user_pic_fail);
                    }
                    // Closes the dialog opened in onSelectPic whether or not the update succeeded.
                    dismissProgressDialog();
                    break;
            }
        }

    };
    ImageView[] mHeadPics = null;

    private void updateUserHead() {
        Bitmap bm = BitmapFactory.decodeFile(mUploadingPath);
        // Shows the uploaded picture in the avatar of the person chosen before the upload began.
        Utils.displayImage(mUploadingPath, mHeadPics[mSelectIndex]);
    }


    private void showModifyResult(int status) {
        int resId;
        switch (status) {
            case Constant.CODE_SERVER_OK:
                // Principals see modify wording and the other types see submit wording, matching
                // the dialog texts in showChangeDialog.
                if (mUserType == Constant.USERTYPE_PRINCIPAL) {
                    resId = R.string.modify_success;
                } else {
                    resId = R.string.submite_success;
                }

                break;
            default:
                if (mUserType == Constant.USERTYPE_PRINCIPAL) {
                    resId = R.string.modify_fail;
                } else {
                    resId = R.string.submite_fail;
                }
                break;
        }

        ToastUtil.show(resId);
    }

    private void showConfirmTips(int status) {
        // Statuses other than the two below leave resId at 0, and the resId > 0 check then skips
        // the toast.
        int resId = 0;
        switch (status) {
            case Constant.CODE_SERVER_OK:
                resId = R.string.tips_register_success;
                break;
            case Constant.CODE_RELATIONSHIP_EXIST:
                resId = R.string.tips_relationship_exist;
                break;

        }

        if (resId > 0) {
            ToastUtil.show(resId);
        }
    }

    /**
     * Feeds the relationship gallery in initView.
     */
    class RelationshipAdapter<T> extends AbstractBaseAdapter {

        public RelationshipAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int i, View view, ViewGroup vg) {
            // Inflates a new item on each call and takes its label from mRelationshipNameList at
            // position i, the same array handed to setData.
            View itemView = inflater.inflate(R.layout.relationship_item, vg, false);
            TextView textview = (TextView) itemView.findViewById(R.id.relationship_tv);
            textview.setText(mRelationshipNameList[i]);

            return itemView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the chain simply stops at that step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_BIG_PICTURE:

                    // The camera returns nothing useful in data; the photo is read back from
                    // imageTakeUri, where EXTRA_OUTPUT told the camera to write it.
                    cropImageUri(imageTakeUri, CROP_BIG_PICTURE);
                    break;
                case SELECT_PICTURE:
                    // A gallery pick delivers the chosen image's URI in the result intent, and it
                    // goes to the same crop step.
                    cropImageUri(data.getData(), CROP_BIG_PICTURE);
                    break;
                case CROP_BIG_PICTURE:
                    // The crop output was written to imageCropUri by cropImageUri; this case then
                    // falls into default, which only breaks.
                    if (imageCropUri != null) {
                        onSelectPic(imageCropUri);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Turns the chosen image into a local path, uploads it on a background thread, and reports
     * through MESSAGE_UPLOAD_PIC_FINISH.
     */
    private void onSelectPic(final Uri uri) {
        if (uri != null) {
            showProgressDialog(R.string.tips_uploading_pic);
            new Thread() {
                @Override
                public void run() {
                    String path = uri.getPath();
                    String scheme = uri.getScheme();
                    // A file URI's path is used as it is; a content URI is first copied to a file
                    // by Utils.copyPic.
                    if (!scheme.startsWith("file")) {
                        //content://
                        if (scheme.startsWith("content")) {
                            path = Utils.copyPic(uri);
                        }

                    }

                    UploadUtils uploadUtils = new UploadUtils();
                    // The callback builds a DataResult that starts at status -1 and becomes
                    // CODE_SERVER_OK with objectKey as data on success, then posts it to mHandler
                    // instead of touching views itself.
                    uploadUtils.uploadFileByData(path, new UploadFileCallback() {

                        @Override
                        public void callback(String objectKey, boolean isSuccess) {
                            DataResult<String> result = new DataResult<String>(-1);
                            if (isSuccess) {
                                result.mStatus = Constant.CODE_SERVER_OK;
                                result.mData = objectKey;
                            }

                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPLOAD_PIC_FINISH, result));
                        }
                    });
                }
            }.start();
        }
    }

    private String mUploadingPath = "";
    /**
     * Starts the picture chain for the person whose avatar was tapped.
     */
    OnClickListener mOnClickUserPicListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set to the item's index in updateView.
            mSelectIndex = (Integer) v.getTag();
            final CommonListDialog dialog = new CommonListDialog(mContext);

            String[] data = getResources().getStringArray(R.array.pic_select_list);
            List<String> pictureList = Arrays.asList(data);
            dialog.setData(pictureList);
            dialog.setParams(mContext, 0);
            dialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Positions follow pic_select_list: 0 camera, 1 gallery, 2 cancel.
                    switch (position) {
                        case 0://拍照
                            //调用系统的拍照功能
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //指定存储路径，这样就可以保存原图了
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageTakeUri);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The result arrives in onActivityResult as TAKE_BIG_PICTURE.
                            startActivityForResult(intent, TAKE_BIG_PICTURE);
                            break;

                        case 1://从相册中选取
                            try {
                                // Opens the picker over the external media store; its result
                                // arrives as SELECT_PICTURE.
                                Intent picture = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(picture, SELECT_PICTURE);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case 2://cancel
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }

                }
            });
            dialog.show();

        }
    };


    /**
     * Saves the uploaded picture key as the chosen person's logoUrl and reports through
     * MESSAGE_MODIFY_PIC.
     */
    private void modifyUserPic(final String picPath) {
        new Thread() {
            @Override
            public void run() {
                // mSelectIndex is still the index set when the avatar was tapped, since nothing
                // between the tap and here changes it.
                long userId = mInfos.get(mSelectIndex).id;
                HashMap<String, Object> info = new HashMap<String, Object>();

                info.put("logoUrl", picPath);

                DataResult<Object> result = null;
                // The branch uses the chosen person's userType: a parent's entry goes through
                // modifyChildInfo with studentId, others through modifyUserInfo.
                if (mInfos.get(mSelectIndex).userType == Constant.USERTYPE_PARENT) {
                    info.put("studentId", userId);
                    result = DataManager.modifyChildInfo(mToken, info);
                } else {
                    result = DataManager.modifyUserInfo(userId, mToken, info);
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = MESSAGE_MODIFY_PIC;
                mHandler.sendMessage(msg);
            }
        }.start();
    }


    private void cropImageUri(Uri uri, int code) {

        // Asks the system crop screen for a square 1:1 crop scaled to CROP by CROP pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", CROP);

        intent.putExtra("outputY", CROP);

        // The target directory is created first so the crop screen has somewhere to write.
        FileUtils.createDir(Constant.APP_IMAGE_DIR);

        // A timestamped name gives each crop its own file, and the field is kept so the
        // CROP_BIG_PICTURE case can find the output.
        imageCropUri = Uri.parse("file://" + Constant.APP_IMAGE_DIR + "/crop_" + System.currentTimeMillis() + ".jpg");
        //注意：："file://" + 物理路径

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);

        // With return-data false the picture is written to EXTRA_OUTPUT instead of coming back in
        // the result intent, which is why onActivityResult reads imageCropUri.
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", false);

        // The caller passes CROP_BIG_PICTURE, so the crop result leads to onSelectPic.
        startActivityForResult(intent, code);
    }


}
