/*
 * Lets the user view and edit one child's profile, passed in the intent as "babyInfo": name, sex,
 * birthday and head picture. Each edit updates the screen and, on a background thread, sends a map
 * of changed fields keyed with "studentId" to DataManager.modifyChildInfo. When the server answers
 * CODE_SERVER_OK, it broadcasts BROADCAST_CHANGE_INFO. The picture edit chains several activities:
 * camera or gallery, then the crop activity, then a worker thread that shows the local file and
 * uploads it. Results return to the UI thread through mHandler, which passes the uploaded key to
 * modifyUserPic.
 */
package com.zenbelor.guaiguai.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.upload.UploadUtils;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.FileUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonDialog;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BabyInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Prefix that turns an absolute filesystem path into a file: URI string. It is used for the
	 * camera output, the crop output and for displaying local pictures.
	 */
	private final static String IMAGE_PATH_PRE = "file://";
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. They must stay
	 * distinct from each other.
	 */
	private final static int SELECT_PICTURE = 11;
	private final static int TAKE_BIG_PICTURE = 10;
	private final static int CROP_BIG_PICTURE = 13;
	/**
	 * Message codes handled by mHandler, each carrying its result in msg.obj.
	 */
	private final static int MESSAGE_UPLOAD_PIC_FINISH = 4;
	private final static int MESSAGE_MODIFY_PIC = 5;
	private final static int MESSAGE_UPDATE_USERPIC = 6;
	private final static int MESSAGE_MODIFY_NAME = 14;
	/**
	 * Width and height in pixels asked of the crop activity. With a 1:1 aspect ratio the output is
	 * 400 x 400.
	 */
	private final static int CROP = 400;

	private ImageView mUserPic;
	private TextView mNameTv;
	private TextView mBirthdayTv;
	private TextView mSexTv;
	private DatePickerDialog mDatePickerDialog;
	/**
	 * The child profile from the intent. Every edit reads its id as studentId, and updateView
	 * copies its fields into the views.
	 */
	private LoginConfirmInfo mInfo;
	/**
	 * file: URI the camera writes the full-size photo to. After TAKE_BIG_PICTURE it becomes the
	 * crop input.
	 */
	private Uri imageTakeUri;
	/**
	 * file: URI of the current crop output. It is rebuilt with a timestamp on each cropImageUri
	 * call, so successive crops get distinct file names.
	 */
	private Uri imageCropUri;
	/**
	 * Camera path used when external storage is not mounted; onCreate replaces it when storage is
	 * mounted.
	 */
	private String imageFileTakeLocation = "/sdcard/temp.jpg";
	/**
	 * Key of the last successfully uploaded picture, set when MESSAGE_UPLOAD_PIC_FINISH reports
	 * success.
	 */
	private String mUploadingPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_baby_info);
		// initView reads mInfo, which BaseActivity.onCreate already filled by calling
		// initBundleData.
		initView();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			imageFileTakeLocation = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/temp.jpg";
		}
		imageTakeUri = Uri.parse(IMAGE_PATH_PRE + imageFileTakeLocation);
		updateView();
	}

	/**
	 * Copies mInfo into the views and does nothing when no profile was passed. birth is a
	 * millisecond time shown as year, month and day. Any sex value other than SEX_MALE shows as
	 * female.
	 */
	private void updateView(){
		if (mInfo != null) {
			Utils.displayImage(mInfo.logoUrl, mUserPic);
			mNameTv.setText(mInfo.name);
			mBirthdayTv.setText(DateUtils.getDateFormat(mInfo.birth, "yyyy年MM月dd日"));
			if (mInfo.sex == Constant.SEX_MALE) {
				mSexTv.setText(R.string.male);
			} else {
				mSexTv.setText(R.string.female);
			}
		}
	}

	private void initView() {
		TitleInitialiser.init(mContext);
		// The title shows the child's name, so mInfo must already be set here.
		TitleInitialiser.setMiddleText(mContext, mInfo.name);

		mUserPic = (ImageView) findViewById(R.id.baby_info_userpic);
		mNameTv = (TextView) findViewById(R.id.baby_info_name);
		mSexTv = (TextView) findViewById(R.id.baby_info_sex);
		mBirthdayTv = (TextView) findViewById(R.id.baby_info_birthday);
		findViewById(R.id.baby_info_birthday_view).setOnClickListener(this);
		findViewById(R.id.baby_info_name_view).setOnClickListener(this);
		findViewById(R.id.baby_info_sex_view).setOnClickListener(this);
		// The picture view gets its own listener, which opens the camera/gallery choice dialog.
		findViewById(R.id.baby_info_userpic).setOnClickListener(
				mOnClickUserPicListener);
	}

	@Override
	protected void initBundleData() {
		super.initBundleData();

		// Runs from BaseActivity.onCreate before setContentView. The "babyInfo" extra must hold a
		// LoginConfirmInfo, or the cast fails.
		mInfo = (LoginConfirmInfo) getIntent()
				.getSerializableExtra("babyInfo");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.baby_info_birthday_view) {
			showDatePickerDialog();
		} else if (view.getId() == R.id.baby_info_name_view) {
			showChangeDialog(mInfo);
		} else if (view.getId() == R.id.baby_info_sex_view) {
			showSexDialog();
		} else if (view.getId() == R.id.baby_info_userpic) {
		}
	}

	/**
	 * The list is the sex_list array followed by a Cancel entry. Position 0 sends SEX_MALE and
	 * position 1 sends SEX_FEMALE. Any other position, including Cancel, only closes the dialog.
	 * The label changes before the request and stays changed if the server fails.
	 */
	private void showSexDialog() {
		final CommonListDialog dialog = new CommonListDialog(mContext);
		final ArrayList<String> list = new ArrayList<String>();
		String[] sexList = getResources().getStringArray(R.array.sex_list);
		list.addAll(Arrays.asList(sexList));
		list.add(getString(R.string.cancel));
		dialog.setData(list);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				if (position < 2) {
					mSexTv.setText(list.get(position));
					// The network call runs off the UI thread. Its only visible effect is the
					// broadcast on success.
					new Thread() {
						@Override
						public void run() {
							String token = AccountManager.getToken();
							HashMap<String, Object> info = new HashMap<String, Object>();
							if (position == 0) {
								info.put("gender", Constant.SEX_MALE);
							} else {
								info.put("gender", Constant.SEX_FEMALE);
							}
							info.put("studentId", mInfo.id);
							DataResult<Object> result = DataManager
									.modifyChildInfo(token, info);
							if (result != null && result.mStatus == Constant.CODE_SERVER_OK) {
								Utils.sendBroadCast(mContext,
										Constant.BROADCAST_CHANGE_INFO);
							}
						}
					}.start();
				}
				dialog.dismiss();
			}
		});
		dialog.setParams(mContext, 0);
		dialog.show();
	}

	/**
	 * The picker always opens at 1 January 2010 (month is zero-based), not at the stored birthday.
	 * A dialog is built only when none is showing, so repeated taps do not stack dialogs.
	 */
	private void showDatePickerDialog() {
		int year = 2010;
		int month = 0;
		int day = 1;
		if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
			mDatePickerDialog = new DatePickerDialog(BabyInfoActivity.this,
					mOnDateSetListener, year, month, day);
			mDatePickerDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			mDatePickerDialog.show();
		}
	}

	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Time of the last accepted onDateSet call. A call arriving within 300 ms of it is
		// ignored.
		long mCurrentTime = 0;

		@Override
		public void onDateSet(final DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			long time = System.currentTimeMillis();
			if (time - mCurrentTime > 300) {
				mCurrentTime = time;

				// The Date constructor takes years since 1900 and a zero-based month. For example,
				// picking 5 March 2015 gives Date(115, 2, 5) at local midnight, and birthTime is
				// that instant in milliseconds.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
				date.setSeconds(0);
				date.setHours(0);
				date.setMinutes(0);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.format(date);

				final long birthTime = date.getTime();
				// With no network, the label stays unchanged and only a toast appears.
				if (Utils.haveInternet()) {
					mBirthdayTv
							.setText(DateUtils.getDateFormat(birthTime, "yyyy年MM月dd日"));
					new Thread() {
						@Override
						public void run() {
							String token = AccountManager.getToken();
							HashMap<String, Object> info = new HashMap<String, Object>();
							info.put("studentId", mInfo.id);
							info.put("birth", birthTime);
							DataResult<Object> result = DataManager
									.modifyChildInfo(token, info);
							if (result != null && result.mStatus == Constant.CODE_SERVER_OK) {
								Utils.sendBroadCast(mContext,
										Constant.BROADCAST_CHANGE_INFO);
							}
						}
					}.start();
				} else {
					ToastUtil.show(R.string.network_not_connect);
				}
			}
		}
	};

	/**
	 * 修改真实姓名对话框
	 */
	private void showChangeDialog(final LoginConfirmInfo info) {
		// A principal sees the modify-name title with a confirm button; every other user type sees
		// the correction-request wording with a submit button.
		int titleId = R.string.ask_to_correct;
		int rightBtnId = R.string.submit_application;

		if (info.userType == Constant.USERTYPE_PRINCIPAL) {
			titleId = R.string.modify_name;
			rightBtnId = R.string.confirm;
		}

		final CommonDialog dialog = new CommonDialog(mContext);
		dialog.setType(CommonDialog.TYPE_INPUT);
		dialog.setTitle(titleId);
		dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(rightBtnId,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input shows a toast instead of sending. The dialog closes in both
						// cases.
						if (TextUtils.isEmpty(dialog.getEditContent())) {
							ToastUtil.show(R.string.name_not_null);
						} else {
							doChangeName(info.id, dialog.getEditContent());
						}
						dialog.dismiss();
					}
				});

		dialog.setEditTextHint(R.string.please_input_correct_name);

		dialog.setParams(mContext);
		dialog.show();
	}

	/**
	 * 申请修改名字
	 */
	private void doChangeName(final long userId, final String newName) {
		// The result, even null, is posted as MESSAGE_MODIFY_NAME, which shows a toast only on
		// CODE_SERVER_OK. The name label on screen is not changed here.
		if (Utils.haveInternet()) {
			new Thread() {
				@Override
				public void run() {
					String token = AccountManager.getToken();
					HashMap<String, Object> info = new HashMap<String, Object>();
					info.put("studentId", mInfo.id);
					info.put("name", newName);
					DataResult<Object> result = DataManager.modifyChildInfo(
							token, info);
					if (result != null && result.mStatus == Constant.CODE_SERVER_OK) {
						Utils.sendBroadCast(mContext,
								Constant.BROADCAST_CHANGE_INFO);
					}
					Utils.sendMessage(mHandler, MESSAGE_MODIFY_NAME, result);
				}
			}.start();
		} else {
			ToastUtil.show(R.string.network_not_connect);
		}
	}

	// -------------pic-----------------
	/** 用户头像点击事件 **/
	View.OnClickListener mOnClickUserPicListener = new View.OnClickListener() {

		// Positions follow the pic_select_list order: 0 is camera, 1 is gallery, 2 is cancel. The
		// camera writes to imageTakeUri through EXTRA_OUTPUT, so its result is read from that
		// file. An exception while launching the gallery is swallowed, and the dialog stays open.
		@Override
		public void onClick(View v) {
			final CommonListDialog dialog = new CommonListDialog(mContext);
			ArrayList<String> picList = new ArrayList<String>();
			String[] list = getResources().getStringArray(R.array.pic_select_list);
			picList.addAll(Arrays.asList(list));

			dialog.setData(picList);
			dialog.setParams(mContext, 0);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					switch (position) {
						case 0:// 相机
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageTakeUri);
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							startActivityForResult(intent, TAKE_BIG_PICTURE);
							break;
						case 1:// 相册
							try {
								Intent i = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(i, SELECT_PICTURE);
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							} catch (Exception e) {
							}
							break;
						case 2:// 取消
							dialog.dismiss();
							break;
					}
				}
			});
			dialog.show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelling at any step ends the chain. Camera and gallery
		// results both go to cropping. The crop result is read from imageCropUri, not from the
		// returned intent.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case TAKE_BIG_PICTURE: {
					cropImageUri(imageTakeUri, CROP_BIG_PICTURE);
					break;
				}
				case SELECT_PICTURE: { // 调用系统相册
					// data.getData() is the URI of the picked image, which is cropped directly.
					cropImageUri(data.getData(), CROP_BIG_PICTURE); // 直接对原图进行了剪裁
					break;
				}
				case CROP_BIG_PICTURE: {
					if (imageCropUri != null) {
						onSelectPic(imageCropUri);
					}
					break;
				}
			}
		}
	}

	/**
	 * Asks the crop activity for a square JPEG written to a new timestamped file under
	 * APP_IMAGE_DIR. return-data is false, so the bitmap is not sent back inside the intent.
	 * imageCropUri is set before launch so that onActivityResult can find the file.
	 */
	private void cropImageUri(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);

		// The directory must exist before the crop activity writes into it.
		FileUtils.createDir(Constant.APP_IMAGE_DIR);
		imageCropUri = Uri.parse(IMAGE_PATH_PRE + Constant.APP_IMAGE_DIR
				+ "/crop_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/** 显示裁剪后的图片并上传 **/
	private void onSelectPic(final Uri uri) {
		// Runs on a worker thread. A content: URI is first copied to a file through Utils.copyPic;
		// a file: URI uses its own path. The picture is shown locally before the upload. The
		// callback's DataResult starts at status -1 and becomes CODE_SERVER_OK with the key only
		// on success.
		if (uri != null) {
			new Thread() {
				@Override
				public void run() {
					String path = uri.getPath();
					String scheme = uri.getScheme();
					if (!scheme.startsWith("file")) {
						if (scheme.startsWith("content")) {
							path = Utils.copyPic(uri);
						}
					}
					// 显示本地图片
					Utils.sendMessage(mHandler, MESSAGE_UPDATE_USERPIC, path);

					// 上传图片
					UploadUtils utils = new UploadUtils();
					utils.uploadFileByData(path,
							new UploadUtils.UploadFileCallback() {
								@Override
								public void callback(String key, boolean isSuccess) {
									DataResult<String> result = new DataResult<String>(
											-1);
									if (isSuccess) {
										result.mStatus = Constant.CODE_SERVER_OK;
										result.mData = key;
									}
									mHandler.sendMessage(mHandler.obtainMessage(
											MESSAGE_UPLOAD_PIC_FINISH, result));
								}
							});
				}
			}.start();
		}
	}

	String localPicPath = "";
	/**
	 * Runs worker results on the UI thread. A successful upload stores the key and passes it to
	 * modifyUserPic. A successful modify broadcasts BROADCAST_CHANGE_INFO, and every
	 * MESSAGE_MODIFY_PIC closes the progress dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_UPLOAD_PIC_FINISH: { // 上传完图片
					DataResult<String> result = (DataResult<String>) msg.obj;
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						final String path = result.mData;
						mUploadingPath = path;
						// 更改图片
						modifyUserPic(path);
					} else {
						ToastUtil.show(R.string.tips_upload_user_pic_fail);
					}
					break;
				}
				case MESSAGE_UPDATE_USERPIC: {
					String path = (String) msg.obj;
					updateUserHead(path);
					break;
				}
				case MESSAGE_MODIFY_PIC: {
					DataResult<Object> result = (DataResult<Object>) msg.obj;
					if (result.mStatus == Constant.CODE_SERVER_OK) {
						Utils.sendBroadCast(mContext,
								Constant.BROADCAST_CHANGE_INFO);
						ToastUtil.show(R.string.tips_upload_user_pic_success);
					} else {
						ToastUtil.show(R.string.tips_upload_user_pic_fail);
					}
					dismissProgressDialog();
					break;
				}
				case MESSAGE_MODIFY_NAME: {
					final DataResult<Object> result = (DataResult<Object>) msg.obj;
					if (result != null) {
						if (result.mStatus == Constant.CODE_SERVER_OK) {
							ToastUtil.show(R.string.tips_submit_success);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * 更新用户头像
	 */
	private void updateUserHead(final String path) {
		if (!TextUtils.isEmpty(path)) {
			Utils.displayImage(IMAGE_PATH_PRE + path, mUserPic);
		}
	}

	/**
	 * 更改图片
	 */
	private void modifyUserPic(final String picPath) {
		// Sends the uploaded key as "logo" together with studentId. The result, which may be null,
		// goes to mHandler as MESSAGE_MODIFY_PIC.
		new Thread() {
			@Override
			public void run() {
				long userId = mInfo.id;
				String token = AccountManager.getToken();
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("logo", picPath);
				info.put("studentId", userId);
				DataResult<Object> result = DataManager.modifyChildInfo(token,
						info);

				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				msg.what = MESSAGE_MODIFY_PIC;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
