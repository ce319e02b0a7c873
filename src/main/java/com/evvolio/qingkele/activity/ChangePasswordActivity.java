/*
 * Changes the user's password from a three-field form. The button checks the fields locally and
 * shows only the first problem in tvError. It calls NetTools.changePassword only when all checks
 * pass. On success it shows a toast and closes; on failure it shows the returned error text.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

/**
 * 用于修改密码。
 */
public class ChangePasswordActivity extends BaseActivity {

    final String Tag =  "password";

    private EditText etOldPassword = null;
    private EditText etNewPassword = null;
    private EditText etPasswordAgain = null;
    private Button btChangePassword = null;
    private TextView tvError = null;

    public static void lauchSelf(Context context){
        Intent intent = new Intent();
        intent.setClass(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);
        setBackBtn(R.id.BackButton);

        etOldPassword = (EditText) findViewById(R.id.old_password);
        etNewPassword = (EditText) findViewById(R.id.new_password);
        etPasswordAgain = (EditText) findViewById(R.id.password_again);
        btChangePassword = (Button) findViewById(R.id.change_password);
        tvError = (TextView) findViewById(R.id.error_code);
        btChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: old empty, new empty, then mismatch. An empty repeat field
                // with a filled new field is reported as a mismatch.
                if (TextUtils.isEmpty(etOldPassword.getText())) {
                    tvError.setText("旧密码为空");
                } else if (TextUtils.isEmpty(etNewPassword.getText())) {
                    tvError.setText("新密码为空");
                } else if (!TextUtils.equals(etNewPassword.getText(), etPasswordAgain.getText())) {
                    tvError.setText("两次输入的密码不一致，请检查");
                } else {
                    NetTools.changePassword(etOldPassword.getText().toString(),
                                            etNewPassword.getText().toString(),
                                            new NetTools.changPasswordListenner() {
                        @Override
                        public void onSuccess() {
                            showToast("密码修改成功");
                            finish();
                        }

                        @Override
                        public void onFaild(ParseResponseHead.AccessResult ar) {
                            Log.e(Tag,"changePassword err");
                            // With a null result, the failure is only logged and tvError keeps its
                            // previous text.
                            if (ar!= null){
                                Log.e(Tag,"changePassword err " + ar.err.toString());
                                tvError.setText(ar.err.toString());
                            }
                        }
                    });
                }
            }
        });
    }

}
