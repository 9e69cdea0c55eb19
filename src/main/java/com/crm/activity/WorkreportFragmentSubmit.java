/*
 * Shows a paged, pull-to-refresh list of work reports requested with the "myWorkReport" flag, and
 * opens a tapped report in a detail screen that can ask for a reload when it returns. Requests run
 * on a new background thread in loadData and come back through MyHandler. The what code picks the
 * setter: setData replaces the adapter, setMoreData appends a page and setRefreshData creates or
 * merges. The adapter is shared by all three setters, and its row count is the offset for the next
 * page.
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

public class WorkreportFragmentSubmit extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

	/**
	 * These codes differ from the ones in WorkreportFragmentReceive, but each handler only ever
	 * sees messages from its own fragment.
	 */
	private static final int MSG_LOAD = 1111;
	private static final int MSG_LOAD_MORE = 1113;
	private static final int MSG_REFRESH = 1112;
	private static final String FLAG = "myWorkReport";
	/**
	 * Static and shared across instances; when set, the next onResume reloads the first page and
	 * clears it.
	 */
	public static boolean IsReFresh = false;
	private View viewAll;
	private RefreshListView workreportList;
	private CustomWorkreportBaseAdapter adapter;
	private List<WorkreportDto> list;
	/**
	 * Bound to the looper of the thread that constructs the fragment, where all results are
	 * applied.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewAll = inflater.inflate(R.layout.workreport_list, new LinearLayout(getActivity()), false);
		initView();
		// Must follow initView so the list reference passed on is already assigned.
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
		// Removes only messages already queued; a thread finishing later still posts, and
		// handleMessage then checks the weak reference.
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
		// Offset equals rows already shown, e.g. 30 rows after two full pages gives start=30 with
		// limit 15.
		start = adapter.getCount();
		loadData(0 + start, MSG_LOAD_MORE);
	}

	/**
	 * One thread per call with no cancelling, so overlapping requests are applied in the order
	 * they finish.
	 */
	private void loadData(final int start, final int msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("flag", FLAG);
				paramsMap.put("start", String.valueOf(start));
				paramsMap.put("limit", "15");
				// Without stored preferences the company id defaults to "0" and the user id to an
				// empty string.
				paramsMap.put("companyId", PreferencesUtil.getString(getActivity(), "companyId", "0"));
				paramsMap.put("createUserId", PreferencesUtil.getString(getActivity(), "userId", ""));

				String url = "/ymcrmapi/json/project-data/workReport!getWorkReportList_";
				String resultNetwork = WorkreportService.getNetworkData(url, paramsMap, getActivity());

				Map<String, Object> map = WorkreportService.getAdapterData(resultNetwork);
				handler.obtainMessage(msg, map).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView textView = (TextView) view.findViewById(R.id.workreportId);
		String workreportId = textView.getText().toString();
		Intent intent = new Intent(getActivity(), WorkreportDetail.class);
		intent.putExtra("workreportId", workreportId);
		intent.putExtra("listType", "myWorkReport");
		// Request code 1111 ties the detail screen's result back to onActivityResult, which
		// reloads only on result code 1112.
		startActivityForResult(intent, 1111);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload restarts at offset 0 and, through setData, replaces the adapter.
		if (requestCode == 1111 && resultCode == 1112) {
			loadData(0, MSG_LOAD);
		}
	}

	protected void setData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			list = (List<WorkreportDto>) map.get("list");
			// With no rows the current adapter stays in place and the success state is still
			// shown; getActivity() guards results that arrive after detach.
			if (list != null && list.size() > 0 && getActivity() != null) {
				adapter = new CustomWorkreportBaseAdapter(getActivity(), list);
				workreportList.setAdapter(adapter);
			}
			loadStatusSuccess();
		} else {
			// Known error texts map to no-data, failure or no-network views, and any other text
			// shows failure.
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
			adapter.addItems(listMore);
			adapter.notifyDataSetChanged();
			workreportList.hideFooterView();
		} else {
			// An error leaves the footer visible with the error text in it.
			workreportList.setFoorterText(map.get("errors").toString());
		}
	}

	protected void setRefreshData(Message msg) {
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		if (map.get("errors") == null) {
			List<WorkreportDto> listRefresh = (List<WorkreportDto>) map.get("list");
			if (listRefresh != null && listRefresh.size() > 0 && getActivity() != null) {
				// A refresh is the only path besides setData that can create the adapter, covering
				// a refresh before any rows were loaded.
				if (adapter == null) {
					adapter = new CustomWorkreportBaseAdapter(getActivity(), listRefresh);
					workreportList.setAdapter(adapter);
				} else {
					adapter.addItemsByRefresh(listRefresh);
					adapter.notifyDataSetChanged();
				}
			}
			workreportList.hideHeaderView();
		} else {
			// The header is hidden whether or not the refresh succeeded.
			workreportList.hideHeaderView();
		}
	}

	private static class MyHandler extends Handler {

		private final WeakReference<WorkreportFragmentSubmit> activity;

		public MyHandler(WorkreportFragmentSubmit activity) {
			this.activity = new WeakReference<WorkreportFragmentSubmit>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Read before anything else so a fragment already collected turns the message into a
			// no-op.
			final WorkreportFragmentSubmit activity = this.activity.get();
			super.handleMessage(msg);
			if (activity != null) {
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
