/*
 * Builds the rows of the contacts list from Friend items in two layouts. Items with type above 0
 * get a fresh invite row whose button carries the Friend as its tag and uses the listener set
 * through setOnClickListener. All other items use a recycled contact row that shows the name with
 * the relationship text, the avatar, and an inactive note and mask when openId is 0 or less.
 */
package com.zenbelor.guaiguai.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.Friend;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.Utils;

// 通讯录列表
public class ContactsAdapter  extends AbstractBaseAdapter<Friend>{

	/**
	 * Read each time an invite row is built, so it should be set before the list is first drawn.
	 */
	private View.OnClickListener mOnClickListener;
	
	public ContactsAdapter(Context ctx) {
		super(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Friend info = getByPosition(position);
		//判断是否需要显示的是 邀请家长 界面
		if(info  !=null  && info.type>0 ){
			convertView = inflater.inflate(R.layout.contact_invite_item, parent, false);
			TextView btn = (TextView) convertView.findViewById(R.id.contact_invite_item_btn);
			// The click listener gets the Friend back from the button's tag.
			btn.setTag(info);
			btn.setOnClickListener(mOnClickListener);
			// Type 2 marks an invite that has been accepted; its button is disabled with the
			// finished text, and any other positive type keeps an enabled invite button.
			if(info.type == 2){//邀请成功
				btn.setEnabled(false);
				btn.setText(R.string.invite_parents_to_guaiguai_finish);
			}else{
				btn.setEnabled(true);
				btn.setText(R.string.invite_parents_to_guaiguai);
			}
		}
		else{
			ViewHolder viewHolder ;
			
			
			// A convertView with no tag is an invite row, which lacks the contact fields, so a new
			// contact row is inflated in its place.
			if(convertView == null || convertView.getTag() == null){
				convertView = inflater.inflate(R.layout.contacts_item, parent, false);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.usernameTv = (TextView)convertView.findViewById(R.id.contacts_item_username_tv);
				viewHolder.userPic = (ImageView)convertView.findViewById(R.id.contacts_item_userpic);
				viewHolder.maskView = convertView.findViewById(R.id.contacts_item_mask_view);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(info != null){
				String text =info.name+Constant.getRelationshipText(info.userType,info.relationship);
				// openId of 0 or less marks a contact that has not activated an account; the label
				// gets the not_active suffix and the mask below is shown.
				if(info.openId<=0){
					text = text + context.getString(R.string.not_active);
				}
				viewHolder.usernameTv.setText(text);
				Utils.displayImage(info.logoUrl, viewHolder.userPic, Utils.getDefaultUserPic(info.userType));
				// The mask is set both ways because recycled rows may carry the previous contact's
				// visibility.
				if(info.openId <= 0){
					viewHolder.maskView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.maskView.setVisibility(View.GONE);
				}
			}
			
			
		}

		return convertView;
	}
	
	class ViewHolder{
		ImageView userPic;
		TextView usernameTv;
		TextView inviteBtn;
		View maskView;
	}

	public void setOnClickListener(View.OnClickListener onclick) {
		this.mOnClickListener  = onclick;
	}

}
