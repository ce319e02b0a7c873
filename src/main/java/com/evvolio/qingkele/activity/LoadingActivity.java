package com.evvolio.qingkele.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;

/**
 * 加载页
 *
 */
public class LoadingActivity extends BaseActivity {

	float mVersion = 0;
	
	/**
	 * This is static, so it is shared by all instances. It is reset to 0 on every launch of this
	 * screen.
	 */
	public static int luckyMessagNo = 0;

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loading);
		Log.i("actionDetail", " version "+getVersion());
		SharedPreferences sharedPreferences= getSharedPreferences(
				"first_pref", MODE_PRIVATE); 
		// Reads 0 until the guide's start button has stored a version, so any version above 0
		// shows the guide.
		mVersion=sharedPreferences.getFloat("version", 0);
		luckyMessagNo = 0;
		// After 2000 ms, the guide opens if the installed version code is newer than the stored
		// one, e.g. stored 1 and installed "2". Otherwise the main screen opens.
		refreshUi.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(Float.parseFloat(getVersion())>mVersion){
					//更新了版本
					GuiderActivity.lauchSelf(LoadingActivity.this);
					LoadingActivity.this.finish();
				}else{
					//无版本更新
					MainActivity.lauchSelf(LoadingActivity.this);
					LoadingActivity.this.finish();
				}
			}
		}, 2000);
	}
	
	/**
	 * 获取本地版本号 (the version code, which always parses as a number and grows with each
	 * release)
	 */
	public String getVersion() {
		String versionName = "0";
		PackageManager manager;
		try {
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = String.valueOf(info.versionCode);
			if (TextUtils.isEmpty(versionName))
				versionName = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
