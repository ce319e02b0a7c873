/*
 * Base for the app's dropdown popups. It inflates the given layout as the content, full width and
 * as tall as its content, with a background drawable; it is focusable and closes on outside
 * touches. Subclasses call initView in their own constructors after this one returns, and
 * findViewById searches only the inflated content.
 */
package com.evvolio.qingkele.popupwindow;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvolio.qingkele.R;

public abstract class BasePopupWindow extends PopupWindow {
	protected Context aContext = null;
	private int layoutId = 0;
	protected View containerView = null;
	private View contentView =null;

	public BasePopupWindow(Context context, int layoutId, View parentView) {
		super(context);
		aContext = context;
		this.layoutId = layoutId;
		// Anchor used by showAsDown.
		containerView = parentView;
		contentView = LayoutInflater.from(aContext).inflate(layoutId,
				null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		// A background drawable is what lets outside touches close the popup on older platform
		// versions.
		setBackgroundDrawable(ContextCompat.getDrawable(aContext,R.drawable.current_position_bg));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Not called here; each subclass constructor calls it once the content view exists.
	 */
	public abstract void initView();

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public void showAsDown() {
		setFocusable(true);
		showAsDropDown(containerView);
	}

	/**
	 * On SDK 23 and up, ContextCompat resolves the colour; older versions use Resources.getColor.
	 */
	public final static int getColor(Context context,int id){
		if (Build.VERSION.SDK_INT >= 23) {
			return ContextCompat.getColor(context, id);
		}else return context.getResources().getColor(id);
	}
}
