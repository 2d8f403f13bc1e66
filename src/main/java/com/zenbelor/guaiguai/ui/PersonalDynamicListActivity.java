/*
 * Hosts PersonalDynamicListFragment in personal_dynamic_list_container, copying the launching
 * intent's userId (default 0), isMy (default false) and userName into the fragment's arguments,
 * and adds it in a single committed transaction when the activity is created.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.ui.fragment.PersonalDynamicListFragment;

public class PersonalDynamicListActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_personal_dynamic_list);
		Fragment dynamicFragment = new PersonalDynamicListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("userId", getIntent().getLongExtra("userId", 0));
		bundle.putBoolean("isMy", getIntent().getBooleanExtra("isMy", false));
		bundle.putString("userName", getIntent().getStringExtra("userName"));
		dynamicFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.personal_dynamic_list_container,dynamicFragment).commit();
	}
	
	

}
