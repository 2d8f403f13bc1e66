/*
 * Binds a pull-to-refresh list of posts ("Dynamic" items) to row views: getItemView inflates a row
 * once, caches its child views in a ViewHolder, and then fills the author, time, text, praise
 * state, comment list and picture grid for each position. resizePic picks one of five grid layouts
 * from the picture count and returns the views in data order, so the caller can load picture i
 * into view i. Click handling is split: the outer screen supplies listeners for praise, comment,
 * avatar, comment item and more-menu, while the adapter itself handles picture taps (opening a
 * viewer) and comment long-presses (a copy dialog). updateDynamic and delete find a post by id and
 * refresh the list.
 */
package com.zenbelor.guaiguai.ui.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.model.Comment;
import com.zenbelor.guaiguai.business.model.Dynamic;
import com.zenbelor.guaiguai.business.model.ImageInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.ImageListActivity;
import com.zenbelor.guaiguai.ui.ShowImageViewPagerActivity;
import com.zenbelor.guaiguai.utils.AbstractPullBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends AbstractPullBaseAdapter<Dynamic> {
	
	/**
	 * These listeners are attached only when a row is first inflated, so their setters must be
	 * called before the list draws its first rows; a listener set later never reaches rows that
	 * already exist and are being recycled.
	 */
	private View.OnClickListener mOnCommentBtnClickListener, mOnHeadPicClickListener, mOnCommentItemClickListener, mOnMoreMenuClickListener;

	private View.OnClickListener mOnPraiseClickListener;
	
	/**
	 * Ids of the five picture slots in the row layout, in the same order as ViewHolder.images; the
	 * fifth slot sits inside pic5View, which also holds the "+N" remaining-count label.
	 */
	private final int[] IMAGE_IDS = {
		R.id.dynamic_item_pic1,		
		R.id.dynamic_item_pic2,		
		R.id.dynamic_item_pic3,		
		R.id.dynamic_item_pic4,		
		R.id.dynamic_item_pic5,		
	};
	
	public DynamicAdapter(Context context) {
		super(context);		
	}
	public void setOnPraiseClickListener(android.view.View.OnClickListener listener) {
		mOnPraiseClickListener = listener;
	}
	
	public void setOnCommentBtnClickListener(android.view.View.OnClickListener listener) {
		mOnCommentBtnClickListener = listener;
	}
	
	public void setOnHeadPicClickListener(android.view.View.OnClickListener listener) {
		mOnHeadPicClickListener = listener;
	}
	
	public void setOnCommentItemClickListener(android.view.View.OnClickListener listener) {
		mOnCommentItemClickListener = listener;
	}
	
	public void setOnMoreMenuClickListener(android.view.View.OnClickListener listener) {
		mOnMoreMenuClickListener = listener;
	}
	@Override
	public View getItemView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A recycled view without a ViewHolder tag is treated like no view at all and re-inflated,
		// so the tag doubles as the "already initialised" marker.
		if (view == null || view.getTag() == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.dynamic_item, parent, false);
			view.setTag(viewHolder);
			viewHolder.headPic = (ImageView) view.findViewById(R.id.dynamic_item_user_head);			
			viewHolder.nameTv = (TextView) view.findViewById(R.id.dynamic_item_user_nick);
			viewHolder.timeTv = (TextView) view.findViewById(R.id.dynamic_item_time_tv);
			viewHolder.contentTv = (TextView) view.findViewById(R.id.dynamic_item_content);
			viewHolder.praiseCountTv = (TextView) view.findViewById(R.id.dynamic_item_like_count);
			viewHolder.praiseBtn = (ImageView) view.findViewById(R.id.dynamic_item_like_btn);
			viewHolder.praiseView = view.findViewById(R.id.dynamic_item_like_view);
			viewHolder.praiseView.setOnClickListener(mOnPraiseClickListener);
			viewHolder.commentBtn = view.findViewById(R.id.dynamic_item_comment_btn);
			viewHolder.commentBtn.setOnClickListener(mOnCommentBtnClickListener);
			viewHolder.mCommentListView = (LinearLayout) view.findViewById(R.id.dynamic_item_comment_list);
			viewHolder.headPic.setOnClickListener(mOnHeadPicClickListener);
			viewHolder.moreMenu = view.findViewById(R.id.dynamic_item_more_menu);
			viewHolder.moreMenu.setOnClickListener(mOnMoreMenuClickListener);
			viewHolder.pic5View = view.findViewById(R.id.dynamic_item_pic5_view);
			viewHolder.remainCountTv = (TextView) view.findViewById(R.id.dynamic_item_remain_count_tv);
			viewHolder.divider = view.findViewById(R.id.dynamic_item_divider2);
			for (int i = 0; i < IMAGE_IDS.length; i++) {
				viewHolder.images[i] = (ImageView) view.findViewById(IMAGE_IDS[i]);
				// Every picture slot shares one listener; which post and which picture was tapped
				// is read later from the ImageInfo tag set during binding.
				viewHolder.images[i].setOnClickListener(mOnClickImageListener);
			}
			viewHolder.picLine1 = view.findViewById(R.id.dynamic_item_pic_line1);
			viewHolder.picLine2 = view.findViewById(R.id.dynamic_item_pic_line2);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final Dynamic info = getByPosition(position);
		viewHolder.info = info;
		if (info != null) {		
			// Only the post's own author gets the more menu, and only then is the post stored as
			// its tag, so the more-menu listener can expect a Dynamic tag.
			if (info.userId == AccountManager.getUserId()) {
				viewHolder.moreMenu.setTag(info);
				viewHolder.moreMenu.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moreMenu.setVisibility(View.GONE);
			}
			// Tags carry the bound post to the shared click listeners, which have no other way to
			// know which row was tapped; the avatar is tagged with the author id instead of the
			// post.
			viewHolder.praiseView.setTag(info);
			viewHolder.commentBtn.setTag(info);
			Utils.displayImage(info.userPic, viewHolder.headPic, Utils.getDefaultUserPic(info.userType));
			viewHolder.headPic.setTag(info.userId);
			viewHolder.praiseCountTv.setText(context.getString(R.string.praiseCount, info.praiseCount));
									
			if (TextUtils.isEmpty(info.content)) {
				viewHolder.contentTv.setVisibility(View.GONE);
			} else {
				viewHolder.contentTv.setText(info.content);
				viewHolder.contentTv.setVisibility(View.VISIBLE);
			}
			
			// The time is formatted by DateUtils.getBeforeTime using this fixed date pattern
			// together with the app resources.
			viewHolder.timeTv.setText(DateUtils.getBeforeTime(info.time, context.getResources(), "yyyy\u5E74MM\u6708dd\u65E5 HH:mm"));		
			viewHolder.nameTv.setText(info.userName + Constant.getRelationshipText(info.userType, info.userRelation));
			
			showCommentList(viewHolder.mCommentListView, info);
			// The divider becomes INVISIBLE rather than GONE, so the row keeps its space while no
			// comments are shown.
			if (info.commentList == null || info.commentList.size() == 0) {
				viewHolder.divider.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
			if (info.praiseState == Constant.PRAIE_STATE_NO) {
				viewHolder.praiseBtn.setImageResource(R.drawable.dynamic_item_like);
			} else {
				viewHolder.praiseBtn.setImageResource(R.drawable.dynamic_item_liked);
			}
			// A zero count hides the label entirely instead of showing "0".
			if (info.praiseCount == 0) {
				viewHolder.praiseCountTv.setVisibility(View.GONE);
			} else {
				viewHolder.praiseCountTv.setVisibility(View.VISIBLE);
			}
		}
		// resizePic both lays out the grid and returns the visible picture views in data order; it
		// returns null when there are no pictures, which skips the loading loop.
		ImageView[] images = resizePic(viewHolder, info.imageList);
		if (images != null) {
			int count = images.length;
			for (int i = 0; i < count; i++) {
				ImageView image = images[i];
				ImageInfo tag = (ImageInfo) image.getTag();
				// A recycled view may still show another post's picture; clearing the bitmap when
				// the stored path differs avoids flashing the old picture while the new one loads,
				// and leaves it in place when the same path is bound again.
				if (tag == null || !tag.path.equals(info.imageList.get(i))) {					
					image.setImageBitmap(null);					
				}				
				image.setTag(new ImageInfo(info, info.imageList.get(i), i));
				// Large slots get the "big" variant: the single picture, or the first of three
				// (which spans the top row); every other slot loads "normal".
				if (count == 1 || count == 3 && i == 0) {
					Utils.displayListImage(info.imageList.get(i), image, "big");
				} else {
					Utils.displayListImage(info.imageList.get(i), image, "normal");
				}
				
			}
		}
		if (info.imageList != null) {
			int count = info.imageList.size();
			// Only five slots exist, so extra pictures are summarised on the fifth slot; for
			// example 8 pictures gives "+3".
			if (count > 5) {
				viewHolder.remainCountTv.setText("+" + (count - 5));
				viewHolder.remainCountTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.remainCountTv.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	/**
	 * Reuses the TextView children of the comment container across bindings: it adds TextViews
	 * when this post has more comments than existing children, hides the extra children when it
	 * has fewer, then fills the first count children in list order.
	 */
	private void showCommentList(LinearLayout view, Dynamic dynamic) {
		if (dynamic == null || dynamic.commentList == null || dynamic.commentList.size() == 0) {
			view.setVisibility(View.GONE);
			return;
		}		
		view.setVisibility(View.VISIBLE);		
		int count = dynamic.commentList.size();

		int textviewCount = view.getChildCount();

		List<Comment> list = dynamic.commentList;
		if (textviewCount < count) {
			int needToCreate = count - textviewCount;
			// Newly created comment rows get the same colour, 13sp size, background and click and
			// long-click listeners, so a reused child looks and behaves the same as a fresh one.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int color = context.getResources().getColor(R.color.common_text);
			for (int l = 0; l < needToCreate; l++) {
				TextView textview = new TextView(context);
				textview.setTextColor(color);
				textview.setClickable(true);           
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
				textview.setOnClickListener(mOnCommentItemClickListener);
				textview.setBackgroundResource(R.drawable.bg_common_item);
				textview.setOnLongClickListener(mOnCommentLongClickListener);
				view.addView(textview, params);
			}
		} else {
			int surplus = textviewCount - count;//댓글이 줄어들기 때문에 TextView도 줄여야한다.
			for (int l = textviewCount - 1; l >= count; l--) {//이전에 사용되었으나 이 기록대상에 사용되지 않는 나머지 TextView들을 숨긴다.
				view.getChildAt(l).setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < count; i++) {//순서대로 나열한다.
			TextView textview = (TextView) view.getChildAt(i);
			Comment commentInfo = list.get(i);
			// The back-reference lets the comment click and long-click listeners reach the owning
			// post from the Comment tag alone.
			commentInfo.dynamic = dynamic;
			textview.setTag(commentInfo);			
			//get user name and id
			long toUserId = commentInfo.toUserId;			
			StringBuilder builder = new StringBuilder();
			int userType = commentInfo.userType;
			int relationship = commentInfo.userRelation;
			int toUserType = commentInfo.toUserType;
			int toUserRelationship = commentInfo.toUserRelation;
			builder.append(commentInfo.userName).append(Constant.getRelationshipText(userType, relationship));
			// These are start and end offsets for the bold spans; the "Length" variables actually
			// hold end positions, which setSpan expects.
			int curName1Start = 0, curName1Length = 0, curName2Start = curName1Length, curName2Length = 0;
			curName1Start = 0;
			curName1Length = builder.length();          
			String name2 = null;                  
			// A positive target id marks a reply; the text becomes author + reply_to string +
			// target name, and the target name occupies the last name2.length() characters at this
			// point, e.g. a builder of length 20 with a 4-character name2 gives a span from 16 to
			// 20.
			if (toUserId > 0) {               
				name2 = commentInfo.toUserName + Constant.getRelationshipText(toUserType, toUserRelationship);
				String reply = context.getString(R.string.reply_to);
				builder.append(reply).append(name2);
				curName2Start = builder.length() - name2.length();                    
				curName2Length = builder.length();
			}               
			// A full-width colon separates the names from the comment body, so the bold spans
			// never cover the body text.
			builder.append("：");
			builder.append(commentInfo.content);                       
			String content = builder.toString();
			SpannableString spanableInfo = new SpannableString(content);                                                                              
			spanableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), curName1Start, curName1Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (toUserId > 0) {
				spanableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), curName2Start, curName2Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            
			}      
			textview.setText(spanableInfo);
			textview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches the child views of one row and the post currently bound to it; it is stored as the
	 * row's tag and reused when the row is recycled.
	 */
	public class ViewHolder {
		ImageView headPic;
		TextView nameTv;
		 TextView timeTv;
		TextView contentTv;
		/**
		 * Five slots matching IMAGE_IDS; indexes 0..4 map directly onto the layout ids.
		 */
		public ImageView[] images = new ImageView[5];
		TextView praiseCountTv;
		ImageView praiseBtn;
		View praiseView;
		View commentBtn;
		LinearLayout mCommentListView;
		View moreMenu;
		Dynamic info;
		View pic5View;
		TextView remainCountTv;	
		View picLine1, picLine2;		
		View divider;
		
	}
	/**
	 * Opens a picture viewer for a tapped slot; it casts the adapter context to Activity, so the
	 * adapter must be created with an Activity context.
	 */
	View.OnClickListener mOnClickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				ImageInfo info = (ImageInfo) v.getTag();
				Bundle bundle = new Bundle();
				if (info != null) {
					Dynamic dynamic = (Dynamic) info.info;
					ArrayList<String> imageList = dynamic.imageList;
					int index = info.index;

					if (imageList != null) {					
						// Tapping the fifth slot when there are more than five pictures opens the
						// full image list; any other tap opens the pager at the tapped picture's
						// data index, so with exactly four pictures the fifth slot still opens the
						// pager at index 3.
						if (v.getId() == R.id.dynamic_item_pic5 && imageList.size() > 5) {
							bundle.putStringArrayList("imageList", imageList);
							Utils.gotoPhotoActivity((Activity) context, ImageListActivity.class, bundle);
						} else {
							bundle.putInt("startIndex", index);
							bundle.putStringArrayList("imageList", imageList);
							Utils.gotoPhotoActivity((Activity) context, ShowImageViewPagerActivity.class, bundle);
						}
					}
				}
			}
		}
		
	};
	
	/**
	 * Chooses a grid for 1, 2, 3, 4 or 5+ pictures, showing and hiding slots and both picture
	 * rows, and sizing them from the screen width and the common margin. The returned array has
	 * min(size, 5) entries, entry i being the view that shows picture i.
	 */
	private ImageView[] resizePic(final ViewHolder viewHolder, List<String> imageList) {
		ImageView[] imageViews = null;
		
		if (imageList != null && imageList.size() > 0) {
			int count = imageList.size();
			int screenWidth = Utils.getScreenWidth(context);
			int margin = context.getResources().getDimensionPixelSize(R.dimen.common_pic_margin);

			int showImageViewCount = imageList.size();
			if (showImageViewCount > 5)
				showImageViewCount = 5;
			imageViews = new ImageView[showImageViewCount];
			if (count == 1) {
				viewHolder.images[0].setVisibility(View.VISIBLE);
				viewHolder.picLine1.setVisibility(View.VISIBLE);
				viewHolder.images[1].setVisibility(View.GONE);
				viewHolder.images[2].setVisibility(View.GONE);
				viewHolder.images[3].setVisibility(View.GONE);
				viewHolder.images[4].setVisibility(View.GONE);
				viewHolder.pic5View.setVisibility(View.GONE);
				viewHolder.picLine2.setVisibility(View.GONE);
				// One picture spans the screen at 60% height; for a 1080px screen the slot is 1080
				// by 648.
				int width = screenWidth;
				viewHolder.images[0].setLayoutParams(createLayoutParams(width, (int)(width * 0.6), 0));
				imageViews[0] = viewHolder.images[0];
			} else if (count == 2) {
				viewHolder.images[0].setVisibility(View.VISIBLE);
				viewHolder.images[1].setVisibility(View.VISIBLE);
				viewHolder.picLine1.setVisibility(View.VISIBLE);
				viewHolder.images[2].setVisibility(View.GONE);
				viewHolder.images[3].setVisibility(View.GONE);
				viewHolder.images[4].setVisibility(View.GONE);
				viewHolder.pic5View.setVisibility(View.GONE);
				viewHolder.picLine2.setVisibility(View.GONE);
				// Two pictures split one row; with a 1080px screen and a 10px margin each is (1080
				// - 10) / 2 = 535px square, the second offset by the margin.
				int width = (screenWidth - margin) / 2;
				viewHolder.images[0].setLayoutParams(createLayoutParams(width, width, 0));
				viewHolder.images[1].setLayoutParams(createLayoutParams(width, width, margin));
				imageViews[0] = viewHolder.images[0];
				imageViews[1] = viewHolder.images[1];
			} else if (count == 3) {
				viewHolder.images[0].setVisibility(View.VISIBLE);
				viewHolder.images[1].setVisibility(View.GONE);
				viewHolder.picLine1.setVisibility(View.VISIBLE);
				viewHolder.images[2].setVisibility(View.VISIBLE);
				viewHolder.images[3].setVisibility(View.VISIBLE);
				// Slot 1 is skipped, so picture 0 fills the first row alone and pictures 1 and 2
				// go to slots 2 and 3 on the second row. With 1080px and a 10px margin the top is
				// 1080 - 535 = 545px high and the lower two 535px.
				viewHolder.images[4].setVisibility(View.GONE); // shows views 0, 2, 3
				viewHolder.pic5View.setVisibility(View.GONE);
				viewHolder.picLine2.setVisibility(View.VISIBLE);
				int halfwidth = (screenWidth - margin) / 2;
				viewHolder.images[0].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth - halfwidth, 0));
				viewHolder.images[2].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, halfwidth, 0));
				viewHolder.images[3].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, halfwidth, margin));
				imageViews[0] = viewHolder.images[0];
				imageViews[1] = viewHolder.images[2];
				imageViews[2] = viewHolder.images[3];
			} else if (count == 4) {
				viewHolder.images[0].setVisibility(View.VISIBLE);
				viewHolder.images[1].setVisibility(View.GONE);
				viewHolder.picLine1.setVisibility(View.VISIBLE);
				viewHolder.images[2].setVisibility(View.VISIBLE);
				viewHolder.images[3].setVisibility(View.VISIBLE); // shows views 0, 2, 3, 4
				viewHolder.images[4].setVisibility(View.VISIBLE);
				viewHolder.pic5View.setVisibility(View.VISIBLE);
				viewHolder.picLine2.setVisibility(View.VISIBLE);
				// Four pictures use one large picture on top and three on the second row, slot 4
				// inside pic5View; with 1080px and a 10px margin fixedWidth is (1080 - 20) / 3 =
				// 353, so the top is 727px high.
				int fixedWidth = (screenWidth - margin * 2) / 3;
				viewHolder.images[0].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth - fixedWidth, 0));
				viewHolder.images[2].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, 0));
				viewHolder.images[3].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, margin));
				viewHolder.pic5View.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, margin));
				imageViews[0] = viewHolder.images[0];
				imageViews[1] = viewHolder.images[2];
				imageViews[2] = viewHolder.images[3];
				imageViews[3] = viewHolder.images[4];
			} else {
				viewHolder.images[0].setVisibility(View.VISIBLE);
				viewHolder.images[1].setVisibility(View.VISIBLE);
				viewHolder.picLine1.setVisibility(View.VISIBLE);
				viewHolder.images[2].setVisibility(View.VISIBLE);
				viewHolder.images[3].setVisibility(View.VISIBLE);
				viewHolder.images[4].setVisibility(View.VISIBLE);
				viewHolder.pic5View.setVisibility(View.VISIBLE);
				viewHolder.picLine2.setVisibility(View.VISIBLE);
				int halfwidth = (screenWidth - margin) / 2;
				int fixedWidth = (screenWidth - margin * 2) / 3;
				viewHolder.images[0].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, halfwidth, 0));
				viewHolder.images[1].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, halfwidth, margin));
				
				viewHolder.images[2].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, 0));
				viewHolder.images[3].setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, margin));
				viewHolder.pic5View.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixedWidth, margin));
				imageViews[0] = viewHolder.images[0];
				imageViews[1] = viewHolder.images[1];
				imageViews[2] = viewHolder.images[2];
				imageViews[3] = viewHolder.images[3];
				imageViews[4] = viewHolder.images[4];
			}
		} else {
			viewHolder.picLine1.setVisibility(View.GONE);	
			viewHolder.picLine2.setVisibility(View.GONE);
		}
		return imageViews;
	}
	
	/**
	 * Widths passed here are either a pixel size or MATCH_PARENT; weight 1 lets the views in one
	 * row share its space, and leftMargin spaces every slot but the first.
	 */
	private LinearLayout.LayoutParams createLayoutParams(int width, int height, int leftMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.leftMargin = leftMargin;
		params.weight = 1f;
		return params;
	}
	
	/**
	 * Finds the post by id and copies only its praise count and comment list from the updated
	 * object, then refreshes and stops at the first match; if no id matches, nothing changes and
	 * no refresh happens.
	 */
	public void updateDynamic(Dynamic info) {
		int count = getDataCount();
		for (int i = 0; i < count; i++) {
			Dynamic dynamic = getByPosition(i);
			if (dynamic.id.equals(info.id)) {
				dynamic.praiseCount = info.praiseCount;
				dynamic.commentList = info.commentList;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Empties the base class's backing list and redraws, leaving an empty list on screen.
	 */
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first post with the same id through the base class's index-based delete; a null
	 * argument or an id not found leaves the data unchanged.
	 */
	public void delete(Dynamic dynamic) {
		if (dynamic == null) {
			return;
		}
		int count = getDataCount();
		for (int i = 0; i < count; i++) {
			Dynamic dynamicInfo = getByPosition(i);
			if (dynamicInfo.id.equals(dynamic.id)) {
				delete(i);
				notifyDataSetChanged();
				break;
			}
		}
		
	}
	int tempIndex = 0;
	View.OnClickListener mOnMenuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommonListDialog dialog = new CommonListDialog(context);
			List<String> list = new ArrayList<String>();
			dialog.setData(list);
			dialog.show();
		}
	};
	/**
	 * On a long press of a comment, shows a two-entry dialog whose first entry copies the comment
	 * body (without the names) to the clipboard; any choice dismisses the dialog.
	 */
	View.OnLongClickListener mOnCommentLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if (v instanceof TextView) {
				if (v.getTag() != null) {
					final Comment info = (Comment) v.getTag();
					final Activity context = (Activity) v.getContext();
					final CommonListDialog dialog = new CommonListDialog(context);
					ArrayList<String> list = new ArrayList<String>();
					list.add(context.getString(R.string.copy));
					list.add(context.getString(R.string.cancel));
		                
					dialog.setData(list);
					dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
							switch (position) {
							case 0:
								
								// Newer platforms use the android.content clipboard service and
								// older ones the android.text one; both obtain it from the same
								// CLIPBOARD_SERVICE and receive the same plain text.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {  
						            ClipboardManager c = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
						            c.setText(info.content);  						            
						        } else {  
						            android.text.ClipboardManager c = (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
						            c.setText(info.content); 						            
						        }
								ToastUtil.show(R.string.copyed);
								break;																					
							}
							dialog.dismiss();
							
						}
						
					});
					
					dialog.setParams(context, 1);
					dialog.show();
				}
			}
			// Returning true consumes the long press, so the comment's normal click listener does
			// not also fire.
			return true;
		}
	};
}
