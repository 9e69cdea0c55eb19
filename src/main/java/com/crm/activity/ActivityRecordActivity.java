/*
 * Shows a one-row strip of the company's users and, below it, the selected user's activity records
 * grouped under date headers, loading further pages as the list is scrolled. initView starts a
 * LoadDataAsyncTask that fetches the user list and then page 1 of the stored user's records. A tap
 * in the grid reloads page 1 for that user, and the list's load-more callback fetches the next
 * page with LoadMoreDataAsyncTask. Both tasks fill the shared groupData and childData on a
 * background thread, and onPostExecute copies them into ActivityRecordAdapter, which flattens each
 * group into a header row followed by its item rows. onResume reads two static status fields,
 * shows a message, may reload, and resets them to -1.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.view.LoadMoreListView;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.JsonCacheUtil;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Read in onResume and then reset to -1, so each value takes effect once: 1 shows data_delete
	 * and reloads the current user's records, while 2, 3, 4 and 6 only show the matching error
	 * toast.
	 */
	public static int activityRecordInfoStatus = -1;
	/**
	 * Only 0 has an effect in onResume: a delete_success toast and a reload of the selected user's
	 * records.
	 */
	public static int activityRecordDelStatus = -1;
	private LoadDataAsyncTask loadDataAsyncTask; 
	private LoadMoreDataAsyncTask loadMoreDataAsyncTask;
	private GridView user_imgs;
	private UserBaseAdapter userBaseAdapter;
	private ActivityRecordAdapter activityRecordAdapter;
	/**
	 * Each map holds user_id (a String from JSON, or a long for the current user when
	 * getUserDataSource prepends them), user_name and a user_portrait Bitmap.
	 */
	private List<Map<String, Object>> userDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Kept parallel with childData: groupData.get(i) holds the date title of the rows in
	 * childData.get(i). Both are written on a background thread and copied to the adapter on the
	 * main thread.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String,String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String,String>>>();
	private LoadMoreListView activity_records;
	private View leftButton = null;
	private View rightButton = null;
	private TextView title = null;
	private View hsView = null;
	/**
	 * Index into userDataList of the user whose records are shown. It drives the grid highlight
	 * and picks the user_id that load-more and the onResume reloads use.
	 */
	private int mCurrentSelPosition = 0;
	/**
	 * A value of 1 makes getActivityRecordDataSource clear groupData and childData before it
	 * fetches.
	 */
	private int page = 1;
	/**
	 * Set by a grid tap so that the next LoadDataAsyncTask.onPreExecute makes hsView visible. It
	 * is cleared there.
	 */
	private boolean isLoadMore = false;
	private Context context = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initLoadStatus();
		initView();
	}

	private void initView() {
		context = this;
		leftButton = findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(this);
		rightButton = findViewById(R.id.title_bar_right_button);
		rightButton.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title_bar_title);
		title.setText(R.string.activity_record);
		user_imgs = (GridView) findViewById(R.id.user_imgs);
		// content_panel comes from BaseActivity and must be a LoadMoreListView, or this cast
		// throws ClassCastException.
		activity_records = (LoadMoreListView) content_panel;
		hsView = findViewById(R.id.hsView);
		activity_records.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page number is advanced before the request is made and rolled back if it fails.
				page = page + 1;
				loadMoreDataAsyncTask = new LoadMoreDataAsyncTask();
				// Going through String.valueOf lets Long.valueOf accept user_id whether it was
				// stored as a String or as a long. userDataList must be non-empty here.
				loadMoreDataAsyncTask.execute(false, Long.valueOf(String.valueOf(
						userDataList.get(mCurrentSelPosition).get("user_id"))));
			}
		});
		userBaseAdapter = new UserBaseAdapter();
		user_imgs.setAdapter(userBaseAdapter);
		// The adapter is still empty, so this sets 0 columns. onProgressUpdate(2) sets the real
		// count once users have loaded.
		user_imgs.setNumColumns(userBaseAdapter.getCount());
		user_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != mCurrentSelPosition) {
					mCurrentSelPosition = position;
					userBaseAdapter.notifyDataSetChanged();
				}
				// A tap on the user who is already selected still reloads their records from page
				// 1.
				page = 1;
				isLoadMore = true;
				loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute(false, Long.valueOf(String.valueOf(
						userDataList.get(position).get("user_id"))));
			}			
		});
		activityRecordAdapter = new ActivityRecordAdapter();
		activity_records.setAdapter(activityRecordAdapter);
		activity_records.setOnItemClickListener(this);
		loadDataAsyncTask = new LoadDataAsyncTask();
		// Passing true makes the task load the user list first. Records are fetched for the stored
		// userId (0 if none is stored), not a grid entry.
		loadDataAsyncTask.execute(true, PreferencesUtil.getLong(context, "userId", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		switch (activityRecordInfoStatus) {
		case 1:
			Toast.makeText(ActivityRecordActivity.this, R.string.data_delete, Toast.LENGTH_LONG).show();
			loadDataAsyncTask = new LoadDataAsyncTask();
			// Reloads for the user at mCurrentSelPosition. This needs userDataList to be
			// non-empty, which holds only after a successful user load.
			loadDataAsyncTask.execute(false, Long.valueOf(String.valueOf(
					userDataList.get(mCurrentSelPosition).get("user_id"))));
			break;
		case 2:
			Toast.makeText(ActivityRecordActivity.this, R.string.data_error, Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(ActivityRecordActivity.this, R.string.native_conn_error, Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(ActivityRecordActivity.this, R.string.server_conn_error, Toast.LENGTH_LONG).show();
			break;
		case 6:
			Toast.makeText(ActivityRecordActivity.this, R.string.connect_timeout, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		switch (activityRecordDelStatus) {
		case 0:
			Toast.makeText(ActivityRecordActivity.this, R.string.delete_success, Toast.LENGTH_LONG).show();
			loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute(false, Long.valueOf(String.valueOf(
					userDataList.get(mCurrentSelPosition).get("user_id"))));
			break;
		}
		// Resetting both statuses keeps a later onResume from repeating the toast or the reload.
		activityRecordInfoStatus = -1;
		activityRecordDelStatus = -1;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item rows carry their Long newsId as the tag, set in ActivityRecordAdapter.getView.
		// Header rows return false from isEnabled, so they do not produce item clicks.
		long newsId = Long.valueOf(String.valueOf(view.getTag()));		
		Intent intent = new Intent(this, ActivityRecordDetailActivity.class);
		intent.putExtra("activityRecordId", newsId);
		startActivity(intent);
	}
	
	/**
	 * Returns 0 on success, 1 for an empty user list, the server's nonzero "return" code, 3, 4 or
	 * 6 when the response is that bare code, and 2 on any exception. Results are appended to
	 * userDataList without clearing it first; only the load started from initView passes true,
	 * which is what leads here.
	 */
	public int getUserDataSource(boolean isFirst) {
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		
		String urlStr = "/ymcrmapi/json/project-data/user!getUserList";
		String params = "companyId=" + companyId;
		try {
			String result = HttpService.httpGet(context, urlStr, params);
			// A response of two characters or fewer is not parsed as JSON and is compared against
			// the short status codes instead.
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				int returnCode = jsonObject.getInt("return");
				if (returnCode == 0) {
					JSONArray userlist = (JSONArray) jsonObject.getJSONArray("users");
					if (userlist.length() > 0) {
						for (int i = 0; i < userlist.length(); i++) {
							JSONObject userArray = (JSONObject) userlist.get(i);
							Map<String, Object> userDataMap = new HashMap<String, Object>();
							long jsonUserId = Long.valueOf(userArray.getString("userId"));							
							userDataMap.put("user_id", userArray.getString("userId"));
							userDataMap.put("user_name", userArray.getString("firstName"));
							// Selects the logged-in user's own entry. For example, if they come
							// back at index 3, mCurrentSelPosition becomes 3 and no entry is
							// prepended.
							if (jsonUserId == PreferencesUtil.getLong(context, "userId", 0)) {
								mCurrentSelPosition = i;
							}
                            String imgString = userArray.getString("portrait");
                            // A portrait URL containing "?img_id=0" gets the default face without
                            // a fetch. Otherwise the default is used only when ImageUtil returns
                            // null.
                            if (imgString.indexOf("?img_id=0") == -1) {
                            	Bitmap bitmap = ImageUtil.getUserPortrait(context, imgString);
    							if (bitmap != null) {
    								userDataMap.put("user_portrait", bitmap);
    							} else {
    								userDataMap.put("user_portrait", BitmapFactory.
                                			decodeResource(getResources(), R.drawable.default_face));
    							}
                            } else {
                            	userDataMap.put("user_portrait", BitmapFactory.
                            			decodeResource(getResources(), R.drawable.default_face));
                            }
                            Log.i(userArray.getString("userId"), imgString);
							userDataList.add(userDataMap);
						}
						// If the current user is not in the returned list, put them first
						if (userDataList != null && userDataList.size() > 0) {
							long userId0 = Long.valueOf(userDataList.get(0).get("user_id").toString());
							if (mCurrentSelPosition == 0 && userId0 !=
									PreferencesUtil.getLong(context, "userId", 0)) {
								Map<String, Object> userDataMap = new HashMap<String, Object>();
								// This user_id is stored as a long, not a String, so readers must
								// convert it through String.valueOf. mCurrentSelPosition stays 0,
								// which now points at this entry.
								userDataMap.put("user_id", PreferencesUtil.getLong(context, "userId", 0));						
								userDataMap.put("user_name", PreferencesUtil.getString(context, "userName", ""));
								String imgString = PreferencesUtil.getString(context, "portrait", "");
	                            if (imgString.indexOf("?img_id=0") == -1) {
	                            	Bitmap bitmap = ImageUtil.getUserPortrait(context, imgString);
	    							if (bitmap != null) {
	    								userDataMap.put("user_portrait", bitmap);
	    							} else {
	    								userDataMap.put("user_portrait", BitmapFactory.
	                                			decodeResource(getResources(), R.drawable.default_face));
	    							}
	                            } else {
	                            	userDataMap.put("user_portrait", BitmapFactory.
                            			decodeResource(getResources(), R.drawable.default_face));
	                            }
								userDataList.add(0, userDataMap);
							}
						}						
					} else { 
						// LoadDataAsyncTask turns this nonzero status into -1, so an empty user
						// list ends in loadStatusFail.
						return 1;
					}
				} else {
					return returnCode;
				}
			} else if (result.equals(String.valueOf(4))) {
	        	return 4;
	        } else if (result.equals(String.valueOf(3))) {
	        	return 3;
	        } else if (result.equals(String.valueOf(6))) {
	        	return 6;
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// A short response that is none of "3", "4" or "6" also arrives here and counts as
		// success.
		return 0;
	}
	
	/**
	 * Fetches one page of records for userId: page 1 rebuilds groupData and childData, a later page
	 * is added to them. The status codes are the same as in getUserDataSource, and 1 means the page
	 * was empty. Page 1 clears the lists before the request, so a failed first load leaves them empty.
	 */
	public int getActivityRecordDataSource(boolean isFirst, long userId) {
		// The page number comes from the page field, not a parameter, so page must be set before
		// the task runs.
		if (page == 1) {
			groupData.clear();
			childData.clear();
		}
		int status = 0;
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		String activityRecordStr = "/ymcrmapi/json/project-data/news!getSocialNewsByOwnerId";
		StringBuffer paramsBuffer = new StringBuffer();
		paramsBuffer.append("companyId=" + companyId);
		paramsBuffer.append("&userId=" + userId);
		paramsBuffer.append("&page=" + page);
		try {
			String result = "";
			boolean isWriteCache = false;
            result = HttpService.httpGet(context, activityRecordStr, paramsBuffer.toString());
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				int returnCode = jsonObject.getInt("return");		
				if (returnCode == 0) {	
					// isWriteCache is never set to true in this method, so every response with
					// return code 0 is written to this cache key.
					if (!isWriteCache) {
						JsonCacheUtil.write("activityRecordJsonCache", result);
					}			
					JSONArray socialNews = (JSONArray) jsonObject.getJSONArray("socialNews");
					if (socialNews.length() > 0) {
						List<Map<String, String>> list = new ArrayList<Map<String,String>>();
						for (int i = 0; i < socialNews.length(); i++) {
							JSONObject activityRecordArray = (JSONObject) socialNews.get(i);
							Map<String, String> activityRecordDataMap = new HashMap<String, String>();
							activityRecordDataMap.put("activity_newsId", activityRecordArray.getString("newsId"));
							activityRecordDataMap.put("activity_createDate", activityRecordArray.getString("createDate"));
							activityRecordDataMap.put("activity_type", activityRecordArray.getString("type"));
							activityRecordDataMap.put("activity_moduleName", activityRecordArray.getString("moduleName"));
							activityRecordDataMap.put("activity_formatDate", activityRecordArray.getString("formatDate"));
							list.add(activityRecordDataMap);														
						}
						// Records are grouped by date only when the page is non-empty; an empty
						// page leaves the lists as they were and returns 1.
						convertData(list);
					} else { 
						status = 1;
					}
				} else {
					status = returnCode;
				}
			} else if (result.equals(String.valueOf(4))) {
	        	status = 4;
	        } else if (result.equals(String.valueOf(3))) {
	        	status = 3;
	        } else if (result.equals(String.valueOf(6))) {
	        	status = 6;
	        }    	
		} catch (Exception e) {
			e.printStackTrace();
			status = 2;
		}
		return status;
	}	
		
	/**
	 * Groups records by their activity_formatDate into groupData and childData. For example, a
	 * first page with dates D1, D1, D2 yields groups [D1, D2] holding 2 and 1 rows. If the next
	 * page starts with D2, those rows join the copied D2 group instead of creating a second D2
	 * header.
	 */
	private void convertData(List<Map<String, String>> list) {
		if(list != null && list.size() > 0) {
			Set<String> dateList = new HashSet<String>();
			List<Map<String, String>> itemList = null;
			if (groupData.size() > 0) { // a next page goes on with a copy of the last date's group,
				// as the adapter still shows the group itself while this runs off the main thread
				dateList.add(groupData.get(groupData.size() - 1).get("activity_title"));
				itemList = new ArrayList<Map<String, String>>(childData.get(childData.size() - 1));
				childData.set(childData.size() - 1, itemList);
			}
			for(int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				String formatDate = map.get("activity_formatDate");
				
				// A date already in dateList goes into itemList, which is the list of the most
				// recently started group (or the copied last group).
				if(dateList.contains(formatDate)) {
					// Inserting at index 0 reverses order within a group. Server order A then B on
					// the same date is shown as B then A.
					itemList.add(0, map);
				} else {
					dateList.add(formatDate);
					Map<String, String> grpData = new HashMap<String, String>();
					itemList = new ArrayList<Map<String, String>>();
					grpData.put("activity_title", formatDate);
					itemList.add(0, map);
					groupData.add(grpData);
					childData.add(itemList);
				}
			}
		}
	} 

	/**
	 * params[0] is a Boolean that says whether to load the user list first. params[1] is the Long
	 * user id whose records are fetched.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
        protected void onPreExecute() {
			// This runs on the main thread before doInBackground, so getActivityRecordDataSource
			// sees page 1 and clears the shared lists.
			page = 1;
			if (isLoadMore) {
				hsView.setVisibility(View.VISIBLE);
				isLoadMore = false;
			}
			loadStatusLoading();
			// Empties the visible list before the fetch, so no rows from the previous user remain
			// while loading.
			activityRecordAdapter.clear();
        }
		
		@Override
		protected Integer doInBackground(Object... params) {
			if ((Boolean)params[0]) {
				// Progress 1 shows the no-data state and empties the grid, 2 fills the grid with
				// the loaded users, and 3 shows the loading state before the records are fetched.
				publishProgress(1);
				int result = getUserDataSource((Boolean)params[0]);
				if (result != 0) {
					// -1 is not a case in onPostExecute, so a failed user load falls to
					// loadStatusFail.
					return -1;
				}
				publishProgress(2);
			}
			publishProgress(3);
			return getActivityRecordDataSource((Boolean)params[0], (Long)params[1]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Log.i("abc", "......." + result);
			// 0 publishes the records, 1 shows the empty state, 3 shows no network, and every
			// other status, including -1, 2, 4, 6 and server codes, shows the generic failure.
			switch (result) {
			case 0:
				activityRecordAdapter.updateData(groupData, childData);
				hsView.setVisibility(View.VISIBLE);
				loadStatusSuccess();
				break;
			case 1:
				hsView.setVisibility(View.VISIBLE);
				loadStatusNoData();
				break;
			case 3:
				loadStatusNoNet();
				break;
			default:
				loadStatusFail();
				break;
			}
		}
		
		@Override
	    protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);		   
		    if (values[0] == 2) {
		    	userBaseAdapter.updateData(userDataList);
		    	// One column per user keeps all users in a single row. The grid is then widened to
		    	// the sum of the item widths.
		    	user_imgs.setNumColumns(userBaseAdapter.getCount());
				setWidthBasedOnChildren(user_imgs);
		    } else if (values[0] == 3) {
		    	hsView.setVisibility(View.VISIBLE);
		    	loadStatusLoading();
		    } else if (values[0] == 1) {
		    	hsView.setVisibility(View.VISIBLE);
		    	loadStatusNoData();
		    	userBaseAdapter.clearData();
		    }
		}	
	}
	
	private class LoadMoreDataAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			// The page has already been advanced by the load-more listener before this runs.
			return getActivityRecordDataSource((Boolean)params[0], (Long)params[1]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			activity_records.onLoadMoreComplete();
			if (result != 0) {
				// Any nonzero status, including 1 for an empty page, rolls the page back. For
				// example, a failed page 3 returns page to 2, so the next scroll asks for page 3
				// again.
				page = page - 1;
			}
			switch (result) {
			case 0:
				activityRecordAdapter.updateData(groupData, childData);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), R.string.native_conn_error, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.server_conn_error, Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(getApplicationContext(), R.string.connect_timeout, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the grid's width to the total measured width of all its items, so a single row is wide
	 * enough for every cell. It returns without change when there is no adapter.
	 */
	public static void setWidthBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalWidth= 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports the width its layout
            // wants.
            listItem.measure(0, 0);
            totalWidth += listItem.getMeasuredWidth();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params); 
	}
	
	/**
	 * Feeds the user grid from its own copy of the user maps and highlights the row at the
	 * activity's mCurrentSelPosition.
	 */
	public class UserBaseAdapter extends BaseAdapter {
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, so each cell is built fresh from mData.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_record_user_img_item, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.background);
			ImageView imageView = (ImageView) view.findViewById(R.id.picture);
			TextView textView = (TextView) view.findViewById(R.id.user_name);
			Object textoObject = mData.get(position).get("user_name");
			Object imgObject = mData.get(position).get("user_portrait");
			if (imgObject instanceof Bitmap) {
				imageView.setImageBitmap((Bitmap)imgObject);
			} else {
				imageView.setImageResource(R.drawable.default_face);
			}
			textView.setText(String.valueOf(textoObject));
			// The highlight comes from the outer mCurrentSelPosition, so a notifyDataSetChanged
			// after it changes moves the highlight.
			if (position == mCurrentSelPosition) {
				ll.setBackgroundResource(R.drawable.user_back_round);
			} else {
				ll.setBackgroundResource(android.R.color.transparent);
			}
			return view;
		}
		
		/**
		 * Copies the list's entries, so later changes to userDataList do not affect the grid until
		 * the next updateData.
		 */
		public void updateData(List<Map<String, Object>> data) {
			 mData.clear();
		     mData.addAll(data);
		     notifyDataSetChanged();
		}
		
		public void clearData() {
			 mData.clear();
		     notifyDataSetChanged();
		}
	}
	
	public class ActivityRecordAdapter extends BaseAdapter {
		private List<Map<String, String>> mGroupData = new ArrayList<Map<String,String>>();
		private List<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String,String>>>();
		
		/**
		 * Copies the outer lists, so a background load that clears or appends to groupData and
		 * childData does not change the rows reported here until the next call. The inner lists
		 * are still shared, which is why convertData copies the last one.
		 */
		public void updateData(
				List<Map<String, String>> group, List<List<Map<String, String>>> child) {
			mGroupData.clear();
			mChildData.clear();
			mGroupData.addAll(group);
			mChildData.addAll(child);
			this.notifyDataSetChanged();
		}
		
		public void clear() {
			mGroupData.clear();
		    mChildData.clear();
		    this.notifyDataSetChanged();
		}

		/**
		 * Each group adds one header row plus its items. For example, groups of 2 and 3 items give
		 * 2 + 5 = 7 rows. mGroupData and mChildData are assumed to be the same size.
		 */
		@Override
		public int getCount() {
			int count = 0;
			for(int i=0; i<mChildData.size(); i++) {
				count += mChildData.get(i).size();
			}
			return 	mGroupData.size() + count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Walks the groups as getContentByPosition does and disables only header rows. With groups
		 * of 2 and 3, positions 0 and 3 are false and all others are true.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean flag = true;
			int count = 0;
			for (int i = 0; i < mChildData.size(); i++) {
				int num = mChildData.get(i).size() + 1;
				if (position > (count + num - 1)) {
					count += num;
				} else {
					if (position == count) {
						flag = false;
					}
					break;
				}
			}
			return flag;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
			String result = getContentByPosition(position);
			String[] results = result.split("#");
			int group = Integer.valueOf(results[0]);
			int child = Integer.valueOf(results[1]);
			// A child index of -1 marks a header row, which shows the group's date title.
			if (child < 0) {
				View view = layoutInflater.inflate(R.layout.activity_title, null);
				TextView activity_title = (TextView) view.findViewById(R.id.activity_title);
				activity_title.setText(mGroupData.get(group).get("activity_title"));
				return view;
			} else {
				View view = layoutInflater.inflate(R.layout.activity_item, null);
				TextView activity_time = (TextView) view.findViewById(R.id.activity_time);
				TextView activity_type = (TextView) view.findViewById(R.id.activity_type);
				TextView object_name = (TextView) view.findViewById(R.id.object_name);
				ImageView type_image = (ImageView) view.findViewById(R.id.type_image);
				
				long newsId = Long.valueOf(mChildData.get(group).get(child).get("activity_newsId"));
				int type = Integer.valueOf(mChildData.get(group).get(child).get("activity_type"));
				String createDateStr = mChildData.get(group).get(child).get("activity_createDate");
				String activity_moduleName = mChildData.get(group).get(child).get("activity_moduleName");

				view.setTag(newsId);
				activity_time.setText(createDateStr);
				object_name.setText(activity_moduleName);
				// Type codes 0 to 5 each pick an icon and a fixed label, with 4 and 5 sharing
				// record_05. Any other code gets record_06 and the default label.
				switch (type){
				case 0:
					type_image.setImageResource(R.drawable.record_default);
					activity_type.setText("记录");
					break;
				case 1:
					type_image.setImageResource(R.drawable.record_01);
					activity_type.setText("电话");
					break;
				case 2:
					type_image.setImageResource(R.drawable.record_03);
					activity_type.setText("拜访签到");
					break;
				case 3:
					type_image.setImageResource(R.drawable.record_02);
					activity_type.setText("邮件");
					break;
				case 4:
					type_image.setImageResource(R.drawable.record_05);
					activity_type.setText("图片");
					break;
				case 5:
					type_image.setImageResource(R.drawable.record_05);
					activity_type.setText("录音");
					break;
				default:
					type_image.setImageResource(R.drawable.record_06);
					activity_type.setText("其它");
					break;
				}
				return view;
			}
		}
		
		// Returns "group#child"; child is -1 for a group header row
		public String getContentByPosition(int position) {
		 	String result = "";
		 	int count = 0;
			// Each group spans num = items + 1 rows starting at count. For groups of 2 and 3,
			// position 4 skips group 0 (count becomes 3) and falls in group 1 as child 4 - 3 - 1 =
			// 0, giving "1#0", while position 3 gives "1#-1". A position past the end leaves the
			// result empty.
			for (int i = 0; i < mChildData.size(); i++) {
				int num = mChildData.get(i).size() + 1;
				if (position <= (count + num - 1)) {
					result = String.valueOf(i) + "#" + (position - count -1);
					break;
				}
				count += num;
			}
			return result;
		 }
	}
	
	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled here; it acts as back.
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
