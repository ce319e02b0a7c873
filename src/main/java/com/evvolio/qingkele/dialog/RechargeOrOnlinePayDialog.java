/*
 * Presents two buttons, online pay and recharge, and maps each to the matching ClickWhat method
 * before dismissing. The listener may be null, in which case either button only closes the dialog.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;

public class RechargeOrOnlinePayDialog extends BaseDialog {
	private ClickWhat listener = null;

	public RechargeOrOnlinePayDialog(Context context, ClickWhat listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_recharge_or_online_pay);
		findViewById(R.id.btn_ddl_onlinepay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.clickOnLinePay();
				dismiss();
			}
		});

		findViewById(R.id.btn_ddl_recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.clickRecharge();
				dismiss();
			}
		});
	}

	/**
	 * Each button calls exactly one of these methods, and then the dialog closes.
	 */
	public interface ClickWhat {
		public void clickRecharge();

		public void clickOnLinePay();
	}

}
