/*
 * Loads drawables from URLs for ImageViews and caches them in a static map of soft references
 * keyed by user id rather than URL, shared by every ImageLoader. loadImage posts work to the
 * handler of runOutherThread, which the constructor starts. loadImageThread checks the cache,
 * otherwise fetches the URL, and reports through the listener by posting to handler. reloadImage
 * fetches again on the calling thread, and only for user ids already cached.
 */
package com.crm.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {

	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that constructs the
	 * ImageLoader, and the listener callbacks run there.
	 */
	private final Handler handler = new Handler();
 
	private RunOtherThread runOutherThread = new RunOtherThread();
	 
	public ImageLoader() {
		
		runOutherThread.start();
	}
 
	/**
	 * 加载图片函数，该函数内部启动一个子线程用于异步加载图片，并把ImageView和加载后的Drawable对象传给回调函数
	 */
	public void loadImage(final ImageView _image, final String _url,final String userId_,final OnImageLoaderListener _listener) {
		runOutherThread.getHandler().post(new Runnable() {
			ImageView image = _image;
			String url = _url;
			String userId=userId_;
			OnImageLoaderListener listener = _listener;
 
			public void run() {
				loadImageThread(image, url,userId, listener);
			}
		});
		
	}
	
	public void reloadImage(final String _url,final String userId){
		
		// An uncached user id is ignored. A failed fetch leaves the id out of the cache, because
		// it was removed first.
		if(imageCache.containsKey(userId)){
			
			imageCache.remove(userId);//移除其中的key值
			
			Drawable d=null;
			try {
				d = loadImageFromUrl(_url);//加载图片
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(d!=null){
				imageCache.put(userId, new SoftReference<Drawable>(d));//重新把key值加入
			}

		}
	}
 
	public interface OnImageLoaderListener {
 
		public void onImageLoad(ImageView image, Drawable drawable);
 
		public void onError(ImageView image);
	}
 
	private void loadImageThread(final ImageView image, final String url,final String userId,
			final OnImageLoaderListener listener) {
 
		// If the garbage collector has cleared the drawable of a cached entry, the code falls
		// through to a fresh download.
		if (imageCache.containsKey(userId)) {
 
			SoftReference<Drawable> softReference = imageCache.get(userId);
 
			final Drawable drawable = softReference.get();
			if (drawable != null) {
 
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(image, drawable);
					}
				});
				return;
			}
		}
	
 
		try {
			final Drawable drawable = loadImageFromUrl(url);
 
			// A null drawable is not cached but is still passed to onImageLoad.
			if (drawable != null) {
				imageCache.put(userId, new SoftReference<Drawable>(drawable));//把key值加入
			}
			
			handler.post(new Runnable() {
				public void run() {
					listener.onImageLoad(image, drawable);
				}
			});
 
		} catch (IOException e) {
 
			handler.post(new Runnable() {
				public void run() {
					listener.onError(image);
				}
			});
		}
		
	}
 
	private Drawable loadImageFromUrl(String url) throws IOException {
		// An empty URL throws, and loadImageThread turns that into onError.
		if(url.equals("")){
			throw new IOException();
		}else{
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			Drawable d = Drawable.createFromStream(i, "src_");
			return d;
		}
	}
}
