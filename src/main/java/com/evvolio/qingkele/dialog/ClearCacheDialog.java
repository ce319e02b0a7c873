/*
 * Shows a progress dialog that starts clearing all cache as soon as it is shown. CacheManager
 * reports progress strings and completion through a listener. Each update is posted to the
 * supplied Handler, so the text view is changed on that handler's thread, and the dialog closes
 * itself 1.5 seconds after clearing finishes.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.db.CacheManager;

public class ClearCacheDialog extends BaseDialog {
	private TextView tvT2 = null;
	private Handler handel = null;

	public ClearCacheDialog(Context context, Handler handel) {
		super(context);
		this.handel = handel;
		// Taps outside the dialog do not close it while clearing runs.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_clearcache);
		tvT2 = (TextView) findViewById(R.id.tv_ddl_Clearcache_percent);
	}

	@Override
	public void show() {
		// super.show() runs first so onCreate has inflated the layout and set tvT2 before any
		// progress update reaches it.
		super.show();
		CacheManager.getInstance().clearAllCache(new CacheManager.ClearCacheListner() {
			@Override
			public void onProgress(final String percent) {
				handel.post(new Runnable() {
					@Override
					public void run() {
						tvT2.setText(percent);
					}
				});
			}

			@Override
			public void onFinish() {
				// The 1500 ms delay keeps the last progress text on screen before the dialog
				// closes.
				handel.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 1500);
			}
		});
	}
}
