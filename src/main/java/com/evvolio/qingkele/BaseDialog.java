package com.evvolio.qingkele;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

/**
 * Base of the app's dialogs: the XsDialog style, no title.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.XsDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Short toast.
	 */
	public void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
