/*
 * Stand-in for the IM sign-in RPC interface (com.alibaba.wukong.idl.auth.client.OAuthIService, not
 * served): obtained through ServiceFactory.get, each call goes to /r/OAuthI/<method>.
 */
package com.alibaba.wukong.idl.auth.client;

import com.alibaba.wukong.idl.auth.models.AdvancedLoginModel;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;
import com.alibaba.wukong.rpc.RequestCallback;

public interface OAuthIService {
    void loginWithToken(TokenLoginModel model, RequestCallback<OAuthModel> callback);

    void login(LoginModel model, RequestCallback<OAuthModel> callback);

    void alogin(AdvancedLoginModel model, RequestCallback<OAuthModel> callback);

    void sendLoginSms(SmsRequestModel model, RequestCallback<Void> callback);

    void loginBySms(SmsRequestModel model, RequestCallback<OAuthModel> callback);

    void refreshToken(RefreshTokenModel model, RequestCallback<OAuthModel> callback);

    void kick(int type, String reason, RequestCallback<Void> callback);
}
