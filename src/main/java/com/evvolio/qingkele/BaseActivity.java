package com.evvolio.qingkele;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * Base of the app's screens: builds the layout through initOurLayout and offers the shared
 * helpers (toasts, back button, dialog sizing, list refresh end, keyboard, closing all screens).
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Every BaseActivity between onCreate and onDestroy, in creation order.
	 */
	private static final ArrayList<BaseActivity> LIVE = new ArrayList<BaseActivity>();

	/**
	 * Width ratio used by setDialogSize(Dialog).
	 */
	static final float DEFAULT_DIALOG_RATIO = 0.9f;

	/**
	 * Main-thread handler; it exists before initOurLayout runs.
	 */
	protected Handler refreshUi = new Handler(Looper.getMainLooper());
	protected boolean isLoadingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LIVE.add(this);
		initOurLayout(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		LIVE.remove(this);
		super.onDestroy();
	}

	/**
	 * Builds the screen; called from onCreate right after super.onCreate.
	 */
	protected abstract void initOurLayout(Bundle savedInstanceState);

	/**
	 * Short toast; may be called from any thread.
	 */
	public void showToast(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			refreshUi.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows the failure reason of a request; a null result (network error) shows nothing.
	 */
	public void showToast(ParseResponseHead.AccessResult ar) {
		if (ar != null) {
			showToast(ar.err);
		}
	}

	/**
	 * The view with this id closes the screen when clicked.
	 */
	protected void setBackBtn(int viewId) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Finishes every open screen, this one included. A screen started afterwards is not touched.
	 */
	public void sendKillSeftAll() {
		for (BaseActivity act : new ArrayList<BaseActivity>(LIVE)) {
			act.finish();
		}
	}

	/**
	 * Hides the soft keyboard of the focused view.
	 */
	public void hideSoftKeyBoard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Call after show(): makes the dialog 90% of the screen width.
	 */
	public void setDialogSize(Dialog dlg) {
		setDialogSize(dlg, DEFAULT_DIALOG_RATIO);
	}

	/**
	 * Call after show(): makes the dialog ratio times the screen width.
	 */
	public static void setDialogSize(Dialog dlg, float ratio) {
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (dlg.getContext().getResources().getDisplayMetrics().widthPixels * ratio);
		window.setAttributes(lp);
	}

	/**
	 * Ends the header and footer refreshing of a list once a load is over.
	 */
	public void hideList(PullToRefreshView ptr) {
		if (ptr != null) {
			ptr.onHeaderRefreshComplete();
			ptr.onFooterRefreshComplete();
		}
	}
}
