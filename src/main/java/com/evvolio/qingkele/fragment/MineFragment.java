/*
 * Runs the "mine" tab, which shows either a login form or a logged-in profile panel and switches
 * between them from the cached user record. onCreateView wires every button, and SwitchLayout runs
 * again on resume, after logout and after login. doLogin runs a 15-second timer thread alongside
 * the network login, and the volatile loginFlag tells the timer whether a reply has come. An
 * avatar change goes from the picker dialog to the camera or the album, then to the crop screen,
 * then to onActivityResult, and finally to disPlayLocal, which shows the image and uploads it.
 */
package com.evvolio.qingkele.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.droid4you.util.cropimage.CropImage;
import com.evvolio.qingkele.BaseFragment;
import com.evvolio.qingkele.BitmapUtil;
import com.evvolio.qingkele.GlobalConst;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.SharePreUtil;
import com.evvolio.qingkele.SystemUtils;
import com.evvolio.qingkele.SystemUtils.CopyFileListner;
import com.evvolio.qingkele.activity.FAQActivity;
import com.evvolio.qingkele.activity.FeedBackAvtivity;
import com.evvolio.qingkele.activity.FindPasswordActivity;
import com.evvolio.qingkele.activity.LuckyBagActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MyBbsActivity;
import com.evvolio.qingkele.activity.MyInformationActivity;
import com.evvolio.qingkele.activity.ReChargeActivity;
import com.evvolio.qingkele.activity.RegisterActivity;
import com.evvolio.qingkele.activity.SetActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.dialog.PhotoPickerDialog;
import com.evvolio.qingkele.dialog.PhotoPickerDialog.PickListener;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsUploadImg;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.net.ParseResponseHead.AccessResult;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The fragment registers itself as an OnClickListener, but its own onClick is empty, so every
 * control here gets its own anonymous listener instead.
 */
public class MineFragment extends BaseFragment implements OnClickListener {

	private final String Tag = "Mine";

	private ImageView IViewBanner = null;

	private EditText ETUser = null;
	private EditText ETPassword = null;
	private Button ButtonRegister = null;
	private Button ButtonLogin = null;
	private Button ButtonLogout = null;
	private View viewLogin = null;
	private View viewIsLogin = null;
	private ImageView HeadPortraitImage = null;
	private ListView lvContainer = null;

	/**
	 * Starts as the rounded default avatar and is replaced by the cropped local image.
	 * DrawLoginLayout shows it whenever the user's avatar is empty or the text "null".
	 */
	private Bitmap bmHeadPortrait = null;// 头像

	private TextView MyNameText = null;
	private TextView MyMoneyText = null;
	private Button myInformationbt = null;
	private Button ButtonFindPassword = null;

	private Button lucyBagButton = null;
	private Button rechargeButton = null;
	private TextView myPrize = null;
	private Button FAQButton = null;
	private Button adviceFeedbackButton = null;
	private Button settingButton = null;
	/**
	 * Holds the path of the cropped image returned in the crop result's "data" extra; disPlayLocal
	 * shows it and uploads it.
	 */
	private String avatar = null;
	/**
	 * Holds the file the camera writes to, and later the album copy. The FROM_CAMERA branch reads
	 * its path, so it must be set before that result arrives.
	 */
	private Uri mUri = null;
	private TextView tvJifenbutton = null;
	private ProgressBar pBar = null;
	
	/**
	 * 拍照获取图片
	 */
	public static final int FROM_CAMERA = 12345;
	/**
	 * 从相册中获取图片
	 */
	public static final int FROM_ALBUM = 54321;
	/**
	 * 从裁剪结果获取图片
	 */
	public static final int From_Crop_Result_Code_Pictur = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout holds two containers, and SwitchLayout keeps exactly one of them visible.
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		viewLogin = (View) view.findViewById(R.id.Login_contaner);
		viewIsLogin = (View) view.findViewById(R.id.IsLogin_contaner);
		tvJifenbutton = (TextView) view.findViewById(R.id.MyMoneyButton);
		IViewBanner = (ImageView) viewLogin.findViewById(R.id.login_banner);

		ETUser = (EditText) viewLogin.findViewById(R.id.Login_user);
		ETPassword = (EditText) viewLogin.findViewById(R.id.Login_password);
		ButtonRegister = (Button) viewLogin.findViewById(R.id.registerButton);
		ButtonLogin = (Button) viewLogin.findViewById(R.id.LoginButton);
		ButtonFindPassword = (Button) viewLogin.findViewById(R.id.find_pass_word);
		ButtonLogout = (Button) viewIsLogin.findViewById(R.id.LogoutButton);
		HeadPortraitImage = (ImageView) viewIsLogin.findViewById(R.id.HeadPortraitImage);

		MyNameText = (TextView) viewIsLogin.findViewById(R.id.MyNameText);
		MyMoneyText = (TextView) viewIsLogin.findViewById(R.id.MyMoneyText);
		myInformationbt = (Button) viewIsLogin.findViewById(R.id.myInformation);
		rechargeButton = (Button) viewIsLogin.findViewById(R.id.RechargeButton);
		myPrize = (TextView) viewIsLogin.findViewById(R.id.MyPrizeText);
		FAQButton = (Button) viewIsLogin.findViewById(R.id.FAQButton);
		adviceFeedbackButton = (Button) viewIsLogin.findViewById(R.id.AdviceFeedbackButton);
		settingButton = (Button) viewIsLogin.findViewById(R.id.SettingButton);
		bmHeadPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.ui_default_avatar);

		view.findViewById(R.id.my_show).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyBbsActivity.lauch(getActivity());
			}
		});
		ButtonFindPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPasswordActivity.lauchSelf(getActivity());

			}
		});
		// 拍照或选取本地图片
		HeadPortraitImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only when a logged-in user is present.
				if (MainActivity.user != null && MainActivity.user.Login) {
					PhotoPickerDialog pddl = new PhotoPickerDialog(getActivity(), new PickListener() {

						@Override
						public void onPickWhat(int what) {
							// 0 chooses the camera and 1 the album; any other value does nothing.
							switch (what) {
							case 0:
								// 指定拍照之后的图片存放路径
								mUri = Uri.fromFile(new File(GlobalConst.PATH_IMG_CACHE + System.currentTimeMillis() + "camera.jpg.img"));
								SystemUtils.doTakePhotoAction(getActivity(), mUri, FROM_CAMERA);
								break;
							case 1:
								SystemUtils.lauchAlbum(getActivity(), FROM_ALBUM);
								break;
							}
						}
					});
					pddl.show();
					setDialogSize(pddl);
				}
			}
		});
		if (bmHeadPortrait != null) {
			bmHeadPortrait = BitmapUtil.toRoundBitmap(bmHeadPortrait);
		}

		IViewBanner.setImageResource(R.drawable.login_banner);
		Log.i("UserInfo", "get user from db");
		IViewBanner.setImageResource(R.drawable.login_banner);

		// DrawLoginLayout reads MainActivity.user fields directly, so a user object must already
		// be set at this point.
		DrawLoginLayout();

		viewIsLogin.findViewById(R.id.MyLucyBagButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Mine", "start Lucky Bag");
				// Opens the same activity as the joined-list button, but with the "getLuckyonly"
				// argument instead of an empty string.
				LuckyBagActivity.lauchSelf(getActivity(), "getLuckyonly");
			}
		});
		viewIsLogin.findViewById(R.id.my_joined_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Mine", "start Lucky Bag");
				LuckyBagActivity.lauchSelf(getActivity(), "");
			}
		});
		settingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetActivity.lauchSelf(getActivity());

			}
		});

		adviceFeedbackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackAvtivity.lauch(getActivity());

			}
		});

		FAQButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FAQActivity.lauchSelf(getActivity());

			}
		});

		rechargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReChargeActivity.lauchSelf(getActivity());
			}
		});

		myInformationbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyInformationActivity.lauchSelf(getActivity());
			}
		});

		myInformationbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyInformationActivity.lauchSelf(getActivity());
			}
		});

		ETUser.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus, its hint is parked in the view's tag and cleared. On
				// blur, the hint comes back from that tag, so a focus loss depends on an earlier
				// focus gain having stored it.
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

		ETPassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;
				// A hardware Enter key reports IME_ACTION_UNSPECIFIED for its key down and its key
				// up; its key down logs in the same way as the keyboard's Done action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// A soft-keyboard action arrives with a null event. For a hardware key, only
					// the down event logs in, while true is returned for both down and up, so the
					// key up is consumed without a second login.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						hideSoftKeyBoard();
						doLogin();
					}
					res = true;
				}

				return res;
			}
		});
		ETPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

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

		ButtonLogin.setOnClickListener(new OnClickListener() {
			private final String Tag = "UserInfo";

			@Override
			public void onClick(View v) {

				doLogin();

			}
		});

		ButtonRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.lauchSelf(getActivity());
			}
		});
		ButtonLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SwitchLayout reloads the user from the database cache and picks the container
				// from that record's Login flag.
				NetTools.Logout();
				SwitchLayout();
			}
		});

		return view;

	}

	private void getUser() {

	}

	private void setDatas() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void changeHeader() {
	}

	private void readNews() {

	}

	private void createMenu() {

	}

	@Override
	public void clearAllDatas() {

	}

	private void initHeader(View view, LayoutInflater inflater) {

	}

	private void SwitchLayout() {
		// Replaces MainActivity.user with the cached record on every call, so what is shown
		// depends on what the cache holds, not on the in-memory object.
		MainActivity.user = DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);

		if (MainActivity.user != null && MainActivity.user.Login == true) {
			viewLogin.setVisibility(View.GONE);
			viewIsLogin.setVisibility(View.VISIBLE);
			DrawLoginLayout();
			// The prize badge is refreshed only in the logged-in branch.
			disPlayPrizCount();
		} else {
			viewLogin.setVisibility(View.VISIBLE);
			viewIsLogin.setVisibility(View.GONE);
		}
	}

	private void DrawLoginLayout() {

		// Both an empty value and the literal text "null" count as no avatar.
		if (TextUtils.isEmpty(MainActivity.user.avatar) || MainActivity.user.avatar.toString().equals("null")) {
			HeadPortraitImage.setImageBitmap(bmHeadPortrait);
			Log.i(Tag, "My photo avatar is null");
		} else {
			Log.i(Tag, "My photo avatar " + MainActivity.user.avatar);
			// The 5 dp radius is converted to pixels; xUtils loads the URL into the view
			// asynchronously as a circular image.
			ImageOptions IO = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(5)).setCircular(true).build();
			x.image().bind(HeadPortraitImage, MainActivity.user.avatar, IO);
		}
		// The name and credit labels are written only when uname is non-empty, so a record without
		// a name keeps the old text.
		if (TextUtils.isEmpty(MainActivity.user.uname) != true) {
			MyNameText.setText(MainActivity.user.uname);
			Log.i(Tag, "My uname " + MainActivity.user.uname);// 帐号
			
			// The pattern requires no integer digit: a credit of 12.5 gives "12.50", 0.5 gives
			// ".50", and 0 gives ".00".
			DecimalFormat decimalFormat = new DecimalFormat(".00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足.
			String price = decimalFormat.format(MainActivity.user.credit);// format
																			// 返回的是字符串
			MyMoneyText.setText("积分: " + price);
			tvJifenbutton.setText("我的积分: " + price);
		}

		NetTools.getMoney(new NetTools.MoneyListener() {

			@Override
			public void onSuccess(float money) {
				DecimalFormat decimalFormat = new DecimalFormat(".00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足.
				String price = decimalFormat.format(MainActivity.user.credit);// format返回的是字符串
				MyMoneyText.setText("积分: " + price);
				tvJifenbutton.setText("我的积分: " + price);
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {

			}
		});

	}

	/**
	 * Written by the login callbacks and read by the timer thread, so it is volatile.
	 */
	private volatile Boolean loginFlag = false;

	private void doLogin() {
		// Cleared on each attempt so that a flag left from a previous attempt cannot hide this
		// attempt's timeout toast.
		loginFlag = false;
		final ProgressDialog proDialog = ProgressDialog.show(getActivity(), "", "登录中...");
		// 15秒后如果还没有获得回复,就认为超时了,自动隐藏对话框
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The dialog is dismissed after the sleep whether or not a callback has already
				// dismissed it. The toast shows only if neither login callback has set the flag.
				proDialog.dismiss();
				if (loginFlag == false) {
					showToast("登录超时");
				}
			}
		};
		thread.start();

		// The credentials are read from the two fields at call time, not when the timer started.
		NetTools.Login(ETUser.getText().toString(), ETPassword.getText().toString(), MainActivity.user, new NetTools.LoginListener() {
			@Override
			public void onFaild(AccessResult ar) {
				proDialog.dismiss();
				loginFlag = true;
				if (ar == null) {
					MineFragment.this.showToast("登录失败");
				} else {
					MineFragment.this.showToast(ar.err.toString());
					Log.i("Mine", "Login faile");
				}
			}

			@Override
			public void onSuccess(UserInfoModel userInfo) {
				Log.i("Mine", "Login OK");
				// Set before the user-info request, so the timeout toast is suppressed while that
				// request is still pending. The dialog stays up until the info callback dismisses
				// it.
				loginFlag = true;
				NetTools.getUserInfo(userInfo, new NetTools.UserInfoListener() {

					@Override
					public void onSuccess(UserInfoModel userInfo) {
						// A null result keeps the previous user object.
						if (userInfo != null) {
							MainActivity.user = userInfo;
						}
						// 登录成功后切换到登录页面
						proDialog.dismiss();
						SwitchLayout();
						Log.i("UserInfo", "getUserInfo OK");
					}

					// The login itself succeeded, so the layout switches to the cached user.
					@Override
					public void onFaild(AccessResult ar) {
						Log.i("Mine", "getUserInfo faile");
						proDialog.dismiss();
						SwitchLayout();
						MineFragment.this.showToast("获取用户信息失败");
					}
				});
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		SwitchLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 处理拍照、相册选图和裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK skips every branch but still reaches the super call.
		if (Activity.RESULT_OK == resultCode) {
			// 取得屏幕的像素值
			final int size = getResources().getDisplayMetrics().widthPixels;
			switch (requestCode) {
			// 裁剪拍摄的照片
			case FROM_CAMERA:
				// The crop result comes back with From_Crop_Result_Code_Pictur, which is handled
				// by the third branch below.
				CropImage.lauchForResult(getActivity(), Math.min(480, size), Math.min(480, size), mUri.getPath(), true, From_Crop_Result_Code_Pictur);
				break;
			// 从相册中获取图片
			case FROM_ALBUM:
				ContentResolver resolver = getActivity().getContentResolver();
				Uri uriginalUri = data.getData();
				String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
				// The album image is copied into the cache under a timestamped name so the crop
				// works on a copy. mUri is updated only once the copy finishes.
				final String temPath = GlobalConst.PATH_IMG_CACHE + System.currentTimeMillis() + ".img";
				SystemUtils.copyFile(path, temPath, new CopyFileListner() {

					@Override
					public void copyFinish(String newPath) {
						mUri = Uri.fromFile(new File(temPath));
						CropImage.lauchForResult(getActivity(), Math.min(480, size), Math.min(480, size), temPath, true, From_Crop_Result_Code_Pictur);
					}

					@Override
					public void copyError() {
						showToast("生成临时文件错误,请检查系统空间是否足够");
					}
				});

				break;
			// 裁剪之后获得图片
			case From_Crop_Result_Code_Pictur:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 把图片的路径传过来
					avatar = extras.getString("data");

					// An empty path shows the toast and returns before super.onActivityResult is
					// called.
					if (TextUtils.isEmpty(avatar)) {
						showToast("生成临时文件错误,请检查系统空间是否足够");
						return;
					} else {
						disPlayLocal();
					}
				}
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void disPlayPrizCount() {
		// Reads the "bagcount" value from the push preferences; if the key is absent it is 0.
		int count = SharePreUtil.newInstance4Push(getActivity()).getValue("bagcount", 0);
		if (count > 0) {
			myPrize.setVisibility(View.VISIBLE);
			// The count is padded with four spaces on each side. For example, 3 becomes "    3
			// ".
			myPrize.setText("    " + count + "    ");

		} else {
			myPrize.setVisibility(View.GONE);
			myPrize.setText("");
		}
	}

	private void disPlayLocal() {

		if (!TextUtils.isEmpty(avatar)) {
			// If decoding fails, the current picture stays on screen, but the upload still goes
			// ahead with the path.
			Bitmap bit = BitmapFactory.decodeFile(avatar);
			if (bit != null) {
				bmHeadPortrait = BitmapUtil.toRoundBitmap(bit);
				HeadPortraitImage.setImageBitmap(bmHeadPortrait);
			}
			NetToolsUploadImg.uploadImage(avatar, new NetToolsUploadImg.UploadImgListener() {

				@Override
				public void onSuccess(String avatar, String uid) {
					// A response without an avatar or a uid is ignored. The change is applied only
					// when the uid matches the current user.
					if (TextUtils.isEmpty(avatar) || TextUtils.isEmpty(uid)) {
						return;
					}
					if (MainActivity.user != null && uid.equals(MainActivity.user.uid)) {
						MainActivity.user.avatar = avatar;
						// Saved to the cache before SwitchLayout, because SwitchLayout reloads the
						// user from that cache. Without the save, the new avatar URL would be
						// overwritten.
						DataBaseTools.getSingleTon().saveUserInfoById(uid, MainActivity.user);
						SwitchLayout();
					}
				}

				@Override
				public void onFaild(AccessResult ar) {
					if (ar != null) {
						showToast(ar.err);
					} else {
						showToast("上传失败");
					}
				}
			});
		}
	}

}
