/*
 * Shows the current user's sign-in records for one chosen day. On each resume a background thread
 * fetches every sign-in for the stored company and user over HTTP, turns each record into a row
 * map that carries the cached portrait bitmap and user name, and posts the list to the handler on
 * the main thread. The handler keeps the full list in portraitList and shows only rows whose date
 * matches the text in dateBar. Picking a date in the dialog rewrites dateBar and, on dismiss,
 * refilters that same list without fetching again. Tapping a row opens a detail screen with that
 * row's data minus the bitmap.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.CRMDatePickerDialog;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SignInListActivity extends Activity {
	/**
	 * Message code that carries a freshly loaded row list from the worker thread to handler.
	 */
	private final static int MSG_LIST = 118;
	private TextView dateBar;
	private TextView weekBar;
	private TextView dateButton;
	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	private ListView signInListView;
	/**
	 * Raw records filled by getSignInListAll on the worker thread, with every value kept as a
	 * string.
	 */
	private List<Map<String,String>> signInListDate;
	private String path;
	public static int httpStatus=-1;
	/**
	 * Last result code from getSignInListAll; it keeps its previous value when a JSONException is
	 * thrown.
	 */
	private int status;
	private SignInAdpter signInAdpter;
	/**
	 * Full unfiltered rows of the last load; after each load it is the same list object as
	 * signInListDateMaps, and the dismiss listener refilters from it.
	 */
	List<Map<String,Object>> portraitList = new ArrayList<Map<String,Object>>();
	
	private List<Map<String,Object>> signInListDateMaps=new ArrayList<Map<String,Object>>();
	/**
	 * Rows for the day shown in dateBar; both adapters and the item click listener index into this
	 * list, so it must match what the ListView shows.
	 */
	List<Map<String,Object>> signInDateObjectMaps = new ArrayList<Map<String,Object>>();
	/**
	 * Weekday characters indexed by Date.getDay(), which returns 0 for Sunday through 6 for
	 * Saturday.
	 */
	private String[] chinese={"日","一","二","三","四","五","六"};
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set to "setting" or "canCell" by the dialog buttons and read by dismissListener; it is not
	 * reset, so it keeps the last button's value.
	 */
	String clickSj= "";
	String dateTimeDialog = "";
	CRMDatePickerDialog crmDatePickerDialog;
	private Context context = null;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs on the main thread, so the ListView can be touched here.
			case MSG_LIST:
				try {
					// Clearing first keeps rows from an earlier day or load out of the new
					// filtered list.
					signInDateObjectMaps.clear();
					signInListDateMaps = (List<Map<String, Object>>) msg.obj;
					portraitList = signInListDateMaps;
					String signInDateBar=dateBar.getText().toString();
					for(int i=0;i<signInListDateMaps.size();i++) {
						Map<String,Object> dateMap=signInListDateMaps.get(i);
						Map<String, Object> dateObjectMap = new HashMap<String, Object>();
						// SimpleDateFormat.parse reads only the leading yyyy-MM-dd and ignores
						// what follows, so a timestamp like yyyy-MM-dd HH:mm becomes just its day
						// and can be compared with dateBar; a ParseException ends the whole loop
						// and leaves the old adapter in place.
						String str=sdf.format(sdf.parse(dateMap.get("signInDate").toString()));
						if(signInDateBar.equals(str)) {
							dateObjectMap.put("portrait",dateMap.get("portrait"));
							dateObjectMap.put("signInUserName",dateMap.get("signInUserName"));
							dateObjectMap.put("content",dateMap.get("content"));
							dateObjectMap.put("signInDate",dateMap.get("signInDate"));
							dateObjectMap.put("signInAddress",dateMap.get("signInAddress"));
							dateObjectMap.put("attachmentId",dateMap.get("attachmentId"));
							signInDateObjectMaps.add(dateObjectMap);
						}
					}
					// A new adapter is built on every load; the from/to arrays let SimpleAdapter
					// bind name and content, while getView overwrites portrait, address and time.
					signInAdpter=new SignInAdpter(
							SignInListActivity.this, signInDateObjectMaps,R.layout.signin_item_list, new String[]{"signInUserName",
									"content", "signInDate","signInAddress","portrait"},
							new int[]{R.id.signInUserNameList, R.id.signInContentList, R.id.signInTimeList,
									 R.id.signInAddressList,R.id.signInPortraitList});
					signInListView.setAdapter(signInAdpter);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};
	Runnable runnable = new Runnable() {

		// Synchronized on the runnable, so threads started by quick successive resumes run one
		// after another and do not fill signInListDate at the same time.
		public synchronized void run() {
			// The returned status is ignored; if the request fails, signInListDate keeps its
			// previous contents and those are posted again.
			getSignInListAll();
			List<Map<String, Object>> loadedList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < signInListDate.size(); i++) {
				Map<String, Object> dataObjectMap = new HashMap<String, Object>();
				Map<String, String> dateMap = signInListDate.get(i);
				// Every row gets the logged-in user's portrait and name from preferences, because
				// the request below asks only for the stored userId's records.
				String portrait = PreferencesUtil.getString(context, "portrait", "0");
				Bitmap bitmap = null;
				// A portrait URL containing "?img_id=0" is treated as having no uploaded picture,
				// so the bundled default face is decoded instead.
				if (portrait.indexOf("?img_id=0") == -1) {
					bitmap = ImageUtil.getUserPortrait(context, portrait);
				}else {
					bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.default_face);
				}
				dataObjectMap.put("portrait", bitmap);
				dataObjectMap.put("signInUserName",PreferencesUtil.getString(context, "userName", "0"));
				dataObjectMap.put("content", dateMap.get("content"));
				dataObjectMap.put("signInDate", dateMap.get("signInDate"));
				dataObjectMap.put("signInAddress", dateMap.get("signInAddress"));
				dataObjectMap.put("attachmentId", dateMap.get("attachmentId"));
				loadedList.add(dataObjectMap);
				
			}
			// Hands the list to the main thread, because views may only be changed there.
			handler.obtainMessage(MSG_LIST,loadedList).sendToTarget();
		}
	};
	private GeoCoder geoCoder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Baidu map SDK before any of its classes, such as GeoCoder, are used.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.signin_list);
		initView();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, which covers the first show after onCreate and each return from
		// the detail screen.
		super.onResume();
		
		if (httpStatus == 0) {
			Thread thread = new Thread(runnable);
			thread.start();
		}else{
			Thread thread = new Thread(runnable);
			thread.start();
		}
		
	}


	private void initView() {
		// The worker thread uses this context for preferences and HTTP, so initView must run
		// before onResume starts that thread.
		context=this;
		dateBar=(TextView) findViewById(R.id.dateBar);
		weekBar=(TextView) findViewById(R.id.weekBar);
		Date date=new Date();
		dateBar.setText(sdf.format(date));
		weekBar.setText("星期"+chinese[date.getDay()]);
		
		
		dateButton = (TextView) findViewById(R.id.dateButton);
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);
		
		dateButton.setOnClickListener(listener);
		titleText.setText("统计");
		titleRightButton.setVisibility(View.GONE);
		titleLeftButton.setOnClickListener(listener);
		
		// Created empty here so the worker thread never reads a null list.
		signInListDate=new ArrayList<Map<String,String>>();
		signInListView=(ListView) findViewById(R.id.signInList);
		signInListView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Clears and refills signInListDate only when the JSON backstatus is 0 and the array is
	 * non-empty handling aside; a backstatus of 1 to 4 is copied into status, any other value
	 * becomes 1, and an empty array also sets 1.
	 */
	public int getSignInListAll() {
		long companyId;
		String data;
		try {
			companyId = PreferencesUtil.getLong(context, "companyId", 0);
			long signInUserId = PreferencesUtil.getLong(context, "userId", 0);
			path = "/ymcrmapi/json/project-data/signIn!getSignInListA";
			StringBuffer params = new StringBuffer("");
			params.append("companyId=" + companyId);
			params.append("&signInUserId=" + signInUserId);
			data = HttpService.httpGet(context, path, params.toString());
			Log.i("signIns", String.valueOf(data));
			// A body longer than one character is parsed as JSON; shorter bodies are matched
			// below, where exactly "3", "4" or "6" become that code and anything else, including
			// null, becomes 2.
			if (data != null&&data.length()>1) {
				JSONObject jo = new JSONObject(data);
				int status_on = jo.getInt("backstatus");
				if (status_on==0) {
					if(signInListDate!=null) {
						signInListDate.clear();
					}
					JSONArray ja = jo.getJSONArray("signIns");
					if (ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject d = ja.getJSONObject(i);
							String temp = d.getString("signInAddress");
							String[] address = temp.split(",");

							Map<String, String> mapSignIn = new HashMap<String, String>();
							mapSignIn.put("signInId",
									String.valueOf(d.getLong("signInId")));
							mapSignIn.put(
									"companyId",
									String.valueOf(d.getLong("companyId")));
							mapSignIn
									.put("signInUserId",
											String.valueOf(d
													.getLong("signInUserId")));
							// The date stays as the server's string; it is later parsed with both
							// the yyyy-MM-dd and the yyyy-MM-dd HH:mm patterns.
							mapSignIn.put("signInDate",
									d.getString("signInDate"));
							mapSignIn
									.put("signInAddress", d.getString("signInAddress"));
							mapSignIn.put("content", d.getString("content"));
							mapSignIn.put("attachmentId", d.getString("attachmentId"));
							signInListDate.add(mapSignIn);
						}
						Log.i("signIns****", "listMaps="+signInListDate.toString());
					}else{
						status=1;
					}
				}else if (status_on==1) {
					status = status_on;
				}else if (status_on == 2) {
					status = status_on;
				}else if (status_on == 3) {
					status = status_on;
				}else if(status_on==4){
					status=status_on;
				}else{
					status=1;
				}
			}
			else if(String.valueOf(3).equals(data)){
				status = 3;
			}else if(String.valueOf(4).equals(data)){
				status = 4;
			}else if(String.valueOf(6).equals(data)){
				status = 6;
			}else {
				status = 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}
	/**
	 * Expects latitude then longitude as strings; the reverse geocode runs asynchronously and its
	 * result arrives in geoCoderResultListener, with a new GeoCoder made on each call.
	 */
	private void getAddress(String[] lonlat) { 
		double lat = Double.parseDouble(lonlat[0]);
		double lon = Double.parseDouble(lonlat[1]);
		LatLng point = new LatLng(lat, lon);
		
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(point);
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}
	OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			// Shows address, address detail, business circle and POI list together in one long
			// toast.
			String address = reverseGeoCodeResult.getAddress().toString();
			ReverseGeoCodeResult.AddressComponent detail = reverseGeoCodeResult.getAddressDetail();
			String businessCircle = reverseGeoCodeResult.getBusinessCircle().toString();
			List<PoiInfo> poilist = reverseGeoCodeResult.getPoiList();
			Toast.makeText(SignInListActivity.this, address + "-->" + detail + "-->" + businessCircle + "-->" + poilist, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}
	};
	
	// 对地址的进行解析
	
	public String getSignInAddress(String address) {
		// Splits on single spaces and joins the second and third parts, so "a b c d" gives "b •
		// c"; fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] t = address.trim().split(" ");
		String addressStr = t[1] + " • " + t[2];
		return addressStr;
	}

	/**
	 * Adapter over the row maps whose getView sets the bitmap portrait, the shortened address and
	 * an HH:mm time on top of SimpleAdapter's binding.
	 */
	public class SignInAdpter extends SimpleAdapter {
		
		/**
		 * The same list object is passed to super, so changes made through update are seen by the
		 * base adapter too.
		 */
		private List<Map<String,Object>> signInData;
		private LayoutInflater inflater;
		private Bitmap bitmap;
		private ImageView imageView;
		private TextView signInAddress;
		private TextView signInTimeList;
		
		public SignInAdpter(Context context,List<Map<String,Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			signInData=data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return signInData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return signInData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The base binding sets text from the from/to arrays first, including the full
			// timestamp, which the lines below replace.
			View view_item=super.getView(position, convertView, parent);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdfHm=new SimpleDateFormat("HH:mm");
			if(view_item==null) {
				view_item=inflater.inflate(R.layout.signin_item_list, null);
			}
			imageView=(ImageView) view_item.findViewById(R.id.signInPortraitList);
			bitmap=(Bitmap)signInData.get(position).get("portrait");
			imageView.setImageBitmap(bitmap);
			signInAddress=(TextView) view_item.findViewById(R.id.signInAddressList);
			signInAddress.setText(getSignInAddress(signInData.get(position).get("signInAddress").toString()));
			signInTimeList=(TextView) view_item.findViewById(R.id.signInTimeList);
			try {
				// A value without hours and minutes throws ParseException here and leaves the full
				// timestamp set by the base binding.
				Date dateView=sdf.parse(signInData.get(position).get("signInDate").toString());
				String signInTimeHm=sdfHm.format(dateView);
				signInTimeList.setText(signInTimeHm);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return view_item;
		}

		/**
		 * Replaces the contents in place, keeping the list object shared with SimpleAdapter.
		 */
		public void update(List<Map<String,Object>> signInDataUpdate) {
			signInData.clear();
			signInData.addAll(signInDataUpdate);
		}

	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.dateButton:
				getDialog().show();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Dialog preset to today; confirming writes the picked date into dateBar and weekBar, and
	 * dismissal then refilters the rows through dismissListener. The null callback means only the
	 * buttons set here act.
	 */
	public DatePickerDialog getDialog() {
		Calendar calendar=Calendar.getInstance(Locale.CHINA);
		Date date=new Date();
		calendar.setTime(date);
		final int year = calendar.get(Calendar.YEAR);
		final int month=calendar.get(Calendar.MONTH);
		final  int day=calendar.get(Calendar.DAY_OF_MONTH);
		final MyDatePickerDialog dialog=new MyDatePickerDialog(this,DatePickerDialog.THEME_TRADITIONAL, null, year, month, day);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,"完成",new DialogInterface.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				clickSj = "setting";
				DatePicker datePicker = dialog.getDatePicker();
				int y = datePicker.getYear();
				int m = datePicker.getMonth();
				int d = datePicker.getDayOfMonth();
				StringBuffer sb = new StringBuffer();
				sb.append(y).append("-");
				// DatePicker months start at 0, hence the +1, and single digits get a leading zero
				// so the text matches sdf; month 2 and day 5 give "-03-05".
				sb.append((m + 1 < 10) ? "0" + (m + 1) : (m + 1)).append("-");
				sb.append((d < 10) ? "0" + (d) : (d));
				dateTimeDialog = sb.toString();
				try {
					dateBar.setText(dateTimeDialog);
					// Re-parses the text just set to get its weekday index.
					weekBar.setText("星期" + chinese[sdf.parse(dateBar.getText().toString()).getDay()]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Dismissing fires dismissListener, which reads the clickSj value set above.
				dialog.dismiss(); 
			}});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog2, int which) {
				clickSj="canCell";dialog.dismiss();
			}});
		dialog.setOnDismissListener(dismissListener);
		return dialog;
	}
	
	/**
	 * Date dialog whose title shows the selected date as yyyy-MM-dd, both when created and
	 * whenever the date changes.
	 */
	private class MyDatePickerDialog extends DatePickerDialog implements
	DatePicker.OnDateChangedListener {
		
		@SuppressLint("NewApi")
		public  MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
			StringBuffer sb = new StringBuffer();
			sb.append(year).append("-");
			sb.append((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-");
			sb.append((dayOfMonth < 10) ? "0" + (dayOfMonth) : (dayOfMonth));
			setTitle(sb);
		}
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			super.onDateChanged(view, year, monthOfYear, dayOfMonth);
			StringBuffer sb = new StringBuffer();
			sb.append(year).append("-");
			sb.append((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-");
			sb.append((dayOfMonth < 10) ? "0" + (dayOfMonth) : (dayOfMonth));
			setTitle(sb);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the soft keyboard hidden when the dialog opens.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	
	final DialogInterface.OnDismissListener dismissListener = new  DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Only "setting" refilters; after a cancel the list stays as it was.
			if (clickSj!=null) {
				if (clickSj.equals("setting")) {
					try {
						signInDateObjectMaps.clear();
						for(int i=0;i<portraitList.size();i++) {
							// Cuts each timestamp to its day, as the handler does, before
							// comparing with dateBar.
							String signInDateList=sdf.format(sdf.parse(portraitList.get(i).get("signInDate").toString()));
							if(signInDateList.equals(dateBar.getText().toString())) {
								// Adds the same map objects from portraitList rather than copies.
								signInDateObjectMaps.add(portraitList.get(i));
							}
						}
						signInAdpter = new SignInAdpter(SignInListActivity.this,signInDateObjectMaps, R.layout.signin_item_list, 
								new String[] { "signInUserName", "content", "signInDate", "signInAddress", "portrait" }, 
								new int[] { R.id.signInUserNameList, R.id.signInContentList,R.id.signInTimeList, 
								R.id.signInAddressList,R.id.signInPortraitList 
							});
							signInListView.setAdapter(signInAdpter);
							
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}else if (clickSj.equals("canCell")) {
					
				}
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copied so that removing the portrait does not change the shown row; the Bitmap is
			// removed because an Intent extra passed as Serializable needs serializable values.
			Map<String, Object> signInDetailMessage = new HashMap<String, Object>(signInDateObjectMaps.get(position));
			signInDetailMessage.remove("portrait");
			Intent intent = new Intent(SignInListActivity.this, SignInDetailActivity.class);
			intent.putExtra("signInDetailMessage", (Serializable) signInDetailMessage);
			startActivity(intent);
		}
	};
}
