/*
 * Shows a radio group of four location options. When the checked button changes, it passes the
 * matching LocationModel constant to the listener and closes. Selecting an option is itself the
 * confirmation, because onCheckedChanged handles it and there is no OK button.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.LocationModel;

public class SelectLocationDialog extends BaseDialog {
	private ClickWhat listener = null;

	public SelectLocationDialog(Context context, ClickWhat clickWhat) {
		super(context);
		listener = clickWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_select_location);
		RadioGroup rg = (RadioGroup) findViewById(R.id.location);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside the four cases reports nothing but still dismisses the dialog.
				switch (checkedId) {
				case R.id.qingxiu:
					// listener is not null-checked, so a ClickWhat must be supplied or this call
					// throws.
					listener.selectLocation(LocationModel.qingxiuqu);
					break;

				case R.id.xingning:
					listener.selectLocation(LocationModel.xingningqu);
					break;
				case R.id.jiangnan:
					listener.selectLocation(LocationModel.jiangnanqu);
					break;
				case R.id.xixiangtang:
					listener.selectLocation(LocationModel.xixiangtangqu);
					break;
				}
				dismiss();
			}
		});
	}

	public interface ClickWhat {
		public void selectLocation(int location);
	}
}
