/*
 * Shows a searchable, alphabetically indexed list of users who can audit a record, and returns the
 * picked user to the caller. onCreate reads the two audit ids from the intent, builds the list and
 * starts LoadUsersAsyncTask, which runs getDataSource off the UI thread to fill userDataList from
 * cached or fetched JSON. onPostExecute then calls initData to build sortModelList and passes both
 * lists to UserSortAdapter. Typing in the filter box narrows the list by name or pinyin prefix.
 * Each row loads its avatar on the shared executor and posts the result to handler for drawing,
 * and tapping a row returns that user's name and id.
 */
package com.crm.activity.relation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.RefreshableListView;
import com.crm.activity.base.BaseActivity;
import com.crm.constants.Constant;
import com.crm.custom.sortlist.SortAdapter;
import com.crm.custom.sortlist.SortFrameLayout;
import com.crm.custom.sortlist.SortModel;
import com.crm.custom.view.ClearEditText;
import com.crm.custom.view.PortraitView;
import com.crm.utils.CharacterParser;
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
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationAuditUsersActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; when it is 0, onResume reloads the list from the
	 * server, and any other value does nothing here.
	 */
	public static int updateAvaterStatus = -1;
	private SortFrameLayout sortFrameLayout;
	private UserSortAdapter userSortAdapter;
	private LoadUsersAsyncTask loadUsersAsyncTask;
	private List<Map<String, String>> userDataList;
	private List<SortModel> sortModelList;
	/**
	 * Fixed pool that runs one avatar load per row built in getView; it is shut down on back
	 * press, on row pick and in onDestroy.
	 */
	private ExecutorService executor;
	/** 左侧略缩按钮 */
	private LinearLayout left_button;
	private ClearEditText mClearEditText;
	private TextView filter;
	/** 人员头像控件 */
	ImageView userAvatar = null;
	private Context context = null;
	/**
	 * Both ids come from the starting intent and go into the request parameters; auditSettingsId
	 * also forms the JSON cache key, so each settings id has its own cached list.
	 */
	private String auditSettingsId;
	private String auditRecordsId;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so older devices keep the normal
		// status bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_fragment);
		auditSettingsId = getIntent().getStringExtra("auditSettingsId");
		auditRecordsId = getIntent().getStringExtra("auditRecordsId");
		context = this.getApplicationContext();
		sortFrameLayout = (SortFrameLayout) findViewById(R.id.sortfl);
		initLoadStatus();
		userDataList = new ArrayList<Map<String, String>>();
		// userDataList is still empty here, so this returns an empty list and leaves sortModelList
		// null; the adapter stays empty until the first load finishes.
		List<Map<String, String>> userlistData = initData();
		sortFrameLayout.setIsRefreshable(true);
		sortFrameLayout.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			public void onRefresh() {// 刷新数据源
				loadUsersAsyncTask = new LoadUsersAsyncTask();
				// false makes getDataSource skip the cache, fetch from the server and overwrite
				// the cached JSON on success.
				loadUsersAsyncTask.execute(false);
			}
		});
		userSortAdapter = new UserSortAdapter(this, userlistData,sortModelList);
		sortFrameLayout.setAdapter(userSortAdapter);
		left_button = (LinearLayout) findViewById(R.id.title_bar_left_button);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releases the loaded data and row views before leaving; after shutdown no new
				// avatar loads are accepted, though ones already queued still run.
				if(sortModelList!=null&&sortModelList.size()>0){
					sortModelList.clear();
				}
				if(userDataList!=null&&userDataList.size()>0){
					userDataList.clear();
				}
				if(sortFrameLayout!=null){
					sortFrameLayout.removeAllViews();
				}
				loadUsersAsyncTask = null;
				if (executor != null)
					executor.shutdown();
				executor = null;
				left_button = null;
				mClearEditText = null;
				filter = null;
				onBackPressed();
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
		filter = (TextView) findViewById(R.id.title_bar_title);
		filter.setText(R.string.user_list);
		findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
		loadUsersAsyncTask = new LoadUsersAsyncTask();
		// true lets the first load use the cached response for this auditSettingsId when one
		// exists.
		loadUsersAsyncTask.execute(true);
		// Creating the pool after the task starts is enough, because rows and their avatar loads
		// only appear after onPostExecute, which runs on the UI thread after onCreate returns.
		executor = Executors.newFixedThreadPool(6);
	}
	@Override
	public void onResume() {
        super.onResume();
        switch (updateAvaterStatus) {
        case 0:
            loadUsersAsyncTask = new LoadUsersAsyncTask();
            loadUsersAsyncTask.execute(false);
        	break;
        }
	}
	@Override
	protected void onDestroy() {
		userAvatar = null;
		if (executor != null)
			executor.shutdown();
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();
	}
	// 查找数据源
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> initData() {
		List<Map<String, String>> userlistData = new ArrayList<Map<String, String>>();
		if (userDataList != null && userDataList.size() > 0) {
			sortModelList = new ArrayList<SortModel>();
			for (int i = 0; i < userDataList.size(); i++) {
				String user_name = userDataList.get(i).get("user_name");
				SortModel sortModel = new SortModel();
				// 给人员names设置数组下标，给Adapter点击更新UI使用
				sortModel.setPosition(i);
				// 给对象设置姓名
				sortModel.setName(user_name);
				String pinyin = SortFrameLayout.getCharacterParser().getSelling(user_name);
				if (pinyin != null && pinyin.length() > 0) {
					// The letter is the first pinyin character in upper case: pinyin "zhang" gives
					// "Z", while pinyin starting with "3" gives "#".
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
					sortModelList.add(sortModel);
				}
			}
			userlistData.addAll(userDataList);
			Collections.sort(sortModelList,SortFrameLayout.getPinyinComparator());
		    SortFrameLayout.sortByList(userlistData,sortModelList);
			return userlistData;
		}
		return userlistData;
	}

	/**
	 * 根据输入框中的值来过滤数据并且更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		// 尚未加载到人员数据时不过滤
		if (sortModelList == null) {
			// Before the first load sortModelList is null, so typing does nothing.
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses sortModelList itself, so the sort below reorders that shared
			// list in place.
			filterDateList = sortModelList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : sortModelList) {
				String name = sortModel.getName();
				// Case-insensitive prefix match on either the name or its pinyin, so filter "li"
				// keeps both "Lisa" and a name whose pinyin is "liwei".
				if (name.toUpperCase().startsWith(filterStr.toUpperCase())
						|| new CharacterParser().getSelling(name).toUpperCase()
								.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList,SortFrameLayout.getPinyinComparator());
		// A fresh copy of userDataList is given to sortByList with the filtered models, so
		// userDataList itself is not passed in here.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		dataList.addAll(userDataList);
		SortFrameLayout.sortByList(dataList,filterDateList);
		userSortAdapter.updateListView(dataList, filterDateList);
	}
	// 加载数据
	@SuppressWarnings("unchecked")
	public int getDataSource(boolean isFirst) {
		// A refresh swaps in an empty list before fetching, so a list the UI may still be reading
		// is left untouched.
		if (!isFirst) {
			userDataList = new ArrayList<Map<String, String>>();
		}
		// Status codes: 0 success, 1 or 2 taken from returnStatus, 3, 4 or 6 when the body is
		// exactly that digit, and 2 for any other body or any exception; onPostExecute maps each
		// to a screen state.
		int status = 0;
		// Falls back to company 0 when no company id is stored.
		long companyId = PreferencesUtil.getLong(context, "companyId", 0L);
		// 请求地址
		String urlStr = "/ymcrmapi/json/project-data/audit!listFormAudit";
		// 请求参数
		String paramStr = "companyId="+companyId+"&auditRecordsId="+auditRecordsId+"&auditSettingsId="+auditSettingsId;
		Log.i("TVG", "url = http://203.0.113.10:8888" + urlStr + "?" + paramStr);
		try {
			// 缓存json
			String jsont = "";
			boolean isWriteCache = false;
			// The cache is read only on the first load; isWriteCache then stops the same text
			// being written back.
			if (isFirst) {
				if (JsonCacheUtil.containsKey("auditUsersJsonCache" + auditSettingsId)) {
					jsont = JsonCacheUtil.read("auditUsersJsonCache" + auditSettingsId);
					isWriteCache = true;
				} else {
					jsont = HttpService.httpGet(context, urlStr, paramStr);
				}
			} else {
				jsont = HttpService.httpGet(context, urlStr, paramStr);
			}
			// Bodies of at most two characters cannot hold the expected object, so they are
			// compared with the status digits instead, for example "4" gives status 4.
			if (jsont.length() > 2) {
				// 转换成json
				JSONObject jsonObject = new JSONObject(jsont);
				int returnCode = jsonObject.getInt("returnStatus");
				if (returnCode == 0) {
					// 写入缓存
					if (!isWriteCache) {
						// The cache is written only here, after returnStatus 0, so a cached body
						// always had returnStatus 0 when it was stored.
						JsonCacheUtil.write("auditUsersJsonCache" + auditSettingsId, jsont);
					}
					// 人员头像地址
					Object portraitPrefix = jsonObject.get("portraitPrefix");
					String prefix = portraitPrefix.toString();
					// 人员列表数组
					JSONArray userlist = jsonObject.getJSONArray("users");
					// Rows are added to a copy and the field is swapped in one assignment, so the
					// UI thread never reads a half-filled list.
					List<Map<String, String>> loadedList = new ArrayList<Map<String, String>>(userDataList);
					for (int i = 0; i < userlist.length(); i++) {
						JSONObject userArray = (JSONObject) userlist.get(i);
						HashMap<String, String> userDataMap = new HashMap<String, String>();
						userDataMap.put("user_id", userArray.getString("operatorId"));
						userDataMap.put("user_name", userArray.getString("name"));
						userDataMap.put("dept_name", userArray.getString("departmentName"));
						userDataMap.put("user_posistion", userArray.getString("roleName"));
						// The avatar URL is the prefix plus the numeric portrait id; getView skips
						// the download when the URL contains "?img_id=0".
						userDataMap.put("user_portrait", prefix + userArray.getLong("portraitId"));
						loadedList.add(userDataMap);
					}
					userDataList = loadedList;
					return 0;
				} else if (returnCode == 1) {
					status = 1;
				} else if (returnCode == 2) {
					status = 2;
				}
			} else if (jsont.equals(String.valueOf(4))) {
				status = 4;
			} else if (jsont.equals(String.valueOf(3))) {
				status = 3;
			} else if (jsont.equals(String.valueOf(6))) {
				status = 6;
			} else {
				status = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Missing JSON fields and any other failure end up as status 2.
			status = 2;
		}
		return status;
	}
	/**
	 * 显示异步加载的头像
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 获取消息中的图片
			Map<String, Object> userAvatarMap = (Map<String, Object>) msg.obj;
			String username = (String) userAvatarMap.get("avatar_username");
			PortraitView userPortrait = (PortraitView) userAvatarMap.get("avatar_view");
			// 获取图片
			Bitmap bitmap = (Bitmap) userAvatarMap.get("avatar_bitmap");
			if (bitmap != null)
			{
				userPortrait.showImagePortrait(bitmap, (float) 2.5);
			}
			else
			{
				// With no bitmap, a text portrait is drawn from the last two characters of the
				// name, "Alexander" giving "er", on one of the first five entries of
				// Constant.msgPortrait chosen at random.
				Random rand = new Random();
				int index = rand.nextInt(5);
				if (username.length() > 2)
				{
					username = username.substring(username.length() - 2, username.length());
				}
				userPortrait.showLabelPortrait(username, Constant.msgPortrait[index], 12);
			}
		}
	};
	/**
	 * 加载人员信息的线程
	 */
	private class LoadUsersAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}
		@Override
		protected Integer doInBackground(Object... values) {
			return getDataSource((Boolean) values[0]);
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				userSortAdapter.updateListView(initData(),sortModelList);
				loadStatusSuccess();
				break;
			case 1:
				loadStatusNoData();
				// Status 1 shows the no-data state and resets the list to empty; userDataList is
				// also empty then, so the adapter is given no rows.
				sortModelList = new ArrayList<SortModel>();
				userSortAdapter.updateListView(initData(),sortModelList);
				break;
			case 2:
				loadStatusFail();
				break;
			// Codes 3 and 4 both show the no-network state, while 2 and 6 show the failure state;
			// any other code only ends the refresh.
			case 3:
				loadStatusNoNet();
				break;
			case 4:
				loadStatusNoNet();
				break;
			case 6:
				loadStatusFail();
				break;
			}
			// Runs for every result so the pull-to-refresh indicator always stops.
			sortFrameLayout.onRefreshComplete();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			userSortAdapter.notifyDataSetChanged();
		}
	}
	public class UserSortAdapter extends SortAdapter {
		/**
		 * Row data kept parallel by position to the SortModel list passed to the base adapter;
		 * both are replaced together in updateListView.
		 */
		private List<Map<String, String>> mUserlistData = new ArrayList<Map<String, String>>();

		public UserSortAdapter(Context mContext, List<Map<String, String>> dlist,
				List<SortModel> list) {
			super(mContext, list);
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
		}
		public void updateListView(List<Map<String, String>> dlist,
				List<SortModel> list) {
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
			super.updateListView(list);
		}
		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(final int position, View view, ViewGroup arg2) {
			// Each call inflates a new user row and appends it to the layout returned by the base
			// adapter.
			LinearLayout linearLayout = (LinearLayout) super.getView(position,view, arg2);
			View userView = getLayoutInflater().inflate(R.layout.user_list_item,null);
			TextView userId = (TextView) userView.findViewById(R.id.user_id);
			TextView userName = (TextView) userView.findViewById(R.id.user_name);
			TextView deptName = (TextView) userView.findViewById(R.id.dept_name);
			TextView userPosistion = (TextView) userView.findViewById(R.id.user_posistion);
			final PortraitView userPortrait = (PortraitView) userView.findViewById(R.id.user_portrait);
			ImageView userMobile = (ImageView) userView.findViewById(R.id.user_mobile);
			userMobile.setVisibility(View.GONE);
			// Reads row data by position, so mUserlistData must be in the same order as the
			// SortModel list.
			final String currentUserId = mUserlistData.get(position).get("user_id");
			final String username = mUserlistData.get(position).get("user_name");
			userId.setText(currentUserId);
			userName.setText(username);
			deptName.setText(mUserlistData.get(position).get("dept_name"));
			userPosistion.setText(mUserlistData.get(position).get("user_posistion"));
			final String userAvatar = mUserlistData.get(position).get("user_portrait");
			Runnable rb = new Runnable(){
				@Override
				public void run() {
					Bitmap bitmap = null;
					Map<String, Object> userAvatarMap = new HashMap<String, Object>();
					// 如果不是默认头像，则获取图片
					if (userAvatar.indexOf("?img_id=0") == -1){
						// The bitmap is fetched on a pool thread, and the view is only updated
						// later in handler.
						bitmap = ImageUtil.getUserPortrait(RelationAuditUsersActivity.this.context, userAvatar);
					}
					userAvatarMap.put("avatar_view", userPortrait);
					userAvatarMap.put("avatar_bitmap", bitmap);
					userAvatarMap.put("avatar_username", username);
					Message msg = Message.obtain();
					msg.obj = userAvatarMap;
					handler.sendMessage(msg);
				}
			};
			executor.execute(rb);
			linearLayout.addView(userView);
			final String name = mUserlistData.get(position).get("user_name");
			userView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("auditUserName", name);
					intent.putExtra("auditUserId",currentUserId);
					// Returns result code 8889 with the chosen user's name and id, then releases
					// the list data, the task and the executor before finishing.
					setResult(8889, intent);
					if(sortModelList!=null&&sortModelList.size()>0){
						sortModelList.clear();
					}
					if(userDataList!=null&&userDataList.size()>0){
						userDataList.clear();
					}
					if(sortFrameLayout!=null){
						sortFrameLayout.removeAllViews();
					}
					if (loadUsersAsyncTask != null) {
						// cancel(false) lets a running fetch finish but stops onPostExecute from
						// running, so the adapter nulled below is not used.
						loadUsersAsyncTask.cancel(false);
					}
					sortFrameLayout = null;
					userSortAdapter = null;
					loadUsersAsyncTask = null;
					if (executor != null)
						executor.shutdown();
					executor = null;
					left_button = null;
					mClearEditText = null;
					filter = null;
					finish();
				}
			});
			return linearLayout;
		}
	}
}
