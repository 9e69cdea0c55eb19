/*
 * Loads bitmaps for the UI, either from a resource id or downloaded over HTTP and decoded at a
 * reduced size. Both URL entry points pass bounds to download, which reads the whole response into
 * memory and hands the bytes to decodeSampled. decodeSampled measures the image, picks a
 * power-of-two sample with sampleSize, decodes, and lets fit shrink the result exactly into the
 * bounds. The class keeps no state and caches nothing.
 */
package com.crm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crm.constants.URLConst;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片获取
 * The URL methods download over HTTP and block, so they run on worker threads; they return null
 * on any failure and for an empty URL or one with "?img_id=0" (no uploaded picture). Downloaded
 * images are scaled down while decoding: portraits to at most 240 px a side, other images to the
 * screen size.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	// 头像最大边长（px）
	private static final int PORTRAIT_MAX_SIZE = 240;

	/**
	 * 获取资源图片
	 * A bitmap resource is decoded as it is; any other drawable is drawn into a bitmap of its
	 * own size.
	 */
	public static Bitmap getBitmap(Context context, int resId) {
		// decodeResource gives null for drawables that are not bitmaps, such as shape or vector
		// XML, so those fall through to drawing.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap != null) {
			return bitmap;
		}
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable == null) {
			return null;
		}
		// Drawables such as plain colors report no intrinsic size, and createBitmap needs positive
		// sides, so 1 px is used instead.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw into an empty rectangle and leave the bitmap
		// blank.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 获取网络图片（附件、大图），缩放到不超过屏幕大小
	 */
	public static Bitmap getBitmap(Context context, String url) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A zero bound would let sampleSize keep doubling without stopping, so each side is kept
		// at 1 or more.
		return download(url, Math.max(metrics.widthPixels, 1), Math.max(metrics.heightPixels, 1));
	}

	/**
	 * 获取用户头像
	 */
	public static Bitmap getUserPortrait(Context context, String url) {
		return download(url, PORTRAIT_MAX_SIZE, PORTRAIT_MAX_SIZE);
	}

	/**
	 * Downloads url and decodes it no larger than maxWidth x maxHeight; null on failure.
	 */
	private static Bitmap download(String url, int maxWidth, int maxHeight) {
		// This is checked before trimming, so a blank URL returns null without opening a
		// connection.
		if (url == null || url.trim().length() == 0 || url.indexOf("?img_id=0") != -1) {
			return null;
		}
		url = url.trim();
		// 相对地址取服务器地址
		if (url.startsWith("/")) {
			// For example "/files/a.png" becomes URLConst.IP_HTTP followed by "/files/a.png".
			url = URLConst.IP_HTTP + url;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The 8 s connect and read timeouts bound how long the calling worker thread blocks.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestMethod("GET");
			// Only a 200 response is decoded; redirects and error codes both give null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The body is buffered whole because decodeSampled reads the bytes twice, once for the
			// bounds and once for the pixels.
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return decodeSampled(out.toByteArray(), maxWidth, maxHeight);
		} catch (IOException e) {
			Log.e(TAG, url + " " + e.toString());
			return null;
		} catch (RuntimeException e) {
			Log.e(TAG, url + " " + e.toString());
			return null;
		} finally {
			// This runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes data with the largest power-of-two sample size that keeps both sides at least as
	 * large as the bounds allow, then scales the result down to fit them.
	 */
	static Bitmap decodeSampled(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Data that cannot be decoded yields no positive size, so null is returned before the full
		// decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The sampled bitmap can still be up to almost twice the bounds, and fit removes that
		// remainder.
		return fit(bitmap, maxWidth, maxHeight);
	}

	/**
	 * 计算采样率：2的幂，采样后仍不小于目标大小
	 */
	static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		int inSampleSize = 1;
		// Example: for 4000x3000 into 240x240, the sample goes 2, 4, 8; at 16 the height would be
		// 187 < 240, so 8 is kept and the image decodes at 500x375.
		while (width / (inSampleSize * 2) >= maxWidth && height / (inSampleSize * 2) >= maxHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 等比缩小到不超过目标大小；已经够小时原样返回
	 */
	static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect and both sides in bounds; 500x375 into 240x240 gives
		// min(0.48, 0.64) = 0.48, so 240x180.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		// Very thin images could otherwise round one side to 0, and createScaledBitmap rejects
		// that.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// createScaledBitmap may hand back the same object, and recycling it then would destroy
		// the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
