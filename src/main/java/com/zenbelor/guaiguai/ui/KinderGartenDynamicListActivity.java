/*
 * Hosts a ClassDynamicListFragment, passing it the "type" extra (0 when absent) and the
 * "classInfo" extra unchanged as fragment arguments. The fragment goes into the
 * kindergarten_dynamic_list_root container in a transaction committed during onCreate.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.ui.fragment.ClassDynamicListFragment;

import java.io.Serializable;

public class KinderGartenDynamicListActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_kindergarten_dynamic_list);
		int type = getIntent().getIntExtra("type", 0);
		Serializable obj=getIntent().getSerializableExtra("classInfo");
		Fragment classDynamicListFragment = new ClassDynamicListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putSerializable("classInfo", obj);
		if (bundle != null) {
			classDynamicListFragment.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction()
				.add(R.id.kindergarten_dynamic_list_root, classDynamicListFragment)// 此处的R.id.kindergarten_dynamic_list_root是要盛放fragment的父容器
				.commit();
	}
}
