/*
 * Signs a user in, either automatically from credentials saved in preferences or from the form,
 * then opens HomeTabActivity. A worker thread runs three steps in order: a GET to the CRM
 * validation endpoint that fills the profile fields, creation of a chat account named after the
 * user id, and a chat login whose outcome arrives on a callback. Each step yields an integer
 * status. The first nonzero status, or the final chat result, is posted as a LOGIN message to the
 * handler, which passes it to result() on the main thread. isValidate records whether the attempt
 * was automatic, and that decides whether a failure shows a toast or reveals the login form.
 */
package com.crm.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.HomeTabActivity;
import com.crm.custom.async.OSHandler;
import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.linkman.utils.DemoHXSDKHelper;
import com.crm.linkman.utils.HXSDKHelper;
import com.crm.model.ReturnModel;
import com.crm.utils.ConversionUtil;
import com.crm.utils.HttpService;
import com.crm.utils.InputManager;
import com.crm.utils.PreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener {
	
	private TextView title, title_bar_right_button;
	private Button login_button;
	private View title_bar_left_button;
	private OSHandler handler;
	private EditText user_email, user_password;
	private LinearLayout login;
	private RelativeLayout titleBar;

	/**
	 * Profile values are filled by loginCloudService on the worker thread and read by loginSuccess
	 * on the main thread after the handler message; they keep these defaults until a result of 0
	 * arrives.
	 */
	private long companyId = 0;
	private long userId = 0;
	private long groupId = 0;
	private String userName = "";
	private String portrait = "";
	
	/**
	 * Selector for showView: the full-screen splash with the login form hidden.
	 */
	private final static int WELCOME = 0;
	
	/**
	 * Selector for showView that shows the form; it is also the what code of every status message
	 * sent to handler.
	 */
	private final static int LOGIN = 1;

	/**
	 * True while an automatic login from saved credentials runs; on failure the form is shown
	 * without a message, and on success savePassword is not called.
	 */
	private boolean isValidate = false;

	private Context context = null;

	private String userEmail, password, companyName, permissions, mobile, roleName, deptName;
	
	/**
	 * Set when the translucent status bar flag was applied, so showView knows to make the title
	 * bar taller.
	 */
	private boolean thanKitKat = false;

	/**
	 * Set in onDestroy so a status message that arrives late does not touch the released views.
	 */
	private boolean destroyed = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Push delivery is stopped while the login screen is up.
		JPushInterface.stopPush(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		 // On API 19 and later the status bar is made translucent, so content draws under it;
		 // showView compensates for this.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			 thanKitKat = true;
         } 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		context = this;
		initEvent();
		this.titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		this.login = (LinearLayout) findViewById(R.id.login);
		this.user_email = (EditText) findViewById(R.id.user_email);// 登录帐号
		this.user_password = (EditText) findViewById(R.id.user_password);// 登录密码
		this.login_button = (Button) findViewById(R.id.login_button);// 登录按钮
		this.title_bar_left_button = findViewById(R.id.title_bar_left_button);// 返回

		this.title_bar_right_button = (TextView) findViewById(R.id.title_bar_right_button);
		this.title_bar_right_button.setVisibility(View.GONE);
		this.title_bar_left_button.setOnClickListener(this);
		this.login_button.setOnClickListener(this);
		this.title = (TextView) findViewById(R.id.title_bar_title);
		this.title.setText("用户登录");

		// 取出保存于Preferences中的帐号和密码
		this.userEmail = PreferencesUtil.getString(context, "userEmain", "");
		// The email is stored under the key userEmain, the same key that loginSuccess and
		// savePassword write, so reads and writes must keep that spelling.
		this.password = PreferencesUtil.getString(context, "password", "");
		
		// Callers that pass isLogin true get the form at once; otherwise the splash shows and the
		// saved credentials choose the route: none go to GuideActivity after 500 ms, an email
		// alone prefills the form, and a saved password starts an automatic login.
		boolean isLogin = this.getIntent().getBooleanExtra("isLogin", false);
		if (isLogin) {
			this.showView(LOGIN);
		}else{
			this.showView(WELCOME);
			if (this.password.equals("") && this.userEmail.equals("")) {		
				// The delay keeps the splash visible briefly before the guide screen replaces this
				// activity.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() { 
						user_email.setText(userEmail);
						Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
						startActivity(intent);
						finish();
					}
				}, 500);
			} else if (!this.userEmail.equals("") && this.password.equals("")) {
				this.user_email.setText(this.userEmail);
				this.showView(LOGIN);
			} else {
				// This branch also runs when a password is saved without an email, because only
				// the two cases above are excluded.
				this.isValidate = true;
				this.startLogin();
			}
		}
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Marks the activity so the handler skips result() for messages still in flight from the
		// worker thread or the chat callback.
		this.destroyed = true;
		this.user_email = null;
		this.user_password = null;
		this.title_bar_left_button = null;
		this.title_bar_right_button = null;
		this.title = null;
		this.login_button = null;
		this.login = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Runs the network steps off the main thread. A nonzero status from either of the first two
	 * steps skips the rest and is posted directly, while loginHXService posts its own message.
	 * Example: a cloud result of 1 posts arg1 = 1, which result() turns into the password error.
	 */
	private void startLogin() {
		new Thread(new Runnable() {
			public void run() {
				
				int returnStatus = loginCloudService(); 
				Log.i("TVG", "云迈登陆   returnStatus = " + returnStatus);
				if (returnStatus == 0) {
					returnStatus = registerHXUser();
					Log.i("TVG", "环信注册   returnStatus = " + returnStatus);
					if (returnStatus == 0) {
						loginHXService();
					}else{
						handler.obtainMessage(LOGIN, returnStatus, 0).sendToTarget();
					}
				}else{
					handler.obtainMessage(LOGIN, returnStatus, 0).sendToTarget();
				}
			}
		}).start();
	}

	/*******************************************************************************
	 * 云迈登陆
	 ******************************************************************************/
	public int loginCloudService() {
		// A nonzero transport status from HttpService is returned unchanged; otherwise the JSON
		// field result replaces it, and a JSONException while reading the body yields status 2.
		String method = "/ymcrmapi/json/project-data/user!vilidateUser";
		String params = "userEmail=" + HttpService.encodeValue(userEmail) + "&userPassword=" + HttpService.encodeValue(password);
		ReturnModel returnModel = HttpService.doGet(this.context, method, params);
		int returnStatus = returnModel.getReturnStatus();
		if (returnStatus == 0) {
			String json = returnModel.getJson();
			try {
				JSONObject jsonObject = new JSONObject(json);
				returnStatus = jsonObject.getInt("result");
				// Profile fields are read only when result is 0; any other result leaves them
				// untouched.
				if (returnStatus == 0) {
					this.companyId = jsonObject.getLong("companyId");
					this.userId = jsonObject.getLong("userId");
					this.userName = jsonObject.getString("userName");
					this.companyName = jsonObject.getString("companyName");
					this.groupId = jsonObject.getLong("groupId");
					this.portrait = jsonObject.getString("portrait");
					this.permissions = jsonObject.getString("permissions");
					this.mobile = jsonObject.getString("mobile");
					this.roleName = jsonObject.getString("roleName");
					this.deptName = jsonObject.getString("deptName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnStatus = 2;
			}
		}
		return returnStatus;
	}

	/*******************************************************************************
	 * 环信注册
	 ******************************************************************************/
	private int registerHXUser() {
		int returnStatus;
		try {
			// The chat account name is the CRM user id, so each CRM user maps to the same chat
			// account on every login.
			EMChatManager.getInstance().createAccountOnServer(String.valueOf(this.userId), "<hx-password>");
			returnStatus = 0;
        } catch (EaseMobException e) {
        	int errorCode = e.getErrorCode();
            // Error code -1015 is treated as success and lets the flow continue to the chat login;
            // -1001 maps to status 3, and every other error code maps to 2.
            if (errorCode == -1015) {
            	returnStatus = 0;
            }else if (errorCode == -1001) {
            	returnStatus = 3;
            }else{
            	returnStatus = 2;
            }
        }
		return returnStatus;
	}

	/*******************************************************************************
	 * 登录环信服务器
	 ******************************************************************************/
	private void loginHXService() {
		// When the chat helper already reports a session, success is posted without logging in
		// again.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			handler.obtainMessage(LOGIN, 0, 0).sendToTarget();
		}else{
			EMChatManager.getInstance().login(String.valueOf(this.userId), "<hx-password>", new EMCallBack() {

				// Starts at 2 so any path that does not complete onSuccess reports the generic
				// failure status.
				private int returnStatus = 2;
	            @Override
	            public void onSuccess() {
	            	int errorCode = 0;
	                try {
	                    // An exception while loading groups or conversations, or while setting the
	                    // nickname, makes the login count as failed with errorCode 100, so the
	                    // handler also logs out of the chat session that was just opened.
	                    EMGroupManager.getInstance().loadAllGroups();
	                    EMChatManager.getInstance().loadAllConversations();
	                    ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().updateParseNickName(LoginActivity.this.userName);
	                    this.returnStatus = 0;
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	errorCode = 100;
	                	this.returnStatus = 2;
	                }
	                loginError(errorCode);
	            }

	            @Override
	            public void onProgress(int progress, String status) {}

	            @Override
	            public void onError(int code, String message) {
	            	this.returnStatus = 2;
	            	loginError(100);
	            }
	            
	            // arg2 == 100 tells the handler to log out of the chat service
	            private void loginError(int errorCode){
	            	Log.i("TVG", "环信登陆   returnStatus = " + returnStatus);
	            	handler.obtainMessage(LOGIN, this.returnStatus, errorCode).sendToTarget();
	            }
	        });
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			exit();
			break;
		case R.id.login_button:// 登录
			// A button press is always a manual attempt, so failures show a toast instead of
			// switching views.
			isValidate = false;
			InputManager.hidden(this.context, v);
			this.login();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background instead of finishing it; other keys return false
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	private void initEvent() {
		this.handler = new OSHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored once the handler's weakReference has been cleared.
				if (this.weakReference.get() != null) {
					switch (msg.what) { 
						case LOGIN:  
							int returnStatus =  msg.arg1;
							if (!LoginActivity.this.destroyed) {
								LoginActivity.this.result(returnStatus);
							}
							// The logout runs even when the activity is already destroyed, so a
							// chat login that failed partway is not left open.
							if (msg.arg2 == 100) {
								DemoHXSDKHelper.getInstance().logout(true,null);
							}
							break;
						default:
							break;
					}
				}
			}
		};
	}

	/*******************************************************************************
	 * 切换页面
	 ******************************************************************************/
	private void showView(int number) {
		switch (number) {
		case WELCOME:
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 初始加载界面 隐藏
			this.login.setVisibility(View.GONE);
			break;
		case LOGIN:
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// The title bar is made taller so it sits below the translucent status bar; for
			// example, if dipToPx turns 25 dp into 50 px, a 96 px bar becomes 146 px.
			if (this.thanKitKat) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.titleBar.getLayoutParams();
				int height = layoutParams.height;
				height = height + ConversionUtil.dipToPx(this.context, 25);
				layoutParams.height = height;
			}
			// The email field is refilled from userEmail, which may hold either the saved address
			// or the last typed one.
			user_email.setText(this.userEmail);
			// 加载页面
			this.login.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆服务器
	 */
	private void login() {

		// The typed values replace the stored credentials in memory before validation, so the
		// worker thread sends what was typed.
		this.userEmail = this.user_email.getText().toString();
		this.password = this.user_password.getText().toString();

		if (this.userEmail == null || this.userEmail.equals("")) {
			Toast.makeText(this.context, this.getResources().getString(R.string.input_email), Toast.LENGTH_SHORT).show();
		} else if (this.password == null || this.password.equals("")) {
			Toast.makeText(this.context, this.getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
		} else {
			// The button stays unclickable until loginError enables it again or loginSuccess
			// finishes the activity, so taps are ignored while a login runs.
			this.login_button.setText("登录中...");
			this.login_button.setClickable(false);
			isValidate = false;
			startLogin();
		}
	}

	@SuppressLint("CommitPrefEdits")
	private void savePassword() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userEmain", userEmail);
		param.put("password", password);
		PreferencesUtil.setValue(context, param);
	}

	/**
	 * 响应返回结果
	 * 
	 * @param result
	 */
	private void result(Integer result) {
		// Status codes come from HttpService, from the server's result field or from the chat
		// steps; 5 and any unlisted value fall through to the generic exception message.
		switch (result) {
		case 0: // 成功，写入缓存 
			loginSuccess();
			break;
		case 1:
			this.loginError(R.string.password_error);
			break;
		case 2:
			this.loginError(R.string.HttpRequestStatus_STATUS_EXCEPTION);
			break;
		case 3:
			this.loginError(R.string.native_conn_error);
			break;
		case 4:
			this.loginError(R.string.server_conn_error);
			break;
		case 6:
			this.loginError(R.string.connect_timeout);
			break;
		default:
			this.loginError(R.string.HttpRequestStatus_STATUS_EXCEPTION);
			break;
		}
	}

	private void loginSuccess() {
		Map<String, String> param = new HashMap<String, String>();
		// Ids are stored as strings because the whole profile is written through one string map.
		param.put("companyId", String.valueOf(companyId));
		param.put("userId", String.valueOf(userId));
		param.put("groupId", String.valueOf(groupId));
		param.put("portrait", portrait);
		param.put("userName", userName);
		param.put("userEmain", userEmail);
		param.put("password", password);
		param.put("companyName", companyName);
		param.put("mobile", this.mobile);
		param.put("roleName", this.roleName);
		param.put("deptName", this.deptName);
		// 将登陆成功之后的用户信息缓存起来
		PreferencesUtil.setValue(this.context, param);
		// permissions holds a JSON object whose permissions array lists entries with a permission
		// and an isTrue value; each entry becomes its own preference key, for example permission p
		// with isTrue v is stored as key p = v. A parse failure is only printed, and the profile
		// saved above is kept.
		if (permissions != null && permissions.length() > 0) {
			try {
				JSONObject jsonPermission = new JSONObject(permissions);
				JSONArray permissions = jsonPermission.getJSONArray("permissions");
				if (permissions != null && permissions.length() > 0) {
					Map<String, String> dimensions = new HashMap<String, String>();
					for (int i = 0; i < permissions.length(); i++) {
						JSONObject jsonPer = permissions.getJSONObject(i);
						String permission = jsonPer.getString("permission");
						String isTrue = jsonPer.getString("isTrue");
						dimensions.put(permission, isTrue);
					}
					PreferencesUtil.setValue(this.context, dimensions);
				}

			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		if (!isValidate) {// 手动登陆成功要记住用户名跟密码
			savePassword();
		}
		// 登陆成功后进入主菜单 
		Intent intent = new Intent(this, HomeTabActivity.class);
		intent.putExtra("userName", this.userName);
		this.startActivity(intent);
		this.finish();
	}

	private void loginError(int number) {
		// A manual failure shows a toast and restores the button; an automatic failure shows no
		// message and reveals the form with the saved email filled in, so the user can type the
		// password.
		if (!isValidate) {
			Toast.makeText(this.context, this.getResources().getString(number), Toast.LENGTH_SHORT).show();
			this.login_button.setClickable(true);
			this.login_button.setText(this.getResources().getString(R.string.login_now));
		} else {
			this.user_email.setText(this.userEmail);
			this.showView(LOGIN);
		}
	}

	private void exit() {
		// moveTaskToBack keeps this activity alive rather than finishing it.
		moveTaskToBack(true);
	}
}
