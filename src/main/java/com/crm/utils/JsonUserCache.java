/*
 * Holds a string cache in one properties file under "tianhecrm" on external storage, loaded once
 * when the class initializes. If storage is not mounted at that moment, the table starts empty.
 * writeProperties rewrites the whole file with every entry in memory, whereas clear only empties
 * memory until the next write.
 */
package com.crm.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class JsonUserCache {

	private static final String TAG = "JsonUserCache";
	static Properties prop = new Properties();

	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileroot = new File(Environment.getExternalStorageDirectory()
					+ "/tianhecrm/");
			if (!fileroot.exists()) {
				fileroot.mkdirs();
			}
			File file = new File(fileroot, "jsoncachejson.properties");
			// An empty file is created so the load below has something to read on first run.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				prop.load(fis);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public static String getKeyValue(String keyname) {

		// A missing key returns null.
		return prop.getProperty(keyname);
	}

	public static void clear() {

		prop.clear();
	}

	public static boolean containsKey(String keyname) {

		return prop.containsKey(keyname);
	}

	public static void writeProperties(String keyname, String keyvalue) {
		try {
			File fileroot = new File(Environment.getExternalStorageDirectory()
					+ "/tianhecrm/");
			File file = new File(fileroot, "jsoncachejson.properties");
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			try {
				prop.setProperty(keyname, keyvalue);
				// Each store replaces the file, stamped with a comment naming the updated key. The
				// finally block closes the stream even if storing fails.
				prop.store(fos, "Update '" + keyname + "' value");
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
