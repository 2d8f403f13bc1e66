/*
 * Holds the image view of a received image message row.
 */
package com.alibaba.wukong.demo.imkit.chat.viewholder;

import android.view.View;

import com.alibaba.wukong.demo.imkit.widget.MakeupImageView;
import com.zenbelor.guaiguai.R;

public class ImageReceiveViewHolder extends ReceiveViewHolder {
    public MakeupImageView chatting_content_iv;

    @Override
    protected void initChatView(View convertView) {
        // The view is found under the chatting_content_tv id, so the image layout must give its
        // MakeupImageView that id.
        chatting_content_iv = (MakeupImageView) convertView.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_image_receive;
    }

}
