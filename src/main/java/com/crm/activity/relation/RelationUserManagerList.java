/*
 * Shows a searchable, letter-sorted list of users and hands the tapped user's name and id back to
 * the calling activity as its result. LoadUsersAsyncTask runs getDataSource off the main thread,
 * which fills userDataList from a cached JSON reply or the server, and its onPostExecute calls
 * initData to build the sorted SortModel list that UserSortAdapter shows next to the user maps.
 * filterData rebuilds the shown rows from sortModelList and userDataList, the two lists these
 * methods share, each time the search text changes. Each row's avatar is fetched on the executor
 * pool and sent through handler, which draws it on the main thread.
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

public class RelationUserManagerList extends BaseActivity {
	// 人员管理列表
	private SortFrameLayout sortFrameLayout;
	private UserSortAdapter userSortAdapter;
	private LoadUsersAsyncTask loadUsersAsyncTask;
	private ExecutorService executor;
	private List<SortModel> sortModelList;
	private List<Map<String, String>> userDataList;
	private LinearLayout left_button;
	private ClearEditText mClearEditText;
	private TextView filter;
	/**
	 * When this holds 0, onResume starts a network reload.
	 */
	public static int updateAvaterStatus = -1;
	ImageView userAvatar = null;
	private Context context = null;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The translucent status bar flag is only added on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_fragment);
		context = getApplicationContext();
		initLoadStatus();

		sortFrameLayout = (SortFrameLayout) findViewById(R.id.sortfl);
		userDataList = new ArrayList<Map<String, String>>();
		// userDataList was just created empty, so this returns an empty list and leaves
		// sortModelList null, and the adapter starts with no rows until the first load ends.
		List<Map<String, String>> userlistData = initData();
		sortFrameLayout.setIsRefreshable(true);
		// 设置下拉刷新回调
		sortFrameLayout.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 执行查询用户列表的异步线程
				loadUsersAsyncTask = new LoadUsersAsyncTask();
				// false makes getDataSource skip the cache and always ask the server.
				loadUsersAsyncTask.execute(false);
			}
		});
		userSortAdapter = new UserSortAdapter(this, userlistData, sortModelList);
		sortFrameLayout.setAdapter(userSortAdapter);
		initLoadStatus();
		left_button = (LinearLayout) findViewById(R.id.title_bar_left_button);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each shared list and the pool is released before leaving, so no avatar job
				// queued later can run.
				if (sortModelList != null && sortModelList.size() > 0) {
					sortModelList.clear();
				}
				if (userDataList != null && userDataList.size() > 0) {
					userDataList.clear();
				}
				if (sortFrameLayout != null)
					sortFrameLayout.removeAllViews();
				loadUsersAsyncTask = null;
				if (executor != null)
					executor.shutdown();
				executor = null;
				left_button = null;
				mClearEditText = null;
				filter = null;
				RelationUserManagerList.this.onBackPressed();
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		filter = (TextView) findViewById(R.id.title_bar_title);
		filter.setText(R.string.user_list);
		findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
		// 执行查询用户列表的异步线程
		loadUsersAsyncTask = new LoadUsersAsyncTask();
		// true lets the first load use the cached reply when one exists.
		loadUsersAsyncTask.execute(true);
		// getView hands every avatar fetch to this pool, so up to six fetches run at once and the
		// pool must exist before any row is drawn.
		executor = Executors.newFixedThreadPool(6);
	}

	/**
	 * updateAvaterStatus 为 0 时重新加载用户列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		switch (updateAvaterStatus) {
		case 0: {
			// 执行查询用户列表的异步线程
			loadUsersAsyncTask = new LoadUsersAsyncTask();
			loadUsersAsyncTask.execute(false);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		userAvatar = null;
		// shutdown lets queued avatar jobs finish but refuses new ones.
		if (executor != null)
			executor.shutdown();
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> userAvatarMap = (Map<String, Object>) msg.obj;
			String username = (String) userAvatarMap.get("avatar_username");
			PortraitView userPortrait = (PortraitView) userAvatarMap.get("avatar_view");
			Bitmap bitmap = (Bitmap) userAvatarMap.get("avatar_bitmap");
			if (bitmap != null) {
				userPortrait.showImagePortrait(bitmap, 2.5f);
			} else {
				// With no bitmap, a label portrait is shown with one of the first five
				// Constant.msgPortrait entries, picked at random, and at most the last two
				// characters of the name, so "ABCD" shows "CD".
				int index = new Random().nextInt(5);
				if (username.length() > 2) {
					username = username.substring(username.length() - 2, username.length());
				}
				userPortrait.showLabelPortrait(username, Constant.msgPortrait[index], 12.0f);
			}

		}
	};

	@SuppressLint("DefaultLocale")
	public List<Map<String, String>> initData() {
		List<Map<String, String>> userlistData = new ArrayList<Map<String, String>>();
		if (userDataList != null && userDataList.size() > 0) {
			sortModelList = new ArrayList<SortModel>();
			for (int i = 0; i < userDataList.size(); i++) {
				String user_name = userDataList.get(i).get("user_name");
				SortModel sortModel = new SortModel();
				sortModel.setPosition(i);
				sortModel.setName(user_name);
				String pinyin = SortFrameLayout.getCharacterParser().getSelling(user_name);
				if (pinyin != null && pinyin.length() > 0) {
					// A spelling "zhang" gives "Z"; a first character outside A to Z gives "#".
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
					sortModelList.add(sortModel);
				}
			}
			userlistData.addAll(userDataList);
			Collections.sort(sortModelList, SortFrameLayout.getPinyinComparator());
			SortFrameLayout.sortByList(userlistData, sortModelList);
			return userlistData;
		}
		return userlistData;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		// Before the first successful load there is nothing to filter.
		if (sortModelList == null)
			return;
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty text shows the whole list again; this is the same object as sortModelList, so
			// the sort below reorders it in place.
			filterDateList = sortModelList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : sortModelList) {
				String name = sortModel.getName();
				// Matching ignores case and accepts either the name or its spelling as a prefix,
				// so "zh" matches a name whose spelling starts with "ZH".
				if (name.toUpperCase().startsWith(filterStr.toUpperCase())
						|| new CharacterParser().getSelling(name).toUpperCase().startsWith((filterStr.toUpperCase()))) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, SortFrameLayout.getPinyinComparator());
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		// The full user list is copied each time, because the models keep positions into
		// userDataList.
		dataList.addAll(userDataList);
		SortFrameLayout.sortByList(dataList, filterDateList);
		userSortAdapter.updateListView(dataList, filterDateList);
	}

	/**
	 * Returns a load status for onPostExecute: 0 means users were parsed, 1 and 2 come from
	 * returnStatus, and 3, 4 and 6 come from a short non-JSON reply. Any exception maps to 2. The
	 * users are read into a new list, which replaces userDataList on the main thread once the server
	 * has answered, so a refresh replaces the users, a failed one keeps them, and filterData and
	 * initData never see the list half filled.
	 */
	public int getDataSource(boolean isFirst) {
		final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
		int status = 0;
		// Both ids fall back to 0 when they are missing from the preferences.
		long companyId = PreferencesUtil.getLong(context, "companyId", 0L);
		String urlStr = "/ymcrmapi/json/project-data/workReport!editWorkReport_";
		String userId = PreferencesUtil.getString(context, "userId", "0");
		String params = "companyId=" + companyId + "&flag=" + "add" + "&userId=" + userId;
		Log.i("TVG", "url = " + "http://203.0.113.10:8888" + urlStr + "?" + params);
		try {
			boolean isWriteCache = false;
			String result;
			if (isFirst) {
				if (JsonCacheUtil.containsKey("userJsonCache")) {
					result = JsonCacheUtil.read("userJsonCache");
					// Marks a reply that came from the cache, so it is not written back below.
					isWriteCache = true;
				} else {
					result = HttpService.httpGet(context, urlStr, params);
				}
			} else {
				result = HttpService.httpGet(context, urlStr, params);
			}

			// Replies longer than two characters are parsed as JSON; shorter ones are bare codes,
			// such as "3" giving status 3.
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				// A missing returnStatus throws, and the catch turns it into status 2.
				int returnCode = jsonObject.getInt("returnStatus");
				if (returnCode == 0) {
					if (isWriteCache == false) {
						// Only a reply with returnStatus 0 is cached, so a later first load can
						// show the users without the network.
						JsonCacheUtil.write("userJsonCache", result);
					}
					JSONArray userlist = jsonObject.getJSONArray("auditors");
					for (int i = 0; i < userlist.length(); i++) {
						JSONObject userArray = (JSONObject) userlist.get(i);
						HashMap<String, String> userDataMap = new HashMap<String, String>();
						// These keys are the ones getView and the click handler read.
						userDataMap.put("user_id", userArray.getString("auditUserId"));
						userDataMap.put("user_name", userArray.getString("auditUserName"));
						userDataMap.put("dept_name", userArray.getString("auditDept"));
						userDataMap.put("user_posistion", userArray.getString("auditPosition"));
						userDataMap.put("user_portrait", userArray.getString("auditUserPortrait"));
						loaded.add(userDataMap);
					}
					status = 0;
				} else if (returnCode == 1) {
					status = 1;
				} else if (returnCode == 2) {
					status = 2;
				}
			} else {
				if (result.equals(String.valueOf(4))) {
					status = 4;
				} else if (result.equals(String.valueOf(3))) {
					status = 3;
				} else if (result.equals(String.valueOf(6))) {
					status = 6;
				} else {
					status = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 2;
		}
		if (status == 0 || status == 1) {
			// Posted from the worker thread before doInBackground returns, so the swap is queued
			// ahead of onPostExecute and initData then reads the new list.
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
	 * 异步查询用户名列表
	 */
	private class LoadUsersAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			loadStatusLoading();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getDataSource((Boolean) params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both are set to null once a user has been picked, so a load that ends afterwards
			// changes nothing.
			if (userSortAdapter == null || sortFrameLayout == null)
				return;
			switch (result) {
			case 0: {
				userSortAdapter.updateListView(initData(), sortModelList);
				loadStatusSuccess();
				break;
			}
			case 1: {
				// initData leaves sortModelList untouched when the list is empty, so it is reset
				// here or the old models would still be shown.
				sortModelList = new ArrayList<SortModel>();
				userSortAdapter.updateListView(initData(), sortModelList);
				loadStatusNoData();
				break;
			}
			case 3:
				loadStatusNoNet();
				break;
			// Statuses 2, 4 and 6 all show the failure state.
			default: {
				loadStatusFail();
				break;
			}
			}
			// Called for every status, so the pull-to-refresh header is always closed.
			sortFrameLayout.onRefreshComplete();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			userSortAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps its own copy of the user maps alongside the SortModel list held by SortAdapter;
	 * position indexes both, so the two must be given in the same order.
	 */
	public class UserSortAdapter extends SortAdapter {
		private List<Map<String, String>> mUserlistData = new ArrayList<Map<String, String>>();

		public UserSortAdapter(Context mContext, List<Map<String, String>> dlist, List<SortModel> list2) {
			super(mContext, list2);
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
		}

		public void updateListView(List<Map<String, String>> dlist, List<SortModel> list) {
			mUserlistData.clear();
			mUserlistData.addAll(dlist);
			super.updateListView(list);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View view, final ViewGroup arg2) {
			// The row comes from SortAdapter and the user item view is added into it.
			LinearLayout linearLayout = (LinearLayout) super.getView(position, view, arg2);
			View userView = getLayoutInflater().inflate(R.layout.user_list_item, null);
			TextView userId = (TextView) userView.findViewById(R.id.user_id);
			TextView userName = (TextView) userView.findViewById(R.id.user_name);
			TextView deptName = (TextView) userView.findViewById(R.id.dept_name);
			TextView userPosistion = (TextView) userView.findViewById(R.id.user_posistion);
			final PortraitView userPortrait = (PortraitView) userView.findViewById(R.id.user_portrait);
			ImageView userMobile = (ImageView) userView.findViewById(R.id.user_mobile);
			userMobile.setVisibility(View.GONE);
			final String currentUserId = mUserlistData.get(position).get("user_id");
			final String username = mUserlistData.get(position).get("user_name");
			userId.setText(currentUserId);
			userName.setText(username);
			deptName.setText(mUserlistData.get(position).get("dept_name"));
			userPosistion.setText(mUserlistData.get(position).get("user_posistion"));
			final String userAvatar = mUserlistData.get(position).get("user_portrait");
			Runnable rb = new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					Map<String, Object> userAvatarMap = new HashMap<String, Object>();
					// An avatar address containing "?img_id=0" is not fetched, so the handler
					// draws a label portrait instead.
					if ((userAvatar.indexOf("?img_id=0")) == -1) {
						bitmap = ImageUtil.getUserPortrait(context, userAvatar);
					}
					userAvatarMap.put("avatar_view", userPortrait);
					userAvatarMap.put("avatar_bitmap", bitmap);
					userAvatarMap.put("avatar_username", username);
					Message msg = Message.obtain();
					msg.obj = userAvatarMap;
					// The result goes to the main thread through handler, because views may only
					// be changed there.
					handler.sendMessage(msg);
				}
			};
			executor.execute(rb);
			linearLayout.addView(userView);
			final String name = mUserlistData.get(position).get("user_name");
			userView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("auditUserName", name);
					intent.putExtra("auditUserId", currentUserId);
					// The picked name and id go back to the caller under the same keys the server
					// used.
					setResult(8889, intent);
					if (sortModelList != null && sortModelList.size() > 0) {
						sortModelList.clear();
					}
					if (userDataList != null && userDataList.size() > 0) {
						userDataList.clear();
					}
					if (sortFrameLayout != null)
						sortFrameLayout.removeAllViews();
					// Nulling the layout and adapter makes any pending LoadUsersAsyncTask return
					// early in onPostExecute.
					sortFrameLayout = null;
					userSortAdapter = null;
					loadUsersAsyncTask = null;
					if (executor != null)
						executor.shutdown();
					executor = null;
					left_button = null;
					mClearEditText = null;
					filter = null;
					RelationUserManagerList.this.finish();
				}
			});
			return linearLayout;
		}
	}
}
