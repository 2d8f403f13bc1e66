/*
 * Fills an editable field with the nickname of the User passed as the Serializable extra
 * user_profile; on the OK button it trims the text, refuses an empty result with a toast,
 * otherwise hands it to AuthService.setNickname, shows a success toast and finishes.
 */
package com.alibaba.wukong.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.demo.util.AndTools;
import com.alibaba.wukong.im.User;
import com.zenbelor.guaiguai.R;

/**
 * 编辑资料: the signed-in user's nickname.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener {

    private EditText mNickEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_profile);
        User user = (User) getIntent().getSerializableExtra("user_profile");
        mNickEt = (EditText) findViewById(R.id.tv_nick);
        mNickEt.setText(user.nickname());
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a nickname made only of spaces counts as empty and is refused.
        String nickname = mNickEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            AndTools.showToast(this, R.string.profile_nick_not_null);
            return;
        }
        AuthService.getInstance().setNickname(nickname);
        AndTools.showToast(this, R.string.modify_success);
        finish();
    }
}
