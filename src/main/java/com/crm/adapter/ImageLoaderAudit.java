/*
 * Loads portrait Drawables from URLs for PortraitView callers and keeps them in a process-wide
 * cache keyed by user id rather than by URL. loadImage posts the work to the handler of the
 * RunOtherThread started in the constructor. loadImageThread then checks the cache and falls back
 * to loadImageFromUrl. It posts the listener callback back through handler, which is tied to the
 * thread that built the loader. reloadImage refreshes an existing cache entry synchronously on
 * whichever thread calls it.
 */
package com.crm.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.crm.custom.view.PortraitView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class ImageLoaderAudit {  
	/**
	 * Created during field initialisation, so it binds to the Looper of the thread running the
	 * constructor; that thread must have a Looper, and every listener callback runs on it.
	 */
	private final Handler handler = new Handler();  
	/**
	 * Static, so every ImageLoaderAudit instance shares one cache; SoftReference lets the garbage
	 * collector drop a Drawable under memory pressure without removing the key.
	 */
	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();  
	private RunOtherThread runOutherThread = new RunOtherThread();  
	public interface OnImageLoaderListener {  
		public void onError(PortraitView image, String imgName);  
		public void onImageLoad(PortraitView image, Drawable drawable);  
	}  
	public ImageLoaderAudit()
	{
		runOutherThread.start();// 开启线程
	}

	public void loadImage(final PortraitView _image, final String _url,final String userId_,final OnImageLoaderListener _listener,final String _username) {
		final String url = _url;
		final String userId = userId_;
		final OnImageLoaderListener listener = _listener;
		final PortraitView image = _image;
		final String username = _username;
		runOutherThread.getHandler().post(new Runnable() {		
		    @Override
		    public void run() {
		        loadImageThread(image, url, userId, listener, username);
		    }
		});
	}
	/**
	 * Acts only when userId is already cached. The old entry is removed before downloading, so a
	 * failed or null download leaves no entry, and the next loadImage for that user goes to the
	 * network.
	 */
	public void reloadImage(String url,String userId) {

        if( imageCache.containsKey(userId)) {
            imageCache.remove(userId);
            Drawable drawable=null;
            try {
                drawable = loadImageFromUrl(url);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(drawable != null)
                imageCache.put(userId, new SoftReference<Drawable>(drawable));
        }
    }
	
	private void loadImageThread(final PortraitView image,final String url,final String userId,final OnImageLoaderListener listener,String username) {
		
        if (imageCache.containsKey(userId)) {
            SoftReference<Drawable> softReference = imageCache.get(userId);
            // A key can exist while its soft reference has been cleared; get() then returns null
            // and execution falls through to the download below.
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
            // Drawable.createFromStream can return null; such a result is not cached, yet is still
            // passed to onImageLoad as null.
            if(drawable != null) {

                imageCache.put(userId, new SoftReference<Drawable>(drawable));
            }
            handler.post(new Runnable() {
                public void run() {
                    listener.onImageLoad(image, drawable);
                }
            });
        } catch (IOException e) {
        	// onError receives the username, not the URL, so listeners identify the failed
        	// portrait by name.
        	final String username_=username;
            handler.post(new Runnable() {
                public void run() {
                    listener.onError(image,username_);
                }
            });

        }
    }
	

	private Drawable loadImageFromUrl(String url) throws IOException {
		// An empty URL is turned into an IOException so it reaches the same onError path as a
		// network failure.
		if(url.equals("")) throw new IOException();
		URL imageUrl = new URL(url);
		InputStream input = imageUrl.openStream();
		Drawable drawable = Drawable.createFromStream(input, "src_");
		return drawable;
	} 
}
