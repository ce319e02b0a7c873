package com.evvolio.qingkele.view;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The SMS code button countdown: the button is disabled and shows the seconds left for 60 s,
 * then gets its text and enabled state back.
 */
public class MyCountTimer extends CountDownTimer {
	private final Button button;
	private final CharSequence oldText;
	private final boolean oldEnabled;

	public MyCountTimer(Button button) {
		super(60 * 1000, 1000);
		this.button = button;
		this.oldText = button.getText();
		this.oldEnabled = button.isEnabled();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(oldText);
		button.setEnabled(oldEnabled);
	}
}
