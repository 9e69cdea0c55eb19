/*
 * An Android screen for creating or editing a daily or weekly work report, with a map that shows
 * the device's position and fills in an address. onCreate reads the intent's mode, builds the
 * title bar, form, type label and location client, and in edit mode fetches the existing report on
 * a background thread. Worker threads hand their results to the main thread through MyHandler,
 * where setData fills the form or saveReturn closes the screen. Saving builds a WorkreportDto from
 * the form, checks the required fields and posts it as JSON on another thread. Location runs from
 * onStart to onStop, and the map view follows the resume, pause and destroy callbacks.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.crm.activity.base.BaseActivity;
import com.crm.activity.relation.RelationUserManagerList;
import com.crm.custom.dialog.SpinnerDialog;
import com.crm.filter.UserInputFilter;
import com.crm.json.JSONObject;
import com.crm.model.CRMDatePickerDialog;
import com.crm.model.WorkreportDto;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.ValidatorForm;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WorkreportEdit extends BaseActivity {
    /**
     * Only edit mode replaces this from the intent, so a new report is sent with id "0"; the same
     * value goes into the load request and the saved DTO.
     */
    private String workreportId = "0";// 日志id 0添加，其他编辑
    /**
     * Every init step branches on this, so initParameter must set it before anything else reads
     * it.
     */
    private String flag = "add";// 标识是添加进入，还是编辑进入 add 添加、edit 编辑
    /**
     * Read only in add mode; any value other than "workreport_day" shows the weekly label.
     */
    private String workreport_type = "workreport_day";
    /**
     * MSG_HELLO_EDIT carries the load result and MSG_HELLO_SAVE the save result, each as a map
     * that holds "errors" when the call failed.
     */
    protected static final int MSG_HELLO_EDIT = 114;
    protected static final int MSG_HELLO_ADD = 115;
    protected static final int MSG_HELLO_SAVE = 120;
    /**
     * Its text, "日报" or "周报", is the only record of the report type and is read back when saving.
     */
    private TextView spinnerDialog;
    // 地图初始化
    private MapView bMapView;
    private BaiduMap mBaiduMap;
    /**
     * Only the first fix moves the camera; later fixes just update the location marker, so a user
     * who pans the map is not pulled back.
     */
    private boolean isFirstIn = true;
    // 定位
    private LocationClient mLocationClient;
    /**
     * With the scan span set in initLocation, this runs about once every 100 seconds while the
     * client is started.
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {

	@Override
	public void onReceiveLocation(BDLocation location) {
	    // 构造定位数据
	    MyLocationData locData = new MyLocationData.Builder()
		    // 此处设置精度
		    .accuracy(location.getRadius()).latitude(location.getLatitude())
		    .longitude(location.getLongitude()).build();
	    // 设置定位数据
	    mBaiduMap.setMyLocationData(locData);
	    // 第一次定位时，将地图位置移动到当前位置
	    if (isFirstIn) {
		LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
		// 将结果传递
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		isFirstIn = false;
	    }
	    String city = location.getCity();// 城市名称
	    String district = location.getDistrict();// 区县名称
	    String floor = location.getFloor(); // 获取当前室内定位的楼层，若集成了室内定位的API，则可以返回此方法，否则返回null
	    String province = location.getProvince();// 获取省份名称
	    String street = location.getStreet();// 街道
	    String streetNumber = location.getStreetNumber();// 街道号
	    // Missing parts are joined as the text "null", for example a null street turns the result
	    // into something like "…districtnull12", which is why the check below blanks the whole
	    // address.
	    String address = province + city + district + street + streetNumber;
	    TextView address_text = (TextView) findViewById(R.id.workreport_edit_address);
	    // Fills the field only while it is blank or whitespace, so an address typed by the user or
	    // loaded for editing is not overwritten by later fixes.
	    if (isEmpty(address_text.getText().toString())) {
		if (address.contains("null")) {
		    address_text.setText("");
		} else {
		    address_text.setText(address);
		}
	    }
	}
    };
    private MyHandler handler = new MyHandler(this);

    /**
     * Static and holding the activity weakly, so queued messages don't keep a closed screen in
     * memory; a message whose activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
	private final WeakReference<WorkreportEdit> activity;

	public MyHandler(WorkreportEdit activity) {

	    this.activity = new WeakReference<WorkreportEdit>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	    WorkreportEdit workreportEdit = activity.get();
	    super.handleMessage(msg);
	    if (workreportEdit != null) {
		if (msg.what == WorkreportEdit.MSG_HELLO_EDIT) {
		    workreportEdit.setData(msg);
		} else if (msg.what == WorkreportEdit.MSG_HELLO_SAVE) {
		    workreportEdit.saveReturn(msg);
		}
	    }

	}
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Translucent status bar from API 19 on, set on the window before the content view is
	// inflated.
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {// 透明状态栏
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
	super.onCreate(savedInstanceState);
	// The map SDK is initialised before setContentView because the layout contains a MapView.
	SDKInitializer.initialize(getApplicationContext());
	setContentView(R.layout.workreport_edit);
	// initParameter runs first because the later steps read flag; initView and initLocation must
	// set mBaiduMap and mLocationClient here since onStart uses both.
	initParameter();
	initTitle();
	initView();
	initSpinner();
	initLocation();
	load();

    }

    protected void onResume() {
	super.onResume();
	JPushInterface.onResume(this);
	bMapView.onResume();
    }

    // 获取传递参数
    private void initParameter() {
	Intent intent = this.getIntent();
	flag = intent.getStringExtra("flag");
	// The caller must pass "flag"; any value other than "add" is treated as editing and reads
	// "workreportId" instead of the type.
	if (flag.equals("add")) {
	    workreport_type = intent.getStringExtra("workreportType");
	} else {
	    workreportId = intent.getStringExtra("workreportId");
	}
    }

    // 初始化标题
    private void initTitle() {
	// 左上角返回按钮
	View returnIbt = this.findViewById(R.id.title_bar_left_button);
	TextView titleTv = (TextView) this.findViewById(R.id.title_bar_title);
	TextView saveybt = (TextView) this.findViewById(R.id.title_bar_right_button);
	if (flag.equals("add")) {
	    titleTv.setText("添加报告");
	} else {
	    titleTv.setText("编辑报告");
	}
	saveybt.setText("保存");
	returnIbt.setOnClickListener(new ReturnClickListener());
	saveybt.setOnClickListener(new SaveClickListener());
    }

    // 左上角的点击事件
    private class ReturnClickListener implements View.OnClickListener {
	public void onClick(View v) {
	    System.gc();
	    WorkreportEdit.this.finish();
	}
    }

    /***** 初始化下拉框 *******************************************************************************************/
    private void initSpinner() {
	spinnerDialog = (TextView) this.findViewById(R.id.spinnerDialog);
	spinnerDialog.setOnClickListener(new SpinnerOnClickListener());
	// In edit mode the label stays empty here and is set by setEdit once the report has loaded.
	if (flag.equals("add")) {
	    if (workreport_type.equals("workreport_day")) {// 默认日报
		spinnerDialog.setText("日报");
	    } else {// 周报
		spinnerDialog.setText("周报");
		showWeekLabels();
	    }
	}
    }

    // 周报的总结和计划标题
    private void showWeekLabels() {
	TextView todaySummary = (TextView) this.findViewById(R.id.workreport_edit_todaySummary_text);
	todaySummary.setText(getResources().getString(R.string.workreport_edit_weekSummary));
	TextView nextPlan = (TextView) this.findViewById(R.id.workreport_edit_nextPlan_text);
	nextPlan.setText(getResources().getString(R.string.workreport_edit_weekNextPlan));
    }

    // 下拉框的点击事件
    private class SpinnerOnClickListener implements View.OnClickListener {
	public void onClick(View v) {
	    TextView todaySummary = (TextView) WorkreportEdit.this.findViewById(R.id.workreport_edit_todaySummary_text);
	    TextView nextPlan = (TextView) WorkreportEdit.this.findViewById(R.id.workreport_edit_nextPlan_text);
	    // The dialog gets the type label and both section titles so a choice can update all three.
	    SpinnerDialog dialog = new SpinnerDialog(WorkreportEdit.this, R.style.SpinnerDialog, spinnerDialog,
		    todaySummary, nextPlan);
	    dialog.show();
	}
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
	TextView createTv = (TextView) this.findViewById(R.id.workreport_edit_create);
	String createName = PreferencesUtil.getString(
		getApplicationContext(), "userName", "");
	createTv.setText(createName);
	TextView dateTv = (TextView) this.findViewById(R.id.workreport_edit_date);
	// Only while the date still shows the placeholder text is it greyed.
	if (dateTv.getText().toString().equals(getResources().getString(R.string.workreport_choice_time))) {

	    // TODO 颜色
	    dateTv.setTextColor(R.color.project_list_item_font03);
	}
	dateTv.setOnClickListener(new DateClickListener());
	TextView auditText = (TextView) this.findViewById(R.id.workreport_edit_audit_text);
	auditText.setOnClickListener(new AuditsClickListener());
	if (auditText.getText().toString().equals(getResources().getString(R.string.no_value))) {

	    // TODO 颜色
	    auditText.setTextColor(R.color.project_list_item_font03);
	}
	EditText todaySummary_Et = (EditText) this.findViewById(R.id.workreport_edit_todaySummary);
	EditText nextPlan_Et = (EditText) this.findViewById(R.id.workreport_edit_nextPlan);
	// setFilters replaces any filters from the layout, so UserInputFilter is the only one on both
	// text areas.
	todaySummary_Et.setFilters(new InputFilter[] { new UserInputFilter() });
	nextPlan_Et.setFilters(new InputFilter[] { new UserInputFilter() });

	bMapView = (MapView) findViewById(R.id.workreport_bmapView);
	mBaiduMap = bMapView.getMap();

    }

    // 初始化
    private void load() {
	// Add mode loads nothing and the form starts empty apart from the creator name.
	if (flag.equals("edit")) {
	    // 连网失败->提示信息->重试更新
	    initLoadStatus();
	    // The retry view simply runs load again, repeating the whole request.
	    load_again.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    load();

		}
	    });
	    // 启动线程
	    loadStatusLoading();
	    // The request runs off the main thread; the parsed map goes back through the handler
	    // because only the main thread may touch views.
	    new Thread(new Runnable() {
		@SuppressWarnings("unchecked")
		public void run() {
		    Map<String, String> paramsMap = new HashMap<String, String>();
		    paramsMap.put("flag", flag);
		    paramsMap.put("companyId", PreferencesUtil.getString(
			    getApplicationContext(), "companyId", "0"));
		    paramsMap.put("workReportId", workreportId);
		    String jsonstr = WorkreportService
			    .getNetworkData(
				    "/ymcrmapi/json/project-data/workReport!editWorkReport_",
				    paramsMap, getApplicationContext());
		    if (flag.equals("edit")) {
			Map<String, Object> map_edit = WorkreportService.getEditData(jsonstr);// 解析json数据
			handler.obtainMessage(MSG_HELLO_EDIT, map_edit).sendToTarget();
		    }

		}
	    }).start();

	}

    }

    /** 添加修改时间 */
    @SuppressLint("ResourceAsColor")
    private class DateClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    TextView rightButton = (TextView) findViewById(R.id.workreport_edit_date);
	    // TYPE_NULL keeps the soft keyboard from opening, so the date can only be chosen through
	    // the picker.
	    rightButton.setInputType(InputType.TYPE_NULL);
	    CRMDatePickerDialog down_crmDatePickerDialog = new CRMDatePickerDialog(WorkreportEdit.this,
		    rightButton);
	    down_crmDatePickerDialog.getDialog().show();
	}
    }

    /**
     * 选择审核人
     * */
    private class AuditsClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    Intent inte = new Intent();
	    inte.setClass(getApplicationContext(), RelationUserManagerList.class);
	    // Request code 8888 pairs with the check in onActivityResult, which also needs result code
	    // 8889.
	    WorkreportEdit.this.startActivityForResult(inte, 8888);
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Both codes must match, so a cancelled pick leaves the current auditor as it was.
	if (requestCode == 8888 && resultCode == 8889) {
	    // 审核人信息
	    String auditName = data.getStringExtra("auditUserName");
	    String auditId = data.getStringExtra("auditUserId");
	    TextView auditUserId = (TextView) this.findViewById(R.id.workreport_edit_audit_id);
	    TextView auditText = (TextView) this.findViewById(R.id.workreport_edit_audit_text);
	    auditText.setText(auditName);
	    // Black text marks that an auditor has been chosen instead of the grey placeholder.
	    auditText.setTextColor(Color.parseColor("#000000"));
	    auditUserId.setText(auditId);

	}
    }

    /** 编辑，添加设置数据 */
    public void setData(Message msg) {
	@SuppressWarnings("unchecked")
	Map<String, Object> map_edit = (Map<String, Object>) msg.obj;
	// A map without "errors" fills the form and marks success even if no DTO came back; "没有数据"
	// shows the no-data state, "没有网络连接" the no-network state, and "服务器异常" or any other message the
	// failure state.
	if (map_edit.get("errors") == null) {
	    WorkreportDto workreportDto = (WorkreportDto) map_edit.get("workreportDto");
	    if (workreportDto != null) {
		if (getApplicationContext() != null) {
		    setEdit(workreportDto);
		}
	    }
	    loadStatusSuccess();
	} else if (map_edit.get("errors").toString().equals("没有数据")) {
	    loadStatusNoData();
	} else if (map_edit.get("errors").toString().equals("服务器异常")) {
	    loadStatusFail();
	} else if (map_edit.get("errors").toString().equals("没有网络连接")) {
	    loadStatusNoNet();
	} else {
	    loadStatusFail();
	}
    }

    /** 保存返回 */
    public void saveReturn(Message msg) {
	@SuppressWarnings("unchecked")
	Map<String, Object> map_save = (Map<String, Object>) msg.obj;
	// On success the list screen is opened and the static fields
	// WorkreportFragmentSubmit.IsReFresh and WorkreportList.defaultSelected are set; in both
	// branches the save button is made clickable again, undoing the lock set when save was
	// pressed.
	if (map_save.get("errors") == null) {
	    // 跳转列表页面
	    Intent intent = new Intent(getApplicationContext(), WorkreportList.class);
	    startActivity(intent);
	    WorkreportFragmentSubmit.IsReFresh = true;
	    WorkreportList.defaultSelected = "0";
	    TextView rightButton = (TextView) this.findViewById(R.id.title_bar_right_button);
	    rightButton.setClickable(true);
	    WorkreportEdit.this.finish();
	} else {
	    TextView rightButton = (TextView) this.findViewById(R.id.title_bar_right_button);
	    rightButton.setClickable(true);
	    Toast.makeText(getApplicationContext(), map_save.get("errors").toString(), Toast.LENGTH_LONG).show();
	}

    }

    /** 编辑，添加设置数据 */
    private void setEdit(WorkreportDto workreportDto) {

	// 创建人
	TextView createTv = (TextView) this.findViewById(R.id.workreport_edit_create);
	String createName = PreferencesUtil.getString(
		getApplicationContext(), "userName", "");
	createTv.setText(createName);

	// 日报，周报类型
	if (workreportDto.getReportType().equals("0")) {
	    spinnerDialog.setText("日报");
	} else {
	    spinnerDialog.setText("周报");
	    showWeekLabels();
	}
	EditText todaySummaryEt = (EditText) this.findViewById(R.id.workreport_edit_todaySummary);
	EditText nextPlanEt = (EditText) this.findViewById(R.id.workreport_edit_nextPlan);

	todaySummaryEt.setText(workreportDto.getWorkSummary());
	nextPlanEt.setText(workreportDto.getNestPlan());
	// 地址
	if (workreportDto.getEditAddress() != null && !workreportDto.getEditAddress().equals("")) {
	    TextView addressTv = (TextView) this.findViewById(R.id.workreport_edit_address);
	    addressTv.setText(workreportDto.getEditAddress());
	}

	// 添加时间
	TextView dateTv = (TextView) this.findViewById(R.id.workreport_edit_date);
	dateTv.setText(workreportDto.getCreateDate());
	dateTv.setTextColor(getResources().getColor(R.color.dark));
	// 审核人名称
	TextView auditTextTv = (TextView) this.findViewById(R.id.workreport_edit_audit_text);
	auditTextTv.setText(workreportDto.getAuditUserName());
	auditTextTv.setTextColor(getResources().getColor(R.color.dark));
	// 审核人id
	TextView auditId = (TextView) this.findViewById(R.id.workreport_edit_audit_id);
	auditId.setText(workreportDto.getAuditUserId());

    }

    // 保存的监听
    private class SaveClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    TextView rightButton = (TextView) WorkreportEdit.this.findViewById(R.id.title_bar_right_button);
	    // Disabled so repeat taps can't start a second save; it is re-enabled on a validation
	    // failure or when saveReturn handles the result.
	    rightButton.setClickable(false);
	    EditText todaySummary = (EditText) WorkreportEdit.this.findViewById(R.id.workreport_edit_todaySummary);
	    EditText nextPlan = (EditText) WorkreportEdit.this.findViewById(R.id.workreport_edit_nextPlan);
	    TextView auditId = (TextView) WorkreportEdit.this.findViewById(R.id.workreport_edit_audit_id);
	    WorkreportDto wDto = new WorkreportDto();
	    wDto.setCompanyId(PreferencesUtil.getString(
		    getApplicationContext(), "companyId", "0"));
	    wDto.setGroupId(PreferencesUtil.getString(
		    getApplicationContext(), "groupId", "0"));
	    wDto.setWorkReportId(workreportId);
	    wDto.setCreateUserId(PreferencesUtil.getString(getApplicationContext(), "userId", ""));
	    wDto.setWorkSummary(todaySummary.getText().toString());
	    wDto.setNestPlan(nextPlan.getText().toString());
	    wDto.setAuditUserId(auditId.getText().toString());
	    // The label text decides the type: exactly "日报" gives "0", anything else gives "1".
	    if (spinnerDialog.getText().toString().equals("日报")) {
		wDto.setReportType("0");
	    } else {
		wDto.setReportType("1");
	    }
	    // 日志地址
	    TextView addressTv = (TextView) WorkreportEdit.this.findViewById(R.id.workreport_edit_address);
	    wDto.setEditAddress(addressTv.getText().toString());
	    // 日志日期（yyyy-MM-dd），未选择时不传
	    TextView dateTv = (TextView) WorkreportEdit.this.findViewById(R.id.workreport_edit_date);
	    // While the placeholder is shown no date was picked, so createDate is left unset and not
	    // sent.
	    if (!dateTv.getText().toString().equals(getResources().getString(R.string.workreport_choice_time))) {
		wDto.setCreateDate(dateTv.getText().toString());
	    }
	    // Checked in order auditor, summary, plan; the first empty one shows its toast, re-enables
	    // the button and nothing is sent.
	    if (!ValidatorForm.isNotNull(auditId.getText().toString())) {
		rightButton.setClickable(true);
		Toast.makeText(getApplicationContext(), "审核人不能为空", Toast.LENGTH_LONG).show();
	    } else if (!ValidatorForm.isNotNull(todaySummary.getText().toString())) {
		rightButton.setClickable(true);
		Toast.makeText(getApplicationContext(), "总结不能为空", Toast.LENGTH_LONG).show();
	    } else if (!ValidatorForm.isNotNull(nextPlan.getText().toString())) {
		rightButton.setClickable(true);
		Toast.makeText(getApplicationContext(), "计划不能为空", Toast.LENGTH_LONG).show();
	    } else {
		// The DTO is turned into a JSONObject on the main thread; the worker only converts it to a
		// string and calls the service.
		final JSONObject jsonObject = new JSONObject(wDto);
		new Thread(new Runnable() {
		    public void run() {
			String parameters = jsonObject.toString();
			Map<String, Object> map_save = WorkreportService.saveWorkreport(
				getApplicationContext(), parameters);
			handler.obtainMessage(MSG_HELLO_SAVE, map_save).sendToTarget();
		    }
		}).start();
	    }

	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	// 开启图层定位
	mBaiduMap.setMyLocationEnabled(true);
	if (!mLocationClient.isStarted()) {// 开始定位
	    mLocationClient.start();
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	JPushInterface.onPause(this);
	bMapView.onPause();
    }

    @Override
    protected void onStop() {
	super.onStop();
	// 关闭图层定位
	mBaiduMap.setMyLocationEnabled(false);
	mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
	bMapView.onDestroy();
	// Drops pending load or save messages so none reaches the handler after the activity is gone.
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
    }

    /** 定位初始化 */
    private void initLocation() {
	mLocationClient = new LocationClient(this);
	mLocationClient.registerLocationListener(bdLocationListener);
	LocationClientOption option = new LocationClientOption();
	// bd09ll coordinates match the Baidu map, address lookup supplies the province, city and
	// street parts used by the listener, and a span of 100000 ms asks for a fix every 100 seconds.
	option.setCoorType("bd09ll");// 设置坐标类型
	option.setIsNeedAddress(true);
	option.setOpenGps(true);
	option.setScanSpan(100000);
	mLocationClient.setLocOption(option);
    }

    /***
     * 判断字符串是否为空（只含空格、制表符、回车、换行也视为空）
     */
    public boolean isEmpty(String str) {
	// Only space, tab, carriage return and line feed count as blank, so " \n" is empty while " a"
	// is not.
	if (str == null || "".equals(str))
	    return true;
	for (int i = 0; i < str.length(); i++) {
	    char c = str.charAt(i);
	    if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
		return false;
	    }
	}
	return true;
    }

}
