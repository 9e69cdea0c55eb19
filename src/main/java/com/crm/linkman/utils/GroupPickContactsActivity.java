/*
 * Shows contacts with checkboxes so the user can pick people to add to a chat group, and returns
 * the picked user ids to the caller. onCreate builds the adapter around two lists owned by this
 * activity. loadData then reads the group's current members and the local contact list on a worker
 * thread and posts them back through the handler, which refills those lists on the main thread and
 * asks the adapter to redraw. save drops ids that are already members and finishes with the rest
 * in the "newmembers" extra.
 */
package com.crm.linkman.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.crm.linkman.adapter.GroupInvitedAdapter;
import com.crm.linkman.bean.UserBean;
import com.crm.utils.Validate;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GroupPickContactsActivity extends BaseActivity{
	
	private UserDao userDao;
	private ListView listView;
	private Context context;
	private Handler handler;
	protected boolean isCreatingNewGroup;
	private List<UserBean> userBeans;
	private GroupInvitedAdapter contactAdapter;
	/**
	 * Ids already in the group; filled by loadData, given to the adapter, and used by
	 * getToBeAddMembers to leave them out of the result.
	 */
	private List<String> exitingMembers;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is only applied from API 19 (KITKAT) onward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){   
		    Window window = getWindow();    
		    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    
		}
		setContentView(R.layout.linkman_activity_group_pick_contacts);
		context = this;
	    // Must run before loadData, because the worker thread posts through the handler created
	    // here and would hit a null handler otherwise.
	    initEvent();
	    userDao = new UserDao(context);
	    userBeans = new ArrayList<UserBean>();
	    exitingMembers = new ArrayList<String>();
	    listView = (ListView) findViewById(R.id.list);
		contactAdapter = new GroupInvitedAdapter(this, userBeans, exitingMembers);
		listView.setAdapter(contactAdapter);
		((Sidebar) findViewById(R.id.sidebar)).setListView(listView,3);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap anywhere on the row toggles that row's checkbox, so the whole row acts as
				// the box.
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
				checkBox.toggle();
			}
			
		});
		
		// With no "groupId" extra this is null, so no members are loaded and every checked contact
		// is returned.
		final String groupId = getIntent().getStringExtra("groupId");
		loadData(groupId);
	}
	
	private void loadData(final String groupId) {
		new Thread(new Runnable() {
			public void run() {
				// Results are built in local lists and only copied into the shared lists inside
				// the posted runnable, so the adapter's lists are changed only on the main thread.
				final List<UserBean> loadedUsers = new ArrayList<UserBean>();
				final List<String> loadedMembers = new ArrayList<String>();
				if(groupId!=null){
					EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
					if(Validate.isNotNull(group.getMembers())){
						loadedMembers.addAll(group.getMembers());
					}
				}
				Map<String, UserBean> lMap = userDao.getContactList();
				if(Validate.isNotNull(lMap)){
					loadedUsers.addAll(lMap.values());
					// Sorted by userId with String.compareTo, which is case-sensitive, so "B"
					// sorts before "a".
					Collections.sort(loadedUsers, new Comparator<UserBean>() {
						@Override
						public int compare(UserBean lhs, UserBean rhs) {
							return lhs.getUserId().compareTo(rhs.getUserId());
						}
					});
				}
				handler.post(new Runnable() {
					public void run() {
						userBeans.clear();
						userBeans.addAll(loadedUsers);
						exitingMembers.clear();
						exitingMembers.addAll(loadedMembers);
						// dispatchMessage calls handleMessage directly inside this runnable
						// instead of queuing, so the redraw follows the list update at once.
						handler.dispatchMessage(handler.obtainMessage(0));
					}
				});
			}
		}).start();
	}
	
	public void save(View v){
		setResult(RESULT_OK, new Intent()
    	.putExtra("newmembers", getToBeAddMembers().toArray(new String[0])));
    	finish();
	}
	
	/**
	 * For example, checked [a, b, c] with existing members [b] gives [a, c]; a null checked list
	 * gives an empty list.
	 */
	private List<String> getToBeAddMembers(){
		List<String> members = new ArrayList<String>();
		List<String> userIds = contactAdapter.getCheckedUsers();
		if(Validate.isNotNull(userIds)){
			for(String userId : userIds){
				if(!exitingMembers.contains(userId)){
					members.add(userId);
				}
			}
			return members;
		}else{
			return members;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void initEvent() {
        // The message content is ignored; any message redraws the adapter with the current lists.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                contactAdapter.notifyDataSetChanged(userBeans, exitingMembers);
            }
        };
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	
	

}
