/*
 * Tells the user the login has timed out and offers one relogin button; pressing it calls
 * clickLogin on the optional ClickWhat listener and then closes the dialog.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class LoginTimeOutDialog extends BaseDialog {
	private ClickWhat listener = null;

	public LoginTimeOutDialog(Context context, ClickWhat listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_login_timeout);
		findViewById(R.id.btn_ddl_relogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button only dismisses.
				if (listener != null) listener.clickLogin();
				dismiss();
			}
		});
	}

	public interface ClickWhat {
		public void clickLogin();
	}

}
