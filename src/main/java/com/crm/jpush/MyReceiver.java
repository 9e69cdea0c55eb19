/*
 * Handles JPush broadcasts and acts only on custom messages; the other listed actions are received
 * and ignored. When HomeTabActivity is the top activity, the message bundle is rebroadcast under
 * an app-defined action. Otherwise processMessage parses the JSON extras and may store a reminder
 * in SQLite keyed by entity id, owner and type. sendNotification then posts a status-bar
 * notification whose title chooses the activity it opens. The per-type ids 10001 to 10005 are
 * shared by the stored rows, the posted notifications and the ids the activities cancel on
 * opening.
 */
package com.crm.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.HomeTabActivity;
import com.crm.activity.fragment.MsgFragment;
import com.crm.utils.JPushUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras(); 

		//极光推送注册广播
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		}
		//极光推送接收自定义消息
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			//判断首页Activity是否运行状态
			boolean isRunning = isActivityRunning(context,HomeTabActivity.class.getName());
            // The two paths are exclusive. When the home screen is on top, this receiver neither
            // saves to SQLite nor shows anything in the status bar.
            if(isRunning){//是
            	sendBroadcast(context, bundle);
            }else{//否
            	//保存消息到本地
        		processMessage(context, bundle, PreferencesUtil.getString(context, "userId", "0"));
            	// Runs after processMessage whatever that did, so a notification is posted even
            	// when the message was not stored because of the owner check or because it was
            	// already saved.
            	sendNotification(context, bundle);
            }

		}
		//极光推送接收通知
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
		} 
		//极光推送打开通知栏
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
		}
		//极光推送富媒体
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		}
		//极光推送连接状态
		else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
		}
	}

	/**
	 * 发送Notification通知类型
	 * @param context
	 * @param bundle
	 */
	private void sendNotification(Context context, Bundle bundle) {
        // Title decides which screen opens; a missing title becomes an empty string.
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String title = bundle.getString(JPushInterface.EXTRA_TITLE, "");
		
        //获取NotificationManager实例
		NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//实例化NotificationCompat.Builde并设置相关属性
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				//设置小图标
				.setSmallIcon(context.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		//默认声音和震动
		mBuilder.setDefaults(Notification.DEFAULT_SOUND |
				Notification.DEFAULT_VIBRATE);

		mBuilder.setContentTitle(title);
		mBuilder.setTicker("示例公司:您有新的消息，请注意查收！");
		mBuilder.setContentText(message);
		//根据标题选择打开的页面
		if(title.equals("合同到期提醒")){
			// The branches differ only in target activity and notification id, and a title
			// matching none of them posts nothing. Using the type's fixed id means a newer
			// reminder of the same type replaces the earlier notification.
			Intent notificationIntent = new Intent(context, ContractNotificationActivity.class);
			// The request code comes from a random UUID hash, so separate notifications are
			// unlikely to share a PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one if
			// the codes ever match.
			PendingIntent contentIntent =PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification_ = mBuilder.build();
			notifyManager.notify(10001, notification_);
		}else if(title.equals("客户生日提醒")){
			Intent notificationIntent = new Intent(context, CustomerNotificationActivity.class);
			PendingIntent contentIntent =PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification_ = mBuilder.build();
			notifyManager.notify(10002, notification_);
		}else if(title.equals("公告提醒")){
			Intent notificationIntent = new Intent(context, AnnouncementNotificationActivity.class);
			PendingIntent contentIntent =PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification_ = mBuilder.build();
			notifyManager.notify(10003, notification_);
		}else if(title.equals("审核提醒")){
			Intent notificationIntent = new Intent(context, AuditNotificationActivity.class);
			PendingIntent contentIntent =PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification_ = mBuilder.build();
			notifyManager.notify(10004, notification_);
		}else if(title.equals("工作报告")){
			Intent notificationIntent = new Intent(context, WorkreportNotificationActivity.class);
			PendingIntent contentIntent =PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Notification notification_ = mBuilder.build();
			notifyManager.notify(10005, notification_);
		}
	}

	/**
	 * 发送广播
	 * @param context
	 * @param bundle
	 */
	private void sendBroadcast(Context context, Bundle bundle) {
		// The whole JPush bundle is forwarded as extras under this app-defined action.
		Intent msgIntent = new Intent("com.crm.jpush.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtras(bundle);
        context.sendBroadcast(msgIntent);
	}

	/**
	 * 保存消息到本地
	 * @param context
	 * @param bundle
	 * @param createUserId 
	 */
	private void processMessage(Context context, Bundle bundle, String createUserId) {
		// userId is read again here and stored as the last insert column. createUserId, read from
		// the same preference in onReceive, drives the ownership check.
		String userId = PreferencesUtil.getString(context, "userId", "0");
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		//自定义JSON格式：{"entity_id":"105","entity_name":"...","entity_own_id":"59","type":"contract"}
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String notificationId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		/**entity_id:实体ID，entity_name:实体名称，entity_own_id:实体拥有者ID，type:实体类型*/
		String entityId = "", entityName = "", entity_own_id = "", type = "";
		// With empty extras, all four fields stay empty strings.
		if (!JPushUtil.isEmpty(extras)) {
			try {
				JSONObject jsonObject = new JSONObject(extras);
				// JSONObject.get throws JSONException for a missing key. Fields read before the
				// failure keep their values and the rest stay empty; for example, a payload
				// without type leaves only type and entity_own_id empty.
				entityId = jsonObject.get("entity_id").toString();
				entityName = jsonObject.get("entity_name").toString();
				type = jsonObject.get("type").toString();
				entity_own_id = jsonObject.get("entity_own_id").toString();

			} catch (JSONException e) {
				Log.e("MyReceiver", e.getMessage());
			}
		}
		//判断是否属于本人
		if (ContextReceiver.containsOwner(entity_own_id, createUserId)) {
			entity_own_id = createUserId;
			// 本地存储消息
			SQliteUtil sqlUtil = new SQliteUtil(context);
			sqlUtil.open();
			// isIn prevents storing the same entity, owner and type twice, so a repeated push
			// leaves the table unchanged.
			boolean isIn = sqlUtil.isIn(entityId, entity_own_id, type);
			if (!isIn) {
				// The JPush message id read above is replaced by the fixed per-type id, which
				// matches the notification id used in sendNotification. An unknown type keeps the
				// message id.
				if(type.equals("contract")){
					notificationId = "10001";
				}else if(type.equals("customer")){
					notificationId = "10002";
				}else if(type.equals("announcement")){
					notificationId = "10003";
				}else if(type.equals("audit")){
					notificationId = "10004";
				}else if(type.equals("workreport")){
					notificationId = "10005";
				}
				sqlUtil.insertEntity(entityId, notificationId, message, entityName, type, JPushUtil.getCurrentTime(), entity_own_id/** 登录人 */,
						userId);
				// 首页不在前台时保存的提醒，回到首页时消息页刷新显示
				MsgFragment.isRefresh = true;
			}
			// close is reached only inside the owner branch, which pairs it with the open above.
			sqlUtil.close();
		}
	}
	
	
	
	/**
	 * 方法描述：判断某一个类是否正在运行
	 * @param mContext
	 * @param activityClassName 包名+类名
	 * @return 是否运行true或false
	 */
	public static boolean isActivityRunning(Context mContext,String activityClassName){
		 ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		 // getRunningTasks(1) returns at most the front task. The check is true only when that
		 // task's top activity class name equals the given name exactly, so the home activity
		 // sitting behind another screen counts as not running.
		 List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);   
		 if (info != null && info.size() > 0) {  
	         ComponentName component = info.get(0).topActivity;  
	         if (activityClassName.equals(component.getClassName())) { 
	             return true;  
	         }  
	     }
		 return false;
	}
}
