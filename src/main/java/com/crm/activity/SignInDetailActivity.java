/*
 * Shows the detail of one sign-in record, passed in the intent extra "signInDetailMessage", and
 * counts this month's sign-ins at the same address. Each onResume starts a worker thread running
 * the runnable. That thread loads the attachment and portrait bitmaps, packs the display values
 * into signInMapImageData and posts MSG_CAMERA to the handler, which fills the views on the UI
 * thread. It then calls getSignInList to fetch the user's sign-ins from the server and posts the
 * count as MSG_LIST. signInMapData is set by the worker and later read by the photo click
 * listener.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crm.custom.dialog.LookBigImgDialog;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**签到详情页面*/
public class SignInDetailActivity extends Activity{

	/**
	 * Formats the parsed sign-in time as hours and minutes only.
	 */
	private SimpleDateFormat sdfHm;
	/**
	 * Parses the full "yyyy-MM-dd HH:mm" sign-in date on the UI thread.
	 */
	private SimpleDateFormat sdf;
	private String addressString;// 签到地址
	/**
	 * Space-separated parts of addressString; three or more parts change how the address views are
	 * filled.
	 */
	private String[] adsStrings;//截取后的详细地址

	private TextView userName,//用户姓名
			content,//签到内容
			time,//签到时间
			signInTimes,//签到次数
			address,//签到地址
			mapAddress,//签到内容的简单地址
			mapAllAddress;//签到内容详细地址
	private View titleLeftButton;
	private TextView titleText, titleRightButton;
	private ImageView imageCameraDetail;
	private ImageView signInPortraitDetail;
	/**
	 * signInMapData holds the raw intent map; signInMapImageData holds the values and bitmaps
	 * handed to the handler.
	 */
	private Map<String, Object> signInMapImageData, signInMapData; // 用于存储总签到数据
	private static final int MSG_LIST = 118;
	private static final int MSG_CAMERA = 119;
	private Context context = null;
	/**
	 * Created on the first photo click and reused after that.
	 */
	private LookBigImgDialog lookBigImgDialog;

	/*********************************** 初始化 **************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_detail);
		initView();
		signInMapImageData = new HashMap<String, Object>();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdfHm = new SimpleDateFormat("HH:mm");
	}

	private void initView() {
		context = this;
		userName = (TextView) findViewById(R.id.userNameDetail);
		signInPortraitDetail = (ImageView) findViewById(R.id.signInPortraitDetail);
		signInTimes = (TextView) findViewById(R.id.signInTimesDetail);
		content = (TextView) findViewById(R.id.signInContentDetail);
		imageCameraDetail = (ImageView) findViewById(R.id.imageCameraDetail);
		time = (TextView) findViewById(R.id.signInTimeDetail);
		address = (TextView) findViewById(R.id.signInLocationDetail);
		mapAddress = (TextView) findViewById(R.id.mapLocationAddressDetail);
		mapAllAddress = (TextView) findViewById(R.id.mapHintAddressDetail);
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);
		titleText.setText("签到明细");
		titleRightButton.setVisibility(View.GONE);
		titleLeftButton.setOnClickListener(listener);
		imageCameraDetail.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:// 标题-左边关闭
				onBackPressed();
				break;
			case R.id.imageCameraDetail:
				 if(lookBigImgDialog == null)
					 lookBigImgDialog = new LookBigImgDialog(context);
				 
				 // Passes the attachment id string from the intent map, not the loaded bitmap.
				 lookBigImgDialog.setPath(signInMapData.get("attachmentId").toString(), false);
				 lookBigImgDialog.show();
				break;
			}
		}
	};

	/****************************** 按空格拆分签到地址 ********************************/
	public String[] getSignInAddress(String address) {
		// Splits on single spaces, so two spaces in a row give an empty part.
		String[] ads = address.trim().split(" ");
		return ads;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread runs on every resume, so the record and the count are reloaded each time
		// the page returns to the front.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views posted from the
	 * worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LIST:
				CharSequence text = (CharSequence) msg.obj;
				signInTimes.setText(text);
				break;
			case MSG_CAMERA:
				Map<String, Object> signInMapDetailList = (Map<String, Object>) msg.obj;
				// A null bitmap means the attachment id was "0" or could not be loaded, so the
				// photo view is hidden.
				if (signInMapDetailList.get("attachmentId") != null) {
					imageCameraDetail.setImageBitmap((Bitmap) signInMapDetailList.get("attachmentId"));
				}else{
					imageCameraDetail.setVisibility(View.GONE);
				}
				userName.setText(signInMapDetailList.get("signInUserName")
						.toString());
				content.setText(signInMapDetailList.get("content").toString());
				try {
					// Keeps only the time of day: a "yyyy-MM-dd HH:mm" value shows as its "HH:mm"
					// part; on a parse failure the time view keeps its old text.
					time.setText(sdfHm.format(sdf.parse(signInMapDetailList.get(
							"signInDate").toString())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				addressString = signInMapDetailList.get("signInAddress").toString();
				adsStrings = getSignInAddress(addressString);
				// For an address "A B C" the location reads "C,ABC", the short map label "C" and
				// the full label "ABC"; parts past the third are dropped, and with fewer than
				// three parts the whole string is shown in all three views.
				if (adsStrings.length >= 3) {
				address.setText(adsStrings[2] + "," + adsStrings[0]
						+ adsStrings[1] + adsStrings[2]);// 设置地址。

				mapAddress.setText(adsStrings[2]);
				mapAllAddress.setText(adsStrings[0] + adsStrings[1]
						+ adsStrings[2]);
				} else {
					address.setText(addressString);
					mapAddress.setText(addressString);
					mapAllAddress.setText(addressString);
				}
				signInPortraitDetail.setImageBitmap((Bitmap) signInMapDetailList.get("portrait"));
				break;
			}

		}
	};

	/**
	 * Runs on the worker thread; the two messages are posted in order, so the detail views are
	 * filled before the count text arrives.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			signInMapData = new HashMap<String, Object>();
			// The new map on the previous line is replaced at once by the intent extra.
			signInMapData = (Map<String, Object>) getIntent().getSerializableExtra("signInDetailMessage");

			Bitmap bitmap = null;
			// An attachment id of "0" marks a record without a photo, and the bitmap stays null.
			if (!signInMapData.get("attachmentId").equals("0")) {
				bitmap = ImageUtil.getBitmap(context,
						signInMapData.get("attachmentId").toString());

			}

			Bitmap bitmapPortrait = null;
			//头像地址不指向默认图片时加载用户头像，否则使用默认头像
			String portrait = PreferencesUtil.getString(context, "portrait","0");
			// A portrait address containing "?img_id=0" points at the default image, so the
			// bundled default face is decoded instead of fetching it.
			if(portrait.indexOf("?img_id=0") == -1){
				bitmapPortrait = ImageUtil.getUserPortrait(context, portrait);
			}else{
				bitmapPortrait = BitmapFactory.decodeResource(getResources(),R.drawable.default_face); 
			}
			
			signInMapImageData.put("signInUserName",
					signInMapData.get("signInUserName"));

			signInMapImageData.put("portrait", bitmapPortrait);
			// This second put replaces the name taken from the intent, so the page shows the
			// stored user name.
			signInMapImageData.put("signInUserName",PreferencesUtil.getString(context, "userName", "0"));
			signInMapImageData.put("content", signInMapData.get("content"));
			signInMapImageData.put("signInDate", signInMapData.get("signInDate"));
			signInMapImageData.put("signInAddress",signInMapData.get("signInAddress"));
			signInMapImageData.put("attachmentId", bitmap);//包含null
			
			handler.obtainMessage(MSG_CAMERA, signInMapImageData).sendToTarget();
			
			// A blocking network call; it only runs here, off the UI thread.
			int signIntimes = getSignInList();

			// Renders the count in red, enlarged, with non-breaking spaces on either side.
			String html = "<div>本月在这个位置签到<font color='red'>&nbsp;<big>"
					+ signIntimes + "</big>&nbsp;</font>次</div>";
			CharSequence charSequence = Html.fromHtml(html);
			handler.obtainMessage(MSG_LIST, charSequence).sendToTarget();
		}
	};
	
	@SuppressLint("SimpleDateFormat")
	private String setDateYM(Date date) {

		// Reduces a date to a year-month key, so two dates compare equal exactly when they fall in
		// the same month of the same year.
		SimpleDateFormat sdfYm = new SimpleDateFormat("yyyy-MM");

		String nowdateYM = sdfYm.format(date);

		return nowdateYM;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int getSignInList() {

		List<Map<String, String>> signInListDate = new ArrayList<Map<String, String>>();

		String signInDate = null;
		String path;
		String content = "";
		String address;
		// This runs on the worker thread while the handler parses with the field on the UI thread;
		// a SimpleDateFormat is not safe across threads, so this thread has its own.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {

			// Falls back to 0 when no company or user id has been stored.
			long companyId = PreferencesUtil.getLong(context, "companyId", 0L);
			long signInUserId = PreferencesUtil.getLong(context, "userId", 0L);// 用签到用户ID获取签到列表.
			// The month key of this record, compared against each server record below; a parse
			// failure here jumps to the outer catch and returns 0.
			signInDate = setDateYM(sdf.parse(signInMapData.get("signInDate").toString()));
			address = signInMapData.get("signInAddress").toString();
			path = "/ymcrmapi/json/project-data/signIn!getSignInListA";

			StringBuffer params = new StringBuffer("");
			params.append("companyId=" + companyId);
			params.append("&signInUserId=" + signInUserId);

			content = HttpService.httpGet(context, path, params.toString());
			Log.i("signIns", content);

			// Only replies longer than one character are parsed as JSON.
			if (content != null && content.length() > 1) {

				JSONObject jsonObject = new JSONObject(content);
				int backstatus = jsonObject.getInt("backstatus");

				// Only a backstatus of 0 leads to the sign-in array being read; any other value
				// returns 0.
				if (backstatus == 0) {
					if (signInListDate != null)
						signInListDate.clear();
					Map<String, String> mapSignIn;

					JSONArray jsonArray = jsonObject.getJSONArray("signIns");
					JSONObject object;

					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); ++i) {
							mapSignIn = new HashMap<String, String>();
							object = jsonArray.getJSONObject(i);
							try {
								// The inner catch means a record with an unparsable date is
								// skipped, and the rest are still counted.
								String dateString = setDateYM(sdf.parse(object.getString("signInDate")));
								String signInAddressString = object.getString("signInAddress");
								// The address must match character for character, so the same
								// place written differently counts as another location.
								if (dateString.equals(signInDate) && address.equals(signInAddressString)) {

									mapSignIn.put("signInId",String.valueOf(object.getLong("signInId")));
									mapSignIn.put("companyId",String.valueOf(object.getLong("companyId")));
									mapSignIn.put("signInUserId",String.valueOf(object.getLong("signInUserId")));
									mapSignIn.put("signInDate",object.getString("signInDate"));
									mapSignIn.put("signInAddress",object.getString("signInAddress"));
									mapSignIn.put("content",object.getString("content"));
									mapSignIn.put("attachmentId",object.getString("attachmentId"));

									signInListDate.add(mapSignIn);

								}

							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						Log.i("signIns", "listMaps=" + signInListDate.toString());
					}

				}

			} else if (content.equals(String.valueOf(3))) {

			} else if (content.equals(String.valueOf(4))) {

			} else if (content.equals(String.valueOf(6))) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A JSONException part way through the array leaves the records matched so far, so the
		// count may be partial.
		return signInListDate.size();
	}




}
