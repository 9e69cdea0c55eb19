/*
 * Lists "submit" audit records fifteen at a time, loading each batch on a worker thread and
 * handing it back to the main thread through MyHandler. The message code chosen by the caller
 * routes the map to setData for a full load, setRefreshData for pull-down or setMoreData for
 * paging. setData rebuilds the adapter and switches the BaseFragment status views; the other two
 * keep the adapter and just close the list's header or footer. Other screens can set IsReFresh to
 * force a reload the next time this fragment resumes.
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

public class AuditListSubmitFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener{
	private static final String FLAG = "submit";
	private static final int MSG_LOAD = 0x45d;
	private static final int MSG_LOAD_MORE = 0x45f;
	private static final int MSG_REFRESH = 0x45e;
	/**
	 * Written outside this class; onResume triggers a fresh first-page load and resets it to
	 * false.
	 */
	public static boolean IsReFresh = false;
	private View viewAll;
	private RefreshListView auditRecordsList;
	/**
	 * Holds the last page applied by setData or setRefreshData; onItemClick reads audit statuses
	 * from it by index.
	 */
	List<AuditRecordsDto> list;
	private AuditRecordsListAdapter adapter;
	private MyHandler handler = new MyHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contrainer,
            Bundle savedInstanceState) {
		viewAll = inflater.inflate(R.layout.audit_list,new LinearLayout(getActivity()),false);
		// Assigns auditRecordsList, which the base class's two-argument initView needs on the next
		// line.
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
		// The fragment opens in the loading state until the first message reaches setData.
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
		// Clearing the queue keeps results that arrive after destruction from reaching this
		// fragment's views.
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
		int count = adapter.getCount();
		// The offset is the adapter's current row count; for example, 15 shown rows request
		// start=15, the second page.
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
				// companyId falls back to "0" and userId to an empty string when not stored.
				paramsMap.put("companyId", PreferencesUtil.getString(getActivity(), "companyId", "0"));
				paramsMap.put("userId", PreferencesUtil.getString(getActivity(), "userId", ""));
				String response = WorkreportService.getNetworkData(
						"/ymcrmapi/json/project-data/audit!auditRecordsList",paramsMap, getActivity());
				Map<String, Object> map = AuditService.getAdapterData(response);
				// MessageType is passed through unchanged, so the same fetch feeds the first load,
				// refresh or paging.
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
		// The list view's header occupies position 0, so the tapped position is shifted down by
		// one to index list.
		intent.putExtra("status", list.get(position - 1).getAuditStatus());
		startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	private void setData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> loaded = (List<AuditRecordsDto>) map.get("list");
			// An empty or null list leaves the previous adapter and list in place but still
			// reports success.
			if (loaded != null && loaded.size() > 0 && getActivity() != null) {
				list = loaded;
			    adapter = new AuditRecordsListAdapter(getActivity(),list, FLAG);
				auditRecordsList.setAdapter(adapter);
			}
			
			loadStatusSuccess();
		} else {
			// Only the exact no-network and no-data strings get their own views; all other errors
			// fall to the failure view.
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
	private void setRefreshData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> listRefresh = (List<AuditRecordsDto>) map.get("list");
			if (listRefresh != null && listRefresh.size() > 0 && getActivity() != null) {
				// The first successful refresh builds the adapter if setData never did; later
				// refreshes pass the page to addItemsByRefresh.
				if (adapter == null) {
					adapter = new AuditRecordsListAdapter(getActivity(), listRefresh, FLAG);
					auditRecordsList.setAdapter(adapter);
				} else {
					adapter.addItemsByRefresh(listRefresh);
				}
				list = listRefresh;
				adapter.notifyDataSetChanged();
			}
			// The header is closed whether or not the refresh brought new rows.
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
	private void setMoreData(Message msg){
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<AuditRecordsDto> listMore = (List<AuditRecordsDto>) map.get("list");
			// The new page is added after the rows already in the adapter, and the footer closes
			// on success.
			adapter.addItems(listMore);
			adapter.notifyDataSetChanged();
			auditRecordsList.hideFooterView();
		} else {
			// A paging error stays visible as the footer's text.
			auditRecordsList.setFoorterText(map.get("errors").toString());
		}
	}
	
	private static class MyHandler extends Handler {
        private final WeakReference<AuditListSubmitFragment> activity;

        public MyHandler(AuditListSubmitFragment activity) {
            this.activity = new WeakReference<AuditListSubmitFragment>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        	AuditListSubmitFragment activity = this.activity.get();
            super.handleMessage(msg);
            if (activity != null) {
           		// Unrecognised codes are ignored; each recognised code maps to exactly one of the
           		// three apply methods.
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
