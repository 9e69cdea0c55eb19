/*
 * Loads list images on a worker thread and delivers them on the thread that built the loader. It
 * keeps a soft-reference memory cache and, when external storage is mounted, a file cache. The
 * public loadImage posts a task to runOutherThread's handler; that task waits while loading is
 * locked, then calls the private loadImage. The private loadImage answers from memory or fetches
 * through loadImageFromUrl and posts the result back through handler. lock, unlock and restore
 * switch allowLoad and firstLoad, and setLoadLimit sets which positions load once the first load
 * is over.
 */
package com.crm.adapter;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.crm.utils.VibratorUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {
	private Object lock = new Object();
	private boolean allowLoad = true;
	private boolean firstLoad = true;
	//开始、停止下载的模型下图像下载
	private int startLoadLimit = 0;
	private int stopLoadLimit = 0;
	/**
	 * Created on the constructing thread, so that thread needs a Looper, and every listener
	 * callback runs there.
	 */
	final Handler handler = new Handler(); 
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private static final String TAG = "SyncImageLoader";

	 RunOtherThread runOutherThread = new RunOtherThread();	//启动下载图片线程
	
	public SyncImageLoader(){
		runOutherThread.start();
	}
	/**
	 * 设置可见列表的加载范围。
	 * @param startLoadLimit 下载的起始范围
	 * @param stopLoadLimit 下载的结束范围
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range such as (10, 3) is ignored and the previous limits stay.
		if(startLoadLimit <= stopLoadLimit) {
			this.startLoadLimit = startLoadLimit;
			this.stopLoadLimit = stopLoadLimit;
		}
	}
	
	public void restore() {
		allowLoad = true;
		firstLoad = true;
	}
	
	/**
	 * After lock, firstLoad stays false until restore, so from then on only positions inside the
	 * load limits are fetched.
	 */
	public void lock() {
		allowLoad = false;
		firstLoad = false;
	}
	
	public void unlock() {
		allowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	private void loadImage(String imageUrl, Integer position, OnImageLoadListener listener) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			final Drawable drawable = softReference.get();
			// A cleared soft reference yields null, in which case the image is fetched again
			// below.
			if (drawable != null) {
				handler.post(new Runnable() {
					public void run() {
						if(allowLoad)
							listener.onImageLoad(position, drawable);
					}
				});
				return;
			}
		}
		
		try {
			final Drawable drawable = loadImageFromUrl(imageUrl);
			if(drawable != null)
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			handler.post(new Runnable() {
				public void run() {
					// A fetched image, even a null one, is delivered only if loading is still
					// allowed when this runs; onError, by contrast, is always delivered.
					if(allowLoad)
						listener.onImageLoad(position, drawable);
				}
			});
			
		} catch (IOException e) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(position);
				}
			});
			Log.i(TAG, e.toString());
		}
	}
	/**
	 * 通过URL加载图片
	 * @param url 图片的URL路径
	 * @return Drawable 对象
	 * @throws IOException 如果发生网络错误
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		Log.i(TAG, url);
		Drawable d = null;
		//判断SD卡是否已挂载
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File fileroot = new File(Environment.getExternalStorageDirectory() + "/tianhecrm/");
			if(!fileroot.exists())
				fileroot.mkdirs();
			// The cache file is named by VibratorUtil.getMD5 of the url, so a repeat request for
			// the same url finds the same file under tianhecrm.
			File file = new File(fileroot, VibratorUtil.getMD5(url));
			if(!file.exists()){
				try{
					file.createNewFile();
				}catch(IOException e){
					Log.e(TAG, e.toString());
				}
				InputStream is = null;
				try{
					URL u = new URL(url);
					is = u.openStream();
					DataInputStream in = new DataInputStream(is);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int byteread;
					try{
						while ((byteread = in.read(buffer)) != -1) {
							out.write(buffer, 0, byteread);
						}
					}finally{
						in.close();
						out.close();
					}
				}catch(IOException e){
					// On a failed download the partial file is deleted, so a later call downloads
					// again instead of finding an existing file.
					if(is != null)
						is.close();
					file.delete();
					throw e;
				}
				d = Drawable.createFromStream(is, "src");
				// Once the download is written, the call repeats itself so the now-existing file
				// is decoded through the branch below.
				return loadImageFromUrl(url);
			}else{
				FileInputStream fis = new FileInputStream(file);
				try{
					d = Drawable.createFromStream(fis, "src");
				}finally{
					fis.close();
				}
			}
		}else{
			//如果不存在SD卡，仍然从原来方式获取图片
			URL u = new URL(url);
			d = Drawable.createFromStream(u.openStream(), "src");
		}
		return d;
	}
	
	public interface OnImageLoadListener {
		public void onImageLoad(Integer position, Drawable drawable);
		public void onError(Integer position);
	}
	/**
	 * 先从缓存中读取图片，如果没有以异步方式获取
	 * @param position 列表位置
	 * @param imageUrl 图片地址
	 * @param listener 监听器，如果图片加载完成，调用该方法处理图片
	 */
	public void loadImage(final Integer position, final String imageUrl, final OnImageLoadListener listener) {
		final OnImageLoadListener finalListener = listener;
		final String finalImageUrl = imageUrl;
		final Integer finalPosition = position;
		
		runOutherThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(!allowLoad) {
					Log.i(TAG, "prepare to load");
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							Log.i(TAG, e.toString());
						}
					}
				}
				
				// While firstLoad is set every queued image loads whatever its position; a
				// position also inside the limits passes both checks and loadImage runs again,
				// usually served from the memory cache.
				if(allowLoad && firstLoad) {
					loadImage(finalImageUrl, finalPosition, finalListener);
				}
				
				if(allowLoad && finalPosition <= stopLoadLimit && finalPosition >= startLoadLimit) {
					loadImage(finalImageUrl, finalPosition, finalListener);
				}
			}
		});
	}
}
