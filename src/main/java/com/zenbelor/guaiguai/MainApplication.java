/*
 * Application entry point: it keeps a static reference to itself, tracks activities from creation
 * to destruction so exitApp can finish them, and wires the IM layer at startup. onCreate runs
 * lifecycle tracking, BaseService, AuthService init, a local receiver for the kickout and logout
 * broadcasts, the /push/app subscription that forwards UTF-8 payloads to PushManager, then route
 * registration.
 */
package com.zenbelor.guaiguai;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.wukong.auth.AuthExtension;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.demo.AuthReceiver;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.RequestHandler;
import com.selrovel.protocol.core.Request;
import com.zenbelor.guaiguai.business.PushManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    /**
     * Set in onCreate and null before it, which is why exitApp returns early on null.
     */
    private static MainApplication mInstance;

    /** 已创建且未销毁的Activity */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * 退出应用：关闭所有打开的Activity
     */
    public static void exitApp() {
        if (mInstance == null) {
            return;
        }
        // Iterates over a copy so removals made in onActivityDestroyed cannot disturb the loop.
        List<Activity> activities = new ArrayList<Activity>(mInstance.mActivities);
        for (Activity activity : activities) {
            // Activities already finishing are skipped so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for anything started later in this method.
        mInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds activities created and
                // not yet destroyed.
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        BaseService.initBaseService(this);

        // IM：登录模块、被踢下线的接收者、推送通道
        AuthService.getInstance().initWithoutService(this, new AuthExtension(this));
        // Both the kickout and logout actions reach one AuthReceiver through the in-process
        // LocalBroadcastManager, not system-wide broadcasts.
        IntentFilter authFilter = new IntentFilter("com.alibaba.wukong.auth.KICKOUT");
        authFilter.addAction("com.alibaba.wukong.auth.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(new AuthReceiver(), authFilter);
        LWP.subscribe("/push/app", new RequestHandler() {
            @Override
            public void handle(Request request) {
                // Payload bytes are decoded as UTF-8 explicitly rather than with the platform
                // default charset.
                PushManager.getInstance().onReceivePushMessage(new String(request.payload(), Charset.forName("UTF-8")));
            }
        });
        com.alibaba.wukong.demo.imkit.route.RouteRegister.bootstrap();
    }
}
