/*
 * Publishes a post with title, content, a goodluckid and up to four images as a multipart POST to
 * the "publishBbs" action, then reports through a PublishListener tagged with the caller's
 * Localid. Each non-empty image path is first shrunk by BitmapUtil.zoomImage, and each resulting
 * file is attached as img1 to img4. These shrunk copies are temporary and are deleted by cleartemp
 * from the request callbacks, while original paths are flagged so they are never deleted. On
 * success the reply's content field becomes a MyBbsModel for the listener.
 */
package com.evvolio.qingkele.net;

import android.text.TextUtils;

import com.evvolio.qingkele.BitmapUtil;
import com.evvolio.qingkele.model.MyBbsModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsPublishBbs {
	
	/**
	 * 1024*1024 = 1,048,576, the limit handed to zoomImage for every image.
	 */
	private static final int MAX_SIZE = 1024*1024;
	/**
	 * Deletes each of the four paths whose flag is true, each inside its own try, so one failed
	 * deletion does not stop the rest. It is called from an outcome callback and again from
	 * onFinished, so the second call finds the files already gone.
	 */
	private static void cleartemp(boolean needCleared1,String  tempPathc1,boolean needCleared2,String  tempPathc2,
			boolean needCleared3,String  tempPathc3,boolean needCleared4,String  tempPathc4) {
		if(needCleared1){
			try {
				File  file = new File(tempPathc1);
				file.delete();
			} catch (Exception e) {
			}
		} 
		if(needCleared2){
			try {
				File  file = new File(tempPathc2);
				file.delete();
			} catch (Exception e) {
			}
		} 
		if(needCleared3){
			try {
				File  file = new File(tempPathc3);
				file.delete();
			} catch (Exception e) {
			}
		} 
		if(needCleared4){
			try {
				File  file = new File(tempPathc4);
				file.delete();
			} catch (Exception e) {
			}
		} 
	}
	public static void publish(String img1,String img2,String img3,String img4,final String goodluckid,
			final String btitle,final String content,final int Localid,final PublishListener lsListener){
		RequestParams params = NetTools.getCommonParams("publishBbs");
		params.setMultipart(true);
		params.addParameter("goodluckid",goodluckid);
		params.addParameter("btitle",btitle);
		params.addParameter("content",content);
		
		// An empty string marks a slot with nothing to upload; TextUtils.isEmpty below treats a
		// null from zoomImage the same way.
		String tempPath1 = "";
		String tempPath2 = "";
		String tempPath3 = "";
		String tempPath4 = "";
		if(!TextUtils.isEmpty(img1)){
			tempPath1 = BitmapUtil.zoomImage(img1, MAX_SIZE);
		}
		if(!TextUtils.isEmpty(img2)){
			tempPath2 = BitmapUtil.zoomImage(img2, MAX_SIZE);
		}
		if(!TextUtils.isEmpty(img3)){
			tempPath3 = BitmapUtil.zoomImage(img3, MAX_SIZE);
		}
		if(!TextUtils.isEmpty(img4)){
			tempPath4 = BitmapUtil.zoomImage(img4, MAX_SIZE);
		}
		
		// True means the slot holds a zoomed temporary copy that may be deleted after the request.
		boolean needClear1 = true;
		boolean needClear2 = true;
		boolean needClear3 = true;
		boolean needClear4 = true;
		boolean upLoad1 = false;
		boolean upLoad2 = false;
		boolean upLoad3 = false;
		boolean upLoad4 = false;
		// A slot is attached only when zoomImage gave it a path, and upLoad records which slots
		// were attached.
		if(!TextUtils.isEmpty(tempPath1)){
			params.addBodyParameter("img1",new File(tempPath1));
			upLoad1 = true;
		}
		if(!TextUtils.isEmpty(tempPath2)){
			params.addBodyParameter("img2",new File(tempPath2));
			upLoad2 = true;
		}
		if(!TextUtils.isEmpty(tempPath3)){
			params.addBodyParameter("img3",new File(tempPath3));
			upLoad3 = true;
		}
		if(!TextUtils.isEmpty(tempPath4)){
			params.addBodyParameter("img4",new File(tempPath4));
			upLoad4 = true;
		}
		
		// When zooming gave nothing for a supplied image, the original path is recorded with
		// needClear false, so the caller's own file is never passed for deletion.
		if(TextUtils.isEmpty(tempPath1) && !TextUtils.isEmpty(img1)){
			needClear1 = false;
			tempPath1 = img1;
		}
		if(TextUtils.isEmpty(tempPath2) && !TextUtils.isEmpty(img2)){
			needClear2 = false;
			tempPath2 = img2;
		}
		if(TextUtils.isEmpty(tempPath3) && !TextUtils.isEmpty(img3)){
			needClear3 = false;
			tempPath3 = img3;
		}
		if(TextUtils.isEmpty(tempPath4) && !TextUtils.isEmpty(img4)){
			needClear4 = false;
			tempPath4 = img4;
		}
		
		
		// A slot is cleared only if it was attached and holds a zoomed copy; for example, img2
		// given but zoom empty leaves upLoad2 false, so clearFlag2 is false.
		final boolean clearFlag1 = upLoad1?needClear1:false;
		final 	String  tempPathc1 = tempPath1;
		final boolean clearFlag2 = upLoad2?needClear2:false;
		final 	String  tempPathc2 = tempPath2;
		final boolean clearFlag3 = upLoad3?needClear3:false;
		final 	String  tempPathc3 = tempPath3;
		final boolean needCleared4 = upLoad4?needClear4:false;
		final 	String  tempPathc4 = tempPath4;
		// The anonymous callback needs effectively final values, hence the final copies of every
		// flag and path above.
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				cleartemp(clearFlag1,tempPathc1,clearFlag2,tempPathc2,clearFlag3,tempPathc3,needCleared4,tempPathc4);
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				cleartemp(clearFlag1,tempPathc1,clearFlag2,tempPathc2,clearFlag3,tempPathc3,needCleared4,tempPathc4);
				if (lsListener != null) {
					// Localid is passed on every failure so the caller can tell which pending post
					// failed.
					lsListener.onFaild(null,Localid);
				}
			}

			@Override
			public void onFinished() {
				cleartemp(clearFlag1,tempPathc1,clearFlag2,tempPathc2,clearFlag3,tempPathc3,needCleared4,tempPathc4);
			}

			@Override
			public void onSuccess(String result) {
				// Temporary files are removed before parsing, since the upload is over once a
				// reply arrives.
				cleartemp(clearFlag1,tempPathc1,clearFlag2,tempPathc2,clearFlag3,tempPathc3,needCleared4,tempPathc4);
				ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
				//解析返回值
				if (ar != null && ar.success ) {//请求成功
					try {
						JSONObject jo = new JSONObject(result);
						// The model is built from the reply's content field (empty if absent) plus
						// the request's goodluckid and Localid, not from the title or text that
						// were sent.
						MyBbsModel bbs = MyBbsModel.newInstance4Publish(jo.optString("content"),goodluckid,Localid);
						if (lsListener != null) {
							lsListener.onSuccess(bbs,Localid);
						}
					} catch (JSONException e) {
						if (lsListener != null) {
							lsListener.onFaild(ar,Localid);
						}
					}
				} else {//请求失败
					if (lsListener != null) {
						lsListener.onFaild(ar,Localid);
					}
				}
			}
			
		});
	}
	
	public interface PublishListener {
		void onSuccess(MyBbsModel bbs,int Localid);
		void onFaild(ParseResponseHead.AccessResult ar,int Localid);
	}
	
}
