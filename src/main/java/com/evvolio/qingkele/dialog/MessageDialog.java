/*
 * Displays a title and a message passed to the constructor, with a single OK button. Both strings
 * are held until onCreate. Each one is applied only when it is non-empty, so a null or empty value
 * leaves the layout's own text in place. OK calls clickOk on the listener, if there is one, and
 * then dismisses.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class MessageDialog extends BaseDialog {
	private ClickWhat listener = null;
	private TextView tvTitle = null;
	private TextView tvContent = null;
	private String title = null;
	private String content = null;

	public MessageDialog(Context context, String title, String content, ClickWhat listener) {
		super(context);
		this.listener = listener;
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_message);
		tvTitle = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(title)) tvTitle.setText(title);

		tvContent = (TextView) findViewById(R.id.content);
		if (!TextUtils.isEmpty(content)) tvContent.setText(content);

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickOk();
				}
				// Dismiss runs whether or not a listener was given.
				dismiss();
			}
		});
	}

	public interface ClickWhat {
		public void clickOk();
	}
}
