/*
 * Shows the group-send layout when created; initView is called but contains no statements.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;

import com.zenbelor.guaiguai.R;

public class GroupSendActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_send_sms);
		initView();
	}
	
	private void initView(){
		
	}
}
