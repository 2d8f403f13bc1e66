/*
 * Splash screen that, one second after creation, either opens HomeActivity when AccountManager
 * reports a login or reveals the login button. All timing goes through mHandler: initView posts
 * MESSAGE_INIT_FINISH, whose case schedules the next step with a delay. The button opens
 * LoginActivity once, and back is ignored until the button is shown, after which it also exits the
 * app.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.utils.Utils;

public class LogoActivity extends BaseActivity implements View.OnClickListener {
    private static final int TIME_DELAY = 1000;
    private static final int TIME_DELAY_GOTO_HOME = 1000;
    private static final int MESSAGE_INIT_FINISH = 1;
    private static final int MESSAGE_SHOW_LOGIN_BTN = 2;
    private static final int MESSAGE_GOTO_HOME = 3;

    private View mLoginBtn;
    private boolean mShowFinish;
    private boolean mHasClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_logo);
        initView();
    }

    private void initView(){
        mLoginBtn = findViewById(R.id.logo_login_btn);
        mLoginBtn.setOnClickListener(this);
        // Posted rather than run directly, so the login check happens after onCreate returns.
        mHandler.sendEmptyMessage(MESSAGE_INIT_FINISH);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.logo_login_btn){
            // mHasClick stops a second tap from opening LoginActivity twice.
            if(mHasClick){
                return;
            }
            mHasClick = true;
            Utils.gotoActivity(this, LoginActivity.class, null, true);
        }
    }


    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_INIT_FINISH:
                    // A logged-in user never sees the button, so back stays ignored until
                    // HomeActivity opens.
                    if(AccountManager.isLogin()){
                        sendEmptyMessageDelayed(MESSAGE_GOTO_HOME, TIME_DELAY_GOTO_HOME);
                    } else {
                        sendEmptyMessageDelayed(MESSAGE_SHOW_LOGIN_BTN, TIME_DELAY);
                    }
                    break;
                case MESSAGE_SHOW_LOGIN_BTN:
                    showLoginBtn();
                    break;
                case MESSAGE_GOTO_HOME:
                    Utils.gotoActivity(mContext, HomeActivity.class, null, true);
                    break;
            }
        }
    };

    private void showLoginBtn(){
        mLoginBtn.setVisibility(View.VISIBLE);
        mShowFinish = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed step still pending belongs to this screen only.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the login button is up; after that it closes the screen and
        // calls MainApplication.exitApp.
        if(mShowFinish){
            super.onBackPressed();
            MainApplication.exitApp();
        }
    }
}
