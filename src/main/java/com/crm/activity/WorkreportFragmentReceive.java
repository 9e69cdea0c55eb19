/*
 * Shows a paged, pull-to-refresh list of work reports requested with the "auditToMeWorkReport"
 * flag, and opens a detail screen for a tapped row. Every fetch goes through loadData, which calls
 * the service on a new background thread and posts the parsed result map to MyHandler. The message
 * code the caller picks (first load, load more, refresh) decides whether setData, setMoreData or
 * setRefreshData applies the result on the handler's thread. The adapter field is the shared
 * state: a first load or refresh creates it, and paging appends to it and reads its count as the
 * next offset.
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
import com.crm.adapter.CustomWorkreportBaseAdapter;
import com.crm.custom.view.OnRefreshListener;
import com.crm.custom.view.RefreshListView;
import com.crm.model.WorkreportDto;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkreportFragmentReceive extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

	private static final int MSG_LOAD = 1114;
	private static final int MSG_LOAD_MORE = 1116;
	private static final int MSG_REFRESH = 1115;
	private static final String FLAG = "auditToMeWorkReport";
	/**
	 * Static, so one flag is shared by every instance of this fragment; when it is set, the next
	 * onResume reloads from offset 0 and clears it.
	 */
	public static boolean IsReFresh = false;
	private View viewAll;
	private RefreshListView workreportList;
	private CustomWorkreportBaseAdapter adapter;
	private List<WorkreportDto> list;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment, so worker results are applied on that thread.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewAll = inflater.inflate(R.layout.workreport_list, new LinearLayout(getActivity()), false);
		initView();
		// Runs after initView so workreportList has already been looked up when it is passed on.
		initView(viewAll, workreportList);
		load_again.setOnClickListener(new View.OnClickListener() {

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
		if (IsReFresh) {
			loadStatusLoading();
			loadData(0, MSG_LOAD);
			IsReFresh = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops results already queued for this handler; a worker still running can post later,
		// and handleMessage then acts only if the weak reference still resolves.
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		workreportList = (RefreshListView) viewAll.findViewById(R.id.workreport_list);
		workreportList.setOnItemClickListener(this);
		workreportList.setOnRefreshListener(this);
	}

	@Override
	public void onDownPullRefresh() {
		loadData(0, MSG_REFRESH);
	}

	@Override
	public void onLoadingMore() {
		int start;
		// The offset is the number of rows already held: after one full page of 15 rows, the next
		// request asks for start=15, limit=15.
		start = adapter.getCount();
		loadData(0 + start, MSG_LOAD_MORE);
	}

	/**
	 * Each call starts its own thread with no cancelling or ordering between calls, so whichever
	 * request finishes last is applied last; msg becomes Message.what.
	 */
	private void loadData(final int start, final int msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("flag", FLAG);
				paramsMap.put("start", String.valueOf(start));
				paramsMap.put("limit", "15");
				// Missing preferences fall back to "0" for the company and an empty user id, so
				// the request is still sent.
				paramsMap.put("companyId", PreferencesUtil.getString(getActivity(), "companyId", "0"));
				paramsMap.put("createUserId", PreferencesUtil.getString(getActivity(), "userId", ""));

				String url = "/ymcrmapi/json/project-data/workReport!getWorkReportList_";
				String resultNetwork = WorkreportService.getNetworkData(url, paramsMap, getActivity());

				Map<String, Object> map = WorkreportService.getAdapterData(resultNetwork);
				// obtainMessage(what, obj) carries the parsed map as msg.obj, which the setters
				// cast back.
				handler.obtainMessage(msg, map).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111 && resultCode == 1112) {
			loadData(0, MSG_LOAD);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id and status are read from TextViews in the tapped row, not from the list data, so
		// the row layout must keep these view ids.
		TextView textView = (TextView) view.findViewById(R.id.workreportId);
		TextView workreportStatus = (TextView) view.findViewById(R.id.workreportStatus);
		String workreportId = textView.getText().toString();
		Intent intent = new Intent(getActivity(), WorkreportDetail.class);
		intent.putExtra("workreportId", workreportId);
		intent.putExtra("listType", "auditToMeWorkReport");
		// Status 1 is sent only when the row text equals that exact bracketed label; any other
		// text sends 0.
		intent.putExtra("status", workreportStatus.getText().toString().equals("[已批复]") ? 1 : 0);
		startActivity(intent);
	}

	protected void setData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		// A null "errors" entry marks success, and the rows are then expected under "list".
		if (map.get("errors") == null) {
			list = (List<WorkreportDto>) map.get("list");
			// An empty or missing list keeps the old adapter but still shows success;
			// getActivity() is checked because the result can arrive after the fragment is
			// detached.
			if (list != null && list.size() > 0 && getActivity() != null) {
				adapter = new CustomWorkreportBaseAdapter(getActivity(), list);
				workreportList.setAdapter(adapter);
			}
			loadStatusSuccess();
		} else {
			// Each known error text selects its status view; unrecognised text falls through to
			// the failure view, as the server-error text does.
			if (map.get("errors").toString().equals("没有数据")) {
				loadStatusNoData();
			} else if (map.get("errors").toString().equals("服务器异常")) {
				loadStatusFail();
			} else if (map.get("errors").toString().equals("没有网络连接")) {
				loadStatusNoNet();
			} else {
				loadStatusFail();
			}
		}
	}

	protected void setMoreData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<WorkreportDto> listMore = (List<WorkreportDto>) map.get("list");
			// adapter is only assigned by a non-empty first load or refresh, so paging relies on
			// that having happened.
			adapter.addItems(listMore);
			adapter.notifyDataSetChanged();
			workreportList.hideFooterView();
		} else {
			// On error the footer shows the error text instead of being hidden.
			workreportList.setFoorterText(map.get("errors").toString());
		}
	}

	protected void setRefreshData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<WorkreportDto> listRefresh = (List<WorkreportDto>) map.get("list");
			if (listRefresh != null && listRefresh.size() > 0 && getActivity() != null) {
				// A refresh before any successful load creates the adapter; otherwise the new rows
				// are merged through addItemsByRefresh.
				if (adapter == null) {
					adapter = new CustomWorkreportBaseAdapter(getActivity(), listRefresh);
					workreportList.setAdapter(adapter);
				} else {
					adapter.addItemsByRefresh(listRefresh);
					adapter.notifyDataSetChanged();
				}
			}
			// The header is hidden on both success and error, so the pull indicator closes either
			// way.
			workreportList.hideHeaderView();
		} else {
			workreportList.hideHeaderView();
		}
	}

	private static class MyHandler extends Handler {

		private final WeakReference<WorkreportFragmentReceive> activity;

		public MyHandler(WorkreportFragmentReceive activity) {
			this.activity = new WeakReference<WorkreportFragmentReceive>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the fragment be collected while messages are queued; a
			// cleared reference means the message is dropped.
			final WorkreportFragmentReceive activity = this.activity.get();
			super.handleMessage(msg);
			if (activity != null) {
				// Any other message code is ignored.
				if (msg.what == MSG_LOAD) {
					activity.setData(msg);
				} else if (msg.what == MSG_LOAD_MORE) {
					activity.setMoreData(msg);
				} else if (msg.what == MSG_REFRESH) {
					activity.setRefreshData(msg);
				}
			}
		}
	}
}
