/*
 * Holds decoded bitmaps in memory under string keys through one lazily created instance; the
 * constructor is private, so getInstance is the only way in. Both the limit and each entry's
 * weight are counted in kilobytes, so they compare in the same unit.
 */
package com.crm.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 * One cache for the whole app, an eighth of the heap; the least recently used bitmaps go first.
 */
public class MemoryLruCache {

	private static MemoryLruCache instance;

	private LruCache<String, Bitmap> memoryCache;

	private MemoryLruCache() {
		// 以KB计
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
		int cacheSize = maxMemory / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division makes bitmaps under 1 KB weigh 0, so they never cause an
				// eviction.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized MemoryLruCache getInstance() {
		if (instance == null) {
			instance = new MemoryLruCache();
		}
		return instance;
	}

	/**
	 * 加入缓存；已有该key或图片为空时不加入
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key wins, and a later one is dropped instead of replacing
		// it; the lookup also marks the key as recently used.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从缓存取图片，没有时为null
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return memoryCache.get(key);
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}
}
