/*
 * Shows three buttons and reports the one tapped to SelectWhatListener.onWhat as 0, 1 or 2, for
 * goto_share_btn, goto_fav_btn and goto_friend_btn. Each button calls the listener, if one is set,
 * and then closes the dialog. Tapping outside also closes it without calling the listener.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class ShareDialog extends BaseDialog {

	private SelectWhatListener listener;

	public ShareDialog(Context context, SelectWhatListener lis) {
		super(context);
		listener = lis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_sharre);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.goto_share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives only this number, so each button is identified solely by
				// keeping 0, 1 and 2 as assigned.
				if (listener != null) listener.onWhat(0);
				dismiss();
			}
		});
		findViewById(R.id.goto_fav_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onWhat(1);
				dismiss();
			}
		});
		findViewById(R.id.goto_friend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onWhat(2);
				dismiss();
			}
		});
	}

	public interface SelectWhatListener {
		void onWhat(int what);
	}
}
