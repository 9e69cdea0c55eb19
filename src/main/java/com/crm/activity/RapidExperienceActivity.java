/*
 * Logs in for a quick demo as either the boss or the employee role, using fixed credentials for
 * the chosen role. Tapping a role layout updates ROLE_SELECTED and the tick images; the experience
 * button calls doExperience, which locks the button and starts LoginAsyncTask. The task runs
 * doLogin off the main thread, where an HTTP GET is sent and the JSON reply is parsed into the
 * user fields and a status code. loginResult then runs on the main thread and either stores the
 * credentials and opens HomeTabActivity, or restores the button and shows an error toast.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.GuideActivity;
import com.crm.model.ApplicationData;
import com.crm.utils.HttpService;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RapidExperienceActivity extends Activity implements View.OnClickListener{
	/**
	 * Starts as the boss role; only 1 means boss, and any other value logs in as the employee.
	 */
	private int ROLE_SELECTED = 1;
	private static final int BOSS = 1;
	private static final int EXPLOYEE_SELECT = 2;
	
	private LinearLayout role_boss_layout;
	private LinearLayout role_exployee_layout;
	
	private ImageView role_boss_select;
	private ImageView role_exployee_select;
	private Button experience_button;
	private View top_bar_left_button;
	
	private ApplicationData application;
	
	private String userEmail;
	private String password;
	
	private long userId;
	private String userName;
	private String companyName;
	private long companyId;
	private long groupId;//部分组的id
	private String portrait;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rapid_experience);
		
		this.initView();
		
		top_bar_left_button.setOnClickListener(this);
		role_boss_layout.setOnClickListener(this);
		role_exployee_layout.setOnClickListener(this);
		experience_button.setOnClickListener(this);
		
	}
	
	//***************************************初始化界面
	private void initView(){
		top_bar_left_button = this.findViewById(R.id.title_bar_left_button);
		this.findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.title_bar_title)).setText("请选择角色");
		role_boss_layout = (LinearLayout)this.findViewById(R.id.role_boss_layout);
		role_exployee_layout = (LinearLayout)this.findViewById(R.id.role_exployee_layout);
		role_boss_select = (ImageView)this.findViewById(R.id.role_boss_select);
		role_exployee_select = (ImageView)this.findViewById(R.id.role_exployee_select);
		experience_button= (Button)this.findViewById(R.id.experience_button);
		application = (ApplicationData)this.getApplication();	
	}
	//********************************************登录
	private void doExperience(){
		experience_button.setText(this.getResources()
				.getString(R.string.logining));
		// Made unclickable so no second login task can start; loginError makes it clickable again,
		// and on success the activity finishes.
		experience_button.setClickable(false);
		if(ROLE_SELECTED==1){
			userEmail = "boss@company.example";
			password = "BOSS_PASSWORD_PLACEHOLDER";
		}else{
			userEmail = "employee@company.example";
			password = "EMPLOYEE_PASSWORD_PLACEHOLDER";
		}
		LoginAsyncTask asyncTask = new LoginAsyncTask();
		asyncTask.execute();
	}
	
	private int doLogin(){
		// Status codes: 0 accepted, 1 rejected, 3 local network error, 4 server error or
		// unreadable reply, 6 timeout, matching the messages chosen in loginResult.
		int status = 3;
		String url = "/ymcrmapi/json/project-data/user!vilidateUser";
		String params = "userEmail=" + userEmail + "&userPassword=" + password;
		String response = HttpService.httpGet(this.getApplicationContext(), url, params);
		
		// HttpService reports failures by returning the status digits as the body, so these are
		// checked before any JSON parsing.
		if(response.equals(String.valueOf(3))){//本地网络连接异常
			status = 3;
		}else if(response.equals(String.valueOf(4))){//服务器异常
			status = 4;
		}else if(response.equals(String.valueOf(6))){
			status = 6;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("result");
				// A result of 0 means the login was accepted and fills in the user fields; any
				// other value gives status 1.
				if(result == 0){
					companyId = jsonObject.getLong("companyId");
					userId = jsonObject.getLong("userId");
					userName = jsonObject.getString("userName");
					companyName = jsonObject.getString("companyName");
					groupId = jsonObject.getLong("groupId");
					portrait = jsonObject.getString("portrait");
					status = 0;
				}else{
					status = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				status = 4;
			}
		}
		return status;
	}
	
	private void loginResult(int result){
		// Every value doLogin can return has a case here.
		switch (result) {
		case 0:
			loginSuccess();
			break;
		case 1:
			loginError(R.string.password_error);
			break;
		case 3:
			loginError(R.string.native_conn_error);
			break;
		case 4:
			loginError(R.string.server_conn_error);
			break;
		case 6:
			loginError(R.string.connect_timeout);
			break;
		}
	}
	
	private void loginSuccess(){
		savePassword();
		Intent intent = new Intent(this,HomeTabActivity.class);
		intent.putExtra("userName", userName);
		this.startActivity(intent);
		this.finish();
	}
	@SuppressLint("CommitPrefEdits")
	private void savePassword(){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = getSharedPreferences("userinfo", 0);
		SharedPreferences.Editor editor = preferences.edit();
		// Key is spelled "userEmain"; readers of these preferences must use the same key.
		// Stored encrypted through PreferencesUtil, as its readers decrypt them.
		PreferencesUtil.setValue(this, "userEmain", userEmail);
		PreferencesUtil.setValue(this, "password", password);
		editor.commit();
	}
	
	private void loginError(int id){
		experience_button.setText(this.getResources()
				.getString(R.string.li_ji_ti_yan));
		experience_button.setClickable(true);
		Toast.makeText(RapidExperienceActivity.this,
				getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	private class LoginAsyncTask extends AsyncTask<Object,Integer,Integer>{
		@Override
		protected Integer doInBackground(Object... params) {
			return doLogin();
		}
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the main thread, so loginResult can change the button and show
			// toasts.
			loginResult(result);
		}	
	}
	
	//***********************************监听器代码
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_bar_left_button){
			// Back returns to GuideActivity and finishes this screen instead of popping to
			// whatever came before.
			Intent intent = new Intent(this,GuideActivity.class);
			this.startActivity(intent);
			this.finish();
		}else if(v.getId()==R.id.role_boss_layout){
			this.ROLE_SELECTED = BOSS;
			role_boss_select.setImageResource(R.drawable.role_selected);
			role_exployee_select.setImageResource(R.drawable.role_not_selected);
		}else if(v.getId()==R.id.role_exployee_layout){
			this.ROLE_SELECTED = EXPLOYEE_SELECT;
			role_boss_select.setImageResource(R.drawable.role_not_selected);
			role_exployee_select.setImageResource(R.drawable.role_selected);
		}else if(v.getId()==R.id.experience_button){
			this.doExperience();
		}
	}

}
