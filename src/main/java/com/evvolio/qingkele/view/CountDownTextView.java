package com.evvolio.qingkele.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView counting down the remaining seconds once a second on the main thread and showing
 * them as HH:mm:ss.
 */
public class CountDownTextView extends TextView {

	/** Remaining seconds, kept current while running. */
	public long lessTotal = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TimesUpListener listener = null;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			lessTotal--;
			if (lessTotal <= 0) {
				lessTotal = 0;
				showTime();
				TimesUpListener l = listener;
				listener = null;
				if (l != null)
					l.onTimesUp(CountDownTextView.this);
			} else {
				showTime();
				handler.postDelayed(this, 1000);
			}
		}
	};

	public CountDownTextView(Context context) {
		super(context);
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the remaining seconds and shows them; a running countdown goes on from this value. */
	public void setTimes(long seconds) {
		lessTotal = seconds;
		showTime();
	}

	/** Starts ticking; a countdown already running is restarted, never doubled. */
	public void beginRun(TimesUpListener listener) {
		handler.removeCallbacks(tick);
		this.listener = listener;
		handler.postDelayed(tick, 1000);
	}

	/** Stops ticking; the text is no longer updated. */
	public void stopRun() {
		handler.removeCallbacks(tick);
		listener = null;
	}

	private void showTime() {
		long s = lessTotal < 0 ? 0 : lessTotal;
		setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
	}

	public interface TimesUpListener {
		/** v is this CountDownTextView. */
		void onTimesUp(View v);
	}
}
