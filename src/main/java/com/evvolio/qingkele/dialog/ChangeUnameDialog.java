/*
 * Asks for a new nickname in a single text field and reports the result through the ClickWhat
 * callback given to the constructor. OK hands non-empty text to clickOk and closes. Empty text
 * shows a toast and leaves the dialog open. Cancel calls clickCancel and closes. No length filter
 * is set on this field.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class ChangeUnameDialog extends BaseDialog {
	private ClickWhat listener = null;
	private TextView tvTitle = null;
	private EditText tvUname = null;

	public ChangeUnameDialog(Context context, ClickWhat listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_change_uname);
		tvUname = (EditText) findViewById(R.id.uname);

		findViewById(R.id.btn_ddl_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When listener is null nothing is validated, and OK simply closes the dialog.
				if (listener != null) {
					if (!TextUtils.isEmpty(tvUname.getText().toString())) {
						listener.clickOk(tvUname.getText().toString());
					} else {
						showToast("请输入昵称");
						return;
					}
				}
				// Closes unless the name was empty, so the user can correct it.
				dismiss();
			}
		});

		findViewById(R.id.btn_ddl_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed here; the button then only dismisses.
				if (listener != null) listener.clickCancel();
				dismiss();
			}
		});
	}

	public interface ClickWhat {
		public void clickCancel();

		public void clickOk(String uname);
	}

}
