/*
 * Builds directory paths under "ymcrmtemp" on external storage for camera, portrait, record,
 * network and download files. Every getter goes through getRootPath, creates its folder if needed,
 * and returns the path with a trailing slash so callers can append a file name. When storage is
 * not mounted, the root is "" and each getter returns "" after a toast, so callers must check for
 * an empty result. getDownloadDir also requires at least 10 MB free.
 */
package com.crm.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.torsadex.crm.R;

import java.io.File;

public class LocalPath {
	
	/**
	 * Returns "<external storage>/ymcrmtemp" with no trailing slash, creating the folder if
	 * absent. Otherwise it shows the no-sdcard toast and returns "".
	 */
	private static String getRootPath(Context context){
		StringBuffer rootPath = new StringBuffer("");
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			rootPath.append(Environment.getExternalStorageDirectory());
			rootPath.append("/ymcrmtemp");
			File file = new File(rootPath.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
		}
		else{
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
		}
		return rootPath.toString();
	}
	
	public static String getCameraTemp(Context context){
		StringBuffer path = new StringBuffer("");
		String rootPath=getRootPath(context);
		// An empty root means storage is missing, so the subfolder is skipped and "" is returned.
		if(!rootPath.equals("")){
			path.append(rootPath);
			path.append("/cameratemp");
			File file = new File(path.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
	    	path.append("/");
		}
		return path.toString();
	}
	
	public static String getUserPortraitTemp(Context context){
		StringBuffer path = new StringBuffer("");
		String rootPath=getRootPath(context);
		if(!rootPath.equals("")){
			path.append(rootPath);
			path.append("/portrait");
			File file = new File(path.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
	    	path.append("/");
		}
		return path.toString();
	}
	
	public static String getRecordTemp(Context context){
		StringBuffer path = new StringBuffer("");
		String rootPath=getRootPath(context);
		if(!rootPath.equals("")){
			path.append(rootPath);
			path.append("/records");
			File file = new File(path.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
	    	path.append("/");
		}
		return path.toString();
	}
	
	public static String getOtherTemp(Context context){
		StringBuffer path = new StringBuffer("");
		String rootPath=getRootPath(context);
		if(!rootPath.equals("")){
			path.append(rootPath);
			path.append("/nettemp");
			File file = new File(path.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
	    	path.append("/");
		}
		return path.toString();
	}
	
	/**
	 * Same "download" folder as getDownloadDir, but without the free-space check or the full-card
	 * toast.
	 */
	public static String getDownloadTemp(Context context){
		StringBuffer path = new StringBuffer("");
		String rootPath=getRootPath(context);
		if(!rootPath.equals("")){
			path.append(rootPath);
			path.append("/download");
			File file = new File(path.toString());  
	    	if(!file.exists()){  
	    		file.mkdirs();
	    	}
	    	path.append("/");
		}
		return path.toString();
	}

	/**
	 * Checks mounting first, then free space, and only then builds the path. A full card shows the
	 * sdcard_is_full toast and returns "". Because mounting was just confirmed, getRootPath here
	 * does not normally show its own toast.
	 */
	public static String getDownloadDir(Context context) {
		StringBuffer path = new StringBuffer("");
		boolean sdcardExists=LocalPath.sdcardExists();
		if(sdcardExists){
			boolean sdcardNotFull=LocalPath.sdcardNotFull();
			if(sdcardNotFull){
				String rootPath=LocalPath.getRootPath(context);
				path.append(rootPath);
				path.append("/download");
				File file = new File(path.toString());  
		    	if(!file.exists()){  
		    		file.mkdirs();
		    	}
		    	path.append("/");
			}
			else{
				Toast.makeText(context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
		}
		return path.toString();
	}
	
	//检查SDCARD剩余空间
	public static boolean sdcardNotFull() {
        boolean flag = false;
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long freeBlocks = statFs.getAvailableBlocks();
        //计算SDCARD剩余大小MB
        long a=(freeBlocks*blockSize)/1024/1024;
        if (a >= 10){
        	flag = true;
        }
        return flag;
    }

	//检查SDCARD是否存在
	public static boolean sdcardExists() {
        boolean flag = false;
        // Only MEDIA_MOUNTED counts; a card mounted read-only does not.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            flag = true;
        }
        return flag;
    }
	
}
