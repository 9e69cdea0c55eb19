/*
 * Binds a list of UserSocial posts to rows showing the author's portrait, name, relative send
 * time, text, replies and praise count. getView reuses row views through a holder stored in the
 * view tag and hands every post to initTextView. initTextView resets each part of the row, so
 * nothing carries over from the post a recycled row showed before. Tapping praise flips the post's
 * praise state and count in place and updates the row at once. It then stores the change in
 * operationData and notifies the OperationListener, which reads it back through getOperationData.
 */
package com.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.custom.async.ImageAsyncLoader;
import com.crm.custom.dialog.PromptDialog;
import com.crm.custom.view.SocialListView;
import com.crm.model.UserSocial;
import com.crm.utils.DateUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.Validate;
import com.torsadex.crm.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态列表适配器
 */
public class SocialAdapter extends BaseAdapter{
	
	private List<UserSocial> userSocials = null;
	private Context context = null;
	private SocialListView.OperationListener operationListener = null;
	private PromptDialog promptDialog = null;
	private ImageAsyncLoader userPortraitLoader = null;
	private static final int HANDLER_WHAT_SAVE_NEW = 0;
	
	private long newsId;
	
	private Map<String, Object> operationData;
	
	public SocialAdapter(Context context,
						List<UserSocial> userSocials) {
		this.context = context;
		// The caller's list is kept by reference, so changes to it show up once the list is told
		// to redraw.
		this.userSocials = userSocials;
		userPortraitLoader = new ImageAsyncLoader(context);
	}
	

	public int getCount() {
		return userSocials.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setOperationListener(SocialListView.OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.entity_social_item_other, null);
			viewHolder.user_portrait = (ImageView)convertView.findViewById(R.id.user_portrait);
			viewHolder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
		
			viewHolder.delete_icon = convertView.findViewById(R.id.delete_icon);
			viewHolder.social_content = (TextView)convertView.findViewById(R.id.social_content);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.social_image);
			viewHolder.reply_layout = (LinearLayout)convertView.findViewById(R.id.reply_layout);
			viewHolder.praise_btn = (LinearLayout)convertView.findViewById(R.id.praise_btn);
			// The praise icon is taken as the first child of the praise button layout, so that
			// layout must keep the ImageView at index 0.
			viewHolder.zan_icon = (ImageView)viewHolder.praise_btn.getChildAt(0);
			viewHolder.praise_number = (TextView)convertView.findViewById(R.id.praise_number);
			viewHolder.zan = (TextView)convertView.findViewById(R.id.zan);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserSocial userSocial = userSocials.get(position);
		// Every row uses the text layout, so posts of any social type are bound as text and a
		// recycled view never keeps another post's content.
		initTextView(viewHolder,userSocial);
		return convertView;
	}

	private void initTextView(final ViewHolder viewHolder,final UserSocial userSocial) {
		
		// Rows without a portrait address get the default face; setting it here also replaces a
		// portrait left from a recycled row.
		if(userSocial.getUserPortrait() != null && !userSocial.getUserPortrait().equals("")){
			userPortraitLoader.loadImage(userSocial.getUserPortrait(), viewHolder.user_portrait, true);
		}else{
			viewHolder.user_portrait.setImageResource(R.drawable.default_face);
		}
		viewHolder.user_name.setText(userSocial.getUserName());
		viewHolder.time.setText(getSendTimeTxt(userSocial.getCreateDate()));
		// The delete icon is shown only on the current user's own posts, compared against the
		// "userId" preference, which reads as 0 when none is stored.
		if(userSocial.getOwnerId() != PreferencesUtil.getLong(context, "userId", 0L))
			viewHolder.delete_icon.setVisibility(View.GONE);
		else{
			viewHolder.delete_icon.setVisibility(View.VISIBLE);
			viewHolder.delete_icon.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
				}
			});
		}
		
		String socialContent = userSocial.getContent();
		if (socialContent != null && !socialContent.equals("")) {
			viewHolder.social_content.setVisibility(View.VISIBLE);
			viewHolder.social_content.setText(socialContent);
		} else viewHolder.social_content.setVisibility(View.GONE);
		
		// The image area is always hidden, since posts are bound as text only.
		viewHolder.imageView.setVisibility(View.GONE);

		// Replies are rebuilt from scratch on each bind; without clearing, a recycled row would
		// keep the previous post's reply views and append these after them.
		viewHolder.reply_layout.removeAllViews();
		
		List<UserSocial.SocialReply> socialReplies = userSocial.getSocialReplies();
		if (Validate.isNotNull(socialReplies)) {
			for (UserSocial.SocialReply reply : socialReplies) {
				// social_reply holds the name TextView as child 0 and the content as child 1.
				LinearLayout replyItem = (LinearLayout) View.inflate(context, R.layout.social_reply, null);
				((TextView) replyItem.getChildAt(0)).setText(reply.getUserName() + "：");
				((TextView) replyItem.getChildAt(1)).setText(reply.getContent());
				viewHolder.reply_layout.addView(replyItem);
			}
		}
		
		// Liked posts show the red icon and text, others the grey ones; both branches set all
		// three views because the row may be recycled.
		if (userSocial.getIsPraise()) {
			viewHolder.zan_icon.setImageResource(R.drawable.zan2_icons);
			viewHolder.zan.setTextColor(Color.rgb(253, 47, 18));
			viewHolder.praise_number.setTextColor(Color.rgb(253, 47, 18));
		} else {
			viewHolder.zan_icon.setImageResource(R.drawable.zan1_icons);
			viewHolder.zan.setTextColor(Color.rgb(164,164,164));
			viewHolder.praise_number.setTextColor(Color.rgb(164,164,164));
		}
			
		viewHolder.praise_number.setText(String.valueOf(userSocial.getPraise()));
		
		// A new listener is set on each bind, capturing this post and holder, so a recycled button
		// acts on the post currently shown.
		viewHolder.praise_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles from the post's current state: a liked post with 5 praises becomes
				// unliked with 4 and sends "removePraise", while an unliked one with 5 becomes
				// liked with 6 and sends "addPraise". The model and the row are both updated
				// before the listener is told.
				boolean flag = userSocial.getIsPraise();
				int number = Integer.valueOf(userSocial.getPraise());
				Map<String, Object> praiseMap = new HashMap<String, Object>();
				String methodName;
				if (flag) {
					viewHolder.zan_icon.setImageResource(R.drawable.zan1_icons);
					methodName = "removePraise";
					number--;
					flag = false;
					viewHolder.zan.setTextColor(Color.rgb(164,164,164));
					viewHolder.praise_number.setTextColor(Color.rgb(164,164,164));
				}
				else{
					viewHolder.zan_icon.setImageResource(R.drawable.zan2_icons);
					methodName = "addPraise";
					number++;
					flag = true;
					viewHolder.zan.setTextColor(Color.rgb(253, 47, 18));
					viewHolder.praise_number.setTextColor(Color.rgb(253, 47, 18));
				}
				userSocial.setPraise(number);
				userSocial.setIsPraise(flag);
				viewHolder.praise_number.setText(String.valueOf(number));
				// The map carries the method name, news id, new praise state and new count for the
				// listener to read.
				praiseMap.put("methodName", methodName);
				praiseMap.put("newsId", userSocial.getNewsId());
				praiseMap.put("isPraise", flag);
				praiseMap.put("praise", number);
				// The listener reads the praise change through getOperationData(). Throws
				// NullPointerException if setOperationListener was never called.
				operationData = praiseMap;
				operationListener.onGpsStatusChanged(SocialListView.OperationListener.PRAISE);
			}
			
		});
	}
	
	/**
	 * 获取日期的字符串
	 * 1分钟以内：刚刚。5分钟以内：X分钟前。否则今天、昨天、前天显示时间，更早显示完整日期。
	 * @param sendDate
	 * @return
	 */
	private String getSendTimeTxt(Date sendDate){
		String txt = null;
		if(sendDate != null){
			long time = sendDate.getTime();
			long nowTime = new Date().getTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			calendar.set(Calendar.MILLISECOND, 0);
			
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTimeInMillis(nowTime);
			nowCalendar.set(Calendar.MILLISECOND, 0);

			// Ages are bucketed by whole minutes, each bound inclusive: 30 s gives "刚刚", 90 s
			// gives "2分钟前" and exactly 5 min gives "5分钟前". A send time later than now also gives
			// "刚刚" because the difference is negative.
			if(nowTime - time <= 60 * 1000){
				txt = "刚刚";
			}else if(nowTime - time <= 2 * 60 * 1000){
				txt = "2分钟前";
			}else if(nowTime - time <= 3 * 60 * 1000){
				txt = "3分钟前";
			}else if(nowTime - time <= 4 * 60 * 1000){
				txt = "4分钟前";
			}else if(nowTime - time <= 5 * 60 * 1000){
				txt = "5分钟前";
			}
			
			// Past five minutes the day is compared field by field. The same year, month and date
			// shows "今天" with HH:mm, and a date one or two less in the same month shows "昨天" or
			// "前天". Anything else gets the full yyyy.MM.dd HH:mm.
			if(txt == null){
				if(calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
						&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
						&& calendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE)){//同一天 显示时间
					StringBuffer sb = new StringBuffer("");
					sb.append("今天 ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
					txt = sb.toString();	        	
				}else if(calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
						&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
						&& calendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE) - 1){//昨天 显示时间
					StringBuffer sb = new StringBuffer("");
					sb.append("昨天 ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
					txt = sb.toString();	        	
				}else if(calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
						&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
						&& calendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE) - 2){//前天 显示时间
					StringBuffer sb = new StringBuffer("");
					sb.append("前天 ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
					txt = sb.toString();	        	
				}else{
					StringBuffer sb = new StringBuffer("");
					sb.append(DateUtil.format(calendar.getTime(), "yyyy.MM.dd HH:mm"));
					txt = sb.toString();	        	
				}
			}
		}else{
			// A post with no creation date is shown as just sent.
			txt = "刚刚";
		}
		return txt;
	}

	/**
	 * Holds only the latest praise change; a second tap before the listener reads it replaces the
	 * map.
	 */
	public Map<String, Object> getOperationData() {
		return operationData;
	}

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}
	
	/**
	 * Caches a row's child views so getView looks them up only when it inflates a new row.
	 */
	private class ViewHolder {
		public ImageView user_portrait;
		public TextView user_name;
		public TextView time;
		public View delete_icon;
		public TextView social_content;
		public ImageView imageView;
		public LinearLayout reply_layout;
		public LinearLayout praise_btn;
		public ImageView zan_icon;
		public TextView praise_number;
		public TextView zan;
	}

}
