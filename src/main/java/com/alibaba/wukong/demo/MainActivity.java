/*
 * Main screen that hosts the session list fragment and an action bar menu for starting a group
 * chat, editing the profile and logging out. Profile editing first loads the current user through
 * UserService and opens the editor only from the success callback. The back button needs a second
 * press within two seconds to close the activity.
 */
package com.alibaba.wukong.demo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.demo.chat.NewChatActivity;
import com.alibaba.wukong.demo.imkit.session.controller.SessionFragment;
import com.alibaba.wukong.demo.user.EditProfileActivity;
import com.alibaba.wukong.demo.util.AndTools;
import com.alibaba.wukong.demo.util.DemoUtil;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;
import com.zenbelor.guaiguai.R;

public class MainActivity extends FragmentActivity {

    /**
     * Milliseconds allowed between two back presses for the second one to finish the activity.
     */
    private static final int BACK_PRESSED_INTERVAL = 2000;

    private SessionFragment mSessionFragment;

    // 用户双击返回退出计时
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Looked up from the layout inflated just above, so setContentView must come first.
        mSessionFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(
                R.id.session_fragment);

        initActionBar();
    }

    protected void initActionBar(){
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_navigator));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        // Inflates the menu, then lets the superclass decide whether it is shown.
        return super.onCreateOptionsMenu(menu);
   }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_group_chat: {
                Intent intent = new Intent(MainActivity.this, NewChatActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.action_setting: {
                // The user is fetched asynchronously; the intent is built in onSuccess, and a
                // failure only shows the reason as a toast.
                IMEngine.getIMService(UserService.class).getUser(
                        new Callback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                Intent intent = new Intent(MainActivity.this,
                                        EditProfileActivity.class);
                                // Passes the loaded user under "user_profile" for
                                // EditProfileActivity to read; SINGLE_TOP reuses the editor if it
                                // is already on top.
                                intent.putExtra("user_profile", user);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }

                            @Override
                            public void onProgress(User t, int progress) {
                            }

                            @Override
                            public void onException(String code, String reason) {
                                AndTools.showToast(MainActivity.this, reason);
                            }
                        }, Long.valueOf(DemoUtil.currentOpenId()));
                return true;
            }
            case R.id.action_quit:
                // Only asks AuthService to log out; this activity does not finish here.
                AuthService.getInstance().logout();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10000 ms compares against 0, so it records 10000 and shows the
        // tip; a press at 11500 (1500 later) finishes, while one at 12500 (2500 later) shows the
        // tip again and restarts the window.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            AndTools.showToast(this, R.string.close_tips);
        } else {
            finish();
        }
    }
}
