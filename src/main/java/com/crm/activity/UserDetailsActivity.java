/*
 * Shows one user's profile: name, department, role, company, phone numbers, email and portrait.
 * getDataSource fetches the record on a worker thread and fills userDetailMap, then posts a status
 * to the main-thread handler, which calls initView to bind the views and start the portrait
 * download. On your own profile the edit button shows; on anyone else's the add-friend and
 * send-message buttons show. The static flags isReload and isUpdatePersonal are checked and
 * cleared in onResume, so a reload or personal-info refresh runs on the next return to this
 * screen.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.activity.fragment.MeFragment;
import com.crm.constants.Constant;
import com.crm.custom.dialog.LookBigImgDialog;
import com.crm.custom.view.PortraitView;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.linkman.bean.UserBean;
import com.crm.linkman.utils.AlertDialog;
import com.crm.linkman.utils.ChatActivity;
import com.crm.linkman.utils.UserDao;
import com.crm.model.ReturnModel;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.easemob.chat.EMContactManager;
import com.torsadex.crm.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class UserDetailsActivity extends BaseActivity implements View.OnClickListener {
	private PortraitView cover_user_photo;
	/**
	 * What codes for messages posted from worker threads to handler; each code selects one branch
	 * in handleMessage.
	 */
	private static final int HANDLER_LOAD_DATA = 0;
	private static final int HANDLER_GET_PORTRAIT = 1;
	private static final int HANDLER_UPDATE_ME_INFO = 2;

	private TextView userName, deptName, comment, commentVal, address, phone,
			phoneValue, mobile, moblieValue, email, emailValue, addressValue ;

	private LinearLayout user_buddy_btn;

	private Button add_buddy, send_message;
	private View back_button, right_button, addressView, phoneView,
			commentView, emailView,mobileView;

	/**
	 * Read and reset to false in onResume; setting it to true makes the next resume fetch the
	 * profile again.
	 */
	public static boolean isReload = false;

	/**
	 * Read and reset to false in onResume; setting it to true makes the next resume refetch the
	 * logged-in user's name and portrait into preferences.
	 */
	public static boolean isUpdatePersonal = false;

	private LookBigImgDialog lookBigImgDialog;

	/**
	 * Written by the getDataSource worker thread and read by initView on the main thread; while
	 * empty, initView shows blank text and attaches no tap listeners to email or phone.
	 */
	private Map<String, Object> userDetailMap = new HashMap<String, Object>();

	private String userId;

	private Context context = null;

	/**
	 * Holds the whole successful getUserInfo response and is passed to the edit screen; stays null
	 * until a load succeeds.
	 */
	private String jsonData;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set to userId just before addContact or opening chat; addContact compares it with the stored
	 * login id.
	 */
	String linkmanUserId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		initLoadStatus();
		this.userId = getIntent().getStringExtra("userId");
		this.context = this;
		userName = (TextView) findViewById(R.id.user_name);
		deptName = (TextView) findViewById(R.id.dept_name);
		user_buddy_btn = (LinearLayout) findViewById(R.id.user_buddy_btn);
		cover_user_photo = (PortraitView) findViewById(R.id.user_avatar);
		emailView = findViewById(R.id.email);
		phoneView = findViewById(R.id.phone_no);
		mobileView = findViewById(R.id.mobile);
		commentView = findViewById(R.id.comment);
		addressView = findViewById(R.id.address);

		back_button = findViewById(R.id.left_button);
		back_button.setOnClickListener(this);
		right_button = findViewById(R.id.right_button);
		right_button.setOnClickListener(this);
		// The userId extra must be a decimal string because Long.valueOf parses it; e.g. extra
		// "42" with stored id 42 counts as your own profile, while a stored 0 (the default) always
		// counts as someone else's.
		long loginUserId = PreferencesUtil.getLong(context, "userId", 0);
		if ((Long.valueOf(userId) == loginUserId) && loginUserId != 0) {
			user_buddy_btn.setVisibility(View.GONE);
		} else {
			right_button.setVisibility(View.GONE);
		}
		add_buddy = (Button) findViewById(R.id.user_add_buddy);
		send_message = (Button) findViewById(R.id.user_send_message);
		
		add_buddy.setOnClickListener(this);
		send_message.setOnClickListener(this);

		load_again.setOnClickListener(this);

		// initView runs first with an empty map, so the screen shows blank rows and a label
		// portrait until the fetch in getDataSource completes and calls initView again.
		initView();
		getDataSource();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isReload) {
			getDataSource();
			isReload = false;
		}
		if (isUpdatePersonal) {
			updatePersonal();// 当需要更新个人信息时执行更新动作
			isUpdatePersonal = false;// 还恢复状态为false
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.load_again:
			getDataSource();
			break;
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.right_button:
			Intent editIntent = new Intent(this, UserEditActivity.class);
			// Passes null if no load has succeeded yet.
			editIntent.putExtra("userDetails", this.jsonData);
			startActivity(editIntent);
			break;
		case R.id.user_add_buddy:
			linkmanUserId = userId;
			addContact();
			break;
		case R.id.user_send_message:
			// 点击发大消息按钮时
			linkmanUserId = userId;
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("homeType", "item_qiyeuser");
			intent.putExtra("linkmanUserId", linkmanUserId);
			intent.putExtra("userId", userId);
			intent.putExtra("nick", userName.getText().toString());
			startActivity(intent);
			break;
		}
	}

	/**
	 * 更新个人信息
	 */
	public void updatePersonal() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local hides the field: it is the logged-in user's id from preferences, not
				// the profile being viewed.
				long userId = PreferencesUtil.getLong(context, "userId", 0);
				StringBuffer params = new StringBuffer();
				params.append("userId=").append(userId);
				String urlStr = "/ymcrmapi/json/project-data/user!loadPersonalInfo";
				ReturnModel returnModel = HttpService.doGet(context, urlStr,
						params.toString());
				// Two checks: first the transport status from HttpService, then the server's own
				// "returnStatus" field in the body; failures at either level send no message and
				// change nothing.
				if (returnModel.getReturnStatus() == 0) {
					String json = returnModel.getJson();
					try {
						JSONObject obj = new JSONObject(json);
						if (obj.getInt("returnStatus") == 0) {
							JSONObject userInfo = obj
									.getJSONObject("userInfo");
							String userName = userInfo.getString("userName");
							String portrait = userInfo.getString("portrait");
							Map<String, String> map = new HashMap<String, String>();
							map.put("userName", userName);
							map.put("portrait", portrait);
							Message message = Message.obtain();
							message.what = HANDLER_UPDATE_ME_INFO;
							message.obj = map;
							// handler saves both values to preferences and marks MeFragment for
							// refresh.
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * 获得数据源
	 */
	private void getDataSource() {
		// The loading state is shown on the main thread before the request starts; handler later
		// replaces it with success, no-net, no-data or fail.
		loadStatusLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlStr = "/ymcrmapi/json/project-data/user!getUserInfo";
				String params = "userId=" + userId;
				ReturnModel returnModel = HttpService.doGet(context, urlStr,
						params);
				int returnStatus = returnModel.getReturnStatus();
				if (returnStatus == 0) {
					if (returnModel.getReturnStatus() == 0) {
						try {
							JSONObject obj = new JSONObject(
									returnModel.getJson());
							// From here returnStatus carries the body's "return" field; a non-zero
							// transport status skips parsing and reaches handler as it is, e.g. 3
							// gives the connection-error toast.
							returnStatus = obj.getInt("return");
							if (returnStatus == 0) {

								// Saved before the fields are read, so jsonData can hold a
								// response whose parsing then failed.
								jsonData = obj.toString();
								JSONObject user = obj.getJSONObject("user");
								userDetailMap.put("mobileNo",
										user.getString("mobile"));
								userDetailMap.put("emailAddress",
										user.getString("emailAddress"));
								userDetailMap.put("firstName",
										user.getString("firstName"));
								userDetailMap.put("departmentName",
										user.getString("departmentName"));
								// The key must match the one initView reads for the role text.
								userDetailMap.put("posistion",
										user.getString("posistion"));
								userDetailMap.put("businessPhone",
										user.getString("businessPhone"));
								userDetailMap.put("homePhone",
										user.getString("homePhone"));
								userDetailMap.put("homeAddress",
										user.getString("homeAddress"));
								userDetailMap.put("imgString",
										user.getString("portrait"));
								String portrait = user.getString("portrait");
								// A portrait URL containing "?img_id=0" is stored as "", so
								// loadUserPortrait skips the download and tapping the avatar shows
								// the no-portrait toast; "imgString" keeps the raw URL either way.
								if (portrait.indexOf("?img_id=0") == -1) {
									userDetailMap.put("portrait", portrait);
								} else {
									userDetailMap.put("portrait", "");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							returnStatus = -1;
						}
					}
				}
				Log.i("TVG", "returnStatus = " + returnStatus);
				Message message = Message.obtain();
				message.what = HANDLER_LOAD_DATA;
				// A JSONException sets returnStatus to -1, so a half-filled userDetailMap never
				// reaches initView as a success.
				message.arg1 = returnStatus;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 获得用户头像
	 */
	private void loadUserPortrait() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing or empty "portrait" entry sends no message, so the label portrait
				// drawn by initView stays.
				if (userDetailMap != null) {
					String filePath = (String) userDetailMap.get("portrait");
					if (filePath != null && filePath.length() > 0) {
						Bitmap bitmap = ImageUtil.getUserPortrait(context,
								filePath);
						// The bitmap is wrapped in a SoftReference, so it may be cleared before
						// handler runs; handler checks for null and then leaves the label portrait
						// in place.
						SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
								bitmap);
						Message message = Message.obtain();
						message.what = HANDLER_GET_PORTRAIT;
						message.obj = softReference;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so every branch here may
		// touch views.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			if (what == HANDLER_LOAD_DATA) {
				int returnStatus = message.arg1;
				// 0 rebinds the views; 3 (no connection), 1 (no data) and every other value,
				// including -1 from a parse error, show a toast and close the activity.
				switch (returnStatus) {
				case 0:
					// Re-running initView resets the label portrait, replaces the tap listeners
					// and starts the portrait download again.
					initView();
					loadStatusSuccess();
					break;
				case 3:
					Toast.makeText(context, R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR, Toast.LENGTH_SHORT)
							.show();
					loadStatusNoNet();
					finish();
					break;
				case 1:
					loadStatusNoData();
					Toast.makeText(context, R.string.HttpRequestStatus_STATUS_NO_DATA, Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					loadStatusFail();
					Toast.makeText(context, R.string.HttpRequestStatus_STATUS_EXCEPTION, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			} else if (what == HANDLER_GET_PORTRAIT) {
				SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) message.obj;
				if (softReference.get() != null) {
					cover_user_photo.showImagePortrait(softReference.get(), 25.5f);
				}
			}else if(what == HANDLER_UPDATE_ME_INFO){
				// Tells MeFragment to refresh; the map's userName and portrait are then written to
				// preferences under those keys.
				MeFragment.updateMeInfo = true;
				Map<String,String> map = (Map<String, String>) message.obj;
				Log.i("TVG","UPDATE START");
				PreferencesUtil.setValue(context, map);
				Log.i("TVG","UPDATE END");
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initView() {
		// On an empty map the label portrait is built from "".
		String userName = "";
		if (userDetailMap.size() > 0) {
			userName = userDetailMap.get("firstName").toString();
		}
		// randomDefaultFaceIndex is called on each initView, so the default face can change
		// between the first blank render and the loaded one.
		cover_user_photo.showLabelPortrait(
				TextUtil.getNameLabel(userName),
				Constant.userPortrait[TextUtil.randomDefaultFaceIndex()],
				25.5f, 12);
		this.userName.setText((userDetailMap.size() > 0) ? userDetailMap.get(
				"firstName").toString() : "");
		this.deptName
				.setText((userDetailMap.size() > 0) ? userDetailMap.get(
						"departmentName").toString() : "");
		TextView companyName = (TextView) findViewById(R.id.company_name);
		companyName.setText(PreferencesUtil.getString(this, "companyName", ""));
		TextView roleName = (TextView) findViewById(R.id.role_name);
		roleName.setText((userDetailMap.size() > 0) ? userDetailMap.get(
				"posistion").toString() : "");
		// 加载用户图像
		loadUserPortrait();
		cover_user_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userDetailMap != null) {
					String filePath = (String) userDetailMap.get("portrait");
					if (filePath != null && filePath.length() > 0) {
						// The dialog is created on the first tap and reused on later taps.
						if (lookBigImgDialog == null) {
							lookBigImgDialog = new LookBigImgDialog(context);
						}
						lookBigImgDialog.setPath(filePath, false);
						lookBigImgDialog.show();
					} else {
						Toast.makeText(context, "您还没有上传头像哦", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		email = (TextView) emailView.findViewById(R.id.column_name);
		email.setText(R.string.user_email);
		emailValue = (TextView) emailView.findViewById(R.id.column_value);
		emailValue
				.setText((userDetailMap.size() > 0) ? userDetailMap.get(
						"emailAddress").toString() : "");
		// Listener attached only after data is loaded, so the blank first render has nothing to
		// open.
		if (this.userDetailMap.size() > 0) {
			emailValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:"
							+ userDetailMap.get("emailAddress").toString()));
					startActivity(data);
				}
			});
		}
		phone = (TextView) phoneView.findViewById(R.id.column_name);
		phone.setText(R.string.user_phone);
		phoneValue = (TextView) phoneView.findViewById(R.id.column_value);
		phoneValue
				.setText((userDetailMap.size() > 0) ? userDetailMap.get(
						"businessPhone").toString() : "");
		if (this.userDetailMap.size() > 0) {
			phoneValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials straight away without a confirm screen, and Android
					// requires the CALL_PHONE permission for it.
					Intent callPhoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ userDetailMap.get("businessPhone")));
					startActivity(callPhoneIntent);
				}
			});
		}
		mobile = (TextView) mobileView.findViewById(R.id.column_name);
		mobile.setText(R.string.mobile);
		moblieValue =(TextView) mobileView.findViewById(R.id.column_value);
		moblieValue.setText((userDetailMap.size() > 0) ? userDetailMap.get(
				"mobileNo").toString() : "");
		if (this.userDetailMap.size() > 0) {
			moblieValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent callPhoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ userDetailMap.get("mobileNo")));
					startActivity(callPhoneIntent);
				}
			});
		}
		comment = (TextView) commentView.findViewById(R.id.column_name);
		comment.setText(R.string.user_comment);
		commentVal = (TextView) commentView.findViewById(R.id.column_value);
		// This row is filled from "homeAddress" and the address row below from "homePhone"; both
		// keys must match those written in getDataSource.
		commentVal
				.setText((userDetailMap.size() > 0) ? userDetailMap.get(
						"homeAddress").toString() : "");
		address = (TextView) addressView.findViewById(R.id.column_name);
		address.setText(R.string.user_ex);
		addressValue = (TextView) addressView.findViewById(R.id.column_value);
		addressValue
				.setText((userDetailMap.size() > 0) ? userDetailMap.get(
						"homePhone").toString() : "");
	}
	
	/**
	 * Sends a friend request to linkmanUserId, unless it is yourself or already in the local
	 * contact store; the request runs on a worker thread behind a progress dialog.
	 */
	public void addContact() {
		// 判断用户是否是添加自己
		String userId = PreferencesUtil.getString(context, "userId", "0");
		// Adding yourself opens an alert screen with the message and sends nothing.
		if (userId.equals(linkmanUserId)) {
			String strin = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					strin));
			return;
		}
		
		// 先查询联系人中是否已经有该用户
		UserDao userDao = new UserDao(context);
		// The local contact store is checked first; a user already stored there gets a toast,
		// whose text depends on whether the id is on the chat blacklist, and no request is sent.
		UserBean userBean = userDao.getUserBean(String.valueOf(linkmanUserId));
		if (userBean != null) {
			// 判断此用户是否在黑名单中
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(linkmanUserId)) {
				// 如果此用户已经在黑名单中，提示用户将其移出黑名单
				Toast.makeText(context,
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可", Toast.LENGTH_SHORT).show();
			} else {
				String strin = getString(R.string.This_user_is_already_your_friend);
				Toast.makeText(context, strin, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Shown on the main thread before the worker starts; both the success and failure paths
		// dismiss it through runOnUiThread.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					String s = getResources().getString(R.string.Add_a_friend);
					// addContact blocks on the network, which is why it runs off the main thread;
					// any exception goes to the failure toast with its message appended.
					EMContactManager.getInstance().addContact(linkmanUserId, s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							// 0 is the value of Toast.LENGTH_SHORT.
							Toast.makeText(getApplicationContext(), s1, 0)
									.show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(
									getApplicationContext(),
									s2 + e.getMessage(),
									0).show();
						}
					});
				}
			}
		}).start();
	}
}
