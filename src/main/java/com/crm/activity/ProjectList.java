/*
 * Shows a paged list of the current company's projects, with first load, pull-to-refresh and
 * load-more. Each load runs on a new background thread that builds start, limit and companyId
 * parameters, fetches the response through WorkreportService, turns it into a map with
 * ProjectService and posts that map to MyHandler. The message code picks the main-thread method
 * that applies the result: setData, setRefreshData or setMoreData. All three share the list and
 * adapter fields. Tapping a row opens ProjectIntroduction with the project id read from that row's
 * view.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.CustomProjectBaseAdapter;
import com.crm.custom.view.OnRefreshListener;
import com.crm.custom.view.RefreshListView;
import com.crm.service.ProjectService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectList extends BaseActivity implements AdapterView.OnItemClickListener,OnRefreshListener{
	private CustomProjectBaseAdapter adapter;
	private RefreshListView project_list;
	private List<HashMap<String,String>> list;
	
	/**
	 * Created with no Looper argument while the activity is being built, which happens on the main
	 * thread, so handleMessage and the UI updates it triggers run there.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * The three codes only need to be distinct; they tell the handler which of the three loads
	 * produced the result.
	 */
	protected static final int MSG_HELLO = 117;
	protected static final int MSG_HELLO_MORE = 118;
	protected static final int MSG_HELLO_REFRESH = 1171;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.project_list);
		
		this.initTitle();
		this.initLoadStatus();
		this.initView();
		
		this.loadStatusLoading();
		// Start offset 0 requests the first page.
		this.loadData(0,MSG_HELLO);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext()); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		// Drops results still queued, so a network reply that arrives after destroy never reaches
		// the list or adapter.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private static class MyHandler extends Handler {
		private final WeakReference<ProjectList> activity;
		public MyHandler(ProjectList s) {
            // The weak reference keeps queued messages from holding a finished activity; once it
            // is collected, get() returns null and the message is ignored.
            activity = new WeakReference<ProjectList>(s);
        }
        @SuppressLint("HandlerLeak") 
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
        	ProjectList a = activity.get();
        	super.handleMessage(msg);
			if(null != a) {
				// obj is the map that loadData posted from ProjectService.getAdapterData.
				Map<String,Object> map = (Map<String, Object>) msg.obj;
				if(msg.what == MSG_HELLO){
					a.setData(map);
				}else if(msg.what == MSG_HELLO_MORE){
					a.setMoreData(map);
				}else if(msg.what == MSG_HELLO_REFRESH){
					a.setRefreshData(map);
				}
			}
        }
	}

	
	private void initTitle(){
		LinearLayout title_bar_left_button = (LinearLayout)this.findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());
		TextView title_bar_title = (TextView)this.findViewById(R.id.title_bar_title);
		title_bar_title.setText("项目");
		
		TextView title_bar_right_button = (TextView)this.findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setVisibility(View.GONE);
	}
	
	private class ReturnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			System.gc();
			ProjectList.this.finish();
		}
		
	}
	
	private void initView(){
		project_list = (RefreshListView)this.findViewById(R.id.project_list);
		project_list.setOnItemClickListener(this);
		project_list.setOnRefreshListener(this);
		
		// load_várias: load_again comes from BaseActivity; retrying repeats the first load from
		// offset 0.
		this.load_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProjectList.this.loadStatusLoading();
				ProjectList.this.loadData(0,MSG_HELLO);
			}
		});
	}
	
	private void loadData(final int start,final int msg){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Falls back to 0 when no companyId has been stored.
				long companyId = PreferencesUtil.getLong(ProjectList.this.getApplicationContext(), "companyId", 0);
				Map<String,String> paramsMap = new HashMap<String,String>();
				paramsMap.put("start", String.valueOf(start));
				// Page size is 15; start is the row offset of the page.
				paramsMap.put("limit", "15");
				paramsMap.put("companyId", String.valueOf(companyId));

				String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/project!getProjectList_",paramsMap,ProjectList.this.getApplicationContext());

				Map<String,Object> map = ProjectService.getAdapterData(response);
				// msg becomes what and map becomes obj; sendToTarget queues the message on the
				// main-thread handler.
				ProjectList.this.handler.obtainMessage(msg, map).sendToTarget();
			}
		}).start();	
	}

	
	@Override
	public void onDownPullRefresh() {
		loadData(0,MSG_HELLO_REFRESH);
	}
	@Override
	public void onLoadingMore() {
		// The offset is the number of rows already shown; after two full pages count is 30, so the
		// next request starts at row 30.
		int count = adapter.getCount();
		loadData(count, MSG_HELLO_MORE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Depends on each row layout holding the id in a TextView with id project_id.
		TextView projectId = (TextView)view.findViewById(R.id.project_id);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("projectId", projectId.getText().toString());
		intent.putExtra("android.project.list", bundle);
		intent.setClass(this.getApplicationContext(), ProjectIntroduction.class);
		startActivityForResult(intent,222);
	}
	
	//******************************第一次加载
	@SuppressWarnings("unchecked")
	public void setData(Map<String,Object> map){
		// A missing "errors" entry means success. The known error texts select the no-data, fail
		// or no-network status, and any other text falls back to fail.
		if(map.get("errors")==null){
			list = (List<HashMap<String,String>>)map.get("list");
			// An empty list leaves adapter null while still reporting success, so a later load-more
			// before any successful refresh depends on the first load having returned rows.
			if(list!=null && list.size()>0){
				if(this.getApplicationContext()!=null){
					adapter = new CustomProjectBaseAdapter(this.getApplicationContext(),list);
					project_list.setAdapter(adapter);
				}
			}
			this.loadStatusSuccess();
		}else if(map.get("errors").toString().equals("没有数据")){
			this.loadStatusNoData();
		}else if(map.get("errors").toString().equals("服务器异常")){
			this.loadStatusFail();
		}else if(map.get("errors").toString().equals("没有网络连接")){
			this.loadStatusNoNet();
		}else{
			this.loadStatusFail();
		}
	}
	
	//******************************下拉刷新
	@SuppressWarnings("unchecked")
	public void setRefreshData(Map<String,Object> map_refresh){
		if(map_refresh.get("errors")==null){
			List<HashMap<String,String>> list_refresh = (List<HashMap<String,String>>)map_refresh.get("list");
			// Covers a first load that returned no rows and so built no adapter; an empty one is
			// created here so the refresh has something to fill.
			if(adapter==null){
				list = new ArrayList<HashMap<String,String>>();
				adapter = new CustomProjectBaseAdapter(this.getApplicationContext(),list);
				project_list.setAdapter(adapter);
			}
			// Replaces the contents of the list handed to the adapter's constructor rather than
			// building a new list, then notifyDataSetChanged redraws it.
			list.clear();
			list.addAll(list_refresh);
			
			adapter.notifyDataSetChanged();
			project_list.hideHeaderView();
		}else{
			// On error only the header is hidden; the rows already shown stay unchanged.
			project_list.hideHeaderView();
		}
	}
	
	//******************************事件处理之更多
		@SuppressWarnings("unchecked")
		public void setMoreData(Map<String,Object> map_more){
			if(map_more.get("errors")==null){
				List<HashMap<String,String>> list_more = (List<HashMap<String,String>>)map_more.get("list");
				// Appends the new page after the existing rows.
				adapter.addItems(list_more);
				adapter.notifyDataSetChanged();
				project_list.hideFooterView();
			}else{
				// On error the footer shows the error text and stays visible instead of being
				// hidden.
				project_list.setFoorterText(map_more.get("errors").toString());
			}
		}
	
}
