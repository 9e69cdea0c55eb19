/*
 * Lists the approval form types for the current company and opens the procedure screen for the
 * tapped type. Each onResume shows the loading state and calls loadData, which fetches and parses
 * the list on a new thread and posts the resulting map to MyHandler. The handler runs on the main
 * thread and passes the map to setData(Message). That method either rebuilds the rows or picks a
 * load-status view from the error text. Each row stores the form's value in a second TextView, and
 * the row click listener reads both texts back into the Intent extras.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.view.ViewUtil;
import com.crm.model.Parameter;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批 类型页面
 * 
 * 
 */
public class AuditTypeActivity extends BaseActivity {

	/**
	 * Built during construction on the main thread, so the handler uses the main looper and
	 * setData can touch views. It holds the activity only through a weak reference.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Code for the loadData result message; handleMessage acts on no other code.
	 */
	private static final int MSG_HELLO = 1112;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status flag is added only on KITKAT and newer; @SuppressLint covers the
		// API check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_type);
		/** 标题栏 **/
		initTitle();
		/** 加载状态 **/
		initLoadStatus();
		/** 页面初始化 **/
		initView();
	}

	/**
	 * 页面 恢复
	 **/
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched
		// again when the user comes back to this screen.
		loadStatusLoading();
		loadData();
	}

	/** 标题栏 **/
	private void initTitle() {
		/** 标题 **/
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("审批类型");
		/** 返回按钮 **/
		LinearLayout title_bar_left_button = (LinearLayout) findViewById(R.id.title_bar_left_button);
		title_bar_left_button.setOnClickListener(new ReturnClickListener());
		/** 第二个按钮 **/
		TextView title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		title_bar_right_button.setText("");
	}

	private void initView() {
		// A retry repeats the onResume steps: show the loading state, then start a fresh fetch.
		load_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStatusLoading();
				loadData();
			}
		});
	}

	private void loadData() {
		// Each call starts its own thread. If a resume and a retry overlap, both post results, and
		// the one handled last decides the rows and the status view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("companyId", PreferencesUtil.getString(
						getApplicationContext(), "companyId", ""));
				// A blocking network call, which is why it runs off the main thread. The companyId
				// preference is read as a string and defaults to "".
				String json = WorkreportService.getNetworkData(
						"/ymcrmapi/json/project-data/audit!listForm", paramsMap,
						getApplicationContext());
				// setData(Message) expects this map to hold either a "list" of Parameter or an
				// "errors" entry.
				Map<String, Object> m = AuditService.getFormLIst(json);
				handler.obtainMessage(MSG_HELLO, m).sendToTarget();
			}
		}).start();
	}

	/**
	 * 
	 * set data
	 * 
	 * @param msg
	 */
	public void setData(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		// No "errors" key means success. Otherwise the error text picks the view: "没有数据" gives
		// no-data and "没有网络连接" gives no-network. "服务器异常" and any unmatched text both give the fail
		// view.
		if (map.get("errors") == null) {
			List<Parameter> list = (List<Parameter>) map.get("list");
			// Calls the List overload. A null or empty list leaves the rows untouched, but the
			// success view is still shown.
			setData(list);
			loadStatusSuccess();
		} else if (map.get("errors").toString().equals("没有数据")) {
			loadStatusNoData();
		} else if (map.get("errors").toString().equals("服务器异常")) {
			loadStatusFail();
		} else if (map.get("errors").toString().equals("没有网络连接")) {
			loadStatusNoNet();
		} else {
			loadStatusFail();
		}
	}

	private void setData(List<Parameter> list) {
		if (list != null && list.size() > 0) {
			LinearLayout auditType = (LinearLayout) findViewById(R.id.auditType);
			// Clears the old rows so repeated loads from onResume or retry do not add duplicates.
			auditType.removeAllViews();
			for (Parameter parameter : list) {
				// The throwaway LinearLayout only supplies layout params. attachToRoot is false,
				// so the row is added to auditType explicitly below.
				View view = this.getLayoutInflater().inflate(
						R.layout.audit_type_item,
						new LinearLayout(getApplicationContext()), false);
				view.setOnClickListener(new AuditModelClickListener());
				TextView auditTypeItem = (TextView) view
						.findViewById(R.id.auditItem);
				TextView formId = (TextView) view.findViewById(R.id.auditItemId);
				auditTypeItem.setText(parameter.getName());
				// The Parameter value travels in auditItemId, and AuditModelClickListener reads it
				// back from there as formId.
				formId.setText(parameter.getValue());
				auditType.addView(view);
				// A separator view follows every row, including the last.
				auditType.addView(ViewUtil.getLineView(getApplicationContext()));
			}
		}
	}

	/**
	 * auditModelClick
	 * 
	 * 
	 */
	private class AuditModelClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			// v is the clicked row, so these lookups find that row's own texts.
			TextView formId = (TextView) v.findViewById(R.id.auditItemId);
			TextView formName = (TextView) v.findViewById(R.id.auditItem);
			Intent intent = new Intent(getApplicationContext(),
					AuditProcedureActivity.class);
			// getText returns a CharSequence, so the extras are stored through putExtra's
			// CharSequence overload.
			intent.putExtra("formId", formId.getText());
			intent.putExtra("formName", formName.getText());
			AuditTypeActivity.this.startActivity(intent);
		}
	}

	/**
	 * returnClickListener
	 * 
	 * 
	 */
	private class ReturnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			System.gc();
			AuditTypeActivity.this.finish();
		}
	}

	/**
	 * handler
	 * 
	 * 
	 */
	private static class MyHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while a message is still queued;
		 * handleMessage then skips the message.
		 */
		private final WeakReference<AuditTypeActivity> activity;

		public MyHandler(AuditTypeActivity activity) {
			this.activity = new WeakReference<AuditTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AuditTypeActivity activity = this.activity.get();
			super.handleMessage(msg);
			if (activity != null) {
				switch (msg.what) {
				case MSG_HELLO:
					activity.setData(msg);
					break;
				}
			}
		}
	}
}
