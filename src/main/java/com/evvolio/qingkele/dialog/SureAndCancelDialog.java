/*
 * A two-button confirm dialog. The constructor only stores the title, content and listener.
 * onCreate applies the title and content to the dlg_okandcancel views and wires the OK button to
 * clickOk and the cancel button to clickCancel.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

/**
 * 确定/取消 对话框. Either button notifies the listener, then closes the dialog.
 */
public class SureAndCancelDialog extends BaseDialog {
	private ClickWhat listener = null;
	private TextView tvTitle = null;
	private TextView tvContent = null;
	private String title = null;
	private String content = null;

	/**
	 * The texts are kept until onCreate because the views do not exist before setContentView.
	 */
	public SureAndCancelDialog(Context context, String title, String content, ClickWhat listener) {
		super(context);
		this.listener = listener;
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_okandcancel);
		tvTitle = (TextView) findViewById(R.id.tv_title_ddloc);
		// An empty or null text leaves the layout's default text in place.
		if (!TextUtils.isEmpty(title)) tvTitle.setText(title);

		tvContent = (TextView) findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(content)) tvContent.setText(content);

		findViewById(R.id.btn_ddl_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.clickOk();
				}
				// Dismiss comes after the callback, so the dialog is still showing while the
				// listener runs.
				dismiss();
			}
		});

		findViewById(R.id.btn_ddl_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickCancel();
				}
				dismiss();
			}
		});
	}

	/**
	 * Each button press calls exactly one of these. Closing the dialog any other way, such as with
	 * the back key, calls neither, since no cancel listener is set.
	 */
	public interface ClickWhat {
		public void clickOk();

		public void clickCancel();
	}
}
