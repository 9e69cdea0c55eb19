/*
 * Lists "receive" audit records in pages of 15, fetching the first load, pull-to-refresh and
 * load-more each on a background thread. Each fetch posts its parsed map through MyHandler with a
 * message code that picks setData, setRefreshData or setMoreData to apply it on the main thread.
 * setData replaces the adapter and drives the BaseFragment load-status views. Refresh and
 * load-more reuse the adapter and only hide the list's header or footer. The static IsReFresh flag
 * lets other screens request a full reload on the next resume.
 */
package com.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.base.BaseFragment;
import com.crm.adapter.AuditRecordsListAdapter;
import com.crm.custom.view.OnRefreshListener;
import com.crm.custom.view.RefreshListView;
import com.crm.model.AuditRecordsDto;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditListReceiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
	private static final String FLAG = "receive";
	private static final int MSG_LOAD = 0x460;
	private static final int MSG_LOAD_MORE = 0x462;
	private static final int MSG_REFRESH = 0x461;
	/**
	 * Set outside this class; onResume reloads when it is true and then clears it.
	 */
	public static boolean IsReFresh = false;
	private View viewAll;
	private RefreshListView auditRecordsList;
	/**
	 * Holds the last page applied by setData or setRefreshData; onItemClick reads each record's
	 * status from it.
	 */
	List<AuditRecordsDto> list;
	private AuditRecordsListAdapter adapter;
	private MyHandler handler = new MyHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contrainer,
            Bundle savedInstanceState) {
		viewAll = inflater.inflate(R.layout.audit_list,new LinearLayout(getActivity()),false);
		// The no-argument initView must run first so auditRecordsList is found before it is passed
		// to BaseFragment's initView.
		initView();
		initView(viewAll, auditRecordsList);
		//重新加载按钮的点击事件
		load_again.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadStatusLoading();
				loadData(0, MSG_LOAD);
			}
		});
		loadStatusLoading();
		loadData(0, MSG_LOAD);
		return viewAll;
	}

	@Override
	public void onResume() {
		super.onResume();
		/***
		 * 如果收到刷新信息则刷新页面
		 */
		if(IsReFresh){
			loadStatusLoading();
			loadData(0, MSG_LOAD);
			IsReFresh = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a load that finishes after destruction from touching
		// views.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void initView() {
		auditRecordsList = (RefreshListView)viewAll.findViewById(R.id.auditRecordsList);
		auditRecordsList.setOnItemClickListener(this);
		auditRecordsList.setOnRefreshListener(this);
	}

	@Override
	public void onDownPullRefresh() {
		loadData(0, MSG_REFRESH);
	}

	@Override
	public void onLoadingMore() {
		// The next page starts after the rows already shown; for example, 30 rows give start=30
		// with limit 15.
		int count = adapter.getCount();
		loadData(count + 0, MSG_LOAD_MORE);
	}
	
	private void loadData(final int start, final int MessageType){
		//加载服务器端数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("start", String.valueOf(start));
				paramsMap.put("limit", "15");
				paramsMap.put("flag", FLAG);
				// A missing companyId is sent as "0" and a missing userId as an empty string.
				paramsMap.put("companyId", PreferencesUtil.getString(getActivity(), "companyId", "0"));
				paramsMap.put("userId", PreferencesUtil.getString(getActivity(), "userId", ""));
				String response = WorkreportService.getNetworkData(
						"/ymcrmapi/json/project-data/audit!auditRecordsList",paramsMap, getActivity());
				Map<String, Object> map = AuditService.getAdapterData(response);
				// The caller's message type decides which handler method applies the result.
				handler.obtainMessage(MessageType, map).sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, 
			View view, int position, long id) {
		TextView auditRecordsId = (TextView) view.findViewById(R.id.auditRecordsId);
		Intent intent = new Intent(getActivity(),AuditDetialActivity.class);
		intent.putExtra("auditRecordsId", auditRecordsId.getText());
		intent.putExtra("flag", FLAG);
		// Subtracting one skips the header row that RefreshListView places above the items, so
		// position 1 maps to list index 0.
		intent.putExtra("status", list.get(position - 1).getAuditStatus());
		startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	public void setData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> loaded = (List<AuditRecordsDto>) map.get("list");
			// An empty result keeps the old adapter but still reports success; the getActivity
			// check avoids building an adapter after the fragment is detached.
			if (loaded != null && loaded.size() > 0 && getActivity() != null) {
				list = loaded;
			    adapter = new AuditRecordsListAdapter(getActivity(),list,FLAG);
				auditRecordsList.setAdapter(adapter);
			}
			
			loadStatusSuccess();
		} else {
			// The error text is matched against fixed strings: no data, server error or no network
			// each pick a status view, and any other text shows failure.
			if (map.get("errors").toString().equals("没有数据")) {
				loadStatusNoData();
			} else if(map.get("errors").toString().equals("服务器异常")){
				loadStatusFail();
			} else if (map.get("errors").toString().equals("没有网络连接")) {
				loadStatusNoNet();
			}else{
				loadStatusFail();
			}
		}
	}
	
	/**
	 * listView刷新
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void setRefreshData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> listRefresh = (List<AuditRecordsDto>) map.get("list");
			if (listRefresh != null && listRefresh.size() > 0 && getActivity() != null) {
				// New first-page items go through addItemsByRefresh once an adapter exists. The
				// header hides whether or not anything arrived.
				if (adapter == null) {
					adapter = new AuditRecordsListAdapter(getActivity(), listRefresh, FLAG);
					auditRecordsList.setAdapter(adapter);
				} else {
					adapter.addItemsByRefresh(listRefresh);
				}
				// list is set to the refreshed page alone, whatever the adapter keeps.
				list = listRefresh;
				adapter.notifyDataSetChanged();
			}
			auditRecordsList.hideHeaderView();
		} else {
			auditRecordsList.hideHeaderView();
		}
	}
	/***
	 * 加载更多
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void setMoreData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> listMore = (List<AuditRecordsDto>) map.get("list");
			// Appends the next page to the adapter's rows, then hides the loading footer.
			adapter.addItems(listMore);
			adapter.notifyDataSetChanged();
			auditRecordsList.hideFooterView();
		} else {
			// On error the footer stays visible and shows the error text.
			auditRecordsList.setFoorterText(map.get("errors").toString());
		}
	}
	
	private static class MyHandler extends Handler {
        private final WeakReference<AuditListReceiveFragment> activity;

        public MyHandler(AuditListReceiveFragment activity) {
            this.activity = new WeakReference<AuditListReceiveFragment>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        	AuditListReceiveFragment activity = this.activity.get();
            super.handleMessage(msg);
            if (activity != null) {
            	// These codes differ from the submit fragment's and the activity's, so each
            	// handler only ever sees its own codes.
            	if (msg.what == MSG_LOAD) {
					activity.setData(msg);
				} else if (msg.what == MSG_LOAD_MORE){
					activity.setMoreData(msg);
				} else if(msg.what == MSG_REFRESH){
					activity.setRefreshData(msg);
				}
            }
        }
    }
}
