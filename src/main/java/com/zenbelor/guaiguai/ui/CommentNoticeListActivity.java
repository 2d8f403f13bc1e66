/*
 * Shows the comment-notice page. onCreate inflates the layout, attaches a CommentListAdapter to
 * the list view, then calls loadData, whose body is empty.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;

public class CommentNoticeListActivity extends BaseActivity {
	private CommentListAdapter mAdapter;
	private ListView mListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_comment_notice_list);

		initView();
		loadData();
	}
	
	private void loadData(){
		
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.comment_notice_list_listview);
		mAdapter = new CommentListAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Raw AbstractBaseAdapter with no element type. Its getView inflates comment_notice_list_item.
	 */
	class CommentListAdapter extends AbstractBaseAdapter{

		public CommentListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater.inflate(R.layout.comment_notice_list_item,parent,false);
			return null;
		}
		
	}
}
