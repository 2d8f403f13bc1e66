/*
 * Receives push payloads as JSON strings and hands them to a background HandlerThread, where they
 * are parsed, stored and dispatched. onReceivePushMessage posts the raw string to
 * PushManagerHandler. handlePushMessage parses it into a PushMessage, stores comment and
 * notification types through DBHelper, broadcasts comment updates, shows a system notification for
 * notices while the user's notify setting is on, then calls each registered
 * ReceivePushMessageCallback. The getters re-parse the stored JSON to rebuild DynamicMessage and
 * Notice objects, and the clear methods delete stored rows by type. One lazily created instance
 * holds the callbacks and the worker thread.
 */
package com.zenbelor.guaiguai.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.DynamicMessage;
import com.zenbelor.guaiguai.business.model.Notice;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.HomeActivity;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息
 */
public class PushManager {

    /**
     * Message.what value the handler uses to recognise a raw push string.
     */
    private static final int MESSAGE_ONRECEIVE_MESSAGE = 1;
    
    /**
     * Only types 101 and 102 get a parsed data object, so a type 100 message always carries null
     * data.
     */
    public static final int MESSAGE_TYPE_NEW_DYNAMIC = 100;
    public static final int MESSAGE_TYPE_DYNAMIC_COMMENT = 101;
    public static final int MESSAGE_TYPE_NOTIFICATION = 102;
    
    public static class PushMessage {
        public int type;
        public long time;
        public Object data;
        
        /**
         * Returns null for a null object or when "type" or "time" is missing. For example,
         * {"type":101,"time":5,"data":{...}} yields DynamicMessage data, while
         * {"type":100,"time":5} yields type 100 with null data.
         */
        public static PushMessage parseFromJSONObject(JSONObject obj) {
            PushMessage result = null;
            if(obj!=null) {
                try {
                    int type = obj.getInt("type");
                    long time = obj.getLong("time");
                    JSONObject dataObj = obj.optJSONObject("data");
                    Object data = null;
                    if(dataObj!=null) {
                        if(type==MESSAGE_TYPE_NOTIFICATION) {
                            data = Notice.parseFromJSON(dataObj);
                        }
                        else if(type==MESSAGE_TYPE_DYNAMIC_COMMENT) {
                            data = DynamicMessage.parseFromJSONObject(dataObj);
                        }
                    }
                    result = new PushMessage();
                    result.type = type;
                    result.time = time;
                    result.data = data;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
    
    private static PushManager mInstance; // 实例
    /**
     * Guards adding and removing callbacks.
     */
    private Object mLock = new Object();
    private ArrayList<ReceivePushMessageCallback> mCallbacks = new ArrayList<ReceivePushMessageCallback>();
    /**
     * Created here but not started; because mHandler starts null, the first onReceivePushMessage
     * replaces it with a new, started thread.
     */
    private HandlerThread mThread = new HandlerThread("pushMessageThread");
    private PushManagerHandler mHandler = null;
    
    /**
     * 获取所有的新动态消息
     * @return
     */
    public List<DynamicMessage> getAllNewDynamicMessage() {
        ArrayList<DynamicMessage> result = new ArrayList<DynamicMessage>();
        // Each stored string is the raw payload that handlePushMessage saved.
        List<String> messageList = DBHelper.getInstance().getPushMessageByType(MESSAGE_TYPE_DYNAMIC_COMMENT);
        if(messageList!=null) {
            for(String messageStr:messageList) {
                try {
                    PushMessage pushMessage = PushMessage.parseFromJSONObject(new JSONObject(messageStr));
                    // Entries that fail to parse or have no data are skipped but stay in the
                    // database.
                    if(pushMessage!=null && pushMessage.data!=null) {
                        result.add((DynamicMessage)pushMessage.data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * 清除所有的新动态消息
     */
    public void clearAllNewDynamicMessage() {
        DBHelper.getInstance().deletePushMessageByType(MESSAGE_TYPE_DYNAMIC_COMMENT);
    }
    
    /**
     * 获取最后一个新通知消息
     * @return
     */
    public Notice getLastNewNotice() {
        Notice result = null;
        // Takes the single stored string DBHelper returns for the notification type; an empty or
        // null string gives a null result.
        String message = DBHelper.getInstance().getLastMessageByType(MESSAGE_TYPE_NOTIFICATION);
        if(!TextUtils.isEmpty(message)) {
            try {
                PushMessage pushMessage = PushMessage.parseFromJSONObject(new JSONObject(message));
                if(pushMessage!=null && pushMessage.data!=null) {
                    result = (Notice) pushMessage.data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 清除所有未读通知
     */
    public void clearNewNotice() {
        DBHelper.getInstance().deletePushMessageByType(MESSAGE_TYPE_NOTIFICATION);
    }
    
    private PushManager() {
        
    }
    
    /**
     * Creates the instance lazily; the check inside the synchronized block keeps concurrent first
     * calls from creating two instances.
     */
    public static PushManager getInstance() {
        if(mInstance==null) {
            synchronized (PushManager.class) {
                if(mInstance==null) {
                    mInstance = new PushManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 直接扔到handler里面处理，减少多层等待
     */
    public void onReceivePushMessage(String message) {
        // Null or empty messages are dropped before any thread is started.
        if(!TextUtils.isEmpty(message)) {
            // On the first call this starts the worker thread; getLooper waits until that thread's
            // looper is ready, and the handler is bound to it.
            if(mHandler==null || mThread==null) {
                mThread = new HandlerThread("pushMessageThread");
                mThread.start();
                mHandler = this.new PushManagerHandler(mThread.getLooper());
            }
            // The handler expects msg.what to be MESSAGE_ONRECEIVE_MESSAGE and the raw string in
            // msg.obj.
            Utils.sendMessage(mHandler, MESSAGE_ONRECEIVE_MESSAGE, message);
        }
    }
    
    class PushManagerHandler extends Handler {
        
        public PushManagerHandler(Looper looper) {
            super(looper);
        }
        
        @Override  
        public void handleMessage(Message msg) {
            // Runs on pushMessageThread, so all parsing, storage and callbacks happen off the
            // caller's thread.
            switch (msg.what) {
                case MESSAGE_ONRECEIVE_MESSAGE:
                    String content = (String) msg.obj;
                    if(content!=null) {
                        handlePushMessage(content);
                    }
                    break;
                default :
                    break;
            }
        }
    }
    
    private void handlePushMessage(String content) {
        try {
            JSONObject requestObj = new JSONObject(content);
            PushMessage message = PushMessage.parseFromJSONObject(requestObj);
            if(message!=null) {
                // The message is stored before the broadcast and the callbacks, so receivers that
                // read the database already see it.
                if(message.type==MESSAGE_TYPE_DYNAMIC_COMMENT || message.type==MESSAGE_TYPE_NOTIFICATION) {
                    DBHelper.getInstance().insertPushMessage(message, content);
                }
                if(message.type==MESSAGE_TYPE_DYNAMIC_COMMENT) {
                    Utils.sendBroadCast(MainApplication.getInstance(), Constant.BROADCAST_RECEIVE_UPDATE_DYNAMIC_MESSAGE);
                } else if(message.type==MESSAGE_TYPE_NOTIFICATION && AccountManager.getMessageNotify() > 0) {
                    sendNotification((Notice) message.data);
                }
                // Every parsed message, type 100 included, reaches the callbacks on the worker
                // thread.
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onReceivePushMessage(message);
                }
            }
        } catch (Exception e) {
            // Parse, database and callback exceptions are printed and swallowed; if one callback
            // throws, the later callbacks are skipped for that message.
            e.printStackTrace();
        }
    }
    
    private void initDynamicMessage() {
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }
    
    /**
     * Implementations are called on pushMessageThread, not on the main thread.
     */
    public static interface ReceivePushMessageCallback {
        public void onReceivePushMessage(PushMessage message);
    }
    
    public void addCallback(ReceivePushMessageCallback callback) {
        synchronized (mLock) {
            mCallbacks.add(callback);
        }
    }
    
    public void removeCallback(ReceivePushMessageCallback callback) {
        synchronized (mLock) {
            mCallbacks.remove(callback);
        }
    }
    
    /**
     * Builds a fresh notification each time, titled with the app name, that opens HomeActivity in
     * a new task when tapped.
     */
    public void sendNotification(Notice notice) {
        Context ctx = MainApplication.getInstance();
        NotificationManager mNotificationManager = null;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        Notification mNotification = null;
        if (mNotification == null) {
            mNotification = new Notification();
            mNotification.icon = R.mipmap.ic_launcher_teacher;
            mNotification.tickerText = ctx.getString(R.string.app_name);
            mNotification.defaults = Notification.DEFAULT_ALL;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        
        String mNotifyTitle = null;
        if(TextUtils.isEmpty(mNotifyTitle)) {
            mNotifyTitle = ctx.getString(R.string.app_name);
        }
        
        PendingIntent mPendIntent = null;
        if (mPendIntent == null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(ctx.getPackageName(), HomeActivity.class.getName());
            // Request code is a random value from 0 to 9, from nextInt(10).
            mPendIntent = PendingIntent.getActivity(ctx, new Random().nextInt(10), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mNotification.when = System.currentTimeMillis();
        String mNotifyContent = ctx.getString(R.string.tips_new_notification);
        mNotification.setLatestEventInfo(ctx, mNotifyTitle, mNotifyContent, mPendIntent);
        // Every notice uses the same id, Constant.NOTIFICATION_NEW_NOTIFICATION, so a new one
        // replaces the one already shown.
        mNotificationManager.notify(Constant.NOTIFICATION_NEW_NOTIFICATION, mNotification);
    }
}
