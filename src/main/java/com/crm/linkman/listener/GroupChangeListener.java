/*
 * Turns group events from the chat SDK into saved chat messages and OperationListener event codes.
 * Invitation and destruction work runs on a pool of five threads, and a removal runs on a new
 * thread. Each result is posted to a Handler built in the constructor, which sets
 * MsgFragment.isRefresh and calls onGpsStatusChanged on the Handler's thread. Because the Handler
 * uses the no-argument constructor, the listener must be created on a thread with a Looper.
 * setOperationListener must be called before any event is posted.
 */
package com.crm.linkman.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.crm.activity.fragment.MsgFragment;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.linkman.bean.UserBean;
import com.crm.linkman.utils.HXSDKHelper;
import com.crm.linkman.utils.UserDao;
import com.crm.model.Parameter;
import com.crm.model.ReturnModel;
import com.crm.utils.HttpService;
import com.crm.utils.JSONTools;
import com.easemob.EMGroupChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群组变化监听器
 */
public class GroupChangeListener implements EMGroupChangeListener {

    private OperationListener operationListener;
    /**
     * Handler what codes for removal, invitation and group destruction.
     */
    private static final int YOU_HAD_REMOVED =0;
    private static final int YOU_HAD_INVITED =1;
    private static final int GROUP_DESTORY =2;
    private Context context;
    private Handler handler;
    private ExecutorService executorService;
    UserDao userDao;
    public GroupChangeListener(Context context) {
        this.context=context;
        // At most five invitation and destruction tasks run at once, and extra tasks wait in the
        // pool's queue.
        executorService = Executors.newFixedThreadPool(5);
        userDao=new UserDao(context);
        initHandler();
    }

    @Override
    public void onInvitationReceived(final String groupId, String groupName, final String inviter,
                                     String reason) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                boolean hasGroup = false;
                for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
                    if (group.getGroupId().equals(groupId)) {
                        hasGroup = true;
                        break;
                    }
                }
                // The invitation is recorded only for a group already present in EMGroupManager's
                // list; otherwise nothing is saved or posted.
                if (!hasGroup) return;
                // The inviter's display name comes from the local contact nickname first, then
                // from the server lookup, and falls back to the raw inviter id when both give
                // nothing.
                UserBean userbean =userDao.getUserBean(inviter);
                String name= null;
                if(userbean!=null){
                    name =userbean.getNickName();
                }else{
                    Map<String, String> usernick = getUserNick(inviter);
                    if(usernick!=null && usernick.get("userName")!=null){
                        name= usernick.get("userName");
                    }
                }
                if(name ==null){
                    name=inviter;
                }
                String inviteText =context.getResources().getString(R.string.Invite_you_to_join_a_group_chat);
                // Builds an incoming text message from the inviter to the group with a random UUID
                // as its id, so once saved the invitation appears in that group's chat.
                EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                msg.setChatType(EMMessage.ChatType.GroupChat);
                msg.setFrom(inviter);
                msg.setTo(groupId);
                msg.setMsgId(UUID.randomUUID().toString());
                msg.addBody(new TextMessageBody(name+" "+inviteText));
                // 保存邀请消息
                EMChatManager.getInstance().saveMessage(msg);
                // The message travels as msg.obj so the Handler can pass it to
                // viberateAndPlayTone.
                handler.obtainMessage(YOU_HAD_INVITED,msg).sendToTarget();
            }
        };
        executorService.execute(runnable);

    }

    @Override
    public void onInvitationAccpted(String groupId, String inviter, String reason) {

    }

    @Override
    public void onInvitationDeclined(String groupId, String invitee, String reason) {

    }

    @Override
    public void onUserRemoved(final String groupId, String groupName) {
        new Thread(new Runnable() {
            public void run() {
                // The group id rides along as msg.obj, and the Handler copies it into
                // operationListener.arg1 before raising GROUP_REMOVEED_YOU.
                handler.obtainMessage(YOU_HAD_REMOVED, groupId).sendToTarget();
            }
        }).start();

    }

    @Override
    public void onGroupDestroy(final String groupId, String groupName) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Only the code is posted; the group id and name are not passed on.
                handler.obtainMessage(GROUP_DESTORY).sendToTarget();

            }
        };
        executorService.execute(runnable);

    }

    @Override
    public void onApplicationReceived(String groupId, String groupName, String applyer,
                                      String reason) {

    }

    @Override
    public void onApplicationAccept(String groupId, String groupName, String accepter) {

    }

    @Override
    public void onApplicationDeclined(String groupId, String groupName, String decliner,
                                      String reason) {
    }

    /**
     * Returns null when the HTTP status is non-zero. Returns an empty map when the reply's
     * returnStatus is non-zero or its JSON cannot be read. Otherwise returns a map holding
     * userName and portrait for that id.
     */
    private Map<String, String> getUserNick(String UserId){
        Map<String, String> haMap =null;
        List<Parameter> parameters=new ArrayList<Parameter>();
        Parameter parameter=new Parameter("userIds",UserId);
        parameters.add(parameter);
        ReturnModel returnModel = HttpService.doPost(context, "/ymcrmapi/json/project-data/user!loadUserName",parameters);
        int returnStatus = returnModel.getReturnStatus();
        if (returnStatus == 0) {
            haMap =new HashMap<String, String>();
            try {
                JSONObject jsonObject = new JSONObject(returnModel.getJson());
                if (jsonObject.getInt("returnStatus") == 0) {
                    JSONObject operator = jsonObject.getJSONObject("operator");
                    JSONObject child = operator.getJSONObject(UserId);
                    haMap.put("userName", JSONTools.getString(child,"name"));
                    haMap.put("portrait", JSONTools.getString(child,"portrait"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return haMap;
    }




    @SuppressLint("HandlerLeak") 
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int what=msg.what;
                // isRefresh is set for every posted message, including codes that are not handled
                // below.
                MsgFragment.isRefresh=true;
                if(what==YOU_HAD_REMOVED){
                    operationListener.arg1 =msg.obj.toString();
                    operationListener.onGpsStatusChanged(OperationListener.GROUP_REMOVEED_YOU);
                }else if(what==YOU_HAD_INVITED){
                    EMMessage message=(EMMessage) msg.obj;
                    HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
                    operationListener.onGpsStatusChanged(OperationListener.GROUP_YOU_HAVE_INVITED);
                }else if(what==GROUP_DESTORY){
                    operationListener.onGpsStatusChanged(OperationListener.GROUP_HAVE_DISSOLVE);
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
