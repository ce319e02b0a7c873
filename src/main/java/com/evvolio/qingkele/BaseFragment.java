package com.evvolio.qingkele;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evvolio.qingkele.view.PullToRefreshView;

/**
 * Base of the main screen's tabs; the helpers work like BaseActivity's, through getActivity().
 */
public abstract class BaseFragment extends Fragment {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected boolean isLoadingData = false;

	/**
	 * Drops the tab's loaded data (e.g. on logout).
	 */
	public abstract void clearAllDatas();

	/**
	 * Called when the tab becomes the selected one.
	 */
	public void onDisPlay() {
	}

	/**
	 * Short toast; may be called from any thread. Nothing is shown once the fragment is detached.
	 */
	public void showToast(final String msg) {
		FragmentActivity act = getActivity();
		if (act == null) {
			return;
		}
		final Context ctx = act.getApplicationContext();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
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

	/**
	 * Call after show(): makes the dialog 90% of the screen width.
	 */
	public void setDialogSize(Dialog dlg) {
		setDialogSize(dlg, BaseActivity.DEFAULT_DIALOG_RATIO);
	}

	/**
	 * Call after show(): makes the dialog ratio times the screen width.
	 */
	public void setDialogSize(Dialog dlg, float ratio) {
		BaseActivity.setDialogSize(dlg, ratio);
	}

	/**
	 * Hides the soft keyboard of the activity's focused view.
	 */
	public void hideSoftKeyBoard() {
		FragmentActivity act = getActivity();
		if (act == null) {
			return;
		}
		View focus = act.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
