/*
 * Helpers for JPush setup and device info, plus a set of date helpers that turn message timestamps
 * into short chat-style labels. getDate is the core of the date helpers. It takes a "yyyy-MM-dd
 * HH:mm" string, compares its calendar day with today using parse, and picks a clock time, the
 * yesterday label, a weekday label or a "yyyy/MM/dd" date. The formatters and parsers all share
 * the static DateFormat fields below. The last two methods keep integer settings in the
 * "jpushsettings" preferences file.
 */
package com.crm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushUtil {

	public static final String KEY_APP_KEY = "JPUSH_APPKEY";
	
	/**
	 * 
	 *  DateFormat，用于将Date转化成String
	 */
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
	
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateTimeFormats = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Weekday labels indexed from Sunday at 0 to Saturday at 6.
	 */
	private static final String[] weeks = {"周日","周一","周二","周三","周四","周五","周六"};
	
	/**
	 * Maps Calendar.DAY_OF_WEEK minus one to a Monday-first number: Sunday becomes 7, Monday 1,
	 * through Saturday 6. A smaller value therefore means earlier in the same Monday-started week.
	 */
	private static final int[] weeks_ = {7,1,2,3,4,5,6};
	
	/** 
	 * 判断是否有网络连接 
	 * @param context 
	 * @return 
	 */
	public static boolean isConnected(Context context) {  
	   ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE );  
	   NetworkInfo netInfo = cm.getActiveNetworkInfo();  
	    // True only when an active network exists and reports itself connected; no active network
	    // gives false.
	    if (netInfo != null && netInfo.isConnected()) {  
	    	return true;  
	    }  
	   return false ;   
	  }  

	public static void setPushTime(Activity activity) {
		  
        // Days 0 to 6 cover the whole week, so only the hour window below limits delivery.
        Set<Integer> days = new HashSet<Integer>();  // 可以是不连续的设置  
        days.add(0);
        days.add(1);  
        days.add(2);  
        days.add(3);  
        days.add(4);  
        days.add(5);  
        days.add(6);  
        // Pushes are allowed from hour 6 to hour 23 on every day.
        int startHour = 6;    
        int endHour = 23;    
        JPushInterface.setPushTime(activity, days, startHour, endHour);  
    }
	
	/**
	 * The caller's mImei is the fallback: if the telephony lookup throws, the error is logged and
	 * mImei is returned unchanged. Otherwise whatever getDeviceId returns replaces it.
	 */
	public static String getImei(Context mContext, String mImei) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			mImei = tm.getDeviceId();
		} 
		catch(Exception e) {
			Log.e(JPushUtil.class.getSimpleName(), e.getMessage());
		}
		return mImei;
	}
	

	/**
     * get App versionName
     */
    public static String GetVersion(Context context){ 
         // "Unknown" is kept when the package lookup fails.
         String verName = "Unknown"; 
         try { 
             PackageInfo pi = context.getPackageManager().getPackageInfo( 
                     context.getPackageName(), 0); 
             verName = pi.versionName; 
         } catch (PackageManager.NameNotFoundException e) { 
         } 
         return verName; 
    } 
    
    /**
     * 根据AndroidManifest.xml中填入的AppKey, 用来设置调试
     * @param context
     * @return
     */
    public static String getAppKey(Context context) { 
        Bundle metaData = null; 
        String appKey = null; 
        try { 
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( 
                    context.getPackageName(), PackageManager.GET_META_DATA); 
            if (null != ai) { 
                metaData = ai.metaData; 
            } 
            if (null != metaData) { 
                appKey = metaData.getString(KEY_APP_KEY); 
                // Only a key of exactly 24 characters is accepted. A missing or other-length value
                // returns null, as do missing meta-data and a failed lookup.
                if ((null == appKey) || appKey.length() != 24) { 
                    appKey = null; 
                } 
            } 
        } catch (PackageManager.NameNotFoundException e) { 
        } 
        return appKey; 
    }
    
    /**
     * 推送时验证
     * @param tagAlias
     * @return
     */
    public static boolean isValidTagAndAlias(String tagAlias) { 
        // Allows CJK ideographs U+4E00 to U+9FA5, digits, ASCII letters, underscore and hyphen.
        // The {0,} quantifier makes the empty string valid; e.g. "vip_2" passes but "a b" fails on
        // the space.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$"); 
        Matcher m = p.matcher(tagAlias); 
        return m.matches(); 
    }
    
    /**
     * True for null, empty or whitespace-only text, so "  " counts as empty.
     */
    public static boolean isEmpty(String s) { 
        if (null == s) 
            return true; 
        if (s.length() == 0) 
            return true; 
        if (s.trim().length() == 0) 
            return true; 
        return false; 
    }
    
    public static void setLatestNotificationNumber(Context context, int num) { 
        JPushInterface.setLatestNotificationNumber(context, num); 
    }
    
    /**
	 * 取得当前时间的东8区时间
	 * @return 如：2014-6-11 14:00
	 */
	public static String getCurrentTime(){
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));// 获取当前系统日期
		Date date = new Date();
		calendar.setTime(date);
		int _year = calendar.get(Calendar.YEAR);
		int _month = calendar.get(Calendar.MONTH);
		int _day = calendar.get(Calendar.DAY_OF_MONTH);
		int _hour = calendar.get(Calendar.HOUR_OF_DAY);
		int _minute = calendar.get(Calendar.MINUTE);
		String hour;
		if(String.valueOf(_hour).length()==1){
			hour = "0"+String.valueOf(_hour);
		}
		else{
			hour = String.valueOf(_hour);
		}
		// Calendar.MONTH is zero-based, hence the +1, and the hour was padded to two digits; e.g.
		// 9:30 on 11 June 2014 in GMT+8 gives "2014-6-11 09:30".
		return _year+"-"+(_month+1)+"-"+_day+" "+hour+":"+_minute;
	}
    
	/**
	 * 获取星期
	 * @return
	 */
	private static int getWeek_(Calendar calendar){
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes weeks_.
		return weeks_[calendar.get(Calendar.DAY_OF_WEEK)-1];
	}

	/**
	 * 将时间转换成昨天、星期、当前时间、今年的日期格式
	 */
	public static String getDate(String createDate){
		// createDate must start with a "yyyy-MM-dd" day. Both days are parsed to midnight, so
		// their difference is a whole number of days in milliseconds.
		Date date = new Date();
		//当前日期
		String date_ = formatDateNoHour_(date);
		//上次发信时间
		String createDate_ = createDate.split(" ")[0];
		//当前日期毫秒数
		long dateMi=parse(date_).getTime();
		//发信日期毫秒数
		long createDateMi=parse(createDate_).getTime();
		String s;
		// Same day: show only the "HH:mm" time from the full string.
		if(dateMi - createDateMi == 0){//今天
			s = formatTime(parse2(createDate));
		}
		else if(dateMi - createDateMi == 86400000){//昨天
			s = "昨天";
		}
		else if(dateMi - createDateMi >=172800000 && dateMi - createDateMi <=518400000){//现在之前
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parse(createDate));
			int createDate_week = getWeek_(calendar);
			calendar.setTime(date);
			int current_week = getWeek_(calendar);
			// The weekday label is used only when the earlier day lies before today in the same
			// Monday-first week. E.g. today Friday (5), created Tuesday (2) three days back, gives
			// weeks[2], Tuesday's label. A Sunday maps to 7 and never qualifies, so it falls
			// through to the date.
			if(current_week > createDate_week){
				if(current_week==7){
					current_week = 0;
				}
				s = weeks[(createDate_week)];
			}
			else{
				// Otherwise the day belongs to an earlier week, so the "yyyy/MM/dd" date is shown.
				s = formatDateNoHour(parse2(createDate));
			}
		}
		else{	//更早
			// More than six days back, or a day after today (negative difference), shows the full
			// date.
			s = formatDateNoHour(parse2(createDate));
		}
		return s;
	}
	
	/**
	 * Formats the epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, then reuses
	 * getDate's labelling.
	 */
	public static String getDateMilliSeconds(long milliseconds){
		Date date = new Date(milliseconds);
		String createDate = formatTime_(date);
		return getDate(createDate);
	}
	
	/**
	 * Null, empty or unparsable text returns the current moment instead; a parse failure is only
	 * printed.
	 */
	public static Date parse(String txt){
		Date date = new Date();
		if(txt != null && txt.length() > 0){
			try{
				if(txt.length()==10){
					String currentDate = formatTime(date);
					txt += " " + currentDate;
				}
				// dateTimeFormat has no time fields, and DateFormat.parse(String) stops once its
				// pattern is read. Any appended time is therefore ignored, and the result is
				// midnight of that day.
				date = dateTimeFormat.parse(txt);
			}
			catch(ParseException e){
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * Returns "" for a null date, else "HH:mm".
	 */
	public static String formatTime(Date date){
		String txt = "";
		if(date != null){
			txt = timeFormat.format(date);
		}
		return txt;
	}
	
	/**
	 * 格式化当前时间，包含时间
	 * @param cdate
	 * @return
	 */
	public static String formatTime_(Date cdate){
		String txt="";
		if (cdate != null) {
			txt = dateTimeFormats.format(cdate);
		}
		return txt;
	}
	
	/**
	 * Returns "" for null, else a slash date such as "2014/06/11".
	 */
	public static String formatDateNoHour(Date date){
		String txt = "";
		if(date != null){
			txt = dateFormat2.format(date);
		}
		return txt;
	}
	
	public static String formatDateNoHour_(Date date){
		String txt = "";
		if(date != null){
			txt = dateTimeFormat.format(date);
		}
		return txt;
	}
	
	/**
	 * As with parse, null, empty or bad input falls back to the current moment.
	 */
	public static Date parse2(String txt){
		Date date = new Date();
		if(txt != null && txt.length() > 0){
			try{
				// A bare 10-character day is completed with the current "HH:mm" so the full
				// "yyyy-MM-dd HH:mm" pattern can parse it.
				if(txt.length()==10){
					String currentDate = formatTime(date);
					txt += " " + currentDate;
				}
				date = dateTimeFormats.parse(txt);
			}
			catch(ParseException e){
				e.printStackTrace();
			}
		}
		return date;
	}
	
	public static void setJpushsettings(Context context,String key,int value){
		// commit writes synchronously before returning.
		SharedPreferences sp = context.getSharedPreferences("jpushsettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getJpushsettings(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("jpushsettings", Context.MODE_PRIVATE);
		// A key never saved reads as 8.
		int value = sp.getInt(key, 8);
		return value;
	}
}
