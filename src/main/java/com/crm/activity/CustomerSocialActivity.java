/*
 * Shows one customer's follow-up screen with three tabs: a social feed, the feed items the user
 * has enshrined, and a detail form. A worker thread fetches the form columns, the feed and the
 * mobile number in one GET. It flattens the feed into the shared socialNews list and posts a
 * Message to the handler, which on the main thread either fills the tabs or shows an error toast
 * and closes. Likes, enshrines, replies and deletes from either list update both lists locally and
 * start a web-service call without waiting for its result.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.PromptDialog;
import com.crm.custom.dialog.SocialReplySendLayout;
import com.crm.custom.dialog.SocialSendLayout;
import com.crm.custom.dialog.WaitDialog;
import com.crm.custom.view.SocialListView;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.ColumnGroup;
import com.crm.model.ReturnModel;
import com.crm.utils.DynamicDetailEntity;
import com.crm.utils.FormFactory;
import com.crm.utils.HttpService;
import com.crm.utils.ImageCompress;
import com.crm.utils.ImageUtil;
import com.crm.utils.JSONTools;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.Validate;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerSocialActivity extends BaseActivity {

	/**
	 * Tab tags; tabs are added in the order social, enshrine, detail, and updateTabHost compares
	 * those positions with getCurrentTab.
	 */
	private static final String TAB_ITEM_SOCIAL = "social";
	private static final String TAB_ITEM_ENSHRINE = "enshrine";
	private static final String TAB_ITEM_DETAIL = "detail";
	
	/**
	 * Both views use the mobile number set by loadData; the click handler makes call_phone dial
	 * and position open an SMS.
	 */
	private View call_phone; // 打电话
	private View position; // 短信
	
	/**
	 * Values for Message.what that the handler uses to route results coming back from worker
	 * threads.
	 */
	private static final int OPERATION_DO_LOAD_DATA = 0;
	private static final int OPERATION_DO_REMOVE = 1;
	private TabHost tabHost = null;
	private WaitDialog waitDialog = null;
	/**
	 * Read from the "customerId" intent extra, 0 if absent, and sent as entityId, moduleId or
	 * customerId in each request about this customer.
	 */
	private long customerId = 0;
	private Context context = null;
	private BottomMenu bottomMenu = null;
	private SocialSendLayout sendLayout = null;
	private SocialReplySendLayout replySendLayout = null;
	/**
	 * Feed items as maps keyed by the names set in modifySocialListData; both operation listeners
	 * flip an item's "isEnshrine" flag, and updateEnshrineList filters on it.
	 */
	private List<Map<String, Object>> socialNews;
	private LinearLayout column_layout = null;
    private SocialListView social_list = null;
    private RelativeLayout no_social_layout = null;
    private SocialListView enshrine_list = null;
    private RelativeLayout no_enshrine_layout = null;
    private PromptDialog promptDialog;
    /**
     * Stays null until a load reaches the "mobile" key; the call and SMS handlers check for null
     * or empty before building a URI.
     */
    private String mobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initView, which wires load_again and calls loadStatusLoading from the base
		// class.
		setContentView(R.layout.entity_social);
		this.initLoadStatus();
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Set first because later steps, the listeners and the worker threads all read this field.
		context = this;
		socialNews = new ArrayList<Map<String, Object>>();
		// 标题
		View leftButton = this.findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(onClickListener);
		TextView title = (TextView) this.findViewById(R.id.title_bar_title);
		title.setText("跟进记录");
		View rightButton = this.findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(onClickListener);
		
		TextView entityName =(TextView) this.findViewById(R.id.entity_name);
		entityName.setText(PreferencesUtil.getString(context, "companyName", ""));

		// setup() must run before addTab when the TabHost is looked up by id instead of hosted by
		// a TabActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// All three tabs inflate the same indicator layout, whose divider_select and
		// divider_normal views updateTabHost toggles.
		TabHost.TabSpec tabSpec0 = tabHost.newTabSpec(TAB_ITEM_SOCIAL);
		View view0 = getLayoutInflater().inflate(R.layout.entity_social_tab_item, null);
		TextView textView0 = (TextView) view0.findViewById(R.id.tab_text);
		textView0.setText("动态");
		tabSpec0.setIndicator(view0);
		tabSpec0.setContent(R.id.social_content);
		tabHost.addTab(tabSpec0);

		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(TAB_ITEM_ENSHRINE);
		View view1 = getLayoutInflater().inflate(R.layout.entity_social_tab_item, null);
		TextView textView1 = (TextView) view1.findViewById(R.id.tab_text);
		textView1.setText("收藏");
		tabSpec1.setIndicator(view1);
		tabSpec1.setContent(R.id.enshrine_content);
		tabHost.addTab(tabSpec1);

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(TAB_ITEM_DETAIL);
		View view2 = getLayoutInflater().inflate(R.layout.entity_social_tab_item, null);
		TextView textView2 = (TextView) view2.findViewById(R.id.tab_text);
		textView2.setText("详情");
		tabSpec2.setIndicator(view2);
		tabSpec2.setContent(R.id.detail_content);
		tabHost.addTab(tabSpec2);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateTabHost();
			}
		});
		// The first addTab already made tab 0 current, so this call does not fire the change
		// listener; updateTabHost is therefore called directly to set the initial dividers.
		tabHost.setCurrentTab(0);
		updateTabHost();
		
		column_layout = (LinearLayout) this.findViewById(R.id.column_layout);
		social_list=(SocialListView)this.findViewById(R.id.social_list);
		social_list.setOperationListener(socialListOperationListener);
		no_social_layout =(RelativeLayout)this.findViewById(R.id.no_social_layout);
		enshrine_list=(SocialListView)this.findViewById(R.id.enshrine_list);
		enshrine_list.setOperationListener(myEnshrineListOperationListener);
		no_enshrine_layout =(RelativeLayout)this.findViewById(R.id.no_enshrine_layout);
		
		load_again.setOnClickListener(onClickListener);
		
		Intent intent = getIntent();
		// Read before the load thread starts, since loadData sends it as entityId.
		customerId = intent.getLongExtra("customerId", 0);
		
		loadStatusLoading();
		
		// The request runs off the main thread; loadData reports back only through the handler,
		// which then touches the views.
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}
		}).start();

		call_phone = this.findViewById(R.id.call_phone);
		call_phone.setOnClickListener(this.onClickListener);
		
		position = this. findViewById(R.id.position);
		position.setOnClickListener(this.onClickListener);
		
		// The banner image is decoded through ImageUtil and set as the layout background.
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.entity_social_banner);
		Bitmap bitmap=ImageUtil.getBitmap(getApplicationContext(), R.drawable.entity_social_banner);
		BitmapDrawable bitmapDrawable=new BitmapDrawable(getApplicationContext().getResources(), bitmap);
		layout.setBackgroundDrawable(bitmapDrawable);
	}
	
	/**
	 * Static flag any screen can set; the next onResume clears it and runs one reload, so a later
	 * resume does not load again.
	 */
	public static boolean isReload=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isReload){
			isReload=false;
			this.loadStatusLoading();
			new Thread(new Runnable() {
				public void run() {
					loadData();
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap mBitmap = null;
		// Request code 2 is a gallery pick whose Uri comes in data; 3 is a camera shot saved at
		// sendLayout's path. Both run only when external storage is mounted; otherwise mBitmap
		// stays null and the failure toast shows.
		if (resultCode == Activity.RESULT_OK) {
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				// 选图库图片资源
				if (requestCode == 2) {
					Uri uri = data.getData();
					if (uri != null) {
						mBitmap = ImageCompress.compress(context, uri);
					}
				}
				// 选相機图片资源
				if (requestCode == 3) {
					try {
						// The camera file is inserted into MediaStore to get a content Uri, so it
						// can be compressed the same way as a gallery pick; sendLayout must still
						// be set here.
						File f = new File(sendLayout.getCameraImagePath());
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
								f.getAbsolutePath(), null, null));
						if (uri != null) {
							mBitmap = ImageCompress.compress(context, uri);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// No storage, a null Uri or a caught exception all end here with mBitmap null and the
			// toast.
			if (mBitmap != null) {
				sendLayout.setImageBitmap(mBitmap);
			} else {
				Toast.makeText(context, "获取图片资源失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 将动态数据转换为列表数据
	 */
	private void modifySocialListData(JSONArray jsonArray){
		// When Validate rejects the array, socialNews is left as it was rather than cleared.
		boolean isNotNull=Validate.isNotNull(jsonArray);
		try {
			if(isNotNull){
				// Cleared only after the check, so a reload replaces the items instead of
				// appending.
				socialNews.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject socialDto=jsonArray.getJSONObject(i);
					// social
					JSONObject social=socialDto.getJSONObject("social");
					Map<String, Object> item=new HashMap<String, Object>();
					item.put("newsId", JSONTools.getLong(social, "newsId"));
					item.put("createDate",JSONTools.getLong(social, "createDate"));
					item.put("content", JSONTools.getString(social, "content"));
					// operator
					JSONObject operator=social.getJSONObject("operator");
					item.put("operatorName", JSONTools.getString(operator, "name"));
					item.put("userNetPortrait", JSONTools.getString(operator, "portrait"));
					// Local portrait and attachment paths start empty; only the network values
					// come from the server.
					item.put("userLocalPortrait", "");
					item.put("ownerId", JSONTools.getLong(operator, "userId"));
					item.put("socialType", JSONTools.getInt(social, "type"));
					// attachment
					JSONObject attachment=social.getJSONObject("attachment");
					item.put("attachmentNetPath", JSONTools.getString(attachment, "attachmentPath"));
					item.put("attachmentLocalPath", "");
					item.put("isEnshrine", JSONTools.getBoolean(social, "isEnshrine"));
					item.put("isPraise", JSONTools.getBoolean(social, "isPraise"));
					// reply
					JSONArray replys=socialDto.getJSONArray("reply");
					// "reply" stays null when the array is rejected, so readers of this key must
					// allow null.
					List<Map<String, Object>> list_reply = null;
					if(Validate.isNotNull(replys)){
						list_reply=new ArrayList<Map<String,Object>>();
						for (int j = 0; j < replys.length(); j++) {
							JSONObject reply=replys.getJSONObject(j);
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("commentId", JSONTools.getLong(reply, "commentId"));
							map.put("commenterId", JSONTools.getLong(reply, "commenterId"));
							map.put("commenterIdName", JSONTools.getString(reply, "commenterIdName"));
							map.put("content", JSONTools.getString(reply, "content"));
							list_reply.add(map);
						}
					}
					item.put("reply", list_reply);
					// praise
					item.put("praise", JSONTools.getInt(socialDto, "praise"));
					
					socialNews.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. The transport status from doGet comes first; when it is 0, the
	 * server's own "returnStatus" replaces it. Example: if "values" is missing, the JSONException
	 * leaves message.obj null, so result becomes 2 and the exception toast shows.
	 */
	private void loadData() {
		// 加载列表中数据
		long companyId = PreferencesUtil.getLong(context, "companyId", 0);
		String url = "/ymcrmapi/system-common/loadSocialColumns";
		StringBuffer params = new StringBuffer("");
		params.append("entityId=").append(customerId)
			  .append("&companyId=").append(companyId)
			  .append("&tableName=").append("CRM_Customer")
			  .append("&groupType=").append(2)
			  .append("&userId=").append(PreferencesUtil.getLong(context, "userId", 0));
		// Blocking network call; that is why every caller runs loadData on a new Thread.
		ReturnModel returnModel = HttpService.doGet(context, url, params.toString());
		int result = returnModel.getReturnStatus();
		
		Message message = Message.obtain();
		if (result == 0) {
			// 获取 列 数据
			String json = returnModel.getJson();
			try {
				JSONObject jsonObject = new JSONObject(json);
				result = jsonObject.getInt("returnStatus");
				if(result==0){
					// values
					Map<String, JSONArray> hashMap=new HashMap<String, JSONArray>();
					JSONArray values = jsonObject.getJSONArray("values");
					hashMap.put("values", values);
					
					// socialNews
					JSONArray socials=jsonObject.getJSONArray("socials");
					modifySocialListData(socials);
					
					message.obj=hashMap;
					// Read after obj is set: if "mobile" is missing, the catch sees obj non-null
					// and keeps result 0, so the screen loads with mobile still null.
					mobile = jsonObject.getString("mobile");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (message.obj == null) {
					result = 2;
				}
			}
		}
		// arg1 carries the final status on every path, including transport failures that skip the
		// JSON step.
		message.arg1 = result;
		message.what = OPERATION_DO_LOAD_DATA;
		handler.sendMessage(message);
	}
	
	/**
	 * Called only for arg1 0, where obj is always the map holding "values".
	 */
	private void loadDataSuccess(Message msg){
		Map<String, JSONArray> hashMap=(Map<String, JSONArray>)msg.obj;
		// 客户动态
		boolean isNotNull=Validate.isNotNull(socialNews);
		// With an empty feed, the list and the placeholder keep their current visibility.
		if(isNotNull){
			social_list.notifyDataSetChanged(socialNews);
			no_social_layout.setVisibility(View.GONE);
			social_list.setVisibility(View.VISIBLE);
		}
		
		// 我的收藏
		updateEnshrineList();
		
		// 客户详情
		JSONArray values=hashMap.get("values");
		// FormFactory turns the column values into groups that DynamicDetailEntity renders into
		// column_layout for the detail tab.
		List<ColumnGroup> columnGroups = FormFactory.fzData(values);
		DynamicDetailEntity detailEntity = new DynamicDetailEntity();
		detailEntity.getCustomerView(context, column_layout, columnGroups);
		
		this.loadStatusSuccess();
	}
	
	/**
	 * 用已收藏的动态刷新收藏列表
	 */
	private void updateEnshrineList(){
		boolean bool=Validate.isNotNull(socialNews);
		if(bool){
			List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
			for (Map<String, Object> map : socialNews) {
				// The cast unboxes, so each item must hold a Boolean under "isEnshrine" or this
				// throws.
				boolean isEnshrine=(Boolean)map.get("isEnshrine");
				if(isEnshrine){
					data.add(map);
				}
			}
			// If no item is enshrined, the list keeps its earlier contents and the placeholder is
			// not shown again.
			if(Validate.isNotNull(data)){
				enshrine_list.notifyDataSetChanged(data);
				no_enshrine_layout.setVisibility(View.GONE);
				enshrine_list.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadDataResult(Message msg){
		// Codes 1, 2, 3, 4 and 6 show their toast and close the screen; any other nonzero code
		// does nothing, so the loading status stays up.
		switch (msg.arg1) {
		case 0:
			loadDataSuccess(msg);
			break;
		case 1:
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_NO_DATA,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_EXCEPTION,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 3:
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 4:
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		case 6:
			Toast.makeText(getApplicationContext(),
					R.string.HttpRequestStatus_STATUS_TIMEOUT,
					Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
	}

	private void updateTabHost() {
		// Walks each tab indicator and shows the selected divider only on the current tab.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			View divider_select = view.findViewById(R.id.divider_select);
			View divider_normal = view.findViewById(R.id.divider_normal);
			if (tabHost.getCurrentTab() == i) {
				divider_select.setVisibility(View.VISIBLE);
				divider_normal.setVisibility(View.GONE);
			} else {
				divider_select.setVisibility(View.GONE);
				divider_normal.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showMune() {
		String[] items = new String[] { "修改客户", "删除", "发布动态" };
		// The menu and its dismiss listener are built once and reused; getClickItem reports which
		// item closed it.
		if(bottomMenu==null){
			bottomMenu = new BottomMenu(
					context, R.style.DialogMenu);
			bottomMenu.create(items, "customer");
			bottomMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					int index=bottomMenu.getClickItem();
					if(index==0){
						Intent intent = new Intent(context, CustomerEditActivity.class);
						intent.putExtra("customerId", customerId);
						startActivity(intent);
					} else if (index == 1) {
						// 删除
						waitDialog = new WaitDialog(CustomerSocialActivity.this);
						waitDialog.create("保存中");
						waitDialog.show();
						new Thread(new Runnable() {
							public void run() {
								String methodName = "removeCustomer";
								Map<String, Object> paramsMap=new HashMap<String, Object>();
								paramsMap.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
								// customerId is sent as a string while companyId stays a long in
								// the JSON.
								paramsMap.put("customerId", String.valueOf(customerId));
								JSONObject jsonObject=new JSONObject(paramsMap);
								String parameters=jsonObject.toString();
								// transportCall returns a status code, which removeResult maps to
								// a toast and maybe a close.
								int result = WebService.transportCall(context, 
										"urn:http.service.crm.crmvendor.example",
										methodName, "/crm-portlet/api/axis/Plugin_CRM_CustomerService",
										parameters);
								Message msg = Message.obtain();
								msg.what = OPERATION_DO_REMOVE;
								msg.arg1 = result;
								handler.sendMessage(msg);
							}
						}).start();
					} else if (index == 2) {
						//动态
						showSendLayout();
					}
				}
			});
		}
		bottomMenu.show();
	}

	private void showSendLayout() {
		DialogInterface.OnDismissListener onDismissListener=new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				 // A non-empty getData means a post was made: it goes to the top of the feed and
				 // sendLayout is dropped, so the next open builds a fresh layout; otherwise the
				 // same layout is reused.
				 Map<String,Object> map=sendLayout.getData();
                 if(Validate.isNotNull(map)){
 					social_list.addView(map, 0);
 					social_list.setVisibility(View.VISIBLE);
 					no_social_layout.setVisibility(View.GONE);
 					sendLayout.clearData();
 					sendLayout=null;
                 }
				}
		};
		if(sendLayout==null){
			sendLayout = new SocialSendLayout(context, "CRM_Customer", customerId, onDismissListener);
		}
		sendLayout.show();
	}
	
	/**
	 * 收藏、点赞
	 */
	private void updatePraise(final String methodName, final String params){
		// Fire and forget: the result is ignored, so local UI changes already made are kept
		// whether or not the call succeeds.
		new Thread(new Runnable() {
			public void run() {
				String nameSpace = "urn:http.service.operator.crmvendor.example";
				String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
				HttpService.webService(context, nameSpace, methodName,
						endPoint, params);
			}
		}).start();
	}
	
	/**
	 * 删除动态
	 */
	private void removeSocial(final String params){
		// Also fire and forget; the deleted item has already been removed from both lists.
		new Thread(new Runnable() {
			public void run() {
				String methodName="removeNews";
				String nameSpace="urn:http.service.operator.crmvendor.example";
				String endPoint="/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
				WebService.transportCall(context, nameSpace, methodName, endPoint, params);
			}
		}).start();
	}
	
	/**
	 * 动态列表点赞，收藏，回复，删除，索引
	 */
	private SocialListView.OperationListener socialListOperationListener=new SocialListView.OperationListener() {
		
		// Event codes from the list: 0 like, 1 enshrine toggle, 2 reply, 3 delete, 4 reload.
		@Override
		public void onGpsStatusChanged(int event) {
			// 点赞0，收藏1，回复2，删除3，索引4
			if(event==0){
				// 点赞
				Map<String, Object> map= social_list.getOperationData();
				// getOperationData returns the item's fields plus "methodName", which is removed
				// before serialising so it goes only as the call's method.
				String methodName=map.get("methodName").toString();
				// Only an added like carries companyId and moduleId; any other method sends just
				// the item fields and userId.
				if(methodName.equals("addPraise")){
					map.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
					map.put("moduleId", customerId);
				}
				map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				map.remove("methodName");
				JSONObject jsonObject=new JSONObject(map);
				updatePraise(methodName, jsonObject.toString());
				
				// Mirrors the like into the enshrine list so both views agree.
				enshrine_list.modifyPraiseData(map, true);
			}else if(event==1){
				// 收藏
				Map<String, Object> map= social_list.getOperationData();
				String methodName=map.get("methodName").toString();
				// Adding: the matching feed item gets isEnshrine true, then the map is put at the
				// top of the enshrine list.
				if (methodName.equals("addMyEnshrineSocial")) {
					map.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
					map.put("moduleId", customerId);
					map.put("module", "CRM_Customer");
					boolean bool=Validate.isNotNull(socialNews);
					if(bool){
						// Matching uses Long.equals, so "newsId" must be a boxed Long in both
						// maps; the loop stops at the first match.
						Long newsId=(Long)map.get("newsId");
						for (Map<String, Object> item : socialNews) {
							Long newsId2=(Long)item.get("newsId");
							if(newsId.equals(newsId2)){
								item.put("isEnshrine", true);
								break;
							}
						}
						enshrine_list.addView(map, 0);
						no_enshrine_layout.setVisibility(View.GONE);
						enshrine_list.setVisibility(View.VISIBLE);
					}else{
						map.put("isEnshrine", true);
						socialNews.add(map);
						enshrine_list.addView(map, 0);
						no_enshrine_layout.setVisibility(View.GONE);
						enshrine_list.setVisibility(View.VISIBLE);
					}
				} else {
					boolean bool=Validate.isNotNull(socialNews);
					if(bool){
						Long newsId=(Long)map.get("newsId");
						for (Map<String, Object> item : socialNews) {
							Long newsId2=(Long)item.get("newsId");
							if(newsId.equals(newsId2)){
								item.put("isEnshrine", false);
								break;
							}
						}
						enshrine_list.removeView(map);
						no_enshrine_layout.setVisibility(View.GONE);
						enshrine_list.setVisibility(View.VISIBLE);
					}else{
						map.put("isEnshrine", true);
						socialNews.add(map);
						enshrine_list.removeView(map);
						no_enshrine_layout.setVisibility(View.GONE);
						enshrine_list.setVisibility(View.VISIBLE);
					}
				}
				// userId is added after the local updates and goes to the server whichever branch
				// ran.
				map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				map.remove("methodName");
				JSONObject jsonObject = new JSONObject(map);
				updatePraise(methodName, jsonObject.toString());
			}else if(event==2){
				// 回复
				final Map<String, Object> map= social_list.getOperationData();
				// Unboxing requires "newsId" on the item. The reply layout is created once and
				// reused until a send clears it.
				final long newsId=(Long)map.get("newsId");
				SocialReplySendLayout.DismissListener dismissListener=new SocialReplySendLayout.DismissListener() {
					@Override
					public void onGpsStatusChanged(int event) {
						// Event 0 means a reply was sent; the new reply row is added straight to
						// the item's "reply_layout" view.
						if(event == 0){
							String text = replySendLayout.getReplyText();
							LinearLayout reply_layout=(LinearLayout)map.get("reply_layout");
							LinearLayout replyItem=(LinearLayout)View.inflate(context, R.layout.social_reply, null);
							TextView name=(TextView)replyItem.getChildAt(0);
							name.setText(PreferencesUtil.getString(context, "userName", "")+"：");
							TextView replyConent=(TextView)replyItem.getChildAt(1);
							replyConent.setText(text);
							reply_layout.addView(replyItem);
							reply_layout.setVisibility(View.VISIBLE);
							
							// This map only describes the new reply for the lists' data; it
							// shadows the outer map.
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("commentId", 0L);
							map.put("newsId", newsId);
							map.put("commenterId", PreferencesUtil.getString(context, "userId",""));
							map.put("commenterIdName", PreferencesUtil.getString(context, "userName",""));
							map.put("content", text);
							// 增加回复数据
							enshrine_list.notifyDataSetChanged();
							social_list.modifyReplayData(map,false);
							
							// Dropping the layout makes the next reply build a new one.
							replySendLayout=null;
							System.gc();
						}
					}
				};
				if(replySendLayout==null){
					replySendLayout = new SocialReplySendLayout(context);
				}
				StringBuffer text=new StringBuffer("回复 ");
				text.append(map.get("operatorName").toString()).append("：");
				replySendLayout.init(newsId,text.toString(),dismissListener);
				replySendLayout.show();
			}else if(event==3){
				// 删除
				DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Only the "Y" button deletes; any other dismissal just drops the prompt.
						if(promptDialog.getClickButton().equals("Y")){
	                		long newsId= social_list.getDeleteNewId();
	                		// The map holding only newsId is both the request payload and the key
	                		// removeView uses on each list.
	                		Map<String, Object> map=new HashMap<String, Object>();
	                		map.put("newsId", newsId);
	                		JSONObject jsonObject=new JSONObject(map);
	                		removeSocial(jsonObject.toString());
	                		
							social_list.removeView(map);
							enshrine_list.removeView(map);
	                	}
	                	promptDialog=null;
	                	System.gc();
					}
				};
				promptDialog=new PromptDialog(context, dismissListener, "提示", "确定删除吗？");
				promptDialog.show();
			}else if(event==4){
				// 索引
				new Thread(new Runnable() {
					public void run() {
						loadData();
					}
				}).start();
			}
		}
	};
	
	/**
	 * 我的收藏列表点赞，收藏，回复，删除，索引
	 */
	private SocialListView.OperationListener myEnshrineListOperationListener=new SocialListView.OperationListener() {
		
		@Override
		public void onGpsStatusChanged(int event) {
			// 点赞0，收藏1，回复2，删除3，索引4
			if(event==0){
				// 点赞
				Map<String, Object> map= enshrine_list.getOperationData();
				String methodName=map.get("methodName").toString();
				if(methodName.equals("addPraise")){
					map.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
					map.put("moduleId", customerId);
				}
				map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				map.remove("methodName");
				JSONObject jsonObject=new JSONObject(map);
				updatePraise(methodName, jsonObject.toString());
				
				social_list.modifyPraiseData(map, true);
				
			}else if(event==1){
				// 收藏
				Map<String, Object> map= enshrine_list.getOperationData();
				// Every item in this list is enshrined, so the method is always removal, whatever
				// the list's own methodName.
				String methodName="removeMyEnshrineSocial";
				boolean bool=Validate.isNotNull(socialNews);
				if(bool){
					Long newsId=(Long)map.get("newsId");
					for (Map<String, Object> item : socialNews) {
						Long newsId2=(Long)item.get("newsId");
						if(newsId.equals(newsId2)){
							item.put("isEnshrine", false);
							break;
						}
					}
					enshrine_list.removeView(map);
					no_enshrine_layout.setVisibility(View.GONE);
					enshrine_list.setVisibility(View.VISIBLE);
					// Clears the enshrine mark on the matching feed item so the feed view stays in
					// step.
					social_list.modifyEnshrineData(map, true);
				}else{
					enshrine_list.removeView(map);
					no_enshrine_layout.setVisibility(View.GONE);
					enshrine_list.setVisibility(View.VISIBLE);
					social_list.modifyEnshrineData(map, true);
				}
				map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				map.remove("methodName");
				JSONObject jsonObject = new JSONObject(map);
				updatePraise(methodName, jsonObject.toString());
			}else if(event==2){
				// 回复
				final Map<String, Object> map= enshrine_list.getOperationData();
				// Same reply flow as the feed listener, but the new reply data is written to the
				// enshrine list.
				final long newsId=(Long)map.get("newsId");
				SocialReplySendLayout.DismissListener dismissListener=new SocialReplySendLayout.DismissListener() {
					@Override
					public void onGpsStatusChanged(int event) {
						if(event == 0){
							String text = replySendLayout.getReplyText();
							LinearLayout reply_layout=(LinearLayout)map.get("reply_layout");
							LinearLayout replyItem=(LinearLayout)View.inflate(context, R.layout.social_reply, null);
							TextView name=(TextView)replyItem.getChildAt(0);
							name.setText(PreferencesUtil.getString(context, "userName", "")+"：");
							TextView replyConent=(TextView)replyItem.getChildAt(1);
							replyConent.setText(text);
							reply_layout.addView(replyItem);
							reply_layout.setVisibility(View.VISIBLE);
							
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("commentId", 0L);
							map.put("newsId", newsId);
							map.put("commenterId", PreferencesUtil.getString(context, "userId",""));
							map.put("commenterIdName", PreferencesUtil.getString(context, "userName",""));
							map.put("content", text);
							// 增加回复数据
							enshrine_list.modifyReplayData(map,false);
							social_list.notifyDataSetChanged();
							
							replySendLayout=null;
							System.gc();
						}
					}
				};
				if(replySendLayout==null){
					replySendLayout = new SocialReplySendLayout(context);
				}
				StringBuffer text=new StringBuffer("回复 ");
				text.append(map.get("operatorName").toString()).append("：");
				replySendLayout.init(newsId,text.toString(),dismissListener);
				replySendLayout.show();
			}else if(event==3){
				// 删除
				DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Same confirm-then-delete flow; the id comes from the enshrine list and
						// is removed from both lists.
						if(promptDialog.getClickButton().equals("Y")){
	                		long newsId=enshrine_list.getDeleteNewId();
	                		Map<String, Object> map=new HashMap<String, Object>();
	                		map.put("newsId", newsId);
	                		JSONObject jsonObject=new JSONObject(map);
	                		removeSocial(jsonObject.toString());
	                		
							social_list.removeView(map);
							enshrine_list.removeView(map);
	                	}
	                	promptDialog=null;
	                	System.gc();
					}
				};
				promptDialog=new PromptDialog(context, dismissListener, "提示", "确定删除吗？");
				promptDialog.show();
			}else if(event==4){
				// 索引
				new Thread(new Runnable() {
					public void run() {
						loadData();
					}
				}).start();
			}
		}
	};
	
	private void removeResult(int code) {
		// 0 sets CustomerListActivity.httpStatus so that screen can see the delete; 0 and 1 close
		// this screen, while connection errors keep it open for another try.
		switch (code) {
		case 0:
			CustomerListActivity.httpStatus=code;
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 1:
			Toast.makeText(this, "该数据已被删除", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 3:
			Toast.makeText(this, R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(this, R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(this, R.string.HttpRequestStatus_STATUS_TIMEOUT, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			Uri uri;
			switch (v.getId()) {
			case R.id.call_phone:
				// 打电话
				if(mobile != null && !mobile.equals("")) {
					intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ mobile));
					startActivity(intent);
				} else {
					Toast.makeText(context, "手机号为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.position:
				// 发短信
				if(mobile != null && !mobile.equals("")) {
					uri = Uri.parse("smsto:" + mobile);// 电话号码
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				} else {
					Toast.makeText(context, "手机号为空", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			// Retry button from the load-status view; shows loading again and reruns the request
			// in the background.
			case R.id.load_again:
				loadStatusLoading();
				new Thread(new Runnable() {
					public void run() {
						loadData();
					}
				}).start();
				break;
			case R.id.title_bar_right_button:
				showMune();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before routing, so any result closes the wait dialog.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			switch (msg.what) {
			case OPERATION_DO_LOAD_DATA:
				loadDataResult(msg);
				break;
			case OPERATION_DO_REMOVE:
				removeResult(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
