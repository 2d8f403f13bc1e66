/*
 * Reacts to auth broadcasts: on a kick-out it drops the stored account data and forwards a
 * kick-off broadcast for the rest of the app to handle.
 */
package com.alibaba.wukong.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.LogoActivity;
import com.zenbelor.guaiguai.utils.Utils;

public class AuthReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant comes first in the comparison, so a null action simply matches neither
        // branch.
        if("com.alibaba.wukong.auth.KICKOUT".equals(action)) {
            clearLocalCache();
            AccountManager.clearUserInfo();
            Utils.sendBroadCast(context, Constant.BROADCAST_KICK_OFF);
        } else if("com.alibaba.wukong.auth.LOGOUT".equals(action)) {
        }
    }

    private void clearLocalCache() {
    }

    private void goToLogin(Context context) {
        Intent loginIntent = new Intent();
        // NEW_TASK is needed when the context is not an Activity, as in a receiver, and CLEAR_TASK
        // drops the existing stack so LogoActivity becomes its root.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.setClassName( context.getPackageName(), LogoActivity.class.getName());
        context.startActivity(loginIntent);
    }

}
