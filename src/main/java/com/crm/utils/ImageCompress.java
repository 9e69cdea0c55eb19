/*
 * compress reads the image twice through the content resolver. The first pass reads only the
 * bounds, to choose orientation-aware limits and a sample size. The second reads the pixels, which
 * ImageUtil.fit brings within those limits. compressBitmapToTxt encodes a bitmap as JPEG Base64
 * text. Errors are logged and end in null.
 */
package com.crm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩
 * compress turns a picked or captured picture into a bitmap of at most 800 x 480 px (the long
 * side against 800), compressBitmapToTxt into JPEG text of at most about 100 KB for the upload.
 */
public class ImageCompress {

	private static final String TAG = "ImageCompress";

	// 长边、短边的最大像素
	private static final int MAX_LONG_SIDE = 800;
	private static final int MAX_SHORT_SIDE = 480;

	// 上传图片的最大字节数
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 读取并压缩图片
	 * 
	 * @param context
	 * @param uri 相册或相机图片的Uri（content或file）
	 * @return 缩小后的图片，失败时为null
	 */
	public static Bitmap compress(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so very
			// large photos can be measured without running out of memory.
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			int width = options.outWidth;
			int height = options.outHeight;
			// A non-positive size means nothing could be decoded, so there is no picture to scale.
			if (width <= 0 || height <= 0) {
				return null;
			}
			// Landscape or square pictures get limits of 800 wide by 480 high, portrait ones 480
			// by 800: a 3000 x 4000 photo gets 480 x 800.
			int maxWidth = width >= height ? MAX_LONG_SIDE : MAX_SHORT_SIDE;
			int maxHeight = width >= height ? MAX_SHORT_SIDE : MAX_LONG_SIDE;
			options.inSampleSize = ImageUtil.sampleSize(width, height, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			// A second stream is opened here because decode closed the first one after reading the
			// bounds.
			Bitmap bitmap = decode(context, uri, options);
			return ImageUtil.fit(bitmap, maxWidth, maxHeight);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (RuntimeException e) {
			// RuntimeException also covers failures such as a missing permission when the Uri is
			// opened.
			Log.e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * 图片转为Base64文本（JPEG）
	 * The JPEG quality goes down from 100 in steps of 10 until the data is at most 100 KB (or
	 * the quality reaches 10).
	 */
	public static String compressBitmapToTxt(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Example: if quality 100 gives 300 KB, the loop re-encodes at 90, 80 and so on, stopping
		// at the first result of at most 100 KB, or at quality 10 whatever the size.
		while (baos.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			// reset empties the buffer, so it only ever holds the latest encoding.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Base64.DEFAULT wraps the text with line breaks, so the result is multi-line.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}
}
