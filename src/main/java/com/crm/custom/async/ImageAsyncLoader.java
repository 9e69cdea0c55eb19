/*
 * Loads images into ImageView objects through one static three-thread pool that every loader
 * instance shares. Results come back through a main-thread Handler. The requests map ties each
 * view to its newest URL and is written in loadImage and read in the posted runnable.
 */
package com.crm.custom.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.crm.utils.ImageUtil;
import com.crm.utils.MemoryLruCache;
import com.torsadex.crm.R;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片
 * loadImage downloads off the main thread and sets the picture on the main thread. Pictures are
 * kept in MemoryLruCache by URL. The loader remembers the last URL asked for each view, so a
 * recycled row never shows a picture that finished loading for its previous item. A portrait
 * that fails to load shows the default face.
 */
public class ImageAsyncLoader {

	// 同时下载的线程数
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private Context context;
	private Handler handler;
	private MemoryLruCache memoryLruCache;
	// 每个控件最后一次请求的地址（只在主线程读写）
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ImageAsyncLoader(Context context) {
		// The application context is kept when there is one, so queued downloads capture it rather
		// than the caller's context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.handler = new Handler(Looper.getMainLooper());
		this.memoryLruCache = MemoryLruCache.getInstance();
	}

	/**
	 * 加载图片
	 * 
	 * @param url 图片地址
	 * @param imageView 显示图片的控件
	 * @param isPortrait true为用户头像，false为动态图片
	 */
	public void loadImage(final String url, final ImageView imageView, final boolean isPortrait) {
		// Must be called on the main thread, since a cache hit sets the image directly. The URL is
		// recorded before the cache check, so a download still running for an older URL finds a
		// different entry and is discarded.
		requests.put(imageView, url);
		Bitmap cached = memoryLruCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = isPortrait ? ImageUtil.getUserPortrait(context, url) : ImageUtil.getBitmap(context, url);
				if (bitmap != null) {
					// Cached from the worker even if the view has moved on, so a later request for
					// the same URL hits the cache.
					memoryLruCache.addBitmapToMemoryCache(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 控件已换成其他图片时不再设置
						if (!url.equals(requests.get(imageView))) {
							return;
						}
						requests.remove(imageView);
						// A failed non-portrait load leaves the view's current image unchanged.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (isPortrait) {
							imageView.setImageResource(R.drawable.default_face);
						}
					}
				});
			}
		});
	}
}
