/*
 * Sends free text the user typed as feedback through `NetToolsFeedBack`. It refuses blank input
 * with a toast, thanks the user and closes the screen on success, and shows the failure result as
 * a toast.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.net.NetToolsFeedBack;
import com.evvolio.qingkele.net.ParseResponseHead;

public class FeedBackAvtivity extends BaseActivity {

	private EditText etContent = null;

	/**
	 * Starts this screen with no extras.
	 */
	public static void lauch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FeedBackAvtivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);

		etContent = (EditText) findViewById(R.id.etContent);
		setBackBtn(R.id.BackButton);
		findViewById(R.id.rll_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				// The trimmed text is used only for this emptiness check, so input of spaces alone
				// is refused. The untrimmed text is what gets sent.
				if (TextUtils.isEmpty(content)) {
					showToast("内容不能为空");
				} else {
					NetToolsFeedBack.feedBack(etContent.getText().toString(),
							new NetToolsFeedBack.FeedBackLisener() {

								@Override
								public void onSuccess() {
									showToast("感谢您的建议!");
									finish();
								}

								@Override
								public void onFaild(ParseResponseHead.AccessResult ar) {
									// Passes the whole failure result to the toast helper that
									// takes an `AccessResult`.
									showToast(ar);
								}
							});
				}
			}
		});
	}

}
