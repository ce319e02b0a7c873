/*
 * Holds an app update description (version name, version code, download address and change log)
 * that newInstance parses from a flat JSON object. The fields are private and are reached only
 * through the getters and setters.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新包实体
 */
public class UpdateBean extends SuperModel {


	private static final long serialVersionUID = 1L;

	private String mVersionName;

	private String mDownloadUrl;

	private String mUpdateLog;

	/**
	 * Kept as the string that was received, not as a number.
	 */
	private String mVersionCode;

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return mUpdateLog;
	}

	public void setUpdateLog(String updateLog) {
		mUpdateLog = updateLog;
	}

	public String getmVersionCode() {
		return mVersionCode;
	}

	public void setmVersionCode(String mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	/**
	 * Returns null for empty input and throws JSONException for malformed text. The one-argument
	 * optString turns each missing key into "", so callers cannot tell an absent value from an
	 * empty one.
	 */
	public static UpdateBean newInstance(String jsonStr)throws JSONException {
		UpdateBean deviceBean = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		JSONObject json = new JSONObject(jsonStr);
		deviceBean = new UpdateBean();
		deviceBean.setVersionName(json.optString("versionname"));
		deviceBean.setDownloadUrl(json.optString("versionurl"));
		deviceBean.setUpdateLog(json.optString("versionlog"));
		deviceBean.setmVersionCode(json.optString("versioncode"));
		return deviceBean;
	}
}
