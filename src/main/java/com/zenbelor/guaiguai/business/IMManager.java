/*
 * Singleton wrapper over the IM SDK: login copies the server-issued ImInfo fields into an
 * ALoginParam and relays the AuthService result to a LoginCallback, isLogin and logout pass
 * straight through, and createConversation picks chat or group type from the member count, then
 * opens the chat window on success or toasts the reason on failure.
 */
package com.zenbelor.guaiguai.business;

import android.app.Activity;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.utils.ToastUtil;

import java.util.List;

/**
 * IM登录、退出与会话
 */
public class IMManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final IMManager sInstance = new IMManager();

    public static IMManager getInstance() {
        return sInstance;
    }

    /**
     * Receives the login outcome; onFail gets the SDK's error code and reason unchanged.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFail(String code, String message);
    }

    /**
     * The signature in info is already decrypted. The callback is called on the main thread.
     */
    public void login(ImInfo info, final LoginCallback callback) {
        ALoginParam param = new ALoginParam();
        param.domain = info.domain;
        param.openId = info.openId;
        param.nonce = info.nonce;
        param.timestamp = info.timestamp;
        param.signature = info.signature;
        AuthService.getInstance().login(param, new Callback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo result) {
                callback.onSuccess();
            }

            @Override
            public void onException(String code, String reason) {
                callback.onFail(code, reason);
            }

            // Progress updates are dropped; only the final success or failure reaches the caller.
            @Override
            public void onProgress(AuthInfo data, int progress) {
            }
        });
    }

    public boolean isLogin() {
        return AuthService.getInstance().isLogin();
    }

    public void logout() {
        AuthService.getInstance().logout();
    }

    /**
     * Opens the one-to-one conversation with the user in openIds, made on first use; with more
     * users, a new group conversation.
     */
    public void createConversation(final Activity activity, List<Long> openIds) {
        // One id gives CHAT and any other count GROUP, so two or more ids, and also an empty list,
        // request a group.
        int type = openIds.size() == 1 ? Conversation.ConversationType.CHAT : Conversation.ConversationType.GROUP;
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                ChatWindowManager.getInstance().openChatWindow(activity, conversation);
            }

            @Override
            public void onException(String code, String reason) {
                // Failure shows the SDK's reason string in a toast; the caller gets no other
                // signal.
                ToastUtil.show(reason);
            }

            @Override
            public void onProgress(Conversation data, int progress) {
            }
        }, null, type, openIds.toArray(new Long[0]));
    }
}
