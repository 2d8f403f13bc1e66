/*
 * Row holder for received text messages that adds copy-to-clipboard on long press. A long press
 * opens a two-item list dialog (copy, cancel). Choosing copy puts the row's current text on the
 * clipboard and shows a toast, and either choice dismisses the dialog.
 */
package com.alibaba.wukong.demo.imkit.chat.viewholder;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.util.ArrayList;

public class TextReceiveViewHolder extends ReceiveViewHolder {
    public TextView chatting_content_tv;

    @Override
    protected void initChatView(View convertView) {
        chatting_content_tv = (TextView) convertView.findViewById(R.id.chatting_content_tv);
        //复制文本
        chatting_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The view's context is cast to Activity, so the row must be inflated with an
                // Activity context or this throws ClassCastException.
                Activity activity = (Activity) v.getContext();
                final CommonListDialog dialog = new CommonListDialog(activity);
                ArrayList<String> items = new ArrayList<String>();
                items.add(activity.getString(R.string.copy));
                items.add(activity.getString(R.string.cancel));
                dialog.setData(items);
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is copy because of the order in which the items were added.
                        // Any other position, such as cancel at 1, only dismisses the dialog.
                        if (position == 0) {
                            //将文本放在剪切板上
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                // The text is read when the item is clicked, so a holder reused
                                // for another row copies what that row shows at that moment.
                                clipboard.setText(chatting_content_tv.getText());
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(chatting_content_tv.getText());
                            }
                            ToastUtil.show(R.string.copyed);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setParams(activity, 1);
                dialog.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_receive;
    }

}
