/*
 * Ties one session row to the session_item layout and keeps its title, content, time and unread
 * TextViews as public fields for whoever fills the row.
 */
package com.alibaba.wukong.demo.imkit.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.wukong.demo.imkit.base.ViewHolder;
import com.zenbelor.guaiguai.R;

public class SessionViewHolder extends ViewHolder {
    public TextView session_title;
    public TextView session_content;
    public TextView session_gmt;
    public TextView session_unread;

    @Override
    protected int getLayoutId() {
        return R.layout.session_item;
    }

    @Override
    protected void initView(View convertView) {
        // Each field stays null until initView runs on an inflated convertView that holds these
        // ids.
        session_title = (TextView) convertView.findViewById(R.id.session_title);
        session_content = (TextView) convertView.findViewById(R.id.session_content);
        session_gmt = (TextView) convertView.findViewById(R.id.session_gmt);
        session_unread = (TextView) convertView.findViewById(R.id.session_unread);
    }
}
