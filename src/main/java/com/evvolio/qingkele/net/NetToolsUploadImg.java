/*
 * Uploads one image as the user's head image through a multipart POST to the "uploadHeadImage"
 * action and reports the returned avatar and uid. The image is first shrunk by zoomImage; the
 * shrunk copy is deleted in every callback, while an original used as a fallback is kept. A reply
 * with code 0 yields the avatar and uid fields.
 */
package com.evvolio.qingkele.net;

import android.text.TextUtils;

import com.evvolio.qingkele.BitmapUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsUploadImg {
	/**
	 * 1024*1024 = 1,048,576, the limit handed to zoomImage.
	 */
	private static final int MAX_SIZE = 1024*1024;
	public static void uploadImage(String filePath,final UploadImgListener lsListener){
		RequestParams params = NetTools.getCommonParams("uploadHeadImage");
		params.setMultipart(true);
		String tempPath = BitmapUtil.zoomImage(filePath, MAX_SIZE);
		// When zoomImage yields nothing, the original file is uploaded, and needClear becomes false
		// so the caller's original file is never deleted.
		boolean needClear = true;
		if(TextUtils.isEmpty(tempPath)){
			tempPath = filePath;
			needClear = false;
		}
		// Whichever file was chosen, zoomed copy or original, is sent under the part name
		// "imagedata".
		params.addBodyParameter("imagedata",new File(tempPath));
		final boolean needCleared = needClear;
		final 	String  tempPathc = tempPath;
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				if(needCleared){
					try {
						File  file = new File(tempPathc);
						file.delete();
					} catch (Exception e) {
					}
				} 
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if(needCleared){
					try {
						File  file = new File(tempPathc);
						file.delete();
					} catch (Exception e) {
					}
				} 
				if (lsListener != null) {
					lsListener.onFaild(null);
				}
			}

			@Override
			public void onFinished() {
				// Deletion repeats here after the outcome callback; a file already removed just
				// makes delete return false.
				if(needCleared){
					try {
						File  file = new File(tempPathc);
						file.delete();
					} catch (Exception e) {
					}
				} 
			}

			@Override
			public void onSuccess(String result) {
				// The temporary copy is removed before parsing, since the upload is over once a
				// reply arrives.
				if(needCleared){
					try {
						File  file = new File(tempPathc);
						file.delete();
					} catch (Exception e) {
					}
				} 
				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				//解析返回值
				if (ar != null && ar.success ) {//请求成功
					try {
						JSONObject jo = new JSONObject(result);
						// Missing fields become empty strings, never null.
						String avatar = jo.optString("avatar", "");
						String uid = jo.optString("uid", "");
						if (lsListener != null) {
							lsListener.onSuccess(avatar,uid);
						}
					} catch (JSONException e) {
						if (lsListener != null) {
							lsListener.onFaild(ar);
						}
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar);
					}
				}
			}
			
		});
	}
	
	public interface UploadImgListener {
		void onSuccess(String avatar, String uid);
		void onFaild(ParseResponseHead.AccessResult ar);
	}
}
