/*
 * Recharge screen: the user types an amount, picks one of two payment radio buttons and presses
 * commit, which leads either to a WeChat prepay request or to a card-payment web page.
 * initOurLayout wires the views and the click handler. The handler only checks that the amount is
 * not blank, and payWithWx or payWithVisa then reads the same EditText again. A successful WeChat
 * prepay records the charged amount in the static payMoney before passing the order fields to
 * WxTools.payNow.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.WxTools;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetToolsPay;
import com.evvolio.qingkele.net.ParseResponseHead;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReChargeActivity extends BaseActivity {
	private RadioButton btWeiXinPay = null;
	private RadioButton btVisaPay = null;
	private EditText etMoney = null;
	/**
	 * Set from the cost reported by a successful prepay callback, as a string such as "50". Being
	 * static, it is shared by all instances and kept after this screen closes.
	 */
	public static String payMoney = "";

	public static void lauchSelf(Context ct) {
		Intent it = new Intent();
		it.setClass(ct, ReChargeActivity.class);
		ct.startActivity(it);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge);
		btWeiXinPay = (RadioButton) findViewById(R.id.wei_xin_pay);
		btVisaPay = (RadioButton) findViewById(R.id.visa_pay);
		etMoney = (EditText) findViewById(R.id.recharge_credit);

		setBackBtn(R.id.BackButton);
		Drawable aliPayDrawable = getResources().getDrawable(R.drawable.alipay);
		Drawable wxDrawabe = getResources().getDrawable(R.drawable.wei_xin_pay);
		Drawable visaDrawable = getResources().getDrawable(R.drawable.visa_pay);
		Drawable rb_wxDRawable = getResources().getDrawable(
				android.R.drawable.btn_radio);
		Drawable rb_aliDrawable = getResources().getDrawable(
				android.R.drawable.btn_radio);
		Drawable rb_visaPayDrawable = getResources().getDrawable(
				android.R.drawable.btn_radio);

		// setCompoundDrawables draws each drawable with its own bounds, so every one needs a size
		// first. The left brand icons are 20 by 20 dp and the right radio indicators 20 wide by 25
		// tall, converted to pixels by DensityUtil.
		aliPayDrawable.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(20));
		wxDrawabe.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(20));
		visaDrawable.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(20));

		rb_wxDRawable.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(25));
		rb_aliDrawable.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(25));
		rb_visaPayDrawable.setBounds(0, 0, DensityUtil.dip2px(20),
				DensityUtil.dip2px(25));

		btWeiXinPay.setCompoundDrawables(wxDrawabe, null, rb_wxDRawable, null);
		btVisaPay.setCompoundDrawables(visaDrawable, null, rb_visaPayDrawable,
				null);


		// A blank or whitespace-only amount stops with a toast. If neither button is checked, the
		// click does nothing.
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String et = etMoney.getText().toString().trim();
				if (TextUtils.isEmpty(et)) {
					showToast("请输入金额");
					return;
				}

				if (btWeiXinPay.isChecked()) {
					payWithWx();
				} else if (btVisaPay.isChecked()) {
					payWithVisa();
				}
			}
		});

	}

	/**
	 * Opens the card page in the in-app browser with the cached user's id and the amount as
	 * URL-encoded query values and type fixed at 0. For uid 42 and amount "10" the query is
	 * ?uid=42&cost=10&type=0. With no cached user, nothing opens.
	 */
	private void payWithVisa() {
		String cost = etMoney.getText().toString().trim();
		String urlString = "http://api.payhost.example/plug/pay/unionpay/pay.php";
		UserInfoModel u = DataBaseTools.getSingleTon().getUserInfoCache(
				UserInfoModel.class);
		if (u != null) {
			urlString = urlString + "?uid=" + encodeParam(String.valueOf(u.uid))
					+ "&cost=" + encodeParam(cost) + "&type=" + 0;
			WebBrowserActivity.lauch(this, "银联在线支付", urlString);
		}
	}

	/**
	 * Java platforms must support UTF-8, so the empty-string fallback is not reached in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Needs the WeChat app installed, otherwise only a toast is shown. The amount text goes
	 * through Integer.parseInt, so it is sent as a whole number, with payment type 1.
	 */
	@SuppressWarnings("deprecation")
	private void payWithWx() {
		if (!WxTools.T().getWx().isWXAppInstalled()) {
			showToast("对不起,您还没安装微信,不能使用该功能");
		} else {
			NetToolsPay.getPrepay(1,
					Integer.parseInt(etMoney.getText().toString().trim()),
					new NetToolsPay.PayLisener() {

						@Override
						public void onSuccess(String obj_string, int cost,
								int paytype) {
							payMoney = "" + cost;
							// Only type 1 replies become a payment request. appid, mch_id and
							// prepay_id come from the nested payinfodata object, and times comes
							// from the top-level object jroot.
							if (1 == paytype) { // 微信支付
								PayReq req = new PayReq();
								try {
									JSONObject jroot = new JSONObject(
											obj_string);
									JSONObject json = new JSONObject(
											obj_string)
											.optJSONObject("payinfodata");
									WxTools.T().payNow(req, json.getString("appid"),
											json.getString("mch_id"),
											json.getString("prepay_id"),
											jroot.getString("times"));
								} catch (JSONException e) {
									// A reply missing any of these keys ends here with a printed
									// stack trace and no payment screen.
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFaild(ParseResponseHead.AccessResult ar) {

						}

					});
		}

	}

}
