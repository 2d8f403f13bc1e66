/*
 * Screen for starting a group chat: a tap parses the typed openIds, asks the conversation service
 * for a GROUP conversation with them, closes on success and shows the reason in a toast on
 * failure.
 */
package com.alibaba.wukong.demo.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.demo.util.AndTools;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.zenbelor.guaiguai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起群聊: the members' openIds are typed apart by commas or spaces.
 */
public class NewChatActivity extends Activity implements View.OnClickListener {

    private EditText mMembersEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newchat_layout);
        mMembersEt = (EditText) findViewById(R.id.et_create_chat);
        findViewById(R.id.btn_create_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        List<Long> openIds = new ArrayList<Long>();
        // Input is trimmed and split on runs of ASCII commas, full-width commas or whitespace;
        // e.g. "12, 34 56" gives 12, 34 and 56. An empty field yields one empty token, which fails
        // to parse.
        for (String id : mMembersEt.getText().toString().trim().split("[,，\\s]+")) {
            try {
                openIds.add(Long.valueOf(id));
            } catch (NumberFormatException e) {
                // One bad token aborts the whole request, so no conversation is created with the
                // ids parsed before it.
                AndTools.showToast(this, R.string.chat_create_invalid_openId);
                return;
            }
        }
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // Only success closes the screen; after a failure it stays open so the ids can be
                // corrected and sent again.
                finish();
            }

            @Override
            public void onException(String code, String reason) {
                AndTools.showToast(NewChatActivity.this, getString(R.string.chat_create_fail) + reason);
            }

            @Override
            public void onProgress(Conversation data, int progress) {
            }
        }, null, Conversation.ConversationType.GROUP, openIds.toArray(new Long[0]));
    }
}
