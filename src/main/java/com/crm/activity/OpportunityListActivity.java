/*
 * Shows the user's sales opportunities as an expandable list, with one group per stage and one
 * child row per opportunity. Each load runs a GET on a worker thread, turns the JSON reply into
 * new group and child lists, and posts them with a status code to the handler. The handler refills
 * the lists the adapter reads and switches between the loading, empty, no-network and failure
 * views. Loads start from view setup, the retry button, pull-to-refresh, and onResume when the
 * static reload flag is set. The title filter text and id live in static fields, which are read
 * from the "userinfo" preferences at setup and written back on destroy.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.OpportunityAdapter;
import com.crm.model.ReturnModel;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpportunityListActivity extends BaseActivity {

	private OpportunityAdapter expandAdapter;

	private ExpandableListView expandableList;

	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();// 一级列表数据

	/**
	 * Index i holds the children of group i in groupData; only the handler changes either list.
	 */
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();// 二级列表数据

	private RefreshableListView rl;// 列表下拉刷新组件

	/**
	 * Created in initEvent on the thread running onCreate, so results posted by the load thread
	 * are handled on the UI thread.
	 */
	private Handler handler;

	// 当前显示及筛选的标题名称
	private static String defaultFilterText = "我的机会";

	// 当前显示的筛选ID
	private static String defaultFilterId = "0";

	// 返回按钮
	private View leftButton = null;

	// 右边按钮
	private TextView rightButton = null;

	// 标题文字
	private TextView filterText;

	/**
	 * Set to this activity at the start of initView; the listeners and the load thread read it.
	 */
	private Context context = null;

	/**
	 * 重新加载标记，默认为FALSE；
	 * 表示不需要重新加载数据
	 */
	public static boolean isReload = false;

	/**
	 * The only message kind the handler acts on; arg1 carries the load status and obj, when set,
	 * the new group and child lists.
	 */
	private static final int HANDLER_WHAT_LOAD_DATA = 0;

	private View.OnClickListener onClickListener;
	
	private ExpandableListView.OnChildClickListener onChildClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opportunity_list);
		// initEvent must run before initView, because initView attaches these listeners and starts
		// a load that posts to the handler; in the other order both would still be null.
		initEvent();
		initLoadStatus();
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		context = this;
		
		expandAdapter = new OpportunityAdapter(context, groupData, childData);
		expandableList = (ExpandableListView) findViewById(R.id.content);
		// Passing null removes the default expand arrow from the group rows.
		expandableList.setGroupIndicator(null);
		expandListview();
		rl = new RefreshableListView(expandableList, this);
		// A pull-to-refresh reloads without the full-screen loading view, so the current list
		// stays visible until the handler replaces it.
		rl.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDataSource(false);
			}
		});
		expandableList.setAdapter(expandAdapter);
		expandableList.setOnChildClickListener(onChildClickListener);

		// 返回按钮
		leftButton = findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);

		// 右边按钮
		rightButton = (TextView) findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText("新建");
		
		//判断权限 
		if(PreferencesUtil.getString(context, "opportunity.add","0").equals("1")){
			// The New button shows only when the stored opportunity.add value is exactly "1"; a
			// missing value defaults to "0" and hides it.
			rightButton.setVisibility(View.VISIBLE);
		}else{
			rightButton.setVisibility(View.GONE);
		}
		
		// 重新加载
		load_again.setOnClickListener(onClickListener);

		// 查询缓存是否存在当前标记
		SharedPreferences preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		String preferencesFilterText = preferences.getString("opportunity-filter-text", "");
		String preferencesFilterId = preferences.getString("opportunity-filter-id", "0");
		// A saved filter is used only when its text is non-empty; then the saved id, default "0",
		// replaces the static id too, otherwise both static values stay as they were.
		if (!"".equals(preferencesFilterText)) {
			defaultFilterText = preferencesFilterText;
			defaultFilterId = preferencesFilterId;
		}

		// 设置默认标题文字
		filterText = (TextView) findViewById(R.id.title_bar_title);
		filterText.setText(defaultFilterText);
		
		//加载数据
		loadDataSource(true);
	}

	/**
	 * 初始化事件处理器
	 */
	@SuppressLint("HandlerLeak")
	private void initEvent() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == HANDLER_WHAT_LOAD_DATA) {
					// arg1 is the status set by the load thread: 0 success, 1 no data, 3 no
					// network, anything else failure.
					int returnStatus = msg.arg1;
					// obj is set only when the server answered with return 0 and new lists were
					// created, so a failed request leaves the shown lists untouched.
					if (msg.obj != null) {
						Object[] loaded = (Object[]) msg.obj;
						groupData.clear();
						childData.clear();
						groupData.addAll((List<Map<String, String>>) loaded[0]);
						childData.addAll((List<List<Map<String, String>>>) loaded[1]);
					}
					switch (returnStatus) {
					case 1:
						loadStatusNoData();
						break;
					case 0:
						// The adapter is handed the lists refilled above on this thread, then the
						// first group is expanded again because a data change can collapse it.
						expandAdapter.modifyDate(groupData, childData);
						expandListview();
						loadStatusSuccess();
						break;
					case 3:
						loadStatusNoNet();
						break;
					default:
						loadStatusFail();
						break;
					}
					// Ends the refresh indicator after every load message, whatever the status,
					// including loads not started by a pull.
					rl.onRefreshComplete();
				}
			}
		};

		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 返回
				case R.id.title_bar_left_button:
					onBackPressed();
					break;
				case R.id.load_again:
					loadDataSource(true);
					break;
				case R.id.title_bar_right_button: {
					Intent intent = new Intent(context, OpportunityEditActivity.class);
					startActivity(intent);
				}
					break;

				default:
					break;
				}
			}
		};

		onChildClickListener = new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// id is the child id the adapter reports for the row; only a positive id opens the
				// detail screen as a long extra named opportunityId, anything else shows a
				// not-found toast.
				if (id > 0) {
					Intent oppDetailIntent = new Intent(context, OpportunityDetailActivity.class);
					oppDetailIntent.putExtra("opportunityId", id);
					startActivity(oppDetailIntent);
				}else{
					Toast.makeText(context, "未找到对象", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		};

	}

	/**
	 * 加载数据
	 */
	private void loadDataSource(final boolean isShowLoadingLayout) {
		// true is passed for the first load, retry and reload on resume; pull-to-refresh passes
		// false because its own indicator is already showing.
		if (isShowLoadingLayout) {
			loadStatusLoading();
		}
		/**
		 * 加载机会数据总方法
		 */
		new Thread(new Runnable() {
			public void run() {
				List<Map<String, String>> newGroupData = null;
				List<List<Map<String, String>>> newChildData = null;
				// Missing ids fall back to 0 and are still sent in the query.
				long userId = PreferencesUtil.getLong(context, "userId", 0);
				long companyId = PreferencesUtil.getLong(context, "companyId", 0);
				String tableName = "CRM_Opportunity";
				String urlStr = "/ymcrmapi/json/project-data/opportunity!getOpportunities";
				// With companyId 5 and userId 12 the query is
				// companyId=5&userId=12&viewId=0&tableName=CRM_Opportunity; values are appended as
				// they are.
				StringBuffer paramsBuffer = new StringBuffer();
				paramsBuffer.append("companyId=" + companyId);
				paramsBuffer.append("&userId=" + userId);
				paramsBuffer.append("&viewId=" + 0);
				paramsBuffer.append("&tableName=" + tableName);
				ReturnModel returnModel = HttpService.doGet(context, urlStr, paramsBuffer.toString());
				// A non-zero transport status goes to the handler unchanged; only on 0 is the body
				// parsed and its return field used as the status.
				int returnStatus = returnModel.getReturnStatus();
				if (returnStatus == 0) {
					try {
						JSONObject jsonObject = new JSONObject(returnModel.getJson());
						returnStatus = jsonObject.getInt("return");
						if (returnStatus == 0) {
							// New lists are filled on this worker thread and handed to the handler,
							// which copies them into the lists the adapter reads;
							// groupData and childData must stay the same length and order because
							// child list i belongs to group i.
							newGroupData = new ArrayList<Map<String, String>>();
							newChildData = new ArrayList<List<Map<String, String>>>();
							// Each entry is one stage with a name, a total amount and an array of
							// opportunities, and becomes one group plus one child list at the same
							// index.
							JSONArray opportunityStageList = jsonObject.getJSONArray("opportunityList");
							if (opportunityStageList.length() > 0) {
								for (int i = 0; i < opportunityStageList.length(); i++) {
									JSONObject oppStage = opportunityStageList.getJSONObject(i);
									JSONArray opportunityList = oppStage.getJSONArray("opportunityDtos");
									String stage = oppStage.getString("stage");
									double totalAmount = oppStage.getDouble("totalAmount");
									// num stays 0 for an empty array so the label always shows a
									// count; a stage named Won with 3 opportunities is labelled
									// Won(3).
									int num = 0;
									if (opportunityList != null && opportunityList.length() > 0) {
										num = opportunityList.length();
									}
									Map<String, String> groupMap = new HashMap<String, String>();
									groupMap.put("opp_stage_name", stage + "(" + num + ")");
									// Totals of zero or below are shown as 0.0 instead of being
									// formatted.
									if (totalAmount > 0) {
										groupMap.put("opp_stage_money", TextUtil.doubleToText(totalAmount, "##0.0#"));
									} else {
										groupMap.put("opp_stage_money", "0.0");
									}
									List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
									if (opportunityList != null && opportunityList.length() > 0) {
										for (int j = 0; j < opportunityList.length(); j++) {
											JSONObject oppJson = opportunityList.getJSONObject(j);
											long opportunityId = oppJson.getLong("opportunityId");
											long newCompanyId = oppJson.getLong("companyId");
											String topic = oppJson.getString("topic");
											String customerName = oppJson.getString("customerName");
											double amount = oppJson.getDouble("amount");
											Map<String, String> childMap = new HashMap<String, String>();
											childMap.put("opp_list_name", topic);
											// If formatting the amount yields empty text, 0.0 is
											// used; the currency suffix is appended in both cases.
											StringBuffer sb = new StringBuffer("");
											sb.append(TextUtil.doubleToText(amount, "##0.0#"));
											if (sb.length() == 0) {
												sb.append("0.0");
											}
											sb.append("元");
											childMap.put("opp_list_money", sb.toString());
											childMap.put("opp_list_owner", customerName);
											childMap.put("opp_list_opportunityId", String.valueOf(opportunityId));
											childMap.put("opp_list_companyId", String.valueOf(newCompanyId));
											childList.add(childMap);
										}
									}
									newGroupData.add(groupMap);
									newChildData.add(childList);
								}
							} else {
								// An empty stage array is reported as status 1, which the handler
								// shows as the no-data state; the handler clears the lists when it
								// applies the empty result.
								returnStatus = 1;
							}
						}
					} catch (JSONException e) {
						// A parse failure is reported as 2, so the handler shows the failure
						// state instead of a partly filled list.
						e.printStackTrace();
						returnStatus = 2;
					}
				}
				// sendMessage queues the message to the handler's thread, so the shared lists are
				// only swapped there.
				Message msg = Message.obtain();
				msg.what = HANDLER_WHAT_LOAD_DATA;
				msg.arg1 = returnStatus;
				if (newGroupData != null) {
					msg.obj = new Object[] { newGroupData, newChildData };
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static flag is cleared after the load starts, so each time it is set causes one
		// reload with the loading view.
		if (isReload) {
			loadDataSource(true);
			isReload = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the static filter text and id under the keys initView reads; commit writes them
		// synchronously.
		SharedPreferences preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("opportunity-filter-text", defaultFilterText);
		editor.putString("opportunity-filter-id", defaultFilterId);
		editor.commit();
	}

	/**
	 * 展开第一个分组
	 */
	private void expandListview() {
		// Only group 0 is expanded; with no groups the loop does nothing and other groups keep
		// their state.
		for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
			if (i == 0) {
				expandableList.expandGroup(i);
			}
		}
	}

	/**
	 * 合并json
	 */
	public String combinationJson(String oldJson, String newJson) {
		String result = "";
		// Merges the stage arrays of a new reply into an old one; a new reply that is empty or at
		// most two characters returns oldJson unchanged.
		if (!newJson.equals("") && newJson.length() > 2) {
			try {
				JSONObject oldJsonObject = new JSONObject(oldJson);
				JSONObject newJsonObject = new JSONObject(newJson);

				int oldReturnCode = oldJsonObject.getInt("return");
				int newReturnCode = newJsonObject.getInt("return");
				// Merging happens only when both replies carry return code 1; otherwise the old
				// reply comes back as it is.
				if (oldReturnCode != 1 || newReturnCode != 1) {
					return oldJson;
				}
				JSONArray oldJsonArray = oldJsonObject.getJSONArray("opportunityList");
				JSONArray newJsonArray = newJsonObject.getJSONArray("opportunityList");
				if (newJsonArray.length() > 0) {
					for (int i = 0; i < newJsonArray.length(); i++) {

						JSONObject newOppStageArray = newJsonArray.getJSONObject(i);
						String newStage = newOppStageArray.getString("stage");
						double newTotalAmount = newOppStageArray.getDouble("totalAmount");

						JSONArray newOppDtos = newOppStageArray.getJSONArray("opportunityDtos");
						// Stages are matched by name; a stage found only in the new reply is
						// appended whole to the old array.
						JSONObject oldOppStageArray = getJsonObjectByStage(oldJsonArray, newStage);
						if (oldOppStageArray != null) {
							JSONArray oldOppDtos = oldOppStageArray.getJSONArray("opportunityDtos");
							// Old stage A with total 100 plus new A with total 50 and one
							// opportunity gives A that opportunity appended and total 150; a new
							// stage with no opportunities leaves the old total as it was.
							if (newOppDtos.length() > 0) {
								for (int j = 0; j < newOppDtos.length(); j++) {
									JSONObject newOppDto = newOppDtos.getJSONObject(j);
									oldOppDtos.put(newOppDto);
								}
								double oldTotalAmount = oldOppStageArray.getDouble("totalAmount");
								oldOppStageArray.put("totalAmount", newTotalAmount + oldTotalAmount);
							}
						} else {
							oldJsonArray.put(newOppStageArray);
						}
					}
				}
				// recentUpdateDate always comes from the new reply; if that key is missing an
				// exception is thrown and the merge ends.
				oldJsonObject.put("recentUpdateDate", newJsonObject.getString("recentUpdateDate"));
				result = oldJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After any JSON error result is still empty, so the method then returns an empty
			// string rather than oldJson.
			oldJson = result;
		}
		return oldJson;
	}

	/**
	 * stage 查询数组
	 */
	private JSONObject getJsonObjectByStage(JSONArray jsonArray, String stage) {
		// Returns the first element whose stage equals the given name, or null when the array is
		// empty, nothing matches, or reading an element throws.
		JSONObject jsonObject = null;
		try {
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject oppStageArray = jsonArray.getJSONObject(i);
					String oldStage = oppStageArray.getString("stage");
					if (stage.equals(oldStage)) {
						jsonObject = oppStageArray;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
