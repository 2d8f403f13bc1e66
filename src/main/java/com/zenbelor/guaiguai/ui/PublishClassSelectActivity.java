/*
 * Lets the user pick the classes a new dynamic is published to and returns the choice to the
 * calling activity. loadData requests the school's grade list for a principal and the user's own
 * class list otherwise. mHandler puts the reply in ClassAdapter with a synthetic "all classes"
 * item of type 4 at position 0. Row taps toggle selection through onItemChange, which keeps that
 * item and the real rows in step, and updateView rewrites the summary label. The title's finish
 * button returns the selected real classes as JSON plus the label text.
 */
package com.zenbelor.guaiguai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//发布动态 选择班级
public class PublishClassSelectActivity extends BaseActivity implements View.OnClickListener {
	private ListView					mListView;
	private ClassAdapter				mAdapter;
	private TextView					mSelectClassNames;

	/**
	 * Read from the "schoolId" extra with 0 as default; it is sent with the grade list request
	 * and, when non-zero, switches row text to the grade-plus-unit form.
	 */
	private long						mSchoolId;

	/**
	 * With 0 here, any non-empty list gets the "all classes" item.
	 */
	private static final int			COUNT_TO_SHOW_ALL_CLASS_ITEM	= 0;

	private static final int			MESSAGE_LOAD_DATA				= 1;

	/**
	 * The click flips the row, lets onItemChange propagate to or from the all item, then redraws
	 * the rows and the label.
	 */
	AdapterView.OnItemClickListener	mOnItemclick					= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                                                long id) {
																			ClassInfo item = mAdapter.getByPosition(position);
																			item.isSelect = !item.isSelect;
																			onItemChange(item);
																			mAdapter.notifyDataSetChanged();
																			updateView();
																		}
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_select_class_to_send);
		initView();
		loadData();
	}

	@Override
	protected void initBundleData() {
		super.initBundleData();
		mSchoolId = getIntent().getLongExtra("schoolId", 0);
	}

	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				String token = AccountManager.getToken();
				long userId = AccountManager.getUserId();
				int userType = AccountManager.getUserType();
				DataResult<List<ClassInfo>> result;
				if (userType == Constant.USERTYPE_PRINCIPAL) {
					result = DataManager.getGradeList(token, mSchoolId);
				} else {
					result = DataManager.getClassInfoList(token, userId, userType);
				}
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LOAD_DATA, result));
			}
		}.start();
	}

	Handler	mHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// msg.what is not checked because MESSAGE_LOAD_DATA is the only
								// message sent here; a failed status or an empty list leaves the
								// adapter untouched.
								DataResult<List<ClassInfo>> result = (DataResult<List<ClassInfo>>) msg.obj;
								if (result.mStatus == Constant.CODE_SERVER_OK) {
									List<ClassInfo> list = result.mData;
									if (list != null && list.size() > 0) {
										int count = list.size();
										// A reply with 3 classes becomes 4 rows, the all item
										// first; the rest of this class relies on that item
										// sitting at position 0.
										if (count > COUNT_TO_SHOW_ALL_CLASS_ITEM) {
											ClassInfo allClass = new ClassInfo();
											allClass.className = getString(R.string.all_class);
											// Type 4 marks the synthetic item; onClick and
											// updateView skip it, so it is never returned as a
											// class.
											allClass.type = 4;
											list.add(0, allClass);
										}
										mAdapter.setData(result.mData);

										updateView();
									}
								}
							}
						};

	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.publish_class, R.string.finish, this);
		mListView = (ListView) findViewById(R.id.select_class_to_send_listview);
		mAdapter = new ClassAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemclick);
		mSelectClassNames = (TextView) findViewById(R.id.select_class_to_tv);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_right_btn) {
			Intent intent = new Intent();
			List<ClassInfo> selectedClassList = new ArrayList<ClassInfo>();
			int count = mAdapter.getDataCount();
			for (int i = 0; i < count; i++) {
				ClassInfo info = mAdapter.getByPosition(i);
				if (info.isSelect && info.type != 4) {
					selectedClassList.add(info);
				}
			}

			// The intent is filled before the count check but is delivered only when at least one
			// real class is selected; otherwise a toast asks for one and the screen stays open.
			intent.putExtra("selectedClass", ClassInfo.listToJSON(selectedClassList));
			intent.putExtra("content", mSelectClassNames.getText());

			if (selectedClassList.size() == 0) {
				ToastUtil.show(R.string.tips_select_at_least_one_class);
			} else {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	private void onItemChange(ClassInfo info) {
		// Selecting or clearing the all item copies its new state to every row.
		if (info.type == 4) {
			onClickAllClassItem(info);
		} else {
			if (mAdapter.getDataCount() > 0) {
				int count = mAdapter.getDataCount();
				int selectCount = 0;
				// Real rows start at position 1. If all of them are selected the all item is
				// selected too, else it is cleared: with 3 classes, 3 selected sets it and 2
				// clears it.
				for (int i = 1; i < count; i++) {
					ClassInfo classInfo = mAdapter.getByPosition(i);
					if (classInfo.isSelect) {
						selectCount++;
					}
				}
				if (selectCount == count - 1) {
					ClassInfo allClassInfo = mAdapter.getByPosition(0);
					allClassInfo.isSelect = true;
				} else {
					ClassInfo allClassInfo = mAdapter.getByPosition(0);
					allClassInfo.isSelect = false;
				}
			}
		}

		int count = mAdapter.getDataCount();
		for (int i = 0; i < count; i++) {
			ClassInfo classInfo = mAdapter.getByPosition(i);
			if (classInfo.isSelect) {
			}
		}
	}

	private void updateView() {
		// Position 0 is read without a size check; this is reached only after the handler has set
		// a non-empty list.
		ClassInfo item = mAdapter.getByPosition(0);
		if (item.type == 4 && item.isSelect) {
			mSelectClassNames.setText(getString(R.string.all_class));
		} else {
			StringBuilder names = new StringBuilder();
			int count = mAdapter.getDataCount();
			for (int i = 0; i < count; i++) {
				ClassInfo info = mAdapter.getByPosition(i);
				if (info.isSelect && info.type != 4) {
					// Each selected real class adds grade name plus class name, the unit_class
					// string for type 2, then a "、" separator; the trailing separator is dropped,
					// so two classes give "A、B".
					names.append(info.gradeName).append(info.className);
					if (info.type == 2) {
						names.append(getString(R.string.unit_class));
					}
					names.append("、");
				}
			}

			if (names.length() > 0) {
				names.deleteCharAt(names.length() - 1);
			}
			mSelectClassNames.setText(names.toString());
		}
	}

	private void onClickAllClassItem(ClassInfo allClassInfo) {
		int count = mAdapter.getDataCount();
		for (int i = 0; i < count; i++) {
			ClassInfo temp = mAdapter.getByPosition(i);
			temp.isSelect = allClassInfo.isSelect;
		}
	}

	class ClassAdapter extends AbstractBaseAdapter<ClassInfo> {

		public ClassAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.class_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.className = (TextView) convertView.findViewById(R.id.class_item_name_tv);
				viewHolder.statusImage = ((ImageView) convertView.findViewById(R.id.class_item_status_img));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ClassInfo info = getByPosition(position);
			if (info != null) {
				viewHolder.statusImage.setSelected(info.isSelect);
				viewHolder.className.setText(info.gradeName + info.className);
				// With a school id, real rows show grade name plus the unit_class string instead
				// of grade plus class name; the all item keeps its own name.
				if (mSchoolId != 0 && info.type != 4) {
					viewHolder.className.setText(info.gradeName + getString(R.string.unit_class));
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView	className;
			ImageView	statusImage;
		}
	}
}
