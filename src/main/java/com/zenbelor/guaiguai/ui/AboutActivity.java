/*
 * Shows the about page. It sets a common title, builds the version line from the app name plus a
 * version string formatted with Utils.getVersionName(), and sets the launcher logo.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_about);
		
		initView();
	}
	
	private void initView() {
		TitleInitialiser.initCommonTitle(mContext, R.string.about_guaiguai);
		
		TextView textview = (TextView)findViewById(R.id.about_version_name);
		// The app name is joined directly to the formatted guaiguai_version string, with no
		// separator between them.
		textview.setText(getString(R.string.app_name) + getString(R.string.guaiguai_version, Utils.getVersionName()));
		
		ImageView logoView = (ImageView)findViewById(R.id.about_logo);
		logoView.setImageResource(R.mipmap.ic_launcher_teacher);
	}
}
