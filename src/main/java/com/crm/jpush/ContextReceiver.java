/*
 * Receives in-app push broadcasts and turns them into stored reminders and user alerts. It parses
 * the JSON extras, and if the current user is one of the message's owners and no row for the same
 * entity, owner and type exists, it stores a reminder row in SQLite and alerts the user, but only
 * while the app is in the foreground. The alert is a short vibration when HomeTabActivity.ITEM is
 * 0; otherwise it is a system notification whose id and target activity are picked from the push
 * title. A holder calls registerMessageReceiver and later unregisterReceiver on the same instance,
 * since both use the Context given to the constructor.
 */
package com.crm.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.HomeTabActivity;
import com.crm.activity.base.SettingActivity;
import com.crm.utils.JPushUtil;
import com.crm.utils.JudgeUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.crm.utils.VibratorUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextReceiver {

	private Context _context;
	private MessageReceiver receiver;

	public static final String MESSAGE_RECEIVED_ACTION = "com.crm.jpush.MESSAGE_RECEIVED_ACTION";
	/**
	 * Bound to the looper of the thread that constructs this object. processMessage posts what
	 * 1004 to it after storing a row.
	 */
	public Handler handler = new Handler();//这里去更新UI某些。
	
	public ContextReceiver(Context context) {
		_context = context;
	}

	/**
	 * Only senders holding the "<package>.permission.JPUSH_MESSAGE" permission can deliver to this
	 * receiver. Calling this again replaces the receiver field.
	 */
	public void registerMessageReceiver() {
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);// 设置优先级，最高
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		_context.registerReceiver(receiver, filter, _context.getPackageName() + ".permission.JPUSH_MESSAGE", null);
	}

	/**
	 * Precondition: registerMessageReceiver has already run on this instance.
	 */
	public void unregisterReceiver() {
		_context.unregisterReceiver(receiver);
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read from the same key and with the same fallback as userId in processMessage, so
			// the two normally match.
			String createUserId = PreferencesUtil.getString(context, "userId", "0");
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				processMessage(context, bundle, createUserId);
			}
		}
	}
	
	/**
	 * 处理收到的推送消息：保存到数据库并提醒用户
	 * @param context
	 * @param bundle
	 * @param createUserId
	 */
	private void processMessage(Context context, Bundle bundle, String createUserId) {
		
		String userId = PreferencesUtil.getString(context, "userId", "0");
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String notificationId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		String entityId = "";
		String entityName = "";
		String entity_own_id = "";
		String type = "";
		
		// With empty extras, or a parse error, the fields stay "". A JSONException partway keeps
		// the fields read before it and leaves the rest "".
		if (!JPushUtil.isEmpty(extras)) {
			try {
				JSONObject jsonObject = new JSONObject(extras);
				entityId = jsonObject.get("entity_id").toString();
				entityName = jsonObject.get("entity_name").toString();
				type = jsonObject.get("type").toString();
				entity_own_id = jsonObject.get("entity_own_id").toString();
			} catch (JSONException e) {
				Log.e("ContextReceiver", e.getMessage());
			}
		}
		
		Log.e("TVG","processMessage");
		//这里需要判断当前的UserId是否在其中
		if (containsOwner(entity_own_id, createUserId)) {
				
			// Keeps only the matched user as owner, so the stored row and the duplicate check use
			// one id rather than the whole pushed list.
			entity_own_id = createUserId;
			SQliteUtil sqlUtil = new SQliteUtil(context);
			sqlUtil.open();
			
			//查询数据库中是否已有该消息记录
			boolean isIn = sqlUtil.isIn(entityId, entity_own_id, type);
			// A push whose entity, owner and type are already stored is neither inserted nor
			// announced again.
			if (!isIn) {
				//当前应用在前台
				if (JudgeUtil.isAppForground(context)) {
					//判断一下当前的类型是什么
					if (type.equals("contract")) {
						// Replaces the push message id with a fixed id per type. An unknown type
						// keeps the JPush message id.
						notificationId = "10001";
					}else if (type.equals("customer")) {
						notificationId = "10002";
					}else if (type.equals("announcement")) {
						notificationId = "10003";
					}else if (type.equals("audit")) {
						notificationId = "10004";
					}else if (type.equals("workreport")) {
						notificationId = "10005";
					}
					//插入数据库
					sqlUtil.insertEntity(entityId, notificationId, message, entityName, type, JPushUtil.getCurrentTime(), entity_own_id, userId);
					//进行通知
					if (HomeTabActivity.ITEM==0) {
						// Android vibration pattern: wait 0 ms, vibrate 300 ms, pause 300 ms,
						// vibrate 300 ms.
						long[] pattern = {0, 300, 300, 300};
						VibratorUtil.Vibrate(context, pattern, false);
					}else{
						// The notification's id and target screen depend on the title, not on the
						// type used above.
						setNotification(context, bundle);
					}
					handler.obtainMessage(1004, "updateUI").sendToTarget();
					Log.e("TVG","send");
				}
			}
			// Reached whether or not a row was inserted, and only after the open inside the owner
			// check.
			sqlUtil.close();
		}
	}
	
	/**
	 * Whether userId is one whole entry of the pushed owner list.
	 */
	static boolean containsOwner(String ownerIds, String userId) {
		// Splits on runs of commas, semicolons, whitespace, brackets and quotes, so whole ids are
		// compared. For ["12","7"] the tokens are "", "12" and "7": "7" matches, "1" does not.
		// Empty input gives one "" token, which does not match the default user id "0".
		for (String id : ownerIds.split("[,;\\s\\[\\]\"]+")) {
			if (id.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Chooses the target activity and notification id by exact title match. A title outside the
	 * five handled ones builds a notification but never posts it.
	 */
	public void setNotification(Context context, Bundle bundle) {
		String Message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		//让系统为你的通知消息设置默认的效果（添加多种效果可以使用逻辑“|”）
		 if (SettingActivity.isVoice) {
				// DEFAULT_SOUND and DEFAULT_VIBRATE are distinct bits, so adding them gives the
				// same value as OR-ing them.
				mBuilder.setDefaults(Notification.DEFAULT_SOUND + Notification.DEFAULT_VIBRATE);
		}else{
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		// Text longer than 26 characters is cut to 26 plus "...": a 30-character message becomes
		// 29 characters.
		if(Message.length()>26){
			Message = Message.substring(0, 26)+"...";
		}
		mBuilder.setContentTitle(title);// 设置通知标题 
		mBuilder.setTicker("示例科技:您有新的消息，请注意查收！");
		mBuilder.setContentText(Message);// 设置通知内容
		
		if (title.equals("合同到期提醒")) {
			Intent intent = new Intent(context, ContractNotificationActivity.class);
			// A random request code keeps each PendingIntent separate instead of matching and
			// updating an earlier one.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, UUID.randomUUID().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);// 设置默认打开的目标页面
			Notification notification_ = mBuilder.build();
			// A fixed id per type means a new notification of the same type replaces the previous
			// one. The matching activity cancels this id when it opens.
			manger.notify(10001, notification_);
		}else if (title.equals("客户生日提醒")) {
			Intent intent = new Intent(context, CustomerNotificationActivity.class);
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, UUID.randomUUID().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);// 设置默认打开的目标页面
			Notification notification_ = mBuilder.build();
			manger.notify(10002, notification_);
		}else if (title.equals("公告提醒")) {
			Intent intent = new Intent(context, AnnouncementNotificationActivity.class);
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, UUID.randomUUID().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);// 设置默认打开的目标页面
			Notification notification_ = mBuilder.build();
			manger.notify(10003, notification_);
		}else if (title.equals("审核提醒")) {
			Intent intent = new Intent(context, AuditNotificationActivity.class);
			PendingIntent contentIntent = PendingIntent 
					.getActivity(context, UUID.randomUUID().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);// 设置默认打开的目标页面
			Notification notification_ = mBuilder.build();
			manger.notify(10004, notification_);
			
		}else if (title.equals("工作报告")) {
			Intent intent = new Intent(context, WorkreportNotificationActivity.class);
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, UUID.randomUUID().hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);// 设置默认打开的目标页面
			Notification notification_ = mBuilder.build();
			manger.notify(10005, notification_);
		}
	}
	
	
}
