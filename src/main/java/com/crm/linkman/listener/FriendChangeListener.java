/*
 * Keeps the local contact and invite tables in step with contact events from the chat SDK. Each
 * callback runs its database and network work on a new background thread, then posts a what code
 * to a Handler. The Handler calls onGpsStatusChanged on the OperationListener with the matching
 * event code, on the Handler's own thread. The Handler is built in the constructor with the
 * no-argument Handler constructor, so the listener must be created on a thread that has a Looper.
 * setOperationListener must be called before any callback posts.
 */
package com.crm.linkman.listener;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.linkman.bean.InviteMessage;
import com.crm.linkman.bean.UserBean;
import com.crm.linkman.utils.InviteMessgeDao;
import com.crm.linkman.utils.UserDao;
import com.crm.model.Parameter;
import com.crm.model.ReturnModel;
import com.crm.utils.HttpService;
import com.crm.utils.JSONTools;
import com.crm.utils.Validate;
import com.easemob.chat.EMContactListener;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 好友变化listener
 */
public class FriendChangeListener implements EMContactListener {
	private OperationListener operationListener;
	private Context context;
	/**
	 * These are Handler what codes, and initHandler maps each one to a single OperationListener
	 * event code.
	 */
	private static final int WHAT_FRIEND_ADD = 0;
	private static final int WHAT_AGREE_ADD = 1;
	private static final int WHAT_FRIEND_REMOVED = 2;
	private static final int WHAT_REQUEST_ADD = 3;
	private UserDao	userDao;
	private InviteMessgeDao inviteMessgeDao;
	private Handler handler;

	public FriendChangeListener(Context context){	
		this.context=context;
		userDao=new UserDao(context);
		inviteMessgeDao=new InviteMessgeDao(context);
		initHandler();
	}

	@Override
	public void onContactAdded(final List<String> userNames) {
		Log.i("TVG","您新增了新朋友   "+userNames);
		// 保存增加的联系人
		new Thread(new Runnable() {
			public void run() { 
				// The work leaves the callback thread. addContact is synchronized, so overlapping
				// add events are filtered one at a time and a contact saved by one call counts as
				// existing in the next.
				addContact(userNames);
			}
		}).start();

	}

	@Override
	public void onContactDeleted(final List<String> usernameList) {

		Log.i("TVG","您的联系人被删除了："+usernameList);
		new Thread(new Runnable() {
			public void run() {
				// 判断用户是否在本地联系人中
				Map<String, UserBean> localUsers = userDao.getContactList();
				for (String username : usernameList) {
					// Only names present in the local contact table are deleted, but
					// WHAT_FRIEND_REMOVED is posted even when none of them matched.
					if(localUsers.containsKey(username)){
					// 删除此联系人
						userDao.deleteContact(username);
					// 删除相关的邀请消息
					 inviteMessgeDao.deleteMessage(username);
					}
				}
				handler.obtainMessage(WHAT_FRIEND_REMOVED).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onContactInvited(final String username, final String reason) {
		// 保存好友邀请
		new Thread(new Runnable() {
			public void run() {
					List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
					boolean isBreak = false;
					for (InviteMessage inviteMessage : msgs) {
						// An invite counts as a duplicate only if it is a friend invite (no group
						// id) from the same user that is still in BEINVITEED status. A stored
						// invite in any other status does not stop a new one from being saved.
						if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username) 
								&& inviteMessage.getStatus().equals(InviteMessage.InviteMesageStatus.BEINVITEED)){
							isBreak= true;
							break;
						}
					}
					if (!isBreak) {// 如果本地数据库中没有存在这个好友的邀请 就保存邀请
						InviteMessage msg = new InviteMessage();
						msg.setFrom(username);
						msg.setTime(System.currentTimeMillis());
						msg.setReason(reason);
						msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
						// New invites are stored unread, and only a newly saved invite posts
						// WHAT_REQUEST_ADD.
						msg.setIsRead("N");
						 inviteMessgeDao.saveMessage(msg);
						handler.obtainMessage(WHAT_REQUEST_ADD).sendToTarget();
					}
				}
		}).start();
	
	}

	@Override
	public void onContactAgreed(final String username) {

		new Thread(new Runnable() {
			public void run() {
				List<InviteMessage> msgs =inviteMessgeDao.getMessagesList();
				InviteMessage msg =null;
				for (InviteMessage inviteMessage : msgs) {
					// Takes the first friend invite from this user whatever its status, and skips
					// group invites.
					if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
						msg=inviteMessage;
						break;
					}
				}
				if(msg ==null){
					msg =new InviteMessage();
					msg.setFrom(username);
					msg.setTime(System.currentTimeMillis());
					msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
					// With no earlier invite, a new row records the agreement and is already
					// marked read.
					msg.setIsRead("Y");
					inviteMessgeDao.saveMessage(msg);

				}else{
					msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
					msg.setIsRead("Y");
					ContentValues	values = new ContentValues();
					values.put("username", msg.getFrom());
					values.put("groupid", msg.getGroupId());
					values.put("groupname", msg.getGroupName());
					values.put("reason", msg.getReason());
					values.put("time", msg.getTime());
					// Every column is rewritten and the status is stored as its enum ordinal. The
					// row is found by the invite's id.
					values.put("status",msg.getStatus().ordinal());
					values.put("isRead", msg.getIsRead());
					inviteMessgeDao.updateMessage(msg.getId(), values);
				}
	     		Map<String, UserBean>	userBeans	= userDao.getContactList();
	     		// Only a user missing from the local contacts is looked up. loadUserNames then
	     		// saves the contact and posts WHAT_FRIEND_ADD.
	     		if(!userBeans.containsKey(username)){
	    			List<Parameter> parameters=new ArrayList<Parameter>();
	    			Parameter parameter=new Parameter("userIds",username);
	    			parameters.add(parameter);
	    			loadUserNames(parameters);
	     		}
			}

		}).start();

	}

	@Override
	public void onContactRefused(String username) {

	}


	/**
	 * 获得昵称第一个字的拼音首字母
	 * 
	 * @param nickName
	 * @return
	 */
	@SuppressLint("DefaultLocale") 
	private String getUserHeader(String nickName) {
		String header = null;
		// Converts the nickname's first character with HanziToPinyin and keeps the upper-cased
		// first letter of the result when it lies in A to Z. A null or empty nickname, or any
		// other letter, yields "#".
		if (nickName != null && !nickName.equals("")) {
			char headerChar = HanziToPinyin.getInstance().get(nickName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase().charAt(0);
			if (headerChar >= 'A' && headerChar <= 'Z') {
				header = String.valueOf(headerChar);
			}
		}
		if (header == null) {
			header = "#";
		}
		return header;
	}


	
    /**
     * 加载用户名并保存为联系人
     * @param parameters
     */
    private void loadUserNames(List<Parameter> parameters){
    	try {
			// One request carries one userIds parameter per user. The reply must report status 0
			// both from HttpService and in its own returnStatus field, and its operator object is
			// keyed by user id.
			String url = "/ymcrmapi/json/project-data/user!loadUserName";
			ReturnModel returnModel = HttpService.doPost(context, url,parameters);
			int returnStatus = returnModel.getReturnStatus(); 
			if (returnStatus == 0) {
					String json = returnModel.getJson();
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("returnStatus") == 0) {
						JSONObject userObject = jsonObject.getJSONObject("operator");
						for (Parameter parameter : parameters) {
						UserBean user=new UserBean();
						// If reading an id throws JSONException, the loop stops. Contacts saved
						// before that stay saved, and WHAT_FRIEND_ADD is not posted.
						JSONObject userO= userObject.getJSONObject(parameter.getValue());
						user.setUserId(parameter.getValue());
						user.setNickName(JSONTools.getString(userO,"name"));
						user.setAvatar(JSONTools.getString(userO,"portrait"));
						user.setHeader(getUserHeader(user.getNickName()));
						 userDao.saveContact(user);
						}
						handler.obtainMessage(WHAT_FRIEND_ADD).sendToTarget();
					}
				} 
	     } catch (JSONException e) {
		    e.printStackTrace();
	     } 
	
    }

	
	
	/**
	 * 保存本地不存在的新联系人
	 * 
	 * @param userNames
	 */
	private synchronized void addContact(List<String> userNames){
	Map<String, UserBean>	localUsers	=userDao.getContactList();
		Log.i("TVG","本地好友 = "+localUsers);
		// Keeps only names missing from the local contact table, so stored contacts are not
		// fetched again; one request then covers all the new names.
		List<String> newFriends=new ArrayList<String>();
		for (String username : userNames) {
			if(!localUsers.containsKey(username)){
				newFriends.add(username);
			}
		}
		Log.i("TVG","新朋友 = "+newFriends);
		if(Validate.isNotNull(newFriends)){
			List<Parameter> parameters=new ArrayList<Parameter>();
			for (String name : newFriends) {
				Parameter parameter=new Parameter("userIds",name);
				parameters.add(parameter);
			}
			loadUserNames(parameters);
		}

	}
	
	/**
	 * Codes other than these four are ignored when a message arrives.
	 */
	@SuppressLint("HandlerLeak") 
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				int what=msg.what;
				if(what==WHAT_FRIEND_ADD){
					operationListener.onGpsStatusChanged(OperationListener.CONTACT_ADDED);
				}else if(what==WHAT_AGREE_ADD){
					operationListener.onGpsStatusChanged(OperationListener.AGREE_ADD_NEW_FRIEND);
				} else if(what==WHAT_FRIEND_REMOVED){
					operationListener.onGpsStatusChanged(OperationListener.CONTACT_REMOVED);
				} else if(what==WHAT_REQUEST_ADD){
					operationListener.onGpsStatusChanged(OperationListener.REQUEST_ADD_FRIEND);
				}
			}
		};
	}
	
	
	/**
	 * @return the operationListener
	 */
	public OperationListener getOperationListener() {
		return operationListener;
	}

	/**
	 * @param operationListener the operationListener to set
	 */
	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}
}
