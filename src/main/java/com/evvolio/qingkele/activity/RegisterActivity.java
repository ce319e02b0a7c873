/*
 * Registration screen: a phone number is checked locally and sent to request a verification code,
 * then the password pair, code and nickname are checked in order before NetTools.UserRegist is
 * called. Registration uses the number stored in StrPhoneNo by the send-code click, not the
 * field's current text. After registration succeeds, the user info is fetched with the returned
 * model, and the activity finishes only when that second request succeeds.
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

public class RegisterActivity extends BaseActivity {
	final String Tag = "getRegistCode";
	EditText PhoneNoET = null;
	EditText VerCodeET = null;
	EditText RegistrPassWordET = null;
	EditText ConfirmPassWordET = null;
	EditText UNameET = null;
	Button SendPhoneNoBT = null;
	Button DoRegisterBT = null;
	TextView RegistrCodeErrTV = null;
	TextView RegistrErrTV = null;
	/**
	 * Written only by the send-code click. It stays null until a code has been requested, and it
	 * is the number UserRegist receives.
	 */
	String StrPhoneNo = null;

	public static void lauchSelf(Context cx) {
		Intent it = new Intent();
		it.setClass(cx, RegisterActivity.class);
		cx.startActivity(it);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		setBackBtn(R.id.RegistBackButton);
		PhoneNoET = (EditText) findViewById(R.id.PhoneNoET);
		VerCodeET = (EditText) findViewById(R.id.VerCode);
		RegistrPassWordET = (EditText) findViewById(R.id.RegistrPassWord);
		ConfirmPassWordET = (EditText) findViewById(R.id.ConfirmPassWord);
		UNameET = (EditText) findViewById(R.id.uname);
		RegistrCodeErrTV = (TextView) findViewById(R.id.RegistrCodeErr);
		RegistrErrTV = (TextView) findViewById(R.id.RegistrErr);
		DoRegisterBT = (Button) findViewById(R.id.DoRegister);
		SendPhoneNoBT = (Button) findViewById(R.id.SendPhoneNo);

		// Each input hides its hint while focused and restores it from the tag afterwards
		PhoneNoET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Focus loss reads the tag stored at the previous focus gain, so the two branches must
			// stay paired and nothing else should overwrite the tag.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hintStr = textView.getHint().toString();
						textView.setTag(hintStr);
						textView.setHint("");
					} else {
						String hintStr = textView.getTag().toString();
						textView.setHint(hintStr);
					}
				}
			}
		});

		VerCodeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hintStr = textView.getHint().toString();
					textView.setTag(hintStr);
					textView.setHint("");
				} else {
					String hintStr = textView.getTag().toString();
					textView.setHint(hintStr);
				}
			}
		});

		ConfirmPassWordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hintStr = textView.getHint().toString();
						textView.setTag(hintStr);
						textView.setHint("");
					} else {
						String hintStr = textView.getTag().toString();
						textView.setHint(hintStr);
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
						String hintStr = textView.getHint().toString();
						textView.setTag(hintStr);
						textView.setHint("");
					} else {
						String hintStr = textView.getTag().toString();
						textView.setHint(hintStr);
					}
				}
			}
		});

		UNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null) {
					EditText textView = (EditText) v;
					if (hasFocus) {
						String hintStr = textView.getHint().toString();
						textView.setTag(hintStr);
						textView.setHint("");
					} else {
						String hintStr = textView.getTag().toString();
						textView.setHint(hintStr);
					}
				}
			}
		});

		// The countdown on the button starts before the request is sent and runs whatever the
		// outcome. A failure shows the server's err text in the code error line, and a success
		// clears it.
		SendPhoneNoBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StrPhoneNo = PhoneNoET.getText().toString();
				// Invalid numbers send nothing and leave StrPhoneNo holding the rejected text.
				if (valid(StrPhoneNo)) {
					MyCountTimer myCountTimer = new MyCountTimer(SendPhoneNoBT);
					myCountTimer.start();
					NetTools.getRegistCode(StrPhoneNo,
							new NetTools.getRegistCodeListener() {

								@Override
								public void onFaild(ParseResponseHead.AccessResult ar) {
									RegistrCodeErrTV.setText(ar.err);
								}

								@Override
								public void onSuccess(RegistCodeModel RegistCode) {
									Log.i(Tag, "RegistCode received");
									RegistrCodeErrTV.setText("");

								}
							});
				} else {
					RegistrCodeErrTV.setText("手机号码错误");
				}
			}
		});

		DoRegisterBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is reported. Empty
				// password and empty confirmation show toasts. A mismatch, an empty code or an
				// empty nickname is written to the error line instead.
				final String Password = RegistrPassWordET.getText().toString();
				String ConfirmPassword = ConfirmPassWordET.getText().toString();
				if (TextUtils.isEmpty(Password)) {
					showToast("请输入密码");		
				} else if (TextUtils.isEmpty(ConfirmPassword)) {
					showToast("请确认密码");
				} else if (TextUtils.equals(Password, ConfirmPassword)) {
					String VerCode = VerCodeET.getText().toString();
					String uname = UNameET.getText().toString();
					if (validVerCode(VerCode)) {
						// A nickname equal to the literal three spaces followed by 昵称 is rejected
						// the same way as an empty one.
						if (!TextUtils.isEmpty(uname)
								&& !uname.equals("   昵称")) {
							NetTools.UserRegist(StrPhoneNo, Password, VerCode,
									uname, new NetTools.RegistListener() {
										@Override
										public void onFaild(
												ParseResponseHead.AccessResult ar) {
											Log.i(Tag,
													"regist faile "
															+ ar.err.toString());
											RegistrErrTV.setText(ar.err
													.toString());

										}

										@Override
										public void onSuccess(
												final UserInfoModel userInfo) {
											Log.i("UserInfo",
													"regist onSuccess ");
                                            showToast("注册成功");
											NetTools.getUserInfo(
													userInfo,
													new NetTools.UserInfoListener() {

														@Override
														public void onSuccess(
																UserInfoModel UserInfo) {
															Log.i("UserInfo",
																	"getUserInfo OK");
															finish();
														}

														@Override
														public void onFaild(
																ParseResponseHead.AccessResult ar) {
															Log.i(Tag,
																	"getUserInfo faile");
														}
													});
										}
									});
							// This clears the error line as soon as the request is sent, before
							// any reply arrives, so a later failure callback writes its message
							// over it.
							RegistrErrTV.setText("");
						} else {
							RegistrErrTV.setText("昵称不能为空");
						}
					} else {
						RegistrErrTV.setText("验证码不能为空");
					}
				} else {
					RegistrErrTV.setText("两次输入密码不相同");
				}
			}
		});
	}

	/**
	 * Accepts any non-empty text; no length or digit check is made here.
	 */
	protected boolean validVerCode(String strPhoneNo) {
		if (TextUtils.isEmpty(strPhoneNo)) {
			return false;
		}
		return true;
	}

	/**
	 * True only for exactly 11 characters that are all digits. For example, 12345678901 passes,
	 * while 1234567890 (ten digits) and 1234567890a fail.
	 */
	protected boolean valid(String strPhoneNo) {
		boolean bLegal = false;
		if ((strPhoneNo.length() == 11) && (strPhoneNo.matches("[0-9]{1,}"))) {
			bLegal = true;
		}
		return bLegal;
	}

	protected boolean Islegal(String username, String passWord) {
		return false;
	}

}
