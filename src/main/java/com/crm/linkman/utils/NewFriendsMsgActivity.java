/*
 * Shows stored invitation messages and replaces each sender id with the name the server returns.
 * onCreate reads the messages from InviteMessgeDao, starts getContactName and binds the list at
 * once. A background thread calls getDataSource for each message, updates matching messages in
 * place, then signals the handler, which redraws the adapter. With no messages, the list is hidden
 * and the empty view is shown.
 */
package com.crm.linkman.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crm.linkman.adapter.NewFriendsMsgAdapter;
import com.crm.linkman.bean.InviteMessage;
import com.crm.utils.HttpService;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请消息
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	private LinearLayout nodata;
	private Context context;
	NewFriendsMsgAdapter adapter = null;
	/**
	 * Replaced for each message in getContactName and filled by getDataSource when a lookup
	 * succeeds.
	 */
	private Map<String, String> userDetailMap = null;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){   
		    Window window = getWindow();    
		    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    
		}
		setContentView(R.layout.linkman_activity_new_friends_msg);
		context = this;
		listView = (ListView) findViewById(R.id.list);
		nodata = (LinearLayout) findViewById(R.id.newfriend_no_data);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		
		getContactName(msgs);
		
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		if(msgs.size() <= 0){
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE); 
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void back(View view) {
		// Clears the ContactlistFragment.hidden flag before leaving.
		ContactlistFragment.hidden = false;
		finish();
	}
	
	/**
	 * Returns 0 when the JSON "return" field is 0 and fills userDetailMap; otherwise that field's
	 * value. Bare results: "4" keeps the initial 4, "3" gives 3, any other short text such as ""
	 * gives 2. Any exception also gives 2.
	 */
	private int getDataSource(String userId) {
		int status = 4;
		String urlStr = "/ymcrmapi/json/project-data/user!getUserInfo";
		String params = "userId=" + userId; 
		try {
			String result = HttpService.httpGet(context, urlStr, params);
			// Results of up to two characters are treated as bare codes, not JSON.
			if(result.length() > 2){
				JSONObject jsonObject = new JSONObject(result);
				status = jsonObject.getInt("return");
				if(status == 0){
					JSONObject userDetails = jsonObject.getJSONObject("user");
					userDetailMap.put("userName",userId);
					userDetailMap.put("firstName", userDetails.getString("firstName"));
					Log.i("user", "***2="+userDetailMap.toString());
				}
			}else if(!result.equals(String.valueOf(4))){
				if(result.equals(String.valueOf(3))){
					status = 3;
				}else{
					status = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 2;
		}
		return status;
	}
	
	/**
	 * 获取联系人名字
	 */
	private void getContactName(final List<InviteMessage> msgs) {
		new Thread(new Runnable() {
			public void run() {
				// One blocking HTTP request per message, in order, changing the same list objects
				// passed to the adapter.
				for (int i = 0; i < msgs.size(); i++) {
					userDetailMap = new HashMap<String, String>();
					// The message is updated from userDetailMap only when the lookup returns
					// status 0.
					if (getDataSource(msgs.get(i).getFrom()) == 0) {
						msgs.get(i).setFrom(userDetailMap.get("userName"));
						msgs.get(i).setFromName(userDetailMap.get("firstName"));
					}
				}
				// Sent once after all lookups finish, so the adapter redraws a single time.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);

			}
		}).start();
	}

}
