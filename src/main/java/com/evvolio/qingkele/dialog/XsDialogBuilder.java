package com.evvolio.qingkele.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvolio.qingkele.R;

/**
 * Builds a dialog in the XsDialog style: title, message, an optional extra view below the message
 * and up to two buttons. Without setButtons the button row is hidden.
 */
public class XsDialogBuilder {
	private Context context = null;
	private String title = null;
	private String message = null;
	private String leftText = null;
	private String rightText = null;
	private View view = null;
	private OnDialogButtonClickListener listener = null;

	public XsDialogBuilder(Context context) {
		this.context = context;
	}

	public XsDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public XsDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * which is 0 for the left button and 1 for the right one.
	 */
	public XsDialogBuilder setButtons(String leftText, String rightText, OnDialogButtonClickListener listener) {
		this.leftText = leftText;
		this.rightText = rightText;
		this.listener = listener;
		return this;
	}

	/**
	 * Shown below the message.
	 */
	public XsDialogBuilder setView(View view) {
		this.view = view;
		return this;
	}

	public Dialog create() {
		final Dialog dialog = new Dialog(context, R.style.XsDialog);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog, null);

		TextView tvTitle = (TextView) root.findViewById(R.id.title);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		TextView tvMessage = (TextView) root.findViewById(R.id.message);
		if (TextUtils.isEmpty(message)) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
		}

		if (view != null) {
			ViewGroup messageLayout = (ViewGroup) root.findViewById(R.id.message_layout);
			messageLayout.addView(view);
		}

		View btnsLayout = root.findViewById(R.id.btns_layout);
		Button btnLeft = (Button) root.findViewById(R.id.left);
		Button btnRight = (Button) root.findViewById(R.id.right);
		if (TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText)) {
			btnsLayout.setVisibility(View.GONE);
		} else {
			setButton(btnLeft, leftText, dialog, 0);
			setButton(btnRight, rightText, dialog, 1);
		}

		dialog.setContentView(root);
		return dialog;
	}

	/**
	 * A button without text is hidden. Without a listener a click only closes the dialog.
	 */
	private void setButton(Button btn, String text, final Dialog dialog, final int which) {
		if (TextUtils.isEmpty(text)) {
			btn.setVisibility(View.GONE);
			return;
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// No dialog id is ever assigned, so it is always 0.
					listener.onDialogButtonClick(context, XsDialogBuilder.this, dialog, 0, which);
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	public interface OnDialogButtonClickListener {
		public void onDialogButtonClick(Context context, XsDialogBuilder builder, Dialog dialog, int dialogId, int which);
	}
}
