/*
 * Shows a bottom-anchored dialog that collects a reply to a news item and posts it to a web
 * service. The constructor builds the view and a Handler, callers call init with the item id, hint
 * and listener and then show, which forces the soft keyboard open. Send runs the request on a
 * background thread and passes the raw result string to the Handler, which closes the wait dialog
 * and then either reports SAVE_SUCCESS to the listener or shows a toast.
 */
package com.crm.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crm.filter.UserInputFilter;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.InputManager;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.Map;

public class SocialReplySendLayout extends Dialog {

	private EditText editText = null;
	private View sendBtn = null;
	private long newsId;
	private Handler handler;
	private WaitDialog waitDialog;
	private DismissListener dismissListener;
	private Context context;

	public SocialReplySendLayout(Context context) {
		super(context, R.style.RecordDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		// The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
		// built on a thread with one, normally the main thread.
		initHandler();
		View view = View.inflate(context, R.layout.social_reply_send_layout,
				null);
		sendBtn = view.findViewById(R.id.social_save_btn);
		sendBtn.setOnClickListener(onClickListener);
		editText = (EditText) view.findViewById(R.id.social_new_text);
		editText.setFilters(new InputFilter[] { new UserInputFilter() });
		editText.setFocusable(true);
		setContentView(view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Clears any earlier text so one dialog instance can be reused for replies to different items.
	 */
	public void init(long newsId, String hintText, DismissListener dismissListener) {
		this.newsId = newsId;
		editText.setText("");
		editText.setHint(hintText);
		this.dismissListener = dismissListener;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String text = editText.getText().toString();
			// Empty input skips the request entirely and only shows the toast in the else branch.
			if (text != null && !text.equals("")) {
				InputManager.hidden(context, v);
				// The reply dialog closes before the request starts, and the text was already
				// captured in the final local, so the thread never reads the EditText.
				dismiss();
				// The wait dialog is created lazily once and reused on later sends.
				if (waitDialog == null) {
					waitDialog = new WaitDialog(context);
					waitDialog.create("保存中");
				}
				waitDialog.show();
				// 在后台线程中提交评论，结果交给handler处理
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("newsId", newsId);
						// User and company ids come from preferences and fall back to 0 when they
						// were never stored.
						param.put("userId", PreferencesUtil.getLong(context,
								"userId", 0l));
						param.put("companyId", PreferencesUtil.getLong(context,
								"companyId", 0l));
						param.put("type", 0);
						param.put("content", text);
						JSONObject jsonData = new JSONObject(param);
						String namespace = "urn:http.service.operator.ebizwindow.com";
						String methodName = "addComments";
						String endpoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
						String result = HttpService.webService(context,
								namespace, methodName, endpoint,
								jsonData.toString());
						// The result is posted rather than handled here, so all dialog and toast
						// work runs on the Handler's thread, not the worker thread.
						Message msg = Message.obtain();
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				Toast.makeText(context, "请输入文字", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// 初始化Handler对象
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.dismiss();
				String result = (String) msg.obj;
				// Results longer than one character are treated as a JSON body, and shorter ones
				// as status codes. For example, "{"returnStatus":0}" reaches the listener, while
				// "3" shows the local connection error toast.
				if (result.length() > 1) {
					try {
						// A body that does not parse or has no returnStatus lands in the catch and
						// shows the exception toast.
						JSONObject tmp = new JSONObject(result);
						int saveStatus = tmp.getInt("returnStatus");
						if (saveStatus == 0) {
							// 保存成功
							dismissListener.onGpsStatusChanged(DismissListener.SAVE_SUCCESS);
						} else {
							// 保存失败
							Toast.makeText(context, R.string.save_fail,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// 保存失败
						Toast.makeText(
								context,
								R.string.HttpRequestStatus_STATUS_EXCEPTION,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 服务器有异常出现
					if (result.equals(String.valueOf(2))) {
						// 异常
						Toast.makeText(
								context,
								R.string.HttpRequestStatus_STATUS_EXCEPTION,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals(String.valueOf(3))) {
						// 本地网络连接失败
						Toast.makeText(
								context,
								R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals(String.valueOf(4))) {
						// 服务器连接失败
						Toast.makeText(
								context,
								R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals(String.valueOf(6))) {
						// 连接超时
						Toast.makeText(context,
								R.string.HttpRequestStatus_STATUS_TIMEOUT,
								Toast.LENGTH_SHORT).show();
					} else {
						// Any other short code, for example "5", falls back to the generic
						// exception message.
						Toast.makeText(context,
								R.string.HttpRequestStatus_STATUS_EXCEPTION,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	@Override
	public void show() {
		// The window is shown first so the keyboard toggle has a focused window to attach to.
		super.show();
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	/**
	 * Returns the text exactly as typed, without trimming.
	 */
	public String getReplyText() {
		String text = editText.getText().toString();
		return text;
	}
	
	/**
	 * The default callback does nothing, so callers override onGpsStatusChanged to react. This
	 * dialog only ever passes SAVE_SUCCESS to it.
	 */
	public static class DismissListener implements GpsStatus.Listener{
		
		public static final int SAVE_SUCCESS = 0;

		@Override
		public void onGpsStatusChanged(int event) {
			
		}
		
	}
	
}
