/*
 * Keeps a per-user string cache in a properties file inside the app cache directory.
 * loadProperties must run first. Until then filename stays empty, so containsKey reports false,
 * read returns "", and write and remove do nothing. write saves the whole table to disk on every
 * call, while remove changes only memory until the next write.
 */
package com.crm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class JsonCacheUtil {

	private static Properties properties = null;
	private static String filename = "";
	
	public static boolean containsKey(String key) {
		if(filename.equals(""))
			return false;
		return properties.containsKey(key);
	}
	
	public static void remove(String key){
		if(!filename.equals(""))
			properties.remove(key);
	}
	
	public static String read(String key) {
		if(filename.equals(""))
			return "";
		// After loading, a missing key yields null rather than "".
		return properties.getProperty(key);
	}
	
	public static void write(String key, String value) {
		if(!filename.equals("")){
			try {
				OutputStream outputStream = new FileOutputStream(filename);
				properties.setProperty(key, value);
				properties.store(outputStream, "");
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void loadProperties(Context context) {
		properties = new Properties();
		filename = context.getCacheDir()+"/yunmaicrm/";
		File file = new File(filename);  
    	if(!file.exists()){  
    		file.mkdirs();
    	}
		// The file name carries the stored userId, defaulting to "0", so each user gets a separate
		// cache file. A missing file just leaves the table empty.
		filename = context.getCacheDir()+"/yunmaicrm/json_caches"+PreferencesUtil.getString(context, "userId", "0")+".properties";
    	if(!filename.equals("")){
    		try {
    			InputStream inputStream = new FileInputStream(filename);
    			properties.load(inputStream);
    			inputStream.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
	}

}
