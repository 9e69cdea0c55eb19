/*
 * Builds an application form whose fields come from the server, checks the entries, and hands them
 * to the next step. loadData fetches the field definitions on a worker thread and posts the parsed
 * map to MyHandler, which calls setFormData on the activity if it still exists. setData then adds
 * one input row per field, tagging each input with its column name. The list field is shared
 * between that step and AuditNextClickListener, which looks each input up by tag, validates it and
 * joins the values into one string. The ids received in the starting intent are forwarded along
 * with that string.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.SpinnerListAdapter;
import com.crm.custom.view.ViewUtil;
import com.crm.filter.UserInputFilter;
import com.crm.model.CRMDatePickerDialog;
import com.crm.model.ColumnDto;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.ValidatorForm;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交申请表单类
 *
 */
public class AuditFormActivity extends BaseActivity {
	//定义不同消息类型
	private static final int MSG_FORM_DATA = 0x45A;
	//定义字段String数据
	private String formId;
	/**
	 * formName and auditSettingsId, like formId, are read from the starting intent in onCreate and
	 * passed on unchanged to AuditPersonalActivity; formId also selects which form the server
	 * returns.
	 */
	private String formName;
	private String auditSettingsId;
	//定义自定义的Handler类
	private MyHandler handler = new MyHandler(this);
	//定义字段对象的List
	private List<ColumnDto> list;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status bar flag is only requested on KitKat or later.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_form);
		formId = getIntent().getStringExtra("formId");
		formName = getIntent().getStringExtra("formName");
		auditSettingsId = getIntent().getStringExtra("auditSettingsId");
		initTitle();
		initLoadStatus();
		initView();
		// The loading state is shown before the request starts; setFormData later replaces it with
		// the success, empty, failure or no-network state.
		loadStatusLoading();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化title
	 */
	private void initTitle() {
		TextView titleText = (TextView)findViewById(R.id.title_bar_title);
		titleText.setText("提交申请");
		LinearLayout leftButton = (LinearLayout)findViewById(R.id.title_bar_left_button);
		leftButton.setOnClickListener(new ReturnClickListener());
		TextView right_button_text = (TextView)findViewById(R.id.title_bar_right_button);
		right_button_text.setText("下一步");
		right_button_text.setOnClickListener(new AuditNextClickListener());
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Retry shows the loading state again and repeats the whole request.
		load_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStatusLoading();
				loadData();
			}
		});
	}
	
	/**
	 * 异步线程获取表单
	 */
	private void loadData() {
		// The network call runs off the UI thread; the result is handed back through the handler
		// so that views are only changed in handleMessage.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				//发送网络请求
				String url = "/ymcrmapi/json/project-data/audit!editForm";
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("formId", formId);
				// An empty string is sent when no companyId has been stored.
				paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", ""));
				String response = WorkreportService.getNetworkData(url, paramsMap, getApplicationContext());
				//解析并发送消息
				Map<String, Object> map = AuditService.getFormValue(response);
				// The parsed map becomes the message's obj with what set to MSG_FORM_DATA, which
				// is the only code handleMessage acts on.
				handler.obtainMessage(MSG_FORM_DATA, map).sendToTarget();
			}
		};
		//开启线程
		new Thread(runnable).start();
	}
	
	/**
	 * 判断字段是否为空
	 */
	private boolean judgeIsNotNull(String columnValue, String displayName) {
		// Returns true when ValidatorForm.isNotNull accepts the value; otherwise it shows a toast
		// built from the field's display name and returns false, and every caller then stops
		// processing.
		boolean flag = true;
		if (!ValidatorForm.isNotNull(columnValue)) {
			flag = false;
			Toast.makeText(getApplicationContext(), new StringBuffer().append(displayName).append("不能为空").toString(), Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 设置表单值
	 * @param msg 字段数据
	 */
	private void setFormData(Message msg) {
		//解析数据
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		//信息为空，请求页面正确
		if (map.get("errors") == null) {
			// A null errors entry means the request succeeded; the list is kept in the field
			// because the next-step listener walks it later to find and check each input.
			list = (List<ColumnDto>) map.get("list");
			//实例化view
			if (list != null && list.size() > 0 && getApplicationContext() != null) {
				setData(list);
			}
			// The success state is shown even if the list is null or empty, which leaves a form
			// with no rows.
			loadStatusSuccess();
		} else if (map.get("errors").toString().equals("没有数据")) {
			loadStatusNoData();
		} else if (map.get("errors").toString().equals("服务器异常")) {
			loadStatusFail();
		} else if (map.get("errors").toString().equals("没有网络连接")) {
			loadStatusNoNet();
		} else {
			// Any error text not matched above falls back to the failure state, the same as a
			// server error.
			loadStatusFail();
		}
	}
	
	/**
	 * 设置表单的视图
	 * @param list 字段的List
	 */
	@SuppressLint("InflateParams")
	protected void setData(List<ColumnDto> list) {
		// Rows are appended to the auditForm container. Each input's tag is set to the field's
		// column name, and that tag is the key AuditNextClickListener uses with findViewWithTag.
		LinearLayout layout = (LinearLayout)findViewById(R.id.auditForm);
		//添加顶部线条
		layout.addView(ViewUtil.getLineView(getApplicationContext()));
		int allNum = list.size();
		for (int i = 0; i < allNum; i++) {
			ColumnDto obj = list.get(i);
			// A rectangle and a line come before the last field. For three fields the order is:
			// top line, field 1, line, field 2, line, rectangle, line, field 3, line.
			if (i == allNum - 1) {
				layout.addView(ViewUtil.getRectangle2View(getApplicationContext()));
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			}
			// The text, integer and float types all use the same row layout and input filter; the
			// numeric types get no numeric input type here. A formType that matches no branch adds
			// no row.
			if (obj.getFormType().equals("text")) {
				View entityView = getLayoutInflater().inflate(R.layout.entity_edit_text, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				//过滤特殊字符
				columnValue.setFilters(new InputFilter[]{new UserInputFilter()});
				columnValue.setTag(obj.getColumnName());
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			} else if (obj.getFormType().equals("integer")) {
				View entityView = getLayoutInflater().inflate(R.layout.entity_edit_text, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				//过滤特殊字符
				columnValue.setFilters(new InputFilter[]{new UserInputFilter()});
				columnValue.setTag(obj.getColumnName());
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			} else if (obj.getFormType().equals("float")) {
				View entityView = getLayoutInflater().inflate(R.layout.entity_edit_text, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				//过滤特殊字符
				columnValue.setFilters(new InputFilter[]{new UserInputFilter()});
				columnValue.setTag(obj.getColumnName());
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			} else if (obj.getFormType().equals("textarea")) {
				// A textarea uses its own layout but the same character filter as the single-line
				// types.
				View entityView = getLayoutInflater().inflate(R.layout.audit_form_textarea, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				//过滤特殊字符
				columnValue.setFilters(new InputFilter[]{new UserInputFilter()});
				columnValue.setTag(obj.getColumnName());
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			} else if (obj.getFormType().equals("date")) {
				View entityView = getLayoutInflater().inflate(R.layout.entity_edit_date, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				columnValue.setTag(obj.getColumnName());
				//监听操作
				columnValue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText et = (EditText)v;
						// Setting TYPE_NULL on click stops keyboard entry; the date is filled in
						// by CRMDatePickerDialog, which receives this field.
						et.setInputType(InputType.TYPE_NULL);
						CRMDatePickerDialog dateDialog = new CRMDatePickerDialog(AuditFormActivity.this, et);
						dateDialog.getDialog().show();
					}
				});
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			} else if (obj.getFormType().equals("select")) {
				//下拉选择框
				View entityView = getLayoutInflater().inflate(R.layout.entity_edit_select, null);
				TextView columnName = (TextView)entityView.findViewById(R.id.column_name);
				columnName.setText(obj.getDisplayName());
				// columnValue and options are final so the click listener below can capture them.
				final EditText columnValue = (EditText)entityView.findViewById(R.id.column_value);
				columnValue.setTag(obj.getColumnName());
				final List<String> options = obj.getOptions();
				//监听操作
				columnValue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every click creates a new dialog bound to this field's options and
						// input.
						SpinnerDialog dialog = new SpinnerDialog(AuditFormActivity.this, R.style.SpinnerDialog, options, columnValue);
						dialog.show();
					}
				});
				layout.addView(entityView);
				//添加线条
				layout.addView(ViewUtil.getLineView(getApplicationContext()));
			}
		}
	}
	
	/**
	 * 监听器类 - 下一步按钮
	 */
	private class AuditNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Fields are checked in list order. The first failure shows a toast and returns, so
			// the next activity is not started.
			LinearLayout layout = (LinearLayout)findViewById(R.id.auditForm);
			StringBuffer sb = new StringBuffer();
			if (list != null && list.size() > 0) {
				for (ColumnDto obj : list) {
					EditText et = (EditText)layout.findViewWithTag(obj.getColumnName());
					// Fields with no tagged input, such as those with an unmatched formType, are
					// skipped and left out of formValues.
					if (et == null) {
						continue;
					}
					String columnValue = et.getText().toString();
					//校验类型
					String verifyType = obj.getVerifyType();
					// An empty verifyType means no check. Every listed type first requires a
					// non-empty value and then applies its format check. A verifyType not listed
					// here passes unchecked.
					if (!verifyType.equals("")) {
						if (verifyType.equals("not-null")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
						} else if (verifyType.equals("digit")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isDigit(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是数字").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("wordAndNum")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isDigitAndNum(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是数字和字母").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("post")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isPostCode(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是邮编").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("email")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isEmail(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是邮箱").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("mobile")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isMobileNo(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是手机号").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("idCardNo")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isIdCardNo(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是身份证号").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("chineseCharacter")) {
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isChinese(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是汉字").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						} else if (verifyType.equals("date")) {
							//日期
							if (!judgeIsNotNull(columnValue, obj.getDisplayName())) {
								return ;
							}
							if (!ValidatorForm.isDate(columnValue)) {
								Toast.makeText(getApplicationContext(), new StringBuffer().append(obj.getDisplayName()).append("不是日期格式").toString(), Toast.LENGTH_SHORT).show();
								return ;
							}
						}
					}
					// Values are appended exactly as entered, with a trailing separator. For
					// example, columns a and b holding 1 and x give "a=1&b=x&".
					sb.append(obj.getColumnName()).append("=").append(columnValue).append("&");
				}
			}
			// If the list was never loaded or is empty, formValues is an empty string and the next
			// activity still starts.
			Intent intent = new Intent(getApplicationContext(), AuditPersonalActivity.class);
			intent.putExtra("formValues", sb.toString());
			intent.putExtra("formId", formId);
			intent.putExtra("formName", formName);
			intent.putExtra("auditSettingsId", auditSettingsId);
			startActivity(intent);
		}
	}
	
	/**
	 * 监听器类 - 返回按钮
	 */
	private class ReturnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Requests a garbage collection and then closes the screen.
			System.gc();
			finish();
		}
	}
	
	/**
	 * 弹出选择窗口
	 */
	private class SpinnerDialog extends Dialog {
		//程序上下文
		private Context context;
		//展示的列表数据
		private List<String> list;
		//编辑框
		private EditText editText;
		//填充器
		private LayoutInflater inflater;
		
		/**
		 * The dialog keeps the option list and the target input; the view itself is built in
		 * onCreate, which Dialog calls the first time it is shown.
		 */
		public SpinnerDialog(Context context, int theme, List<String> list, EditText editText) {
			super(context, theme);
			this.context = context;
			this.list = list;
			this.editText = editText;
			inflater = getLayoutInflater();
		}
		
		@SuppressLint("InflateParams")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The spinner layout is inflated with no parent and then added with full width and
			// wrapped height.
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.spinner_list, null);
			ListView listView = (ListView)layout.findViewById(R.id.spinner_list);
			listView.setOnItemClickListener(new SpinnerItemClickListener());
			//实例化适配器
			SpinnerListAdapter adapter = new SpinnerListAdapter(context, list);
			//list加载
			listView.setAdapter(adapter);
			//给当前窗口添加一个内容
			addContentView(layout,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			//获取窗口信息
			int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// The window takes five sixths of the display width; a 1080-pixel display gives 1080 -
			// 180 = 900.
			layoutParams.width = width - width / 6;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			getWindow().setAttributes(layoutParams);
		}
		
		/**
		 * 监听器
		 */
		private class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen option text is written into the input that opened the dialog, and the
				// dialog then closes.
				editText.setText(list.get(position));
				dismiss();
			}
		}
	}
	
	/**
	 * 消息处理静态类
	 */
	private static class MyHandler extends Handler {
		//定义弱引用对象
		private final WeakReference<AuditFormActivity> activity;
		//构造方法
		public MyHandler(AuditFormActivity activity) {
			// Only a weak reference is held, so a pending message does not keep a finished
			// activity alive.
			this.activity = new WeakReference<AuditFormActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			//定义Activity对象
			AuditFormActivity auditFormActivity = this.activity.get();
			super.handleMessage(msg);
			// If the activity has already been collected, the message is dropped without effect.
			if (auditFormActivity != null) {
				// Only MSG_FORM_DATA is handled; any other message code is ignored.
				switch (msg.what) {
					case MSG_FORM_DATA: {
						auditFormActivity.setFormData(msg);
						break;
					}
				}
			}
		}
	}
}
