/*
 * Shows a caller-supplied view in a dialog and can pin the dialog's window near the top-right of
 * the screen, using offsets given in dip and converted with the caller's DisplayMetrics.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class CommonDialog extends Dialog {
	private View view;
	private DisplayMetrics dm;
	// y表示距离屏幕顶部的距离、x表示距离屏幕右边的距离（单位：dip），可通过setY、setX重新设置
	private float y = 50, x = 93;

	public CommonDialog(Context context, int theme, View view, DisplayMetrics dm) {
		super(context, theme);
		this.view = view;
		this.dm = dm;
	}

	public CommonDialog(Context context, View view, DisplayMetrics dm) {
		super(context);
		this.view = view;
		this.dm = dm;
	}

	protected CommonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, View view, DisplayMetrics dm) {
		super(context, cancelable, cancelListener);
		this.view = view;
		this.dm = dm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Offsets from setX and setY take effect only when this runs. With START|TOP gravity, lp.x is
	 * the window's left edge, placed x dip in from the screen's right edge. On a 1080-pixel-wide
	 * display at density 3, x = 93 gives 279 px, so lp.x = 801, and y = 50 gives lp.y = 150.
	 */
	public void setLocation() {
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.START | Gravity.TOP);
		lp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y,
				dm);
		lp.x = width
				- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						x, dm);
		window.setAttributes(lp);
	}

}
