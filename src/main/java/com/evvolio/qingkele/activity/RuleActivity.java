/*
 * Shows the result details for the entry whose id arrives in the eid extra. lauchSelf puts the id
 * in the intent, and initOurLayout binds the views, blanks the text fields, then requests the rule
 * data with that id. The success callback fills in the winner's name and location, the join count,
 * end and join times, a circular avatar and an HTML description. A failure only shows a toast.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.DateFormatUtil;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.LuckyRulesModel;
import com.evvolio.qingkele.net.NetToolsLuckyRule;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.MyWebView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RuleActivity extends BaseActivity {
	private ImageView avantar = null;
	private TextView tvName = null;
	private TextView tvJoined = null;
	private TextView tvOpened = null;
	private TextView tvJoinedTime = null;
	private MyWebView webDes = null;

	public static void lauchSelf(Context cx, String eid) {
		Intent it = new Intent();
		it.putExtra("eid", eid);
		it.setClass(cx, RuleActivity.class);
		cx.startActivity(it);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lucky_rule);
		avantar = (ImageView) findViewById(R.id.iv_avatarwinner);
		tvName = (TextView) findViewById(R.id.name_and_add);
		tvJoined = (TextView) findViewById(R.id.joined);
		tvOpened = (TextView) findViewById(R.id.opentime);
		tvJoinedTime = (TextView) findViewById(R.id.jointime);
		webDes = (MyWebView) findViewById(R.id.web_content);
		setBackBtn(R.id.BackButton);
		webDes.setAttr();

		// The fields stay blank until data arrives, and remain blank if the callback receives a
		// null model.
		tvName.setText("");
		tvJoined.setText("");
		tvOpened.setText("");
		tvJoinedTime.setText("");

		NetToolsLuckyRule.getLuckyRule(
				getIntent().getStringExtra("eid"),
				new NetToolsLuckyRule.LuckyRuleLisener() {

					@Override
					public void onSuccess(final LuckyRulesModel lkr) {
						if (lkr != null) {
							// The name is wrapped in a red font tag and rendered with
							// Html.fromHtml. For uname A and location B the view shows a red A
							// followed by (B).
							String winName = "<font  color = 'red'>"
									+ lkr.uname + "</font>" + "(" + lkr.location
									+ ")";
							tvName.setText(Html.fromHtml(winName));
							String joined = "本期参与  <font color = 'red'>"
									+ lkr.jionedCount + "</font>人次";
							tvJoined.setText(Html.fromHtml(joined));
							tvOpened.setText("夺宝时间: "
									+ DateFormatUtil.formatToDataTime(lkr.endTime));
							tvJoinedTime.setText("参与时间: "
									+ DateFormatUtil.formatToDataTime(lkr.joinedTime));
							// xUtils loads the avatar URL into the ImageView, cropped and drawn as
							// a circle.
							ImageOptions IO = new ImageOptions.Builder()
									.setCircular(true).setCrop(true).build();
							x.image().bind(avantar, lkr.avatar, IO);
							// The description text is handed to MyWebView, configured earlier by
							// setAttr.
							webDes.setContentData(lkr.description);
						}
					}

					@Override
					public void onFaild(ParseResponseHead.AccessResult ar) {
						showToast("获取失败");

					}
				});
	}
}
