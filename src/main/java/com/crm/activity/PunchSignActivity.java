/*
 * Drives the daily attendance punch screen. onResume starts a background thread that loads today's
 * punch record from the server, or the company's active sign-in types when the server reports no
 * record, then fetches the portrait. After that the same thread posts the time to handler once a
 * second. The first tick after a load, gated by isPunch, calls getPunchMessage, which lays out the
 * start and end sections from the record or types, the connected Wi-Fi SSID and the time of day. A
 * Baidu LocationClient keeps the address rows filled, and the punch buttons run
 * SavePunchAsyncTask, which saves, reloads the record and clears isPunch so the next tick redraws.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.crm.constants.Constant;
import com.crm.custom.dialog.WaitDialog;
import com.crm.custom.view.PortraitView;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.DateUtil;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//打卡签到展示页面
public class PunchSignActivity extends Activity implements View.OnClickListener {

	private TextView titleRightButton;
	private View titleLeftButton;
	/**
	 * Portrait fetched on the ticker thread and handed to the main thread through handler message
	 * 102; it stays null until a fetch succeeds, and message 102 ignores null.
	 */
	private Bitmap bitmap;
	private PortraitView portrait;

	private TextView signInUser; // 签到人员
	private TextView signInDate; // 签到日期及星期
	private ImageView punch_start_clock, punch_end_clock;

	private TextView punchStartTime, punchEndTime;// 上下班设定时间行
	private LinearLayout punchStartClick, punchEndClick;// 上下班按钮行
	private TextView punch_fanwei, punch_end_fanwei;// 考勤范围行
	private TextView punch_start_text;// 上下班状态提示行
	private TextView punch_location_address, punch_end_location_address,
			punch_now_time, punch_nowend_time;// 地址行GPS获取地址
	private RelativeLayout punchSign_location_address,
			punchSign_end_location_address;
	/**
	 * Today's punch record as string fields. getPunchSign replaces it with a fresh map on every
	 * call, and getPunchMessage reads the real times, address, wifiInfo and type fields from it
	 * once punchSignId is positive.
	 */
	Map<String, String> punchSignIn = new HashMap<String, String>();
	private LinearLayout punch_shangban_view, punch_xiaban_view;

	private ImageView punch_down_line;// 长竖线
	private View punch_start_view, punch_end_view;
	private TextView punch_weidaka;// 未打卡
	private LinearLayout punch_ishas_kuang;
	private TextView punch_yidaka, punch_yidaka_time, punch_yidaka_address,
			punch_yidaka_end, punch_yidaka_time_end, punch_yidaka_address_end;// 以下班时间签到时实际时间
	private LinearLayout punch_yidaka_ids;

	/**
	 * These four fields are public and static, so they belong to the class rather than to one
	 * screen instance and keep their values across instances; savePunchSign sends isOutside and
	 * outsideReason as they stand.
	 */
	public static String isOutside = "";
	public static String outsideReason = "";
	/**
	 * 1 lets the start punch button save; 0 makes it show a toast asking for a reason instead.
	 * getPunchMessage sets it from the Wi-Fi match.
	 */
	public static int START_IS_SAVE = 0;
	/**
	 * Same gate for the end punch button.
	 */
	public static int END_IS_SAVE = 0;
	private Context context;
	/**
	 * Only used to switch the my-location layer on in onStart and off in onStop.
	 */
	private BaiduMap mBaiduMap;
	/**
	 * Built in code in initView, not taken from the layout, and driven through onResume, onPause
	 * and onDestroy.
	 */
	private MapView bMapView;
	// 定位相关
	private LocationClient mLocationClient;
	// 打卡信息是否已刷新到界面
	private boolean isPunch = false;

	/**
	 * Order matters here: the window feature request must come before setContentView, and the
	 * Baidu SDK must be initialized before initView constructs the MapView.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_TRANSLUCENT_STATUS exists from API level 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// requestWindowFeature fails once content has been added, so it stays ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 在Activity中隐藏标题
		SDKInitializer.initialize(getApplicationContext());
		// context must be assigned before initView, which reads preferences through it.
		context = this;// 保存当前的Activity
		setContentView(R.layout.punch_sign_edit);

		// 初始化控件
		initView();
		initLocation();
		// The network load runs off the main thread (started in onResume, which follows); all view
		// updates come back through handler messages 100 and 102.
	}

	// 初始化UI控件
	private void initView() {

		// title标题
		TextView titleText = (TextView) findViewById(R.id.title_bar_title);
		// Looks up the views once, fills the static header rows (name, label portrait, date with
		// weekday) and wires the punch and back listeners. The address rows only get listeners
		// later, from getPunchMessage, when the Wi-Fi check fails.
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);
		titleText.setText("打卡签到");
		titleRightButton.setVisibility(View.GONE);

		portrait = (PortraitView) findViewById(R.id.punch_portrait);
		// Picks a random color from Constant.userPortrait for the label portrait, which stays
		// until message 102 brings a real image.
		int color = Constant.userPortrait[TextUtil.randomDefaultFaceIndex()];
		String userName = PreferencesUtil.getString(context, "userName", "");
		portrait.showLabelPortrait(TextUtil.getNameLabel(userName), color, 3.0f,
				14.0f);

		signInUser = (TextView) findViewById(R.id.punch_username);
		signInDate = (TextView) findViewById(R.id.punch_signInDate);
		punch_start_clock = (ImageView) findViewById(R.id.punch_start_clock);
		punch_end_clock = (ImageView) findViewById(R.id.punch_end_clock);

		punchStartTime = (TextView) findViewById(R.id.punch_start_time);
		punchStartClick = (LinearLayout) findViewById(R.id.punch_start_click); // 上班打卡
		punch_start_text = (TextView) findViewById(R.id.punch_start_text); // ：上班时间迟到
		punch_now_time = (TextView) findViewById(R.id.punch_now_time); // 现在时间

		punch_fanwei = (TextView) findViewById(R.id.punch_fanwei); // 考勤行范围
		punch_location_address = (TextView) findViewById(R.id.punch_location_address);// 考勤范围地址设定

		punchEndTime = (TextView) findViewById(R.id.punch_end_time);
		punchEndClick = (LinearLayout) findViewById(R.id.punch_end_click); // 下班打卡
		punch_end_fanwei = (TextView) findViewById(R.id.punch_end_fanwei); // 考勤行范围
		punch_end_location_address = (TextView) findViewById(R.id.punch_end_location_address);// 考勤范围地址设定

		punch_nowend_time = (TextView) findViewById(R.id.punch_nowend_time); // 下班现在时间

		punchSign_location_address = (RelativeLayout) findViewById(R.id.punchSign_location_address);
		punchSign_end_location_address = (RelativeLayout) findViewById(R.id.punchSign_end_location_address);

		punch_shangban_view = (LinearLayout) findViewById(R.id.punch_shangban_view);
		punch_xiaban_view = (LinearLayout) findViewById(R.id.punch_xiaban_view);

		punchSign_location_address = (RelativeLayout) findViewById(R.id.punchSign_location_address);

		// 上下班时间打卡签到时，未打卡、已打卡
		punch_start_view = findViewById(R.id.punch_start_view);
		punch_weidaka = (TextView) findViewById(R.id.punch_weidaka);
		// The start and end sections reuse the same child ids, so each lookup is scoped to its
		// container view to get the right instance.
		punch_ishas_kuang = (LinearLayout) punch_start_view
				.findViewById(R.id.punch_ishas_kuang);
		punch_yidaka = (TextView) punch_start_view
				.findViewById(R.id.punch_yidaka);
		punch_yidaka_time = (TextView) punch_start_view
				.findViewById(R.id.punch_yidaka_time);
		punch_yidaka_address = (TextView) punch_start_view
				.findViewById(R.id.punch_yidaka_address);
		punch_yidaka_ids = (LinearLayout) punch_start_view.findViewById(R.id.punch_yidaka_ids);
		punch_end_view = findViewById(R.id.punch_end_view);
		punch_yidaka_end = (TextView) punch_end_view
				.findViewById(R.id.punch_yidaka);
		punch_yidaka_time_end = (TextView) punch_end_view
				.findViewById(R.id.punch_yidaka_time);
		punch_yidaka_address_end = (TextView) punch_end_view
				.findViewById(R.id.punch_yidaka_address);
		punch_down_line = (ImageView) punch_end_view
				.findViewById(R.id.punch_down_line);

		punchStartClick.setOnClickListener(this);
		punchEndClick.setOnClickListener(this);
		signInUser.setText(PreferencesUtil.getString(context, "userName", "")); // 签到员工姓名设置
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// this array; a Monday gives 2, index 1, "星期一".
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar c = Calendar.getInstance();
		Date d = (Date) c.getTime();
		signInDate.setText(DateUtil.formatDateNoHour(d) + " "
				+ week[c.get(Calendar.DAY_OF_WEEK) - 1]); // 签到日期行设置

		titleLeftButton.setOnClickListener(this);

		// Needs SDKInitializer.initialize from onCreate to have run already.
		bMapView = new MapView(this);
		mBaiduMap = bMapView.getMap();

	}

	// 初始化百度地图定位
	private void initLocation() {
		// Registers bdLocationListener and sets the options; nothing is located until onStart
		// calls start.
		mLocationClient = new LocationClient(this);
		//注册监听函数
		mLocationClient.registerLocationListener(bdLocationListener); 
		LocationClientOption clientOption = new LocationClientOption(); 
		clientOption.setCoorType("bd09ll");//百度经纬度坐标系
		// Requests address data, which onReceiveLocation reads through getAddrStr and the
		// province-to-street-number getters.
		clientOption.setIsNeedAddress(true);
		clientOption.setOpenGps(true);
		// With a 10000 ms span the client keeps reporting about every ten seconds while started,
		// so the address rows keep being rewritten until onStop.
		clientOption.setScanSpan(10000);//10秒扫描间隔
		mLocationClient.setLocOption(clientOption);
	}

	// 实现跳动时间线程效果===============================================线程时间跳动开始
	@SuppressLint({ "HandlerLeak" })
	Handler handler = new Handler() {
		// The Handler is created without a Looper argument while the activity is built, so
		// messages are handled on the main thread; view updates from the ticker thread go through
		// here. Message 100 carries an HH:mm:ss string, and 102 carries the portrait bitmap,
		// possibly null.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String hms = (String) msg.obj;
				punch_now_time.setText(hms);
				punch_nowend_time.setText(hms);
				// getPunchMessage sets isPunch true at once, so only one tick per load redraws;
				// SavePunchAsyncTask clears it after a successful save.
				if (isPunch == false) {
					getPunchMessage(hms);
				}
				break;

			case 102:
				Bitmap my_bitmap = (Bitmap) msg.obj;
				// The bitmap is null when no portrait was fetched; the label portrait from
				// initView then stays.
				if (my_bitmap != null) {
					portrait.showImagePortrait(my_bitmap, 5.0f);
				}
			}
		};
	};

	// 实现跳动时间线程效果===============================================线程时间跳动开始
	@SuppressLint("SimpleDateFormat")
	public void setTime() { // SimpleDateFormat类可以根据模式将日期格式化或被分析
		// Called in a loop on the ticker thread; each call posts one time string and then blocks
		// for one second, which sets the tick rate.
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		String nowTime = sdfTime.format(date);
		handler.sendMessage(handler.obtainMessage(100, nowTime)); // 发送消息到handler处理
		try {
			// The sleep also bounds how long the loop takes to notice that onPause nulled ticker:
			// about one second.
			Thread.sleep(1000);
		} // 使当前线程等待1秒钟
		catch (InterruptedException e) {
			// An interrupt only shortens this wait; the loop condition alone decides whether
			// ticking continues.
			e.printStackTrace();
		}

	}

	// 实现跳动时间线程效果===============================================线程时间跳动结束

	// 判定当前wifi网络获取
	public String getConnectWifiSsid() {
		// 获取当前连接的wifi信息
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Returns the current Wi-Fi SSID in the plain form used by the comma-separated wifiInfo
		// lists.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 判断网络的名称
		String ssid = wifiInfo.getSSID();
		// The placeholder reported while the connection state is changing is replaced by "&"
		// before comparison.
		if (ssid.equals("<unknown ssid>")) {// 状态正在改变的时候ssid为unknown ssid
			ssid = "&";
		} else {
			// getSSID wraps a UTF-8 name in double quotes; "\"Office\"" becomes Office, so it can
			// equal a plain name in wifiInfo.
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	// 提取用户打卡设定时间

	public int getSignInTypeList() {
		// Blocking HTTP call, run on the ticker thread. It rebuilds signInTypeListDate and returns
		// a status: 0 success, 1 for an empty list or parameter error, 2 data error, and 3, 4 or 6
		// passed through from the HTTP response.
		int status = 0;
		// A fresh list is assigned before the request, so a failed call leaves it empty and
		// getPunchMessage then loops over nothing.
		signInTypeListDate = new ArrayList<Map<String, String>>();
		try {

			long companyId = PreferencesUtil.getLong(context, "companyId", 0);

			// 设置url路径
			String path = "/ymcrmapi/json/project-data/signIn!getSignInType";// 服务器地址

			// 要发送的参数
			StringBuffer params = new StringBuffer();
			params.append("companyId=" + companyId);
			String jsonStrings = HttpService.httpGet(context, path,
					params.toString());

			Log.i("user", String.valueOf(jsonStrings));

			// A response of at most one character is read as a status code instead of JSON: "3",
			// "4" and "6" keep their number, and anything else, null included, becomes 2.
			if (jsonStrings == null || jsonStrings.length() <= 1) {
				if (String.valueOf(3).equals(jsonStrings)) {
					status = 3;
				} else if (String.valueOf(4).equals(jsonStrings)) {
					status = 4;
				} else if (String.valueOf(6).equals(jsonStrings)) {
					status = 6;
				} else {
					status = 2;// 服务器发送过来的json数据解析失败
				}
			} else {

				JSONObject ob = new JSONObject(jsonStrings);
				int backstatus = ob.getInt("backstatus");
				if (backstatus == 0) { // 成功后台返回码
					if (signInTypeListDate != null) {
						signInTypeListDate.clear();
					}
					JSONArray signInTypes = ob.getJSONArray("signInTypes");

					// backstatus 0 with an empty array is reported as 1, the same code as a
					// parameter error.
					if (signInTypes.length() > 0) {

						for (int i = 0; i < signInTypes.length(); i++) {
							Map<String, String> mapSignInType = new HashMap<String, String>();
							JSONObject object = (JSONObject) signInTypes
									.getJSONObject(i);
							long isActive = object.getLong("isActive");
							// Only active types (isActive == 1) are kept, each as a map of string
							// values; inactive ones are dropped without changing the status.
							if (isActive == 1) {
								mapSignInType.put("signInTypeId",
										String.valueOf(object
												.getLong("signInTypeId")));

								mapSignInType.put("companyId",
										String.valueOf(object
												.getLong("companyId")));
								mapSignInType.put("signInStartTime",
										object.getString("signInStartTime"));
								mapSignInType.put("signInEndTime",
										object.getString("signInEndTime"));
								mapSignInType.put("signInWeek",
										object.getString("signInWeek"));
								mapSignInType.put("wifiInfo",
										object.getString("wifiInfo"));
								signInTypeListDate.add(mapSignInType);
							}

						}

						Log.i("user", "listMaps=" + signInTypeListDate.toString());
					} else {
						status = 1;
					}
				} else {
					// backstatus values 1 to 4 pass through unchanged; any other value becomes 1.
					if (backstatus == 1) {
						status = 1;
					} else if (backstatus == 2) {
						status = 2;
					} else if (backstatus == 3) {
						status = 3;
					} else if (backstatus == 4) {
						status = 4;
					} else {
						status = 1; // 数据错误，默认是参数错误。
					}
				}
			} // 进行数据处理end

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return status;
	}

	// 获取当前考勤记录表
	public int getPunchSign() {
		// Blocking HTTP call for the stored user's record for today. It uses the same status codes
		// as getSignInTypeList, and on 0 punchSignIn holds the record; the runnable treats 1 as no
		// record yet.
		int status = 0;
		// A new empty map replaces the old one before the request, so on any non-zero status
		// punchSignIn has no keys; SavePunchAsyncTask puts the previous map back in that case.
		punchSignIn = new HashMap<String, String>();
		try {
			long companyId = PreferencesUtil.getLong(context, "companyId", 0);
			long signInUserId = PreferencesUtil.getLong(context, "userId", 0);
			String signInDate = DateUtil.formatDateNoHour(new Date());
			// 设置url路径
			String path = "/ymcrmapi/json/project-data/signIn!getPunchSignByDate";// 服务器地址
			// 要发送的参数
			StringBuffer params = new StringBuffer();
			params.append("companyId=" + companyId)
					.append("&signInUserId=" + signInUserId)
					.append("&signInDate=" + signInDate);

			String jsonStrings = HttpService.httpGet(context, path,
					params.toString());
			if (jsonStrings == null || jsonStrings.length() <= 1) {
				if (String.valueOf(3).equals(jsonStrings)) {
					status = 3;
				} else if (String.valueOf(4).equals(jsonStrings)) {
					status = 4;
				} else if (String.valueOf(6).equals(jsonStrings)) {
					status = 6;
				} else {
					status = 2;// 服务器发送过来的json数据解析失败
				}
			} else {
				JSONObject ob = new JSONObject(jsonStrings);
				int backstatus = ob.getInt("backstatus");
				if (backstatus == 0) { // 成功后台返回码
					if (punchSignIn != null) {
						punchSignIn.clear();
					}
					JSONObject punchSign = ob.getJSONObject("punchSign");

					// punchSignIn 代表了个人当天出勤清单
					punchSignIn.put("signInDate",
							punchSign.getString("signInDate"));
					punchSignIn.put("punchSignId",
							String.valueOf(punchSign.getLong("punchSignId")));
					punchSignIn.put("signInAddress",
							punchSign.getString("signInAddress"));
					// realStartTime and realEndTime are kept as strings; getPunchMessage treats an
					// empty string as not punched.
					Log.i("Message", punchSign.getString("realStartTime"));
					punchSignIn.put("realStartTime",
							punchSign.getString("realStartTime"));
					punchSignIn.put("realEndTime",
							punchSign.getString("realEndTime"));
					punchSignIn.put("signInTypeId",
							String.valueOf(punchSign.getLong("signInTypeId")));
					punchSignIn.put("signInStartTime",
							punchSign.getString("signInStartTime"));
					punchSignIn.put("signInEndTime",
							punchSign.getString("signInEndTime"));
					punchSignIn.put("wifiInfo", punchSign.getString("wifiInfo"));
				} else {
					if (backstatus == 1) {
						status = 1;
					} else if (backstatus == 2) {
						status = 2;
					} else if (backstatus == 3) {
						status = 3;
					} else if (backstatus == 4) {
						status = 4;
					} else {
						status = 1; // 数据错误，默认是参数错误。
					}
				}
			} // 进行数据处理end

		} catch (JSONException e1) {
			e1.printStackTrace();
			// A JSON failure reports 2, so the runnable leaves punchSignId and the type list
			// unchanged.
			status = 2;
		}
		return status;
	}

	// 提取用户签到时间，更新用户设定签到范围，包括位置信息
	// 进行打卡签到，从服务器获取数据后，进行界面打卡时间、选定范围的改变，
	public void getPunchMessage(String hms) {
		// Runs on the main thread from message 100 with the current HH:mm:ss. With punchSignId 0
		// it lays out both sections from each sign-in type in turn, so the last active type in
		// signInTypeListDate ends up on screen and in signInTypeId. With a positive id it lays out
		// from punchSignIn.
		isPunch = true;
		if (punchSignId == 0) {
			// 未打卡，提取时间之后，影响到打卡记录表范围的改变
			for (int i = 0; i < signInTypeListDate.size(); i++) {
				String wifiInfo = signInTypeListDate.get(i).get("wifiInfo");
				// wifiInfo is a comma-separated list of SSIDs; "A,B" matches when the phone is on
				// A or on B, and any exact match sets haswi.
				String[] wifi = wifiInfo.split(",");
				int haswi = 0;
				for (int j = 0; j < wifi.length; j++) {
					if (getConnectWifiSsid().equals(wifi[j])) {
						haswi = 1;
					}
				}

				// 连接到设定的wifi时，无需填写外勤原因
				if (haswi == 1) {
					// In range: both punch buttons may save directly, and isOutside becomes "Y".
					punch_fanwei.setText(R.string.sign_in_fanwei);
					punch_end_fanwei.setText(R.string.sign_in_fanwei);
					punchStartTime.setText("上班时间:"
							+ (String) signInTypeListDate.get(i).get(
									"signInStartTime"));
					punchEndTime.setText("下班时间:"
							+ (String) signInTypeListDate.get(i).get(
									"signInEndTime"));
					signInTypeId = Long.valueOf(signInTypeListDate.get(i).get(
							"signInTypeId"));
					isOutside = "Y";
					START_IS_SAVE = 1; // 无需选定原因记录
					END_IS_SAVE = 1;
				} else {
					// Out of range: the address rows open PunchOutsideReasonActivity when tapped,
					// and both save gates are closed.
					punchSign_location_address.setOnClickListener(this);
					punchSign_end_location_address.setOnClickListener(this);
					punch_fanwei.setText(R.string.sign_out_fanwei);
					punch_end_fanwei.setText(R.string.sign_out_fanwei);
					punchStartTime.setText("上班时间:"
							+ (String) signInTypeListDate.get(i).get(
									"signInStartTime"));
					punchEndTime.setText("下班时间:"
							+ (String) signInTypeListDate.get(i).get(
									"signInEndTime"));
					signInTypeId = Long.valueOf(signInTypeListDate.get(i).get(
							"signInTypeId"));
					START_IS_SAVE = 0; // 需要选定原因记录
					END_IS_SAVE = 0;
				}

				// Both times go through DateUtil.formatDateNoYearM, so the comparison is between
				// time-of-day values parsed the same way. With signInStartTime 09:00:00, 08:45:10
				// is on time, 10:30:00 is late (before 12:00:00), and 13:00:00 shows the start as
				// missed and offers the end punch.
				long nowtime = DateUtil.formatDateNoYearM(hms).getTime(); // 现在时间
				long starttime = DateUtil.formatDateNoYearM(
						signInTypeListDate.get(i).get("signInStartTime"))
						.getTime();
				if (nowtime < starttime) {
					// 上班正常打卡表述
					punch_start_clock
							.setImageResource(R.drawable.punch_start_clock);
					punch_end_clock
							.setImageResource(R.drawable.punch_end_clock);
					punch_weidaka.setVisibility(View.GONE);
					punchStartClick.setVisibility(View.VISIBLE);
					punchSign_location_address.setVisibility(View.VISIBLE);
					punch_shangban_view.setVisibility(View.VISIBLE);
					punch_start_view.setVisibility(View.GONE);
					punch_xiaban_view.setVisibility(View.GONE);
					punch_end_view.setVisibility(View.GONE);
				} else if (nowtime < DateUtil.formatDateNoYearM("12:00:00")
						.getTime()) {
					punch_start_clock
							.setImageResource(R.drawable.punch_start_clock);
					punch_end_clock
							.setImageResource(R.drawable.punch_end_clock);
					punch_weidaka.setVisibility(View.VISIBLE);
					punchStartClick.setVisibility(View.VISIBLE);
					punchSign_location_address.setVisibility(View.VISIBLE);
					// Late: the start button stays but takes the delay background and the
					// sign_delay text.
					punchStartClick
							.setBackgroundResource(R.drawable.punch_delay);
					punch_start_text.setText(R.string.sign_delay);

					punch_shangban_view.setVisibility(View.VISIBLE);
					punch_start_view.setVisibility(View.GONE);
					punch_xiaban_view.setVisibility(View.GONE);
					punch_end_view.setVisibility(View.GONE);
				} else if (nowtime > DateUtil.formatDateNoYearM("12:00:00")
						.getTime()) {
					punch_start_clock
							.setImageResource(R.drawable.punch_down_clock);
					punch_end_clock.setImageResource(R.drawable.punch_up_clock);

					// Afternoon with no record: the start section shows its not-punched form, and
					// the end punch row becomes available.
					punch_shangban_view.setVisibility(View.GONE);
					punch_start_view.setVisibility(View.VISIBLE);
					punch_yidaka_ids.setVisibility(View.GONE);

					punch_yidaka_address.setVisibility(View.GONE);
					punch_yidaka_time.setVisibility(View.GONE);
					punch_yidaka.setText("未打卡");
					punch_ishas_kuang
							.setBackgroundResource(R.drawable.punch_weidaka_kuang);

					punch_xiaban_view.setVisibility(View.VISIBLE);
					punch_end_view.setVisibility(View.GONE);
				}
			}
		} else if (punchSignId > 0) {
			// 当天已有打卡记录
			punch_start_clock.setImageResource(R.drawable.punch_down_clock);
			punch_end_clock.setImageResource(R.drawable.punch_up_clock);

			punch_shangban_view.setVisibility(View.GONE);
			punch_start_view.setVisibility(View.VISIBLE);

			// An empty realStartTime shows the not-punched start box; otherwise the time is shown
			// through DateUtil.formatDate, together with the stored address.
			if (punchSignIn.get("realStartTime").equals("")) {
				// 上班未打卡
				punch_yidaka_ids.setVisibility(View.GONE);
				punch_yidaka_address.setVisibility(View.GONE);
				punch_yidaka_time.setVisibility(View.GONE);
				punch_yidaka.setText("未打卡");
				punch_ishas_kuang
						.setBackgroundResource(R.drawable.punch_weidaka_kuang);
			} else {
				// 上班已经打卡，获取打卡时间
				punch_yidaka_address.setVisibility(View.VISIBLE);
				punch_yidaka_time.setVisibility(View.VISIBLE);
				punch_yidaka.setText("已打卡");
				punch_yidaka_time.setText(DateUtil.formatDate(punchSignIn
						.get("realStartTime")));
				punch_yidaka_address.setText(punchSignIn.get("signInAddress"));
			}

			// The Wi-Fi check repeats against the record's wifiInfo; only END_IS_SAVE is set here,
			// and START_IS_SAVE keeps its previous value.
			String wifiInfo = punchSignIn.get("wifiInfo");
			Log.i("user", "wifi=" + wifiInfo);
			String[] wifi = wifiInfo.split(",");
			int haswi = 0;
			for (int j = 0; j < wifi.length; j++) {
				if (getConnectWifiSsid().equals(wifi[j])) {
					haswi = 1;
				}
			}
			// 连接到设定的wifi时，无需填写外勤原因
			if (haswi == 1) {
				punch_end_fanwei.setText(R.string.sign_in_fanwei);
				punch_end_fanwei.setText(R.string.sign_in_fanwei);
				punchStartTime.setText("上班时间:" + punchSignIn.get("signInStartTime"));
				punchEndTime.setText("下班时间:" + punchSignIn.get("signInEndTime"));
				signInTypeId = Long
						.valueOf(punchSignIn.get("signInTypeId"));
				isOutside = "Y";
				END_IS_SAVE = 1; // 无需选定原因记录
			} else {
				punchSign_location_address.setOnClickListener(this);
				punchSign_end_location_address.setOnClickListener(this);
				punch_end_fanwei.setText(R.string.sign_out_fanwei);
				punch_end_fanwei.setText(R.string.sign_out_fanwei);
				punchStartTime.setText("上班时间:" + punchSignIn.get("signInStartTime"));
				punchEndTime.setText("下班时间:" + punchSignIn.get("signInEndTime"));
				signInTypeId = Long
						.valueOf(punchSignIn.get("signInTypeId"));
				END_IS_SAVE = 0; // 需要选定原因记录
			}

			// When realEndTime is set, the end row gives way to the record view, which shows the
			// same signInAddress as the start.
			if (punchSignIn.get("realEndTime").equals("")) {
				// 下班未打卡
				punch_xiaban_view.setVisibility(View.VISIBLE);
				punch_end_view.setVisibility(View.GONE);
			} else {
				// 下班已经打卡
				punch_xiaban_view.setVisibility(View.GONE);
				punch_end_view.setVisibility(View.VISIBLE);
				punch_down_line.setVisibility(View.GONE);

				punch_yidaka_end.setText("已打卡");

				punch_yidaka_time_end.setText(DateUtil.formatDate(punchSignIn
						.get("realEndTime")));

				punch_yidaka_address_end.setText(punchSignIn
						.get("signInAddress"));
			}
		}
	}

	// 保存用户考勤信息=================================================开始
	// 打卡时，分为上班打卡和下班打卡，在服务器端打卡表realStartTime realEndTime
	List<Map<String, String>> signInTypeListDate = new ArrayList<Map<String, String>>();
	/**
	 * Type id sent with a start punch or a no-record end punch; getPunchMessage sets it from the
	 * displayed type or the record, and it is 0 until then.
	 */
	private long signInTypeId = 0;
	// 打卡表主键，是否为0决定上班打卡还是签退打卡
	private long punchSignId = 0;
	/**
	 * volatile, so the null that onPause writes on the main thread is seen by the loop condition
	 * in the running thread; each onResume replaces it with a new thread.
	 */
	private volatile Thread ticker;

	// 从网络获取打卡数据========================================================开始
	Runnable runnable = new Runnable() { // 调用的方法
		// Network loading comes first and the clock loop after it, so the first tick that calls
		// getPunchMessage already sees the loaded record or types. Status 0 takes the id from the
		// record, 1 resets to no record and loads the types, and any other status leaves both
		// untouched.
		@Override
		public void run() {
			int sts = getPunchSign();
			if (sts == 0) {
				punchSignId = Long.valueOf(punchSignIn.get("punchSignId"));
			} else if (sts == 1) {
				punchSignId = 0;
				getSignInTypeList();
			}
			String url = PreferencesUtil.getString(context, "portrait", "");
			// A portrait URL containing ?img_id=0 is not fetched; bitmap then keeps any earlier
			// value, possibly null.
			if (url.indexOf("?img_id=0") == -1) {
				// 获取头像图片
				bitmap = ImageUtil.getUserPortrait(context, url);
			}
			// Posted even when null; message 102 ignores null.
			handler.obtainMessage(102, bitmap).sendToTarget();
			// This loop keeps the background thread alive while it is the current ticker and posts
			// the current time once a second; every tick drives the clock text and, while isPunch
			// is false, one refresh of the punch state.
			while (ticker == Thread.currentThread()) {
				setTime(); // 循环调用方法
			}
		}
	};

	// 从网络获取打卡数据========================================================结束

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			onBackPressed();
			break;
		case R.id.punchSign_location_address:
			// The reason screen receives the side (flag start or end), the header date and the
			// current address text.
			Intent itent = new Intent(this, PunchOutsideReasonActivity.class);
			itent.putExtra("flag", "start");// 传一个flag用于判断上下班
			itent.putExtra("nowDate", signInDate.getText().toString());
			itent.putExtra("address", punch_location_address.getText()
					.toString());
			startActivity(itent);
			break;
		case R.id.punch_start_click:
			Log.i("Message", "punch_start_click");
			if (START_IS_SAVE == 0) {
				// A Toast duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(getApplicationContext(), "请点击考勤范围，填写原因", 1)
						.show();
			} else {
				// Both buttons start the same task; savePunchSign decides between a start and an
				// end punch from punchSignId and the clock, not from which button was pressed.
				SavePunchAsyncTask savePunchAsyncTasks = new SavePunchAsyncTask();
				savePunchAsyncTasks.execute();
			}
			break;
		case R.id.punch_end_click:
			// END_IS_SAVE is set to 1 when the screen is shown in range, or by the reason screen.
			if (END_IS_SAVE == 0) {
				Toast.makeText(getApplicationContext(), "请点击考勤范围，填写原因", 1)
						.show();
			} else {
				SavePunchAsyncTask savePunchAsyncTaske = new SavePunchAsyncTask();
				savePunchAsyncTaske.execute();
			}

			break;

		case R.id.punchSign_end_location_address:
		
			Intent itent2 = new Intent(this, PunchOutsideReasonActivity.class);
			itent2.putExtra("flag", "end");// 传一个flag用于判断上下班
			itent2.putExtra("nowDate", signInDate.getText().toString());
			itent2.putExtra("address", punch_end_location_address.getText()
					.toString());
			startActivity(itent2);
			break;
		}
	}

	// 打卡部分
	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Called repeatedly while the client runs; both address rows are rewritten each time,
			// and their text is what savePunchSign sends as the address.
			String addrStr = location.getAddrStr(); // 获取详细地址信息
			String city = location.getCity(); // 获取城市
			String district = location.getDistrict(); // 获取区县
			location.getFloor(); // 获取当前室内位置的楼层号
			String province = location.getProvince(); // 获取省份信息
			String street = location.getStreet(); // 获取街道信息
			String streetNumber = location.getStreetNumber(); // 获取街道号码

			if (addrStr == null) {

				punch_location_address.setText("网速较慢，请稍后重试！");
				punch_end_location_address.setText("网速较慢，请稍后重试！");

			} else {

				// For province P, city C, district D, street S and number 1 this gives "P C DS1",
				// with spaces only after the province and the city.
				punch_location_address.setText(province + " " + city
						+ " " + district + street + streetNumber);
				punch_end_location_address.setText(province + " "
						+ city + " " + district + street + streetNumber);
			}
		}
	};
	/**
	 * Created on the first save and reused by later ones.
	 */
	private WaitDialog waitDialog;

	private class SavePunchAsyncTask extends AsyncTask<Object, Integer, Integer> {

		/**
		 * 在执行实际的后台操作前，被UI 线程调用。 可以在该方法中做一些准备工作，如在界面上显示一个进度条。
		 */
		protected void onPreExecute() {

			// Reusing the dialog avoids creating one per punch.
			if (waitDialog == null) {
				waitDialog = new WaitDialog(PunchSignActivity.this);
			}
			waitDialog.create("保存中");
			waitDialog.show();

		}

		/**
		 * 执行具体的后台操作。在onPreExecute()完成后立即执行。 Param类可变长的输入参数，与AsyncTask.exucute()对应。
		 */
		protected Integer doInBackground(Object... params) {
			// Runs on a background thread; the save and the reload run in sequence, so the
			// reloaded record includes this punch.
			int status = savePunchSign();
			// 保存成功后重新获取当天打卡记录，界面按刚保存的记录刷新
			Map<String, String> lastPunchSignIn = punchSignIn;
			if (status == 0 && getPunchSign() == 0) {
				punchSignId = Long.valueOf(punchSignIn.get("punchSignId"));
			} else {
				punchSignIn = lastPunchSignIn;
			}
			// The save status, not the reload status, picks the toast.
			return status;
		}

		/**
		 * 执行完后台操作后，在主UI 线程中被调用。Param后台任务的返回值，即onBackground()的返回值。
		 */
		protected void onPostExecute(Integer result) {
			waitDialog.dismiss();
			// Status 1 and unlisted codes show no toast, and only 0 clears isPunch.
			switch (result) {
			case 0:
				// Clearing isPunch makes the next clock tick call getPunchMessage again, with the
				// punchSignId and punchSignIn reloaded in doInBackground.
				isPunch = false;
				Toast.makeText(PunchSignActivity.this, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(PunchSignActivity.this,
						R.string.native_conn_error, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(PunchSignActivity.this,
						R.string.server_conn_error, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(PunchSignActivity.this, R.string.connect_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(PunchSignActivity.this, R.string.data_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	/**
	 * Builds the parameters for the save web service method. With no record before noon it sends a
	 * start punch with punchSignId -1; with no record at or after noon it sends punchSignId 0 with
	 * end fields only; with a record it sends the record id with end fields. Any exception returns
	 * 2.
	 */
	private Integer savePunchSign() {

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		Integer result = null;
		try {
			// The current time is formatted to HH:mm:ss and parsed the same way as "12:00:00", so
			// the noon check compares time of day only; 11:59:59 makes a start punch, 12:00:00
			// does not.
			long nowtime = DateUtil.formatDateNoYearM(
					DateUtil.format(new Date(), "HH:mm:ss")).getTime();
			if (punchSignId == 0) { // 为0时尚无打卡记录
				if (nowtime < DateUtil.formatDateNoYearM("12:00:00").getTime()) {
					Log.i("Message", "nowtime <" + outsideReason);
					paramsMap.put("punchSignId", -1L);
					paramsMap.put("signInUserId",
							PreferencesUtil.getLong(context, "userId", 0));
					paramsMap.put("companyId",
							PreferencesUtil.getLong(context, "companyId", 0));
					paramsMap.put("groupId",
							PreferencesUtil.getLong(context, "groupId", 0));
					paramsMap.put("signInTypeId", signInTypeId);

					paramsMap.put("realStartTime",
							DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
					paramsMap.put("signInDate",
							DateUtil.formatDateNoHour(new Date()));
					paramsMap
							.put("signInAddress", punch_location_address.getText()
									.toString());
					// Sends whatever values the static isOutside and outsideReason hold at this
					// moment.
					paramsMap.put("isOutside", isOutside);
					paramsMap.put("outsideReason",
							outsideReason);
				} else {
					Log.i("Message", "nowtime <!" + outsideReason);
					// 过了12:00仍无打卡记录时，直接保存为下班打卡
					paramsMap.put("punchSignId", 0L);
					paramsMap.put("signInUserId",
							PreferencesUtil.getLong(context, "userId", 0));
					paramsMap.put("companyId",
							PreferencesUtil.getLong(context, "companyId", 0));
					paramsMap.put("groupId",
							PreferencesUtil.getLong(context, "groupId", 0));
					paramsMap.put("signInTypeId", signInTypeId);

					paramsMap.put("signInDate",
							DateUtil.formatDateNoHour(new Date()));

					paramsMap.put("signInAddressEnd",
							punch_end_location_address.getText().toString());
					paramsMap.put("isOutsideEnd",
							isOutside);
					paramsMap.put("outsideReasonEnd",
							outsideReason);

					paramsMap.put("realEndTime",
							DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
			} else {
				// punchSignId>0下班打卡保存==========================================
				Log.i("Message", "punchSignId != 0");
				paramsMap
						.put("isOutsideEnd", isOutside);
				paramsMap.put("outsideReasonEnd",
						outsideReason);

				paramsMap.put("signInAddressEnd", punch_end_location_address
						.getText().toString());
				// An update sends only the id and the end fields; user, company and type are not
				// repeated.
				paramsMap.put("punchSignId", punchSignId);
				paramsMap.put("realEndTime",
						DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}

			// The whole map is serialized to one JSON string, passed as the single parameter of
			// the save operation.
			JSONObject jsonObj = new JSONObject(paramsMap);
			String mythodName = "save";
			String parameterTxt = jsonObj.toString();

			int status = WebService.transportCall(context,
					"urn:http.service.operator.ebizwindow.com", mythodName,
					"/oa-portlet/api/axis/Plugin_OA_PunchSignService",
					parameterTxt);
			// The returned int is used as the status that onPostExecute maps to toasts.
			result = status;
		} catch (Exception e) {
			result = 2;
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Each resume starts a fresh ticker thread, which reloads the record and types before
		// ticking. isPunch is not cleared here, so data reloaded after a return to this screen is
		// drawn only once a save clears it.
		super.onResume();
		bMapView.onResume();
		ticker = new Thread(runnable);
		ticker.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开启定位
		mBaiduMap.setMyLocationEnabled(true);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bMapView.onPause();
		// Nulling ticker ends the loop after its current sleep; the thread is not interrupted, so
		// a network load in progress still finishes first.
		ticker = null;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView follows the activity lifecycle through these forwarding calls.
		bMapView.onDestroy();
	}

}
