/*
 * Holds two unrelated static helpers. One plays a vibration pattern through the system vibrator
 * service, but only when the device has a vibrator. The other hashes a string's UTF-8 bytes to a
 * lowercase hex MD5.
 */
package com.crm.utils;

import android.content.Context;
import android.os.Vibrator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 震动，以及生成缓存文件名用的MD5
 */
public class VibratorUtil {

	/**
	 * 按节奏震动
	 * 
	 * @param context
	 * @param pattern 停、震交替的毫秒数，如{0,300,300,300}
	 * @param isRepeat 是否从头循环，直到cancel
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			// Repeat index 0 loops the whole pattern from its first entry until cancelled, while
			// -1 plays it once.
			vibrator.vibrate(pattern, isRepeat ? 0 : -1);
		}
	}

	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String getMD5(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(value.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer(digest.length * 2);
			for (byte b : digest) {
				int i = b & 0xff;
				// Bytes below 16 are padded so each byte gives exactly two hex digits. For
				// example, 0x0a becomes "0a", so the result is always 32 characters.
				if (i < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(i));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
