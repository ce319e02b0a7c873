/*
 * Resets a password in two steps. First, a phone number is validated and a verification code is
 * requested, while a countdown runs on the send button. Then the new password, its confirmation
 * and the code are checked and sent to `NetTools.setPassword`, and the screen closes on success.
 * The phone number sent at this step is the one saved at the last tap of the send button, so a
 * code must be requested first. Focus listeners on the four inputs hide each field's hint while it
 * is focused.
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
import com.evvolio.qingkele.model.RegistCodeModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.MyCountTimer;

public class FindPasswordActivity extends BaseActivity {

	
	EditText PhoneNoET = null;
	EditText VerCodeET = null;
	EditText RegistrPassWordET = null;
	EditText ConfirmPassWordET = null;
	Button SendPhoneNoBT = null;
	Button okBt = null;
	TextView RegistrCodeErrTV = null;
	TextView RegistrErrTV = null;
	
	/**
	 * Overwritten on every send tap, even when that number then fails validation. The submit step
	 * reads only this field, not the phone input.
	 */
	String StrPhoneNo = null;
	final String Tag = "getRegistCode";
	
	public static void lauchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FindPasswordActivity.class);
		context.startActivity(intent);

	}
	
	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_password);
		setBackBtn(R.id.back_button);

		PhoneNoET = (EditText) findViewById(R.id.PhoneNoET);
		VerCodeET = (EditText) findViewById(R.id.VerCode);
		RegistrPassWordET = (EditText) findViewById(R.id.PassWord);
		ConfirmPassWordET = (EditText) findViewById(R.id.ConfirmPassWord);
		RegistrCodeErrTV = (TextView) findViewById(R.id.RegistrCodeErr);
		RegistrErrTV = (TextView) findViewById(R.id.RegistrErr);
		okBt = (Button) findViewById(R.id.ok);
		SendPhoneNoBT = (Button) findViewById(R.id.SendPhoneNo);
	
		// On focus gain, the hint is moved into the view's tag and cleared. On focus loss, it is
		// restored from that tag, so each loss relies on a gain having stored the hint first.
		PhoneNoET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hint = textView.getHint().toString();
						textView.setTag(hint);
						textView.setHint("");
					} else {
						String hint = textView.getTag().toString();
						textView.setHint(hint);
					}
				}
			}
		});
		
		// Does the same as the phone listener, without the null check on the view.
		VerCodeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
		  ConfirmPassWordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hint = textView.getHint().toString();
						textView.setTag(hint);
						textView.setHint("");
					} else {
						String hint = textView.getTag().toString();
						textView.setHint(hint);
					}
				}
			}
		});
		  RegistrPassWordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hint = textView.getHint().toString();
						textView.setTag(hint);
						textView.setHint("");
					} else {
						String hint = textView.getTag().toString();
						textView.setHint(hint);
					}
				}				
			}
		});
		// 获取验证码的点击
		SendPhoneNoBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StrPhoneNo = PhoneNoET.getText().toString();
				if (valid(StrPhoneNo)) {
					
					// The countdown starts before the request is sent, so the button counts down
					// whatever the outcome.
					MyCountTimer countTimer = new MyCountTimer(SendPhoneNoBT);
					countTimer.start();
					NetTools.getChangePassWordCode(StrPhoneNo,
							new NetTools.getRegistCodeListener() {
								
								@Override
								public void onSuccess(RegistCodeModel RegistCode) {
									Log.i(Tag, "RegistCode received");
									RegistrCodeErrTV.setText("");
									
								}
								
								@Override
								public void onFaild(ParseResponseHead.AccessResult ar) {
									// Shows the server's error text in place of the code-error
									// line.
									RegistrCodeErrTV.setText(ar.err);
								}
							});

				}
				else
				{
					RegistrCodeErrTV.setText("手机号码错误");
				}
			}
		});

		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String Password = RegistrPassWordET.getText().toString();
				String ConfirmPassword = ConfirmPassWordET.getText().toString();

				// The checks run in order: empty password, empty confirmation, mismatch, then
				// empty code. The first failure wins. The first two are reported by toast, and the
				// rest in the error line.
				if (TextUtils.isEmpty(Password)) {
					showToast("请输入密码");
				} else if (TextUtils.isEmpty(ConfirmPassword)) {
					showToast("请确认密码");
				} else if (TextUtils.equals(Password, ConfirmPassword)) {

					String VerCode = VerCodeET.getText().toString();
					if (validVerCode(VerCode)) {
						NetTools.setPassword(
								StrPhoneNo,
								Password,
								VerCode,
								new NetTools.RegistListener() {

									@Override
									public void onSuccess(UserInfoModel userInfo) {
										Log.i("UserInfo", "regist onSuccess ");
										showToast("修改密码成功");
										finish();
									}

									@Override
									public void onFaild(ParseResponseHead.AccessResult ar) {
										Log.i(Tag,
												"regist faile " + ar.err.toString());
										RegistrErrTV.setText(ar.err.toString());

									}
								});
						// Clears the previous error when the request is issued. A later failure
						// callback writes its own text here.
						RegistrErrTV.setText("");
					}
					else
					{
						RegistrErrTV.setText("验证码不能为空");
					}
				} else {
					RegistrErrTV.setText("两次输入密码不相同");
				}
			}
		});


	}
	/**
	 * Checks only that the code is non-empty, not its length or format.
	 */
	protected boolean validVerCode(String verCode) {
		
		return !TextUtils.isEmpty(verCode);
	}

	

	/**
	 * Accepts exactly eleven characters that are all digits. For example, "12345678901" passes, a
	 * ten-digit string fails the length test, and "1234567890a" fails the pattern.
	 */
	protected boolean valid(String strPhoneNo) {
		// 判断输入是否为11位整数；

		return (strPhoneNo.length() == 11) && strPhoneNo.matches("[0-9]{1,}");
		// regex是一个判断输入字符串与预定义模板是否匹配的类方法
	}


	/**
	 * Returns false for any arguments.
	 */
	protected boolean Islegal(String username, String passWord) {
		
		return false;
	}

}
