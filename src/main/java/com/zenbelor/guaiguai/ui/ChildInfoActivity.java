/*
 * Sets the child-info layout and a common title, then binds the birthday, name, sex and picture
 * views into fields. Nothing in this class fills those views with data.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.TitleInitialiser;

public class ChildInfoActivity extends BaseActivity {
	private TextView mBirthdayTv;
	private TextView mNameTv;
	private ImageView mSexImage;
	private ImageView mHeadPic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_child_info);
		
		initView();
	}
	
	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.child_info);
		
		mBirthdayTv = (TextView)findViewById(R.id.child_info_birthday);
		mNameTv = (TextView)findViewById(R.id.child_info_name);
		mSexImage = (ImageView)findViewById(R.id.child_info_sex);
		mHeadPic =(ImageView)findViewById(R.id.child_info_image);
	}
}
