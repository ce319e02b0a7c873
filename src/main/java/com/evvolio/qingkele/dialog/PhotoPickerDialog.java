/*
 * Offers two choices, taking a photo or picking from the album, and reports which one through
 * PickListener.onPickWhat as 0 or 1. The three constructors differ only in whether a listener is
 * set and whether the title row is hidden. Each option closes the dialog before it calls the
 * listener.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class PhotoPickerDialog extends BaseDialog {
	private PickListener ls = null;
	/**
	 * Set only by the three-argument constructor; when true, onCreate hides the title view.
	 */
	private boolean isHidTitle = false;

	/**
	 * Without a listener, choosing either option only closes the dialog.
	 */
	public PhotoPickerDialog(Context context) {
		super(context);
	}

	public PhotoPickerDialog(Context context, PickListener listenr) {
		super(context);
		this.ls = listenr;
	}

	public PhotoPickerDialog(Context context, boolean hidTitle, PickListener listenr) {
		super(context);
		this.ls = listenr;
		isHidTitle = hidTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_take_photo);
		TextView tvTitle = (TextView) findViewById(R.id.tv_ddl_sys_cameratitle);
		if (isHidTitle) tvTitle.setVisibility(View.GONE);

		// 0: 拍照, 1: 从相册选择
		findViewById(R.id.rll_ddl_sys_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss is called before the listener here, so the dialog is already closing
				// when onPickWhat runs.
				dismiss();
				if (ls != null) ls.onPickWhat(0);
			}
		});
		findViewById(R.id.rll_ddl_sys_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (ls != null) ls.onPickWhat(1);
			}
		});
	}

	public interface PickListener {
		public void onPickWhat(int pickWhat);
	}
}
