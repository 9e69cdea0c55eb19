/*
 * Fetches a contact portrait bitmap on a new background thread and, only when one comes back,
 * shows it on the given view from the view's UI thread.
 */
package com.crm.linkman.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.crm.custom.view.PortraitView;
import com.crm.utils.ImageUtil;

/**
 * 联系人头像
 */
public class UserUtils {

	/**
	 * 在工作线程中取头像图片，取到后显示在view上；取不到时view保持原样
	 * 
	 * @param portrait 服务器上的头像地址
	 */
	public static void setUserAvatar_(final Context context, final String portrait, final PortraitView view) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageUtil.getUserPortrait(context, portrait);
				if (bitmap != null) {
					// Views may only be changed on the UI thread, so the bitmap is handed over
					// through the view's message queue.
					view.post(new Runnable() {
						public void run() {
							view.showImagePortrait(bitmap, 2.5f);
						}
					});
				}
			}
		}).start();
	}
}
