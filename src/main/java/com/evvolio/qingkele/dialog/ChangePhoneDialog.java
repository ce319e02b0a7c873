/*
 * Shows a dialog with a phone-number field, an OK button and a cancel button, and reports the
 * outcome through the ClickWhat callback given to the constructor. OK passes the entered text to
 * clickOk and closes the dialog. If a listener is set and the field is empty, OK shows a toast
 * instead and the dialog stays open. Cancel calls clickCancel and always closes.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class ChangePhoneDialog extends BaseDialog {
	private ClickWhat listener = null;
	private TextView tvTitle = null;
	private EditText tvPhone = null;

	public ChangePhoneDialog(Context context, ClickWhat clickWhat) {
		super(context);
		listener = clickWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_change_phone);
		tvPhone = (EditText) findViewById(R.id.phone);
		// Caps the field at 11 characters; the length filter truncates longer typed or pasted
		// input.
		tvPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		findViewById(R.id.btn_ddl_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the empty check never runs, so OK just closes the dialog.
				if (listener != null) {
					if (!TextUtils.isEmpty(tvPhone.getText().toString())) {
						listener.clickOk(tvPhone.getText().toString());
					} else {
						showToast("请输入手机号");
						return;
					}
				}
				// Skipped after the empty-input toast, so the user can correct it.
				dismiss();
			}
		});

		findViewById(R.id.btn_ddl_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickCancel runs before dismiss, so the callback fires while the dialog is still
				// showing.
				if (listener != null) listener.clickCancel();
				dismiss();
			}
		});
	}

	public interface ClickWhat {
		public void clickCancel();

		public void clickOk(String phone);
	}
}
