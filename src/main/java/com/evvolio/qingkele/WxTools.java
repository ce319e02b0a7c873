package com.evvolio.qingkele;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Random;

/**
 * Holds the app's WeChat API (registered in init) for sharing and paying.
 */
public class WxTools {

	private static final WxTools INSTANCE = new WxTools();

	private IWXAPI api;

	private WxTools() {
	}

	public static WxTools T() {
		return INSTANCE;
	}

	/**
	 * Creates the API for GlobalConst.WX_APP_ID and registers the app; called once from
	 * QKApplication.
	 */
	public void init(Context context) {
		api = WXAPIFactory.createWXAPI(context, GlobalConst.WX_APP_ID);
		api.registerApp(GlobalConst.WX_APP_ID);
	}

	public IWXAPI getWx() {
		return api;
	}

	/**
	 * Passes a WeChat callback intent to handler.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return api.handleIntent(intent, handler);
	}

	/**
	 * Shares a web page to a WeChat chat. The stand-in message has no thumbnail, so imageUrl is
	 * not sent.
	 */
	public void showShare(String title, String url, String description, String imageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Fills req for the prepaid order and sends it. No merchant key exists here, so sign is the
	 * MD5 of the sorted fields without a key.
	 */
	public void payNow(PayReq req, String appId, String partnerId, String prepayId, String timeStamp) {
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = Long.toHexString(new Random().nextLong());
		req.timeStamp = timeStamp;
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp);
		api.sendReq(req);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
