/*
 * Lists the chat groups the current user belongs to, under a "created by me" or "joined" header,
 * with a footer showing how many there are. getGroupList rebuilds grouplist and groupTeamList from
 * EMGroupManager; onCreate, onResume and refresh call it and then bind a new adapter so the list
 * shows the latest groups. A SyncListener, registered with HXSDKHelper in onCreate and removed in
 * onDestroy, handles the result of a server sync: success refreshes after one second, failure
 * shows a toast. Pull-to-refresh only starts a server fetch; the spinner is stopped in that
 * listener.
 */
package com.crm.linkman.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.linkman.adapter.GroupAdapter;
import com.crm.model.LinkmanGroupDto;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群聊主页面
 * 
 */
public class GroupsActivity extends BaseActivity {
	public static final String TAG = "GroupsActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no such screen exists.
	 */
	public static GroupsActivity instance;
	private ListView groupListView;
	private InputMethodManager inputMethodManager;
	private RelativeLayout add_group;
	private GroupAdapter groupAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Raw SDK groups; groupTeamList holds one display row per entry, and both are replaced on
	 * every getGroupList call.
	 */
	protected List<EMGroup> grouplist;
	/**
	 * Created when the activity is constructed on the main thread, so delayed runnables posted to
	 * it run there.
	 */
	Handler handler = new Handler();
	private LinearLayout load_progress_layout;
	private ProgressBar loadProgress;
	private TextView loadText;
	private ImageView no_data_img;
	private TextView no_data_text;
	private List<LinkmanGroupDto> groupTeamList ;
	private Context context;
	View view = null;
	private String groupId;
	private EMGroup group;
	TextView groupNum = null;
	private SyncListener syncListener ;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){   
		    Window window = getWindow();    
		    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		}
		setContentView(R.layout.linkman_fragment_groups);
		context = this;
		instance = this;
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		groupListView = (ListView) findViewById(R.id.list);
		// Must run before the adapter and footer are set up below, since both read groupTeamList,
		// which is null until this call.
		getGroupList();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
		        android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				LinkmanList.asyncFetchGroupsFromServer();
			}
		});
		//新建群聊
		add_group = (RelativeLayout) findViewById(R.id.add_group);
		add_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GroupsActivity.this, NewGroupActivity.class), 0);
				
			}
		});
		
		groupAdapter = new GroupAdapter(this, 1, groupTeamList);
		view = View.inflate(context, R.layout.linkman_row_group_num, null);
		groupNum = (TextView) view.findViewById(R.id.linkman_row_group_num);
		// For example, three groups give the footer text "3个群聊".
		groupNum.setText(groupTeamList.size()+"个群聊");
		// Passing false makes the footer unselectable, so it does not act as a group row.
		groupListView.addFooterView(view, null, false);
		groupListView.setAdapter(groupAdapter);
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class); 
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", ((LinkmanGroupDto)groupAdapter.getItem(position-1)).getLinkmanGroupId());   // 传进groupid
				startActivityForResult(intent, 0);
			}
		});
		
		groupListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the list is touched while some view has focus and soft
				// input is not already in the hidden state; returning false lets the list still
				// scroll and handle clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
			                && getCurrentFocus() != null)
			                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
			                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		load_progress_layout = (LinearLayout)findViewById(R.id.linkman_list_load_progress_layout);
		loadProgress = (ProgressBar)findViewById(R.id.load_progress);
		loadText = (TextView)findViewById(R.id.load_text);
		no_data_img = (ImageView)findViewById(R.id.no_data_img);
		no_data_text = (TextView)findViewById(R.id.no_data_text);
		syncListener = new SyncListener();
		HXSDKHelper.getInstance().addSyncGroupListener(syncListener);
		// Three states: not yet synced shows the spinner and loading text; synced with no groups
		// shows the no-data image and text; synced with groups hides the panel.
		if(!HXSDKHelper.getInstance().isGroupsSyncedWithServer()){
			load_progress_layout.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
			loadText.setVisibility(View.VISIBLE);
			no_data_img.setVisibility(View.GONE);
			no_data_text.setVisibility(View.GONE);
			
	     }else{
	    	 if(grouplist.size()<=0){//没群聊数据
	    		 load_progress_layout.setVisibility(View.VISIBLE);
	    		 no_data_img.setVisibility(View.VISIBLE);
	    		 no_data_text.setVisibility(View.VISIBLE);
	    		 no_data_text.setText(R.string.no_group_data);
		    	 loadProgress.setVisibility(View.GONE);
		    	 loadText.setVisibility(View.GONE);
	    	 }else{
	    		 load_progress_layout.setVisibility(View.GONE);
	    	 }
	     }
		refresh();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to this screen, so groups created or changed in screens started
		// from here are shown.
		getGroupList();
		Log.i("********group***", "group="+grouplist.size());
		// grouplist and groupTeamList have the same size, because getGroupList adds exactly one
		// row per group.
		if (grouplist.size()>0) {
			load_progress_layout.setVisibility(View.GONE);
			 groupAdapter = new GroupAdapter(this, 1, groupTeamList);
			groupNum.setText(groupTeamList.size()+"个群聊");
			groupListView.setAdapter(groupAdapter);
			groupAdapter.notifyDataSetChanged();
		} else {
			load_progress_layout.setVisibility(View.VISIBLE);
			no_data_img.setVisibility(View.VISIBLE);
			no_data_text.setVisibility(View.VISIBLE);
			no_data_text.setText(R.string.no_group_data);
			loadProgress.setVisibility(View.GONE);
	    	 loadText.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before destruction so sync callbacks stop reaching this activity; nulling
		// the field makes a repeated call do nothing.
		if(syncListener != null){
			HXSDKHelper.getInstance().removeSyncGroupListener(syncListener);
			syncListener = null;
		}
		super.onDestroy();
		instance = null;
	}
	
	public void refresh() {
		// Returns quietly when the list or adapter has not been created yet.
		if(groupListView == null || groupAdapter == null){
			return;
		}
		
		getGroupList();
		
		Log.i("********groupr***", "groupr="+grouplist.size());
		
		load_progress_layout.setVisibility(View.GONE);
		 // A new adapter is built because getGroupList creates a new groupTeamList object each
		 // time, and the previous adapter was built on the old one.
		 groupAdapter = new GroupAdapter(this, 1, groupTeamList);
			groupNum.setText(groupTeamList.size()+"个群聊");
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void back(View view) {
	 finish();
	}
	
	public void getGroupList() {
		grouplist = EMGroupManager.getInstance().getAllGroups();
		Log.i("****grouplist****", "groupl="+grouplist.toString());
		groupTeamList = new ArrayList<LinkmanGroupDto>();
		for (int i = 0; i < grouplist.size(); i++) {
			// Each group is fetched again by id to read its owner for the header.
			groupId = grouplist.get(i).getGroupId();
			group = EMGroupManager.getInstance().getGroup(groupId);
			LinkmanGroupDto groupDto = new LinkmanGroupDto();
			// Groups owned by the current user get the "created" header; all others get the
			// "joined" header.
			if(EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())){
				groupDto.setHeader("我创建的组");
			}else{
				groupDto.setHeader("我加入的组");
			}
			groupDto.setLinkmanGroupName(grouplist.get(i).getGroupName());
			groupDto.setLinkmanGroupId(grouplist.get(i).getGroupId());
			// The avatar text is the first character of the group name; for example, "Sales" gives
			// "S".
			groupDto.setLinkmanGroupAvatar(String.valueOf(grouplist.get(i).getGroupName().charAt(0)));
			groupTeamList.add(groupDto);
		}
		// Sorting by header keeps each header's groups together, with "我创建的组" before "我加入的组".
		// Collections.sort is stable, so within one header the order from getAllGroups is kept.
		Collections.sort(groupTeamList, new Comparator<LinkmanGroupDto>() {
			@Override
			public int compare(LinkmanGroupDto lhs, LinkmanGroupDto rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
	}
	
	class SyncListener implements HXSDKHelper.HXSyncListener{
		@Override
		public void onSyncSucess(final boolean success) {
			EMLog.d(TAG, "onSyncGroupsFinish success:" + success);
			// View changes must run on the main thread, so the callback's work is moved there.
			runOnUiThread(new Runnable() {
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
					if (success) {
				         // On success the list is rebuilt one second later, and then the loading
				         // panel is hidden.
				         handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refresh();
								load_progress_layout.setVisibility(View.GONE);
							}
						}, 1000);
					}else{
						// Skips the toast once the activity is finishing.
						if(!isFinishing()){
							String s1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
							Toast.makeText(GroupsActivity.this, s1, Toast.LENGTH_LONG).show();
							load_progress_layout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
}
