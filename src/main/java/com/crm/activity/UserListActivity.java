/*
 * Shows the company's users in a list grouped by initial letter, with a search box,
 * pull-to-refresh, and a call button and detail page for each user. LoadUsersAsyncTask runs
 * getDataSource off the main thread. That reads the user list JSON from the cache on the first
 * load, or from the server otherwise, and swaps the parsed users into userDataList. onPostExecute
 * then calls initData to build the sorted SortModel list, hands both lists to UserSortAdapter and
 * shows a load status. filterData narrows the list by the typed text, and each row's avatar is
 * fetched on a thread pool and set on the main thread through handler.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.sortlist.SortAdapter;
import com.crm.custom.sortlist.SortFrameLayout;
import com.crm.custom.sortlist.SortModel;
import com.crm.custom.view.ClearEditText;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.JsonCacheUtil;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity {
	
	private View left_button; // 标题栏左边按钮
	private View right_button;// 标题栏右边按钮
	private TextView filter; // 标题文字
	
	private SortFrameLayout sortFrameLayout; 
	
	private LoadUsersAsyncTask loadUsersAsyncTask;
	
	private List<SortModel> sortModelList; //排序model
	/**
	 * Each map holds the keys user_id, user_mobile, user_name, dept_name, user_posistion and
	 * user_portrait, filled in getDataSource.
	 */
	private List<Map<String, String>> userDataList; //用户数据key-value
	private UserSortAdapter userSortAdapter; 

	ImageView userAvatar=null;
	
	private ClearEditText mClearEditText;
	
	/**
	 * When false, the next onPreExecute skips the loading view and sets this back to true, so each
	 * false value suppresses exactly one spinner.
	 */
	private Boolean isShowProgress = true; //是否显示默认加载转圈
	
	/**
	 * Static, so another screen can set it without a reference to this activity; onResume reads
	 * it.
	 */
	public static int updateAvaterStatus = -1; //更新头像状态，为0时返回本页面重新加载列表
	
	private Context context=null; //上下文
	/**
	 * Six threads created at the end of onCreate; the adapter's getView submits one avatar
	 * download per row to it.
	 */
	private ExecutorService executor;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> userAvatarMap = (Map<String, Object>) msg.obj;
			ImageView userPortrait = (ImageView) userAvatarMap.get("avatar_view");
			Bitmap bitmap = (Bitmap) userAvatarMap.get("avatar_bitmap");
			userPortrait.setImageBitmap(bitmap);
		};
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_fragment);
		initLoadStatus();
		this.context=this; //给上下文赋值
		
		sortFrameLayout = (SortFrameLayout) findViewById(R.id.sortfl);
		userDataList = new ArrayList<Map<String, String>>();
		//初始化数据
        List<Map<String, String>> userlistData = initData();
        //是否可刷新
        sortFrameLayout.setIsRefreshable(true);
        //刷新监听器
        sortFrameLayout.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh already shows its own indicator, so the full-screen loading view
				// is skipped for this one load.
				isShowProgress=false; //不显示默认加载转圈
				// 已执行过的任务不能再次执行，需新建
				if (loadUsersAsyncTask==null || loadUsersAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
					loadUsersAsyncTask = new LoadUsersAsyncTask();
				}
				// false forces a server request rather than a cache read.
				loadUsersAsyncTask.execute(false); //执行任务
			}
		});
		// userDataList is still the empty list made above, so initData returned an empty list and
		// set sortModelList to a new empty list. The adapter starts empty and is filled in
		// onPostExecute.
		userSortAdapter = new UserSortAdapter(this, userlistData, sortModelList);
		sortFrameLayout.setAdapter(userSortAdapter);
		//再次加载
		load_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowProgress is left as it is, so this retry normally shows the loading view.
				if (loadUsersAsyncTask==null || loadUsersAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
					loadUsersAsyncTask = new LoadUsersAsyncTask();
				}
				loadUsersAsyncTask.execute(false);
			}
		});
		/*左边图片返回*/
        left_button = findViewById(R.id.title_bar_left_button);
        left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        right_button = findViewById(R.id.title_bar_right_button);
        //隐藏标题栏右边按钮
		right_button.setVisibility(View.GONE);
		//搜索输入框
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke and re-filters the full list each time.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        //title
        filter = (TextView) findViewById(R.id.title_bar_title);
        filter.setText(R.string.user_list);
		findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
		
		loadUsersAsyncTask = new LoadUsersAsyncTask();
		// true lets the first load come from the cache when one exists.
		loadUsersAsyncTask.execute(true);
		executor = Executors.newFixedThreadPool(6);
	}

	@Override
	protected void onDestroy() {
		// The avatar threads end with the screen.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Another screen sets updateAvaterStatus to 0 to ask for a silent reload when this page
		 // returns. The flag is reset here, so one request gives one reload.
		 switch (updateAvaterStatus) {
			 case 0:
				updateAvaterStatus = -1;
				isShowProgress=false; //不显示默认加载转圈
				loadUsersAsyncTask = new LoadUsersAsyncTask();
				loadUsersAsyncTask.execute(false); //执行任务
				break;
			 default:
				break;
			}
	}
	
	/**
	 * @title 根据用户数据生成排序model并按拼音排序
	 */
	@SuppressLint("DefaultLocale")
	public List<Map<String, String>> initData(){
		List<Map<String, String>> userlistData = new ArrayList<Map<String, String>>();
		// With no user data, sortModelList is emptied too, so a search finds nothing, and an empty
		// list is returned.
		if (userDataList!=null&&userDataList.size()>0) {
			sortModelList = new ArrayList<SortModel>();
			for (int i = 0; i < userDataList.size(); i++) {
				String user_name = userDataList.get(i).get("user_name");
				SortModel sortModel = new SortModel();
				// The position is the user's index in userDataList, kept so that the model still
				// points at its user after the sort.
				sortModel.setPosition(i);
				sortModel.setName(user_name);
				String pinyin = SortFrameLayout.getCharacterParser().getSelling(user_name);
				// A user whose name yields no pinyin gets no SortModel, so it is left out of the
				// letter index and the search.
				if (pinyin==null||pinyin.length()<=0) {
					continue;
				}
				// For example, pinyin "zhangsan" gives "Z", which matches [A-Z]. A pinyin starting
				// with "1" gives "1", which fails the match and is filed under "#".
				String sortString = pinyin.substring(0, 1).toUpperCase(); 
				if (sortString.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母 
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
				sortModelList.add(sortModel);
			}
			userlistData.addAll(userDataList);
	        // 根据a-z进行排序源数据
	        Collections.sort(sortModelList, SortFrameLayout.getPinyinComparator());
	        //为了防止排序算法出错，对数据重新进行排序
	        SortFrameLayout.sortByList(userlistData,sortModelList);
	        return userlistData;
		}else {
			sortModelList = new ArrayList<SortModel>();
			return userlistData;
		}
	}
	
	/**
	 * @title 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if(TextUtils.isEmpty(filterStr)){
			// With an empty filter, the full sortModelList itself is used, so the sort below
			// reorders it in place.
			filterDateList = sortModelList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : sortModelList){
				String name = sortModel.getName();
				// A user matches if the name contains the text or its pinyin starts with it. For
				// example, "zh" matches a name whose pinyin is "zhangsan". Both tests are
				// case-sensitive.
				if(name.indexOf(filterStr.toString()) != -1 || SortFrameLayout.getCharacterParser().getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, SortFrameLayout.getPinyinComparator());
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		// The full user list is always passed along with the filtered models, since each model's
		// position indexes into userDataList.
		dataList.addAll(userDataList);
		//为了防止排序算法出错，对数据重新进行排序
		SortFrameLayout.sortByList(dataList,filterDateList);
		userSortAdapter.updateListView(dataList,filterDateList);
	}

	/**
	 * 
	 * @title 获取数据并将数据存放到userDataList中
	 */
	public int getDataSource(boolean isFirst) {
		int status=0;
		// The users are read into a new list, which replaces userDataList on the main thread once
		// the server has answered, so filterData and initData never see it half filled and a failed
		// load keeps the users that are shown.
		final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
		// With no stored companyId, 0 is sent.
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		String urlStr = "/ymcrmapi/json/project-data/user!getUserList";
		String params = "companyId=" + companyId;
		boolean isWriteCache=false;
		try {
			String result;
			if (isFirst) { // 如果是本次进入应用程序则加载缓存
				if (JsonCacheUtil.containsKey("userListJsonCache")) { // 如果缓存中存在数据	
					result = JsonCacheUtil.read("userListJsonCache");
					// The cached text is marked so that it is not written back to the cache
					// unchanged.
					isWriteCache=true;
				}else{
					result = HttpService.httpGet(context,urlStr, params);
				}
			} else {
				result = HttpService.httpGet(context,urlStr, params);
			}
			// A JSON object reply is longer than two characters. A shorter reply is taken as a
			// status code from HttpService: "3", "4" and "6" keep their values, and anything else
			// becomes 2.
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				int returnCode = jsonObject.getInt("return");
				// Only a return code of 0 fills loaded, and only then is the reply cached. A
				// return code of 1 still replaces userDataList, with an empty list, which
				// onPostExecute shows as no data.
				if (returnCode == 0) {
					if (!isWriteCache) { // 如果是非缓存数据则缓存，以便下次加载
						JsonCacheUtil.write("userListJsonCache",result);
					}
					JSONArray userlist = jsonObject.getJSONArray("users");
					for (int i = 0; i < userlist.length(); i ++) {
						JSONObject userArray = (JSONObject)userlist.get(i);  
		                HashMap<String, String>  userDataMap = new HashMap<String, String>(); 
		                userDataMap.put("user_id", userArray.getString("userId"));
		                userDataMap.put("user_mobile", userArray.getString("mobile"));
		                userDataMap.put("user_name", userArray.getString("firstName"));
		                userDataMap.put("dept_name", userArray.getString("departmentName"));
		                userDataMap.put("user_posistion", userArray.getString("posistion"));
		                userDataMap.put("user_portrait", userArray.getString("portrait"));
		                loaded.add(userDataMap);
					}
					status=0;
				}else {
					if (returnCode == 1) {
						status=1;
					}else {
						if (returnCode == 2) {
							status=2;
						}
					}
				}
			}else {
				if (result.equals(String.valueOf(4))) {
					status=4;
				}else if (result.equals(String.valueOf(3))) {
					status=3;
				} 
				else if (result.equals(String.valueOf(6))) {
					status=6;
				}else {
					status=2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status=2;
		}
		if (status == 0 || status == 1) {
			// This is posted before doInBackground returns, so it is queued on the main thread
			// ahead of onPostExecute. By the time initData runs there, it reads the new list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userDataList = loaded;
				}
			});
		}
		return status;
	}
	
	/**
	 * 
	 * @title 对用户列表的一些配置
	 */
	public class UserSortAdapter extends SortAdapter{
		/**
		 * A copy of the user maps owned by the adapter. It is refilled on every update, so later
		 * changes to the caller's list do not reach the rows until updateListView runs again.
		 */
		private List<Map<String, String>> mUserlistData =  new ArrayList<Map<String, String>>();
		public UserSortAdapter(Context mContext,List<Map<String, String>> dlist,List<SortModel> list) {
			super(mContext, list);
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
		}
		
		public void updateListView(List<Map<String, String>> dlist,List<SortModel> list){
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
			super.updateListView(list);
		}
	
		@SuppressLint("ViewHolder") 
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The base adapter builds the container, presumably holding the letter header, and the
			// user row is added into it below.
			LinearLayout linearLayout = (LinearLayout)super.getView(position, view, parent);
			// A new row is inflated on every call, and the passed view is not reused for it.
			View userView=View.inflate(UserListActivity.this.context,R.layout.user_list_item, null);
            TextView userId = (TextView) userView.findViewById(R.id.user_id);
            TextView userName = (TextView) userView.findViewById(R.id.user_name);
            TextView deptName = (TextView) userView.findViewById(R.id.dept_name);
            TextView userPosistion = (TextView) userView.findViewById(R.id.user_posistion);
            final ImageView userPortrait = (ImageView) userView.findViewById(R.id.user_portrait);
            final String mobile=mUserlistData.get(position).get("user_mobile");
            ImageView user_mobile = (ImageView) userView.findViewById(R.id.user_mobile); // 拨打手机
            // An empty mobile number hides the call button. A non-empty one dials directly with
            // ACTION_CALL, which needs the CALL_PHONE permission.
            if (mobile.equals("")) {
            	user_mobile.setVisibility(View.GONE);
			}else {
				user_mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mobile));  
		                startActivity(intent);
					}
				});
			}
            
			final String currentUserId=mUserlistData.get(position).get("user_id");
			userId.setText(currentUserId);
			userName.setText(mUserlistData.get(position).get("user_name"));
			deptName.setText(mUserlistData.get(position).get("dept_name"));
			userPosistion.setText(mUserlistData.get(position).get("user_posistion"));
			final String  userAvatar = mUserlistData.get(position).get("user_portrait");
			Runnable avatarRunnable = new Runnable() {
				@Override
				public void run() {
					Map<String, Object> userAvatarMap = new HashMap<String, Object>();
					 final Bitmap bitmap;
					// A portrait URL containing "?img_id=0" gets the bundled default face without
					// a download. Any other URL is fetched through ImageUtil on the pool thread.
					if (userAvatar.indexOf("?img_id=0")==-1) {
						bitmap=ImageUtil.getUserPortrait(UserListActivity.this.context,userAvatar);
					}else {
						bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.default_face);
					}
					userAvatarMap.put("avatar_view", userPortrait);
					userAvatarMap.put("avatar_bitmap", bitmap);
					Message msg=Message.obtain();
					msg.obj=userAvatarMap;
					// The bitmap is handed to the main thread, because the ImageView cannot be
					// changed from this pool thread.
					handler.sendMessage(msg);
				}
			};
			executor.execute(avatarRunnable);
			linearLayout.addView(userView) ;
			userView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userDetailsIntent = new Intent(UserListActivity.this,UserDetailsActivity.class);
					// The detail screen receives the user id as a String extra under "userId".
					userDetailsIntent.putExtra("userId",currentUserId);
					startActivity(userDetailsIntent);
				}
			});
			return linearLayout;
		}

	}
	
	private class LoadUsersAsyncTask extends AsyncTask<Object, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			if (isShowProgress) {
				loadStatusLoading();
			}else {
				isShowProgress=true;
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] is the isFirst flag, cast to Boolean, so every execute call passes exactly
			// one boolean.
			return getDataSource((Boolean) params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Statuses 0 and 1 rebuild the sorted list from userDataList. Status 3 shows the
			// no-network view, and every other status, including 2, 4 and 6, shows the failure
			// view without touching the list.
			switch (result) {
			case 0:
				userSortAdapter.updateListView(initData(), sortModelList);
				loadStatusSuccess();
				break;
			case 1:
				userSortAdapter.updateListView(initData(), sortModelList);
				loadStatusNoData();
				break;
			case 3:
				loadStatusNoNet();
				break;
			default:
				loadStatusFail();
				break;
			}
			// This always ends the pull-to-refresh indicator, whatever the result.
			sortFrameLayout.onRefreshComplete();
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            userSortAdapter.notifyDataSetChanged();
        }
	}
	
}
