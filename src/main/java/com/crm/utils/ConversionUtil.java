/*
 * Two helpers that read the display metrics and system resources of the given context.
 */
package com.crm.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class ConversionUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 获取状态栏高度（px），取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = 0;
		// Looks up the platform's status_bar_height dimension by name; an id of 0 means there is
		// no such resource.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusHeight;
	}
}
