package com.crm.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.crm.activity.base.BaseFragment;
import com.crm.constants.Constant;
import com.crm.custom.dialog.DeleteDialog;
import com.crm.custom.view.PortraitView;
import com.crm.jpush.AnnouncementNotificationActivity;
import com.crm.jpush.AuditNotificationActivity;
import com.crm.jpush.ContractNotificationActivity;
import com.crm.jpush.CustomerNotificationActivity;
import com.crm.jpush.WorkreportNotificationActivity;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.linkman.bean.UserBean;
import com.crm.linkman.utils.ChatActivity;
import com.crm.linkman.utils.DemoHXSDKHelper;
import com.crm.linkman.utils.HXSDKHelper;
import com.crm.linkman.utils.InviteMessgeDao;
import com.crm.linkman.utils.SmileUtils;
import com.crm.linkman.utils.UserDao;
import com.crm.linkman.utils.UserUtils;
import com.crm.model.EntityRemind;
import com.crm.model.NoticeBean;
import com.crm.model.Parameter;
import com.crm.model.ReturnModel;
import com.crm.utils.ConversionUtil;
import com.crm.utils.DateUtil;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.JPushUtil;
import com.crm.utils.JSONTools;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.RoundConerImage;
import com.crm.utils.SQliteUtil;
import com.crm.utils.TextUtil;
import com.crm.utils.Validate;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 消息页面
 *
 */
public class MsgFragment extends BaseFragment implements DeleteDialog.DialogOnclickInterface{

	/**
	 * Set from outside this class to ask for a rebuild. onResume consumes it once and then clears
	 * it, so a later resume does not reload again.
	 */
	public static boolean isRefresh = false;
	private Fragment fragment;
	private Context context;
	private DeleteDialog deleteDialog;
	
	/**
	 * One entry per notification category and per chat conversation. refresh() rebuilds it on a
	 * worker thread while holding its monitor. Type codes: 0 audit, 1 work report, 2 announcement,
	 * 3 contract, 4 customer, 5 single chat, 6 group chat or chat room.
	 */
	private List<NoticeBean> noticeBeans;
	public Handler handler = new Handler();
	
	/**
	 * The context is kept here and used for preferences, the database and size conversions,
	 * including on the worker thread in refresh().
	 */
	public MsgFragment(Context context) {
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticeBeans = new ArrayList<NoticeBean>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_tab_content_msg,
				container, false);
		
		// On API 19 and above the title bar is made taller by the status bar height and its
		// content is pushed to the bottom. Example: a 24 px status bar plus 37 dp, which is 74 px
		// at density 2, gives a 98 px bar.
		if (Build.VERSION.SDK_INT >= 19) {
			LinearLayout title_bar = (LinearLayout) view.findViewById(R.id.title_bar);
			title_bar.setGravity(Gravity.BOTTOM);
			int statusHeight = ConversionUtil.getStatusHeight(context);
			ViewGroup.LayoutParams params = title_bar.getLayoutParams();
			int titleHeight = ConversionUtil.dipToPx(context, 37);
			((LinearLayout.LayoutParams) params).height = statusHeight + titleHeight;
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared only after refresh() has been started. A resume that finds it false
		// leaves the current list as it is.
		if (isRefresh) {
			refresh();
			isRefresh = false;
		}
	}
			
	
	/**
	 * 线程加载数据
	 */
	public void refresh(){
		
		// The database, the chat SDK and the HTTP call all run off the main thread. The result is
		// posted through the handler as message 1006.
		new Thread(new Runnable(){
			public void run() {
			// The list is cleared and refilled under the fragment's lock, which addNotification also
			// holds, so overlapping refreshes and drawing do not interleave.
			synchronized (MsgFragment.this) {
				noticeBeans.clear();
				
				// "0" is the fallback user id when none is stored. Every query below is filtered
				// by this id.
				String user_id = PreferencesUtil.getString(getActivity(), "userId", "0");
				
				SQliteUtil sqliteUtil = new SQliteUtil(context);
				sqliteUtil.open();
				
				// Each category block runs only when its first-by-type query returns data. The
				// latest entry, at index 0, supplies the time, and the unread count comes from
				// rows whose read flag is "no".
				List<EntityRemind> workReminds = sqliteUtil.fetchEntityFirstByType("workreport",user_id);
				if (Validate.isNotNull(workReminds)) {
					int workNo = sqliteUtil.getCountByIsRead("no", "workreport", user_id);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setType(1);
					// The create date is parsed with the pattern "yyyy-M-d HH:mm", for example
					// "2015-3-7 09:05". If it cannot be parsed, the time is set to 0.
					Date date = DateUtil.parse(workReminds.get(0).getCreateDate(), "yyyy-M-d HH:mm");
					if(date != null)
						noticeBean.setTime(date.getTime());
					else
						noticeBean.setTime(0);
					// This title is a literal rather than a string resource. NotificationClick and
					// NotificationLongClick compare the title against the same literal, so all
					// three must change together.
					noticeBean.setNoticeTitle("工作报告");
					noticeBean.setUnReadNo(workNo);
					noticeBean.setEntityReminds(workReminds);
					noticeBeans.add(noticeBean);
				}
				
				List<EntityRemind> auditReminds = sqliteUtil.fetchEntityFirstByType("audit",user_id);
				if (Validate.isNotNull(auditReminds)) {
					int auditNo = sqliteUtil.getCountByIsRead("no", "audit", user_id);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setType(0);
					Date date = DateUtil.parse(auditReminds.get(0).getCreateDate(), "yyyy-M-d HH:mm");
					if(date != null)
						noticeBean.setTime(date.getTime());
					else
						noticeBean.setTime(0);
					noticeBean.setNoticeTitle(getResources().getString(R.string.home_tab_contetn_item_message_audit));
					noticeBean.setEntityReminds(auditReminds);
					noticeBean.setUnReadNo(auditNo);
					noticeBeans.add(noticeBean);
				}
				
				List<EntityRemind> announcementReminds = sqliteUtil.fetchEntityFirstByType("announcement",user_id);
				if (Validate.isNotNull(announcementReminds)) {
					int announcementNo = sqliteUtil.getCountByIsRead("no", "announcement", user_id);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setType(2);
					Date date = DateUtil.parse(announcementReminds.get(0).getCreateDate(), "yyyy-M-d HH:mm");
					if(date != null)
						noticeBean.setTime(date.getTime());
					else
						noticeBean.setTime(0);
					noticeBean.setNoticeTitle(getResources().getString(R.string.home_tab_contetn_item_message_announcement));
					noticeBean.setEntityReminds(announcementReminds);
					noticeBean.setUnReadNo(announcementNo);
					noticeBeans.add(noticeBean);
				}
				
				List<EntityRemind> contractReminds = sqliteUtil.fetchEntityFirstByType("contract",user_id);
				if (Validate.isNotNull(contractReminds)) {
					int contractNo = sqliteUtil.getCountByIsRead("no", "contract", user_id);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setType(3);
					Date date = DateUtil.parse(contractReminds.get(0).getCreateDate(), "yyyy-M-d HH:mm");
					if(date != null)
						noticeBean.setTime(date.getTime());
					else
						noticeBean.setTime(0);
					noticeBean.setNoticeTitle(getResources().getString(R.string.home_tab_contetn_item_message_contract));
					noticeBean.setEntityReminds(contractReminds);
					noticeBean.setUnReadNo(contractNo);
					noticeBeans.add(noticeBean);
				}
				
				List<EntityRemind> customerReminds = sqliteUtil.fetchEntityFirstByType("customer",user_id);
				if (Validate.isNotNull(customerReminds)) {
					int customerNo = sqliteUtil.getCountByIsRead("no", "customer", user_id);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setType(4);
					Date date = DateUtil.parse(customerReminds.get(0).getCreateDate(), "yyyy-M-d HH:mm");
					if(date != null)
						noticeBean.setTime(date.getTime());
					else
						noticeBean.setTime(0);
					noticeBean.setNoticeTitle(getResources().getString(R.string.home_tab_contetn_item_message_customer));
					noticeBean.setEntityReminds(customerReminds);
					noticeBean.setUnReadNo(customerNo);
					noticeBeans.add(noticeBean);
				}
				
				// The database is closed before the chat SDK and network work, so the connection
				// is not held during the HTTP call.
				sqliteUtil.close();
				
				// 环信
				Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
				// With no conversations the chat part adds nothing; the sort and message 1006 still
				// follow, so the reminder categories are drawn.
				if(conversations == null) conversations = new Hashtable<String, EMConversation>();
				List<String> noUserIds = new ArrayList<String>();
				UserDao userDao = new UserDao(context);
				for (EMConversation conversation : conversations.values()) {
					// Conversations with no messages are skipped. Later code calls
					// getLastMessage() and needs a message to exist.
					if (conversation.getAllMsgCount() == 0)
                        continue;
					NoticeBean conversationBean = new NoticeBean();
					if (conversation.getType() == EMConversationType.GroupChat) {
						conversationBean.setType(6);
						EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
		                // If the group is not known locally, the title is set to an empty string.
		                if(group != null)
		                	 conversationBean.setNoticeTitle(group.getGroupName());
		                else 
		                	 conversationBean.setNoticeTitle("");
					} else if(conversation.getType() == EMConversationType.ChatRoom) {
						conversationBean.setType(6);
						EMChatRoom chatRoom = EMChatManager.getInstance().getChatRoom(conversation.getUserName());
						if(chatRoom != null)
							conversationBean.setNoticeTitle(chatRoom.getName());
						else 
		                	 conversationBean.setNoticeTitle("");
					} else { 
						conversationBean.setType(5);
						String userId = conversation.getUserName();
	                    // A contact found in the local user table supplies the nickname and
	                    // avatar. Otherwise the id is collected so the name can be fetched from
	                    // the server in a single request.
	                    UserBean userBean = userDao.getUserBean(userId);
	                    if (userBean != null) {
	                        conversationBean.setNoticeTitle(userBean.getNickName());
	                        conversationBean.setPortrait(userBean.getAvatar());
	                    } else {
	                        noUserIds.add(userId);
	                    }
					}
					
					// Every chat entry takes its time from the last message, in milliseconds.
					// Category entries use the parsed create date instead.
					conversationBean.setTime(conversation.getLastMessage().getMsgTime());
					conversationBean.setConversation(conversation);
					conversationBean.setUnReadNo(conversation.getUnreadMsgCount());
					noticeBeans.add(conversationBean);
				}
				
				if (Validate.isNotNull(noUserIds)) {
					// Each missing id is sent as its own "userIds" parameter. Example: ids a and b
					// produce two parameters with the same key.
					List<Parameter> params = new ArrayList<Parameter>();
					for (String userId : noUserIds) {
						Parameter par = new Parameter("userIds",userId);
						params.add(par);
					}
					ReturnModel returnModel = HttpService.doPost(context,"/ymcrmapi/json/project-data/user!loadUserName",params);
					// Names are filled in only when both the transport status and the
					// "returnStatus" field in the body are 0. Otherwise these conversations keep
					// no title.
					if (returnModel.getReturnStatus() == 0) {
						
						try {
							JSONObject json = new JSONObject(returnModel.getJson());
							if(json.getInt("returnStatus") == 0){
								JSONObject operator = json.getJSONObject("operator");
								for (String userId : noUserIds) {
									// The "operator" object is keyed by user id. If any id is
									// missing, a JSONException is thrown, which skips the names
									// for that id and for every id after it.
									JSONObject user = operator.getJSONObject(userId);
									String name = JSONTools.getString(user, "name");
									String portrait = JSONTools.getString(user, "portrait");
									for (NoticeBean noBean : noticeBeans) {
										// Only single-chat entries (type 5) are matched, and only
										// the first entry for that user name is updated.
										if (noBean.getType() == 5 && noBean.getConversation().getUserName().equals(userId)) {
											noBean.setNoticeTitle(name);
											noBean.setPortrait(portrait);
											break;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The order comes from NoticeBean's compareTo. The rows are drawn in that same
				// order by addNotification.
				Collections.sort(noticeBeans);
				handler.obtainMessage(1006).sendToTarget();
				}
			}

		}).start();
		
	}
	
	/**
	 * 添加通知
	 */
	public synchronized void addNotification(Fragment msgFragment){
		
		// When there is nothing to show, the method returns without touching the views.
		if (!Validate.isNotNull(noticeBeans)) return;
		
		// This fragment is stored so the delete dialogs created in the click listeners report back
		// to it.
		this.fragment = msgFragment;
		TextView home_tab_contetn_item_default_text = (TextView)getView().findViewById(R.id.home_tab_contetn_item_default_text);
		
		LinearLayout message_linear = (LinearLayout) getView().findViewById(R.id.home_tab_contetn_message_linear);
		// All rows are rebuilt from noticeBeans on every call, so deletions show up by calling
		// this method again.
		message_linear.removeAllViews();
		
		// The first five branches differ only in the icon and the title. The final else handles
		// both chat types, 5 and 6.
		for (final NoticeBean noticeBean : noticeBeans) {
			if (noticeBean.getType() == 1) {
				
				
				View view_message = getActivity().getLayoutInflater().inflate(
							R.layout.home_tab_content_msg_item,
							new LinearLayout(getActivity()), false);
					view_message.setOnLongClickListener(new NotificationLongClick());
					view_message.setOnClickListener(new NotificationClick());

					RoundConerImage message_item_image = (RoundConerImage) view_message
							.findViewById(R.id.message_item_image);
					TextView message_item_content = (TextView) view_message
							.findViewById(R.id.message_item_content);
					TextView message_item_time = (TextView) view_message
							.findViewById(R.id.message_item_time);
					TextView message_item_title = (TextView) view_message
							.findViewById(R.id.message_item_title);
					TextView message_item_count = (TextView) view_message
							.findViewById(R.id.message_item_count);

					message_item_image.setImageBitmap(ImageUtil.getBitmap(
							getActivity(), R.drawable.icon_wrk_report));
					String content = noticeBean.getEntityReminds().get(0).getEntityContent();
					// Previews are cut to 26 characters followed by "...". Example: a 30-character
					// text is shown as its first 26 characters plus "...", which is 29 characters
					// in total.
					if(content.length() > 26){
						content = content.substring(0, 26) + "...";
					}
					message_item_content.setText(content);
					String date = noticeBean.getEntityReminds().get(0).getCreateDate();
					date = JPushUtil.getDate(date);
					message_item_time.setText(date);
					message_item_title.setText(noticeBean.getNoticeTitle());
					if (noticeBean.getUnReadNo() > 0) {
						message_item_count.setText(String.valueOf(noticeBean.getUnReadNo()));
						message_item_count.setVisibility(View.VISIBLE);
					} else {
						message_item_count.setVisibility(View.GONE);
					}
					
					message_linear.addView(view_message);
				
			} else if (noticeBean.getType() == 0) {
				
				
				View view_message = getActivity().getLayoutInflater().inflate(
						R.layout.home_tab_content_msg_item,
						new LinearLayout(getActivity()), false);
					view_message.setOnLongClickListener(new NotificationLongClick());
					view_message.setOnClickListener(new NotificationClick());

					RoundConerImage message_item_image = (RoundConerImage) view_message
							.findViewById(R.id.message_item_image);
					TextView message_item_content = (TextView) view_message
							.findViewById(R.id.message_item_content);
					TextView message_item_time = (TextView) view_message
							.findViewById(R.id.message_item_time);
					TextView message_item_title = (TextView) view_message
							.findViewById(R.id.message_item_title);
					TextView message_item_count = (TextView) view_message
							.findViewById(R.id.message_item_count);

					message_item_image.setImageBitmap(ImageUtil.getBitmap(
							getActivity(), R.drawable.content_img_shenpi2dp));
					String content = noticeBean.getEntityReminds().get(0).getEntityContent();
					if(content.length() > 26){
						content = content.substring(0, 26) + "...";
					}
					message_item_content.setText(content);
					String date = noticeBean.getEntityReminds().get(0).getCreateDate();
					date = JPushUtil.getDate(date);
					message_item_time.setText(date);
					// The title is set from the same resource that NotificationClick compares
					// against. That match is what routes the tap to the right screen.
					message_item_title.setText(getResources().getString(
							R.string.home_tab_contetn_item_message_audit));
					if (noticeBean.getUnReadNo() > 0) {
						message_item_count.setText(String.valueOf(noticeBean.getUnReadNo()));
						message_item_count.setVisibility(View.VISIBLE);
					} else {
						message_item_count.setVisibility(View.GONE);
					}
					
					message_linear.addView(view_message);
				
			} else if (noticeBean.getType() == 2) {
				
				
				
				View view_message = getActivity().getLayoutInflater().inflate(
						R.layout.home_tab_content_msg_item,
						new LinearLayout(getActivity()), false);
					view_message.setOnLongClickListener(new NotificationLongClick());
					view_message.setOnClickListener(new NotificationClick());

					RoundConerImage message_item_image = (RoundConerImage) view_message
							.findViewById(R.id.message_item_image);
					TextView message_item_content = (TextView) view_message
							.findViewById(R.id.message_item_content);
					TextView message_item_time = (TextView) view_message
							.findViewById(R.id.message_item_time);
					TextView message_item_title = (TextView) view_message
							.findViewById(R.id.message_item_title);
					TextView message_item_count = (TextView) view_message
							.findViewById(R.id.message_item_count);

					message_item_image.setImageBitmap(ImageUtil.getBitmap(
							getActivity(), R.drawable.content_img_tongzhi2dp));
					String content = noticeBean.getEntityReminds().get(0).getEntityContent();
					if(content.length() > 26){
						content = content.substring(0, 26) + "...";
					}
					message_item_content.setText(content);
					String date = noticeBean.getEntityReminds().get(0).getCreateDate();
					date = JPushUtil.getDate(date);
					message_item_time.setText(date);
					message_item_title.setText(getResources().getString(
							R.string.home_tab_contetn_item_message_announcement));
					if (noticeBean.getUnReadNo() > 0) {
						message_item_count.setText(String.valueOf(noticeBean.getUnReadNo()));
						message_item_count.setVisibility(View.VISIBLE);
					} else {
						message_item_count.setVisibility(View.GONE);
					}
					
					message_linear.addView(view_message);
				
			} else if (noticeBean.getType() == 4) {
				
				
				
				View view_message = getActivity().getLayoutInflater().inflate(
						R.layout.home_tab_content_msg_item,
						new LinearLayout(getActivity()), false);
					view_message.setOnLongClickListener(new NotificationLongClick());
					view_message.setOnClickListener(new NotificationClick());

					RoundConerImage message_item_image = (RoundConerImage) view_message
							.findViewById(R.id.message_item_image);
					TextView message_item_content = (TextView) view_message
							.findViewById(R.id.message_item_content);
					TextView message_item_time = (TextView) view_message
							.findViewById(R.id.message_item_time);
					TextView message_item_title = (TextView) view_message
							.findViewById(R.id.message_item_title);
					TextView message_item_count = (TextView) view_message
							.findViewById(R.id.message_item_count);

					message_item_image.setImageBitmap(ImageUtil.getBitmap(
							getActivity(), R.drawable.content_img_birth_mess_43));
					String content = noticeBean.getEntityReminds().get(0).getEntityContent();
					if(content.length() > 26){
						content = content.substring(0, 26) + "...";
					}
					message_item_content.setText(content);
					String date = noticeBean.getEntityReminds().get(0).getCreateDate();
					date = JPushUtil.getDate(date);
					message_item_time.setText(date);
					message_item_title.setText(getResources().getString(
							R.string.home_tab_contetn_item_message_customer));
					if (noticeBean.getUnReadNo() > 0) {
						message_item_count.setText(String.valueOf(noticeBean.getUnReadNo()));
						message_item_count.setVisibility(View.VISIBLE);
					} else {
						message_item_count.setVisibility(View.GONE);
					}
					
					message_linear.addView(view_message);
				
			} else if (noticeBean.getType() == 3) {
								
				
								View view_message = getActivity().getLayoutInflater().inflate(
										R.layout.home_tab_content_msg_item,
										new LinearLayout(getActivity()), false);
								view_message.setOnLongClickListener(new NotificationLongClick());
								view_message.setOnClickListener(new NotificationClick());
			
								RoundConerImage message_item_image = (RoundConerImage) view_message
										.findViewById(R.id.message_item_image);
								TextView message_item_content = (TextView) view_message
										.findViewById(R.id.message_item_content);
								TextView message_item_time = (TextView) view_message
										.findViewById(R.id.message_item_time);
								TextView message_item_title = (TextView) view_message
										.findViewById(R.id.message_item_title);
								TextView message_item_count = (TextView) view_message
										.findViewById(R.id.message_item_count);
			
								message_item_image.setImageBitmap(ImageUtil.getBitmap(
										getActivity(), R.drawable.content_img_agreement_mess_46));
								String content = noticeBean.getEntityReminds().get(0).getEntityContent();
								if(content.length() > 26){
									content = content.substring(0, 26) + "...";
								}
								message_item_content.setText(content);
								String date = noticeBean.getEntityReminds().get(0).getCreateDate();
								date = JPushUtil.getDate(date);
								message_item_time.setText(date);
								message_item_title.setText(getResources().getString(
										R.string.home_tab_contetn_item_message_contract));
								if (noticeBean.getUnReadNo() > 0) {
									message_item_count.setText(String.valueOf(noticeBean.getUnReadNo()));
									message_item_count.setVisibility(View.VISIBLE);
								} else {
									message_item_count.setVisibility(View.GONE);
								}
								
								message_linear.addView(view_message);
			
			} else {
				
				// Chat rows use their own layout. Their listeners capture the conversation
				// directly instead of looking it up by title.
				View view_message = getActivity().getLayoutInflater().inflate(R.layout.home_tab_content_msg_item_huanxin,new LinearLayout(getActivity()), false);
				
				final EMConversation conversation = noticeBean.getConversation();
				final String username = conversation.getUserName();
				final String Cant_chat_with_yourself = getResources().getString(R.string.Cant_chat_with_yourself);
				
				final TextView message_item_count = (TextView) view_message.findViewById(R.id.message_item_count);
				view_message.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						String isgroup;
						if(conversation.isGroup()){
							isgroup = "true";
						} else {
							isgroup = "false";
						}
						// The dialog payload is "username,true" or "username,false".
						// upOnclick_huanxin splits it on the comma, so the user name must not
						// contain one.
						deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,null,username+","+isgroup);
						deleteDialog.show();
						return false;
					}
				});
				
				view_message.setOnClickListener(new OnClickListener() {
	                @SuppressLint("ShowToast")
					public void onClick(View v) {
	                	String loginUser = PreferencesUtil.getString(context, "userId", "");
	                	// Tapping a conversation with the logged-in user's own id shows a toast
	                	// instead of opening a chat.
	                	if (username.equals(loginUser)) {
						    Toast.makeText(getActivity(), Cant_chat_with_yourself, 0).show();
	                	}
	                	else {
	                        // 进入聊天页面
	                		Intent intent = new Intent(getActivity(), ChatActivity.class);
	                        // chatType 3 is used for a chat room and 2 for a group, and both pass
	                        // the id as "groupId". A single chat passes "userId" together with the
	                        // shown title.
	                        if(conversation.isGroup()){
	                            if(conversation.getType() == EMConversationType.ChatRoom){
	                                // it is chat room
	                                intent.putExtra("chatType", 3);
	                                intent.putExtra("groupId", username);
	                            }else{
	                            	intent.putExtra("chatType", 2);
	                                intent.putExtra("groupId", username);
	                            }
	                        }else{
	                         // it is single chat
	                        	intent.putExtra("userId", username);
	                        	intent.putExtra("userName", noticeBean.getNoticeTitle());
	                        	intent.putExtra("homeType", "item_chatuser");
	                        }
	                        // The SDK unread count and the row badge are both cleared before the
	                        // chat opens, and message 1005 is then posted.
	                        conversation.resetUnreadMsgCount();
	                        deleteUnReadNo(message_item_count);
	                        startActivity(intent);
	                	}
	                }
	            });
				
				PortraitView message_item_image = (PortraitView) view_message.findViewById(R.id.message_item_image);
				TextView message_item_content = (TextView) view_message.findViewById(R.id.message_item_content);
				TextView message_item_time = (TextView) view_message.findViewById(R.id.message_item_time);
				TextView message_item_title = (TextView) view_message.findViewById(R.id.message_item_title);
				
				if (conversation.getType() == EMConversationType.GroupChat) {
					message_item_image.showImagePortrait(R.drawable.content_img_qunzu, 0);
				} else if (conversation.getType() == EMConversationType.ChatRoom) {
					message_item_image.showImagePortrait(R.drawable.content_img_qunzu, 0);
				} else {
					// A missing portrait, an empty one, or one containing "?img_id=0" falls back
					// to a label made from the name on a randomly chosen default face.
					if (noticeBean.getPortrait() == null || noticeBean.getPortrait().equals("") || noticeBean.getPortrait().contains("?img_id=0")) {
						int defaultFace = Constant.userPortrait[TextUtil.randomDefaultFaceIndex()];
						message_item_image.showLabelPortrait(TextUtil.getNameLabel(noticeBean.getNoticeTitle()), defaultFace , 2.5f, 12f);
					} else {
						UserUtils.setUserAvatar_(getActivity(),noticeBean.getPortrait(), message_item_image);
					}
				}
				
				
				message_item_title.setText(noticeBean.getNoticeTitle());
				if (conversation.getUnreadMsgCount() > 0) {
					message_item_count.setText(String.valueOf(conversation.getUnreadMsgCount()));
					message_item_count.setVisibility(View.VISIBLE);
				} else {
					// The chat badge uses INVISIBLE rather than GONE, so the row keeps its layout.
					// Category rows use GONE.
					message_item_count.setVisibility(View.INVISIBLE);
				}
				
				if (conversation.getMsgCount() != 0) {
					EMMessage lastMessage = conversation.getLastMessage();
					message_item_content.setText(SmileUtils.getSmiledText(getActivity(),
	                        getMessageDigest(lastMessage, (getActivity()))), BufferType.SPANNABLE);
					message_item_time.setText(JPushUtil.getDateMilliSeconds(lastMessage.getMsgTime()));
				}
				
				
				
				message_linear.addView(view_message);
				
			}
		}
		
		// The empty-state text is only hidden here. Showing it again is left to the delete
		// handlers.
		if (message_linear.getChildCount() > 0) {
			home_tab_contetn_item_default_text.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the badge on screen and then posts message 1005 from a new thread.
	 */
	private void deleteUnReadNo(final TextView message_item_count) {
		message_item_count.setText("");
		message_item_count.setVisibility(View.GONE);
		updateUnReadNo();
	}
	
	/**
	 * 更新最新未读消息条数
	 */
	private void updateUnReadNo(){
		new Thread(new Runnable() {
			public void run() {
				handler.obtainMessage(1005).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 点击删除 环信操作
	 * 
	 * @param messageId
	 *            会话用户名和是否群组, 以逗号分隔
	 */
	@Override
	public void upOnclick_huanxin(String messageId) {
		
		// The payload is expected as "username,isgroup". Any second part other than "false" is
		// treated as a group.
		String[] message = messageId.split(",");
		final String username = message[0];
		boolean isgroup = false;
		if (message[1].equals("false")) {
			isgroup = false;
		} else {
			isgroup = true;
		}
		
		// The SDK conversation and the invitation records for this name are removed before the
		// list entry, and the rows are then redrawn.
		EMChatManager.getInstance().deleteConversation(username, isgroup, true);
		InviteMessgeDao dao = new InviteMessgeDao(getActivity());
        dao.deleteMessage(username);
		
		NoticeBean noticeBean_del = null;
		for(NoticeBean noticeBean: noticeBeans){
			// Only chat entries are matched, because category entries have no conversation.
			if((noticeBean.getType() == 6 || noticeBean.getType() == 5) && noticeBean.getConversation().getUserName().equals(username)){
				noticeBean_del = noticeBean;
				break;
			}
		}
		if(noticeBean_del != null)
			noticeBeans.remove(noticeBean_del);
		
		addNotification(fragment);
		
		LinearLayout message_linear = (LinearLayout) getView().findViewById(R.id.home_tab_contetn_message_linear);
		TextView home_tab_contetn_item_default_text = (TextView)getView().findViewById(R.id.home_tab_contetn_item_default_text);
		if (message_linear.getChildCount() == 0) {
			home_tab_contetn_item_default_text.setVisibility(View.VISIBLE);
		}
		// The dialog is dismissed after the list has been redrawn.
		deleteDialog.dismiss();
	}
	
	/**
	 * 点击删除
	 * 
	 * @param type
	 */
	@Override
	public void upOnclick(String type) {
		
		// The "chat" type does no database work here and only closes the dialog.
		if (!type.equals("chat")) {
			String user_id = PreferencesUtil.getString(getActivity(), "userId", "");
			SQliteUtil sqliteUtil = new SQliteUtil(getActivity());
			sqliteUtil.open();
			// System notifications have to be cancelled before the rows are deleted, because
			// deleteNotification reads those same rows to find their ids.
			deleteNotification(sqliteUtil,type,user_id);
			boolean bl = sqliteUtil.deleteEntityByType(type, user_id);
			// The in-memory entry is removed and redrawn only when the database delete reports
			// success.
			if (bl) {
				NoticeBean noticeBean_del = null;
					if (type.equals("workreport")) {
						for(NoticeBean noticeBean: noticeBeans){
							if(noticeBean.getType() == 1){
								noticeBean_del = noticeBean;
								break;
							}
						}
					} else if (type.equals("audit")) {
						for(NoticeBean noticeBean: noticeBeans){
							if(noticeBean.getType() == 0){
								noticeBean_del = noticeBean;
								break;
							}
						}
					} else if (type.equals("announcement")) {
						for(NoticeBean noticeBean: noticeBeans){
							if(noticeBean.getType() == 2){
								noticeBean_del = noticeBean;
								break;
							}
						}
					} else if (type.equals("customer")) {
						for(NoticeBean noticeBean: noticeBeans){
							if(noticeBean.getType() == 4){
								noticeBean_del = noticeBean;
								break;
							}
						}
					} else if (type.equals("contract")) {
						for(NoticeBean noticeBean: noticeBeans){
							if(noticeBean.getType() == 3){
								noticeBean_del = noticeBean;
								break;
							}
						}
					}
					if(noticeBean_del != null)
						noticeBeans.remove(noticeBean_del);
					
					addNotification(fragment);
					handler.obtainMessage(1005).sendToTarget();
			} else {
				Log.e("upOnclick", "fail to delete");
			}
			sqliteUtil.close();
			LinearLayout message_linear = (LinearLayout) getView().findViewById(R.id.home_tab_contetn_message_linear);
			TextView home_tab_contetn_item_default_text = (TextView)getView().findViewById(R.id.home_tab_contetn_item_default_text);
			if (message_linear.getChildCount() == 0) {
				home_tab_contetn_item_default_text.setVisibility(View.VISIBLE);
			}
		}
		
		deleteDialog.dismiss();
	}
	
	/**
	 * Cancels the system notification of every unread remind of this type. The stored
	 * notificationId must parse as an integer, or Integer.valueOf throws.
	 */
	private void deleteNotification(SQliteUtil sqLiteUtil,String type,String user_id){
		List<EntityRemind> reminds = sqLiteUtil.fetchEntityFirstByType(type, user_id);
		if (reminds != null && reminds.size() > 0) {
			NotificationManager manager = (NotificationManager) getActivity()
					.getSystemService(
							android.content.Context.NOTIFICATION_SERVICE);
			int len = reminds.size();
			for (int i = 0; i < len; i++) {
				if (reminds.get(i).getIsRead().equals("no")) {
					manager.cancel(Integer.valueOf(reminds.get(i)
							.getNotificationId()));
				}
			}
		}
	}

	/**
	 * 点击取消
	 */
	@Override
	public void downOnclick() {
		deleteDialog.dismiss();
	}
	
	private class NotificationClick implements View.OnClickListener{
		
		public void onClick(View v) {
			
			String user_id = PreferencesUtil.getString(getActivity(), "userId", "");
			SQliteUtil sqLiteUtil = new SQliteUtil(getActivity());
			sqLiteUtil.open();
			
			Intent intent = null;
			TextView message_item_title = (TextView) v.findViewById(R.id.message_item_title);
			TextView message_item_count = (TextView) v.findViewById(R.id.message_item_count);
			// The category is identified by the row's title text. Only rows whose title matches
			// one of these strings set an intent.
			String type = message_item_title.getText().toString();
			
			if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_contract))) {
				intent = new Intent(getActivity(), ContractNotificationActivity.class);
				intent.putExtra("type", "contract");
				
				// Notifications are cancelled before the read status is updated, because
				// deleteNotification only looks at rows still marked "no".
				deleteNotification(sqLiteUtil,"contract",user_id);
				sqLiteUtil.updateReadStatusByType("contract", user_id);
				deleteUnReadNo(message_item_count);
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_customer))) {
				intent = new Intent(getActivity(), CustomerNotificationActivity.class);
				intent.putExtra("type", "customer");
				
				deleteNotification(sqLiteUtil,"customer",user_id);
				sqLiteUtil.updateReadStatusByType("customer", user_id);
				deleteUnReadNo(message_item_count);
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_announcement))) {
				intent = new Intent(getActivity(), AnnouncementNotificationActivity.class);
				intent.putExtra("type", "announcement");
				
				deleteNotification(sqLiteUtil,"announcement",user_id);
				sqLiteUtil.updateReadStatusByType("announcement", user_id);
				deleteUnReadNo(message_item_count);
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_audit))) {
				intent = new Intent(getActivity(), AuditNotificationActivity.class);
				intent.putExtra("type", "audit");
				
				deleteNotification(sqLiteUtil,"audit",user_id);
				sqLiteUtil.updateReadStatusByType("audit", user_id);
				deleteUnReadNo(message_item_count);
			} else if (type.equals("工作报告")) {
				// The work report intent carries no "type" extra, unlike the other categories.
				intent = new Intent(getActivity(), WorkreportNotificationActivity.class);
				deleteNotification(sqLiteUtil,"workreport",user_id);
				sqLiteUtil.updateReadStatusByType("workreport", user_id);
				deleteUnReadNo(message_item_count);
			}
			
			sqLiteUtil.close();
			// Started with request code 0, so any result comes back to this fragment.
			startActivityForResult(intent, 0);
		}
		
	}
	
	/**
	 * 通知长点击
	 */
	private class NotificationLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			TextView message_item_title = (TextView) v.findViewById(R.id.message_item_title);
			String type = message_item_title.getText().toString();
			// The dialog's type string has to match the type names that upOnclick compares
			// against.
			if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_contract))) {
				deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,"contract","");
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_customer))) {
				deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,"customer","");
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_announcement))) {
				deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,"announcement","");
			} else if (type.equals(getResources().getString(R.string.home_tab_contetn_item_message_audit))) {
				deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,"audit","");
			} else if (type.equals("工作报告")) {
				deleteDialog = new DeleteDialog(fragment,R.style.MyDialogStyle,"workreport","");
			}
			deleteDialog.show();
			return false;
		}

	}
	
	private String getMessageDigest(EMMessage message, Activity context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION:
			// A received location is formatted with the sender and returned at once. A sent
			// location falls through to the common return with only the prefix.
			if (message.direct == Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getStrng(context, R.string.picture)+imageBody.getFileName();
			break;
		case VOICE:
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO:
			digest = getStrng(context, R.string.video);
			break;
		case TXT:
			// Robot menu messages return their own digest without going through the text handling.
			if (((DemoHXSDKHelper)HXSDKHelper.getInstance()).isRobotMenuMessage(message)) {
                digest = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getRobotMenuMessageDigest(message);
				return digest;
			} else if(message.getBooleanAttribute("is_voice_call", false)){
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
			}else{
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			}
			break;
		case FILE:
			digest = getStrng(context, R.string.file);
			break;
		default:
			break;
		}

		return digest;
	}
	
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
}
