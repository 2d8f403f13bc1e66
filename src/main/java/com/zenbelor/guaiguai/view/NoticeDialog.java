/*
 * Presents a notice as a scrolling list: a header text view holds the content, there is one row
 * per image path, and a footer shows the publisher's name with a role label and the publish date.
 * setInfo fills all of these and stores the notice. setParams reads that stored notice to size the
 * list, so it must come after setInfo with a non-null notice. Image rows carry an ImageInfo tag
 * and share the listener given to setOnImageClickListener. That listener is read each time a row
 * is bound, so it should be set before the rows are drawn.
 */
package com.zenbelor.guaiguai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.ImageInfo;
import com.zenbelor.guaiguai.business.model.Notice;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.Utils;

public class NoticeDialog extends Dialog {
	private static final int THEME = R.style.dialogs;
	
	private ListView mListView;
	private CommonListAdapter<String> mAdapter;
	private TextView mConfirmBtn;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private View.OnClickListener mOnImageClickListener;
	private TextView mContentTv;
	private TextView mPublisherNameTv;
	private TextView mPublishTimeTv;
	private Notice mNotice;
	private View mConfirmView;

	public NoticeDialog(Context context) {
		this(context, THEME);
	}

	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_dialog);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.notice_dialog_listview);
		mAdapter = new CommonListAdapter<String>(getContext());

		int marginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.common_margin_left);
		mContentTv = new TextView(getContext());
		mContentTv.setTextColor(getContext().getResources().getColor(R.color.common_text));
		mContentTv.setPadding(marginLeft, 0, marginLeft, marginLeft);
		
		mContentTv.setClickable(true);
		// The header is added before the adapter is set, which older platform versions require.
		// Positions passed to the item click listener count the header as position 0.
		mListView.addHeaderView(mContentTv);

		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.notice_footer_view, mListView, false);
		mPublisherNameTv = (TextView) footerView.findViewById(R.id.notice_footer_name);
		mPublishTimeTv = (TextView) footerView.findViewById(R.id.notice_footer_time);
		mListView.addFooterView(footerView);
		
		mListView.setAdapter(mAdapter);
		
		mConfirmBtn = (TextView) findViewById(R.id.notice_dialog_confirm_btn);
		mConfirmView = findViewById(R.id.notice_dialog_bottom_view);
		
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	public void setInfo(Notice info, int userType) {
		if(info != null) {
			mNotice = info;
			mContentTv.setText(info.content);
			String publishTimeString = DateUtils.getDateFormat(info.publishTime, "yyyy年MM月dd日");
			String publisherName = info.publisherName + Constant.getRelationshipText(info.userType, 0);
			mPublishTimeTv.setText(publishTimeString);
			mPublisherNameTv.setText(publisherName);

			// an unread notice must be confirmed explicitly
			if(userType == Constant.USERTYPE_PARENT && info.readState == 0) {
				mConfirmBtn.setText(getContext().getString(R.string.i_know));
				// Blocking both outside touches and the back key leaves the confirm button's
				// listener as the way to close the dialog.
				setCanceledOnTouchOutside(false);
				setCancelable(false);
			} else {
				mConfirmBtn.setText(getContext().getString(R.string.confirm));
			}
			// The image paths become the adapter's rows, which sit between the header and the
			// footer.
			mAdapter.setData(info.imgList);
		}
	}
	
	class CommonListAdapter<T> extends AbstractBaseAdapter {

		public CommonListAdapter(Context ctx) {
			super(ctx);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(NoticeDialog.this.getContext());
			// Reuses a recycled row when one is offered. The listener, tag and image are rebound
			// every time, so a reused view never keeps another position's data.
			View itemView = convertView;
			if(itemView == null) {
				itemView = mInflater.inflate(R.layout.notice_dialog_item, parent, false);
			}
			itemView.setOnClickListener(mOnImageClickListener);
			String imgPath = (String)getByPosition(position);
			ImageView imgView = (ImageView) itemView.findViewById(R.id.notice_dialog_item_image);
			// The tag carries the notice, the path and the position, so the shared image click
			// listener can tell from the clicked view which image was tapped.
			itemView.setTag(new ImageInfo(mNotice, imgPath, position));
			Utils.displayImage(imgPath, imgView);
			return itemView;
		}
	}

	public void setParams(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels; // 屏幕高度
		int width = dm.widthPixels; // 屏幕宽度

		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		final Window win = getWindow();
		// This cast relies on the list's parent in the notice layout being a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
		// One image gives the list 60% of the screen height and several give 70%. For example, a
		// 1920-pixel-tall screen gives 1152 or 1344 pixels.
		if (mNotice.imgList != null && mNotice.imgList.size() > 0) {
			if (mNotice.imgList.size() == 1) {
				lp.height = (int)(0.6 * screenHeight);
			} else {
				lp.height = (int)(0.7 * screenHeight);
			}
		} else {
			String content = mNotice.content;
			// With no images, the 30% default applies when the content is null. Otherwise the
			// length is bucketed in steps of 22 characters: under 66 characters gives 20%, 66 to
			// 153 gives 30%, and 154 or more gives 40%.
			lp.height = (int)(0.3 * screenHeight);
			if (content != null) {
				int length = content.length();
				if (length / 22 < 3) {
					lp.height = (int)(0.2 * screenHeight);
				} else if (length / 22 < 7) {
					lp.height = (int)(0.3 * screenHeight);
				} else {
					lp.height = (int)(0.4 * screenHeight);
				}
			}
		}
		mListView.setLayoutParams(lp);
		
		// The window is 100 pixels narrower than the screen. Its height wraps the content, which
		// includes the list height set above.
		win.setLayout(width - 100, height); 
	}
	public void setOnClickConfirmBtn(View.OnClickListener onClickListener) {
		this.mConfirmBtn.setOnClickListener(onClickListener);
	}	
	
	/**
	 * The listener is only stored here. Rows pick it up when they are next bound, so rows already
	 * on screen keep their old listener until they are redrawn.
	 */
	public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
		this.mOnImageClickListener = onImageClickListener;
	}
}
