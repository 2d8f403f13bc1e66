/*
 * Verifies an SMS code for the phone number passed in the intent and, on success, signs the user
 * in and moves on to the next screen. Tapping the title's right button sends the code to
 * DataManager.register on a worker thread, and the result comes back through mHandler. On success,
 * handleInfo stores the returned key, starts the IM login and calls getToken, whose login result
 * also returns through mHandler. Fields filled on worker threads (key, user id and type, token and
 * its time, first-login flag) are read later in the handler to choose LoginConfirmActivity for a
 * first login or HomeActivity otherwise. A 60-second resend countdown is redrawn each second by
 * the same handler, and a broadcast that the home screen is showing finishes this activity.
 */
package com.zenbelor.guaiguai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.IMManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.ImInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.HashMap;

public class LoginSMSVerifyActivity extends BaseActivity implements View.OnClickListener {
    private static final int MESSAGE_UPDATE_TIME = 1;
    private static final int MESSAGE_REGISTER_FINISH = 2;
    private static final int MESSAGE_LOGIN_FINISH = 3;
    /**
     * Length of the resend countdown in milliseconds, counted from mTime.
     */
    private static final int TIME_INTERVAL = 60 * 1000;

    private EditText mSMSVerifyEt;
    /**
     * Set only when the register response has first equal to 1; after login it selects
     * LoginConfirmActivity over HomeActivity.
     */
    private boolean mIsFirst;
    private TextView mTimeTv;
    /**
     * Start of the current countdown, set in onCreate and on each accepted resend tap.
     */
    private long mTime;
    private String mPhoneNum;
    private String mToken;

    private long mUserId;
    private int mUserType;
    private long mTokenTime;
    private String mKey;

    /**
     * Finishes this screen when the home screen announces it is showing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Constant.BROADCAST_HOME_SHOWED.equals(intent.getAction())){
                mContext.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login_sms_verify);
        initView();
        // Starting the countdown at creation keeps resend disabled for the first 60 seconds; the
        // message sent next draws it at once.
        mTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_TIME);
        registerBroadcast();
    }

    private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_HOME_SHOWED);
        registerReceiver(receiver, filter);
    }
    private void initView(){
        TitleInitialiser.initCommonTitle(this, R.string.login, R.string.next_step, this);
        mSMSVerifyEt = (EditText)findViewById(R.id.login_verify_et);
        mTimeTv = (TextView)findViewById(R.id.login_verify_time);
        mTimeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.common_title_right_btn){
            final String smsCode = mSMSVerifyEt.getText().toString();
            if(TextUtils.isEmpty(smsCode)){
                ToastUtil.show(R.string.please_input_sms_code);
            } else {
                showProgressView(true);
                // The request runs off the main thread; its result reaches mHandler as
                // MESSAGE_REGISTER_FINISH, so UI work stays on the main thread.
                new Thread(){
                    @Override
                    public void run() {
                        DataResult<HashMap<String, Object>> dataResult = DataManager.register(mPhoneNum, smsCode);
                        Message message = mHandler.obtainMessage();
                        message.obj = dataResult;
                        message.what = MESSAGE_REGISTER_FINISH;
                        mHandler.sendMessage(message);
                    }
                }.start();
            }
        } else if(v == mTimeTv){
            // Taps within one second of the last start are ignored, so a quick double tap sends
            // one code only.
            if(System.currentTimeMillis() - mTime > 1000){
                mTime = System.currentTimeMillis();
                requestSMSCode();
                // Restarting the countdown begins a new per-second update chain, which makes the
                // link unclickable again.
                updateView();
            }
        }
    }

    private void requestSMSCode(){
        new Thread(){
            @Override
            public void run() {
                DataManager.requestCode(mPhoneNum);
            }
        }.start();
    }
    @Override
    protected void initBundleData() {
        super.initBundleData();
        // This number is used by register, resend, token and login.
        mPhoneNum = getIntent().getStringExtra("phone");
    }

    /**
     * Runs on a worker thread: copies the register response into fields, saves the key, builds IM
     * credentials from the same map and starts IM login, then calls getToken. mKey must be set
     * before getToken, which reads it, and the handler reads the other fields after login.
     */
    private void handleInfo(final HashMap<String, Object> data){
        new Thread(){
            @Override
            public void run() {
                String key = (String)data.get("key");
                Integer first = (Integer)data.get("first");
                if(first == 1){
                    mIsFirst = true;
                }
                mKey = key;
                mUserId = (Long)data.get("userId");
                mUserType = (Integer)data.get("userType");
                AccountManager.saveKey(key);
                String domain = (String)data.get("domain");
                String nonce = (String)data.get("nonce");
                Long openId = (Long)data.get("openId");
                String appKey = (String)data.get("appKey");
                Long timestamp = (Long)data.get("timestamp");
                String signature = (String)data.get("signature");
                ImInfo imInfo = new ImInfo();
                imInfo.domain = domain;
                imInfo.nonce = nonce;
                imInfo.openId = openId;
                imInfo.appKey = appKey;
                imInfo.timestamp = timestamp;
                imInfo.signature = signature;
                // loginIm starts its own thread, so getToken does not wait for the IM login
                // outcome.
                loginIm(imInfo);
                getToken();
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so every case runs there; both result cases
     * take a DataResult from msg.obj.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_UPDATE_TIME:
                    updateView();
                    break;
                case MESSAGE_REGISTER_FINISH:
                    DataResult<HashMap<String, Object>> registerResult = (DataResult<HashMap<String, Object>>)msg.obj;
                    int result = registerResult.mStatus;
                    HashMap<String, Object> registerInfo = registerResult.mData;
                    // On failure the progress view is hidden and a toast shown; on success it
                    // stays up while handleInfo and login run.
                    if(result == Constant.CODE_SERVER_OK){
                        handleInfo(registerInfo);
                    } else {
                        showProgressView(false);
                        ToastUtil.show(R.string.verify_sms_fail);
                    }
                    break;
                case MESSAGE_LOGIN_FINISH:
                    DataResult<HashMap<String, Object>> loginResult = (DataResult<HashMap<String, Object>>)msg.obj;
                    int res = loginResult.mStatus;
                    if(res == Constant.CODE_SERVER_OK){
                        // The progress view is hidden after 1000 ms while the next activity opens.
                        showProgressViewDelay(false,1000);
                        HashMap<String, Object> loginInfo = loginResult.mData;
                        AccountManager.saveToken(mToken);
                        // A first login hands everything collected so far to LoginConfirmActivity
                        // without calling saveInfo; otherwise the account info is saved here
                        // before HomeActivity opens.
                        if(mIsFirst){
                            Bundle bundle = new Bundle();
                            bundle.putString("userName", (String)loginInfo.get("userName"));
                            bundle.putLong("userId", mUserId);
                            bundle.putInt("userType", mUserType);
                            bundle.putString("token", mToken);
                            bundle.putString("phone", mPhoneNum);
                            bundle.putLong("tokenTime", mTokenTime);
                            bundle.putString("key", mKey);
                            Utils.gotoActivity(mContext, LoginConfirmActivity.class, bundle);
                        } else {
                            AccountManager.saveInfo(mUserId, mKey, mToken, mTokenTime, mUserType, mPhoneNum);
                            Utils.gotoActivity(mContext, HomeActivity.class, null, true);
                        }
                    } else {
                        showProgressView(false);
                        ToastUtil.show(R.string.tips_load_fail2);
                    }
                    break;
            }
        }
    };

    /**
     * Shows whole seconds left, truncated: with 59,500 ms left it shows 59. While time remains it
     * reschedules itself each second, so one chain runs until endTime passes and then the link
     * becomes clickable.
     */
    private void updateView(){
        long endTime = mTime + TIME_INTERVAL;
        long current = System.currentTimeMillis();
        if(endTime > current) {
            int time = (int) ((endTime - current) / 1000);
            mTimeTv.setText(getString(R.string.resend_in_seconds,time));
            mTimeTv.setTextColor(getResources().getColor(R.color.common_text3));
            mTimeTv.setClickable(false);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME,1000);
        } else {
            mTimeTv.setText(R.string.resend_verify_sms);
            mTimeTv.setClickable(true);
            mTimeTv.setTextColor(getResources().getColor(R.color.common_link));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain so no update touches the destroyed views; the receiver
        // registered in onCreate is released here.
        mHandler.removeMessages(MESSAGE_UPDATE_TIME);
        unregisterReceiver(receiver);

    }

    /**
     * The token is the MD5 of phone number, current time in ms and key joined as strings, e.g.
     * phone 555, time 1000 and key k hash "5551000k". Token and time go into fields before the
     * request so the handler can save or forward them.
     */
    public void getToken(){
        new Thread(){
            @Override
            public void run() {
                long tokenTime = System.currentTimeMillis();
                String key = mKey;
                String token = Utils.md5(mPhoneNum + tokenTime + key);
                mToken = token;
                mTokenTime = tokenTime;
                DataResult<HashMap<String, Object>> result = DataManager.login(mPhoneNum, tokenTime, token);
                Message message = mHandler.obtainMessage();
                message.obj = result;
                message.what = MESSAGE_LOGIN_FINISH;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /** IM登录 */
    private void loginIm(final ImInfo info){
        new Thread(){
            @Override
            public void run() {
                // A null info skips the IM login; both callbacks are empty, so its outcome does
                // not change this screen's flow.
                if(info != null) {
                    IMManager.getInstance().login(info, new IMManager.LoginCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail(String error, String code) {

                        }
                    });
                }
            }
        }.start();
    }
}
