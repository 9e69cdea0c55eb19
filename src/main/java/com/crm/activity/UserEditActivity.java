/*
 * Builds a profile edit screen from a JSON user record passed in the launching intent. Name,
 * business phone and mobile are edited inline, while two further rows open UserCommentActivity.
 * onCreate restores the camera path, fills the rows through initView and starts
 * LoadUserAvatarAsyncTask to fetch the portrait. Tapping the avatar opens a BottomMenu for camera
 * or gallery, and onActivityResult shows the chosen image and keeps a text form of it in
 * imgFileTxt. The save button validates the fields, then SaveUserAsyncTask sends them through
 * WebService.transportCall; on success it flags the list and details screens, starts reloadImage
 * and leaves.
 */
package com.crm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.ImageLoader;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.WaitDialog;
import com.crm.service.AuditService;
import com.crm.service.WorkreportService;
import com.crm.utils.CircularImage;
import com.crm.utils.ImageCompress;
import com.crm.utils.ImageUtil;
import com.crm.utils.LocalPath;
import com.crm.utils.PermissionUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.ValidatorForm;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserEditActivity.java
 * @Description: 用户个人信息编辑页面
 * 
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener{

	private View back_button; // 返回
	private TextView editUser;// 编辑
	private RelativeLayout avatar_content;
	private TextView titleText; // 标题
	private CircularImage  cover_user_photo;
	private WaitDialog waitDialog;
	private String userId;
	/**
	 * Portrait URL read from the "portrait" key in initView. LoadUserAvatarAsyncTask depends on
	 * it, so initView must set it before that task runs.
	 */
	private String imgString;
	private Bitmap portrait;
	/**
	 * Stays empty until a picked or captured image is converted. It is always sent as "imgFileTxt"
	 * on save, so an empty value goes out when no new image was chosen.
	 */
	private String imgFileTxt = "";
	private String jsonData;
	private View departmentView;
	private TextView department;
	private TextView departmentValue;
	private View emailView;
	private TextView email;
	private TextView emailValue;
	private View nameView;
	private TextView name;
	private TextView nameValue;
	private TextView userPosi;
	private TextView userPosiValue;
	private View userPosiView;
	private EditText nameEditValue;
	private TextView phone;
	private TextView phoneValue;
	private View phoneView;
	private EditText phoneEditValue;
	private TextView mobile;
	private TextView moblieValue;
	private View mobileView;
	private EditText mobileEditValue;
	
	//自定义的弹出框类
	private BottomMenu bottomMenu;
	
	/**
	 * Output file for the camera intent. It is kept across activity recreation through
	 * onSaveInstanceState and onCreate.
	 */
	private String capturePath;
	/**
	 * The "what" value that MyHandler routes to setProtrait for the portrait returned by
	 * reloadImage.
	 */
	private static final int MSG_HELLO = 1113;
    
	private TextView comment;
	private TextView commentVal;
	private View commentView;
	private ImageView jiantou;
	private TextView address;
	private TextView addressValue;
	private View addressView;
	private EditText commentEditValue; 
	private EditText positiEditValue; 
	private EditText addressEditValue; 
	private Context context;
	private LoadUserAvatarAsyncTask loadUserAvatarAsyncTask;
	// 拍照意图
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;
	// 选择本地照片的请求码
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * Being public static, these outlive this instance. saveUser sends a non-empty com_2 or
	 * techang in place of the comment and address boxes, and initView checks stu.
	 */
	public static String com_2 = "";
	public static String techang = "";
	public static String stu = "";
	/**
	 * Built at construction, so a message posted from the reload thread is handled on the thread
	 * that created the activity.
	 */
	private MyHandler handler = new MyHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any result arrives, because a camera result after recreation reads
		// capturePath in onActivityResult.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
		setContentView(R.layout.user_edit);
		context  = this;
		back_button = findViewById(R.id.title_bar_left_button);
		editUser = (TextView) findViewById(R.id.title_bar_right_button);
		
		// 设置返回按钮点击事件
		back_button.setOnClickListener(this);
		editUser.setOnClickListener(this);
		titleText =  (TextView) findViewById(R.id.title_bar_title);
		cover_user_photo  = (CircularImage) findViewById(R.id.user_avatar);
		userPosiView = findViewById(R.id.user_posistion);
		departmentView = findViewById(R.id.department);
		nameView =  findViewById(R.id.name);
		emailView =  findViewById(R.id.email);
		phoneView =  findViewById(R.id.phone_no);
		mobileView =  findViewById(R.id.mobile);
		commentView = findViewById(R.id.comment);
		addressView = findViewById(R.id.address);
		avatar_content = (RelativeLayout) findViewById(R.id.avatar_content);
		avatar_content.setOnClickListener(this);
		
		Intent intent = getIntent();
		jsonData = intent.getStringExtra("userDetails");
		com_2 = techang = stu = ""; // texts left by an earlier visit that was not saved
		// Must run before the avatar task starts, since it sets imgString, which the task reads on
		// its background thread.
		initView(jsonData);
		
		loadUserAvatarAsyncTask = new LoadUserAvatarAsyncTask();
		loadUserAvatarAsyncTask.execute();
		
	}

	
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				// Checks run in order: name must be non-empty, then mobile must be empty or valid,
				// then phone must be empty or valid. The first failure shows its toast and no save
				// starts. For example, name "Li", empty mobile and phone "abc" pass the first two
				// checks and stop at user_phone_false.
				if(!nameEditValue.getText().toString().equals("")){//姓名非空验证
					if(mobileEditValue.getText().toString().equals("")||ValidatorForm.isMobileNo(mobileEditValue.getText().toString())){//手机号格式验证
						if(phoneEditValue.getText().toString().equals("")||ValidatorForm.isPhoneNo(phoneEditValue.getText().toString())){
							SaveUserAsyncTask saveUserAsyncTask = new SaveUserAsyncTask();
							saveUserAsyncTask.execute();
						}else{
							Toast.makeText(this, R.string.user_phone_false, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, R.string.user_mobile_false, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, R.string.user_name_cannt_null, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.avatar_content:
				showButtomMenu();
				break;
			default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file path so a camera result can still find the file if the activity is
		// destroyed while the camera app is open.
		outState.putString("capturePath", capturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TVG", "resultCode = " + resultCode);
		// 用于显示已取得的图片
		Bitmap mBitmap = null;
		// Cancelled or failed picks skip everything below, so no bitmap is set and no failure
		// toast is shown.
		if (resultCode == RESULT_OK) {
			// 从相册选择图片
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				Uri uri = data.getData();
				if (uri != null) {
					Log.i("TVG", "uri = " + uri.getPath());
					// 如果图片Uri已经获取到了，那么直接压缩即可
					mBitmap = ImageCompress.compress(context, uri);
					if (mBitmap != null) {
						imgFileTxt = ImageCompress.compressBitmapToTxt(mBitmap);
					}
				}
			}
			// 通过拍照获取图片
			else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// capturePath is set only by getImageFromCamera before the camera is launched; if
				// this activity was recreated while the camera was open, it is restored from the
				// saved instance state in onCreate.
				File f = new File(capturePath);
				try {
					// insertImage copies the captured file into the media store and returns its
					// URI as a string. That URI is then compressed the same way as a gallery pick.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
									getContentResolver(), f.getAbsolutePath(),
									null, null));
					if (uri != null) {
						mBitmap = ImageCompress.compress(context, uri);
						// 转换成base64字符
						if (mBitmap != null) {
							// The camera path builds the text differently from the gallery path:
							// it re-encodes the bitmap as JPEG at quality 100, then Base64-encodes
							// the bytes.
							imgFileTxt = inputStream2String(bitmap2IS(mBitmap));
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached for both request codes. If either branch produced no bitmap, including when
			// an exception was caught, the failure toast is shown and imgFileTxt keeps its earlier
			// value.
			if (mBitmap != null) {
				cover_user_photo.setImageBitmap(mBitmap);
			} else {
				Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * 通过拍照方式获取图片
	 */
	protected void getImageFromCamera() {
		// Capture goes to a file under LocalPath.getCameraTemp, so it is only attempted when
		// external storage is mounted; otherwise the tip_sd toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			StringBuffer cPath = new StringBuffer();
			cPath.append(LocalPath.getCameraTemp(context));
			// 为拍照的图片指定一个存储的路径
			cPath.append(System.currentTimeMillis()).append(".jpg");
			// Assigned before launching the camera, because onActivityResult builds the File from
			// this field.
			capturePath = cPath.toString();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(capturePath)));
			// 指定图片质量为高
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// 此处的请求码，应当在返回时进行校验，如果一致，才使用拍照返回的数据
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), R.string.tip_sd,
					Toast.LENGTH_LONG).show();
		}
	}
	 
	/**
	 * 显示选择图片的对话框
	 */
	private void showButtomMenu() {
		String[] menuStr = { getResources().getString(R.string.get_photo),
				getResources().getString(R.string.choose_photo) };
		/* 单击头像，显示对话框，选择操作 */
		if (bottomMenu == null) {
			bottomMenu = new BottomMenu(context, R.style.DialogMenu);
			bottomMenu.create(menuStr, "");
			bottomMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					if (bottomMenu.getClickItem() == 0) {// 拍照获取图片
						boolean getPerssion = false;
						// 需同时取得相机和存储权限
						if (PermissionUtil.checkPermission(UserEditActivity.this, Manifest.permission.CAMERA)
								&& PermissionUtil.checkPermission(UserEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							getPerssion=true;
						}
						if (getPerssion) {
							getImageFromCamera();// 照相获得图片
						}else {
							Toast.makeText(context, "未取得权限", Toast.LENGTH_SHORT).show();
						}
					} else if (bottomMenu.getClickItem() == 1) {// 相册选择图片

						// 选择图片的意图
						Intent chooseImg = new Intent();
						// 使用ACTION_GET_CONTENT打开相册选择图片
						// setType指定该意图处理的数据类型
						chooseImg.setType("image/*");
						// 该操作可使用户选择数据并返回
						chooseImg.setAction(Intent.ACTION_GET_CONTENT);
						// 参数一：意图。
						// 参数二：请求码，用于标记请求，子界面返回到父界面时还会携带这个请求码。
						startActivityForResult(chooseImg,REQUEST_CODE_PICK_IMAGE);
					}
				}
		    });
		}
		bottomMenu.show();
	}
	
	 /**
	  * Runs on the handler's thread with the string from AuditService.getHeadPortrait. An empty
	  * string skips the reload; otherwise ImageLoader.reloadImage gets that string and the userId
	  * stored in preferences.
	  */
	 public void setProtrait(Message message) {

		String proString = (String) message.obj;
		if (!proString.equals("")) {
			ImageLoader imageLoader = new ImageLoader();
			String id = PreferencesUtil.getString(getApplicationContext(),"userId", "");
			imageLoader.reloadImage(proString, id);

		}
	}
	 
	 /**
		 * 异步重新获取并设置头像
		 */
	    private void reloadImage() {
			// 异步获取数据
			new Thread(new Runnable() {
				@Override
				public void run() {
				// 需要传入的参数
				Map<String, String> paramsMap = new HashMap<String, String>();
				// Missing preferences fall back to "0" for companyId and "" for userId.
				paramsMap.put("companyId",PreferencesUtil.getString(getApplicationContext(),"companyId", "0"));
				paramsMap.put("userId",PreferencesUtil.getString(getApplicationContext(), "userId", ""));
				String url = "/ymcrmapi/json/project-data/audit!getHeadPortrait";
				String re = WorkreportService.getNetworkData(url, paramsMap, getApplicationContext());
				String proStr = AuditService.getHeadPortrait(re);
				// The network call runs off the main thread; the result is posted back through the
				// handler so setProtrait runs on the handler's thread.
				UserEditActivity.this.handler.obtainMessage(MSG_HELLO, proStr).sendToTarget();
				}
			}).start();

		}
	    /**
	     * Static with a weak reference, so a message still queued does not keep a finished
	     * activity alive.
	     */
	    private static class MyHandler extends Handler {
	        private final WeakReference<UserEditActivity> activity; 

	        public MyHandler(UserEditActivity activity) {
	        	this.activity = new WeakReference<UserEditActivity>(activity);
	        }
	        @Override
	        public void handleMessage(Message msg) {
	        	UserEditActivity activity = this.activity.get();
	             super.handleMessage(msg);  
	             // If the activity has already been collected, for example after onBackPressed,
	             // the message is dropped and no reload happens.
	             if(activity != null){  
	                 switch (msg.what) {  
	                 case MSG_HELLO:  
	                 	activity.setProtrait(msg);
	                     break;  
	                 default:  
	                     break;  
	                 }  
	             }  
	        }  
	    }
	
	    /**
		 * @category 根据员工详细信息初始化界面
		 * @param jsonData
		 *            员工详细信息json
		 */
		private void initView(String jsonData) {
		
			JSONObject jsonObject;
			try {
				// An empty record shows load_error and leaves every row unset. A JSONException,
				// such as a missing key, stops setup at that key and is only printed.
				if(!jsonData.equals("")){
					jsonObject = new JSONObject(jsonData);
					// A "return" of 0 means the record is usable; any other value leaves the
					// screen through onBackPressed.
					int returnNum = jsonObject.getInt("return");
					if (returnNum == 0) {
						
						JSONObject juserdetail = jsonObject.getJSONObject("user");
						userId = juserdetail.getString("userId");
						imgString = juserdetail.getString("portrait");
						String mobileNo = juserdetail.getString("mobile");
						String emailAddress = juserdetail.getString("emailAddress");
						String firstName = juserdetail.getString("firstName");
						String departmentName = juserdetail.getString("departmentName");
						String posistion = juserdetail.getString("posistion");
						String businessPhone = juserdetail.getString("businessPhone");
						final String homePhone = juserdetail.getString("homePhone");
						final String homeAddress = juserdetail.getString("homeAddress");
						
						// The default face stays in place until LoadUserAvatarAsyncTask delivers
						// the real portrait.
						Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.default_face);
						cover_user_photo.setImageBitmap(icon);
						titleText.setText(getResources().getString(R.string.user_info_edit));
						editUser.setText(getResources().getString(R.string.save));
						
						// Each row view holds column_name, column_value and column_value_edit
						// children. Editable rows hide column_value and show the edit box, while
						// read-only rows such as department and email only set column_value.
						department  = (TextView) departmentView.findViewById(R.id.column_name);
						department.setText(R.string.user_department);
						departmentValue  = (TextView) departmentView.findViewById(R.id.column_value);
						departmentValue.setText(departmentName);
						email  = (TextView) emailView.findViewById(R.id.column_name);
						email.setText(R.string.user_email);
						emailValue  = (TextView) emailView.findViewById(R.id.column_value);
						emailValue.setText(emailAddress);
						name  = (TextView) nameView.findViewById(R.id.column_name);
						name.setText(R.string.user_name);
						nameValue  = (TextView) nameView.findViewById(R.id.column_value);
						
						// The cursor is placed at the end of the prefilled text.
						nameEditValue  = (EditText) nameView.findViewById(R.id.column_value_edit);
						nameEditValue.setText(firstName);
						nameEditValue.setSelection(nameEditValue.getText().toString().length());
						nameValue.setVisibility(View.GONE);
						nameEditValue.setVisibility(View.VISIBLE);
						userPosi  = (TextView) userPosiView.findViewById(R.id.column_name);
						userPosi.setText(R.string.user_position);
						userPosiValue  = (TextView) userPosiView.findViewById(R.id.column_value);
						userPosiValue.setText(posistion);
						
						phone  = (TextView) phoneView.findViewById(R.id.column_name);
						phone.setText(R.string.user_phone);
						phoneValue  = (TextView) phoneView.findViewById(R.id.column_value);
						phoneEditValue  = (EditText) phoneView.findViewById(R.id.column_value_edit);
						phoneEditValue.setText(businessPhone);
						phoneEditValue.setSelection(phoneEditValue.getText().toString().length());
						phoneValue.setVisibility(View.GONE);
						phoneEditValue.setVisibility(View.VISIBLE);
						
						mobile  = (TextView) mobileView.findViewById(R.id.column_name);
						mobile.setText(R.string.mobile);
						moblieValue  = (TextView) mobileView.findViewById(R.id.column_value);
						mobileEditValue  = (EditText) mobileView.findViewById(R.id.column_value_edit);
						mobileEditValue.setText(mobileNo);
						mobileEditValue.setSelection(mobileEditValue.getText().toString().length());
						moblieValue.setVisibility(View.GONE);
						mobileEditValue.setVisibility(View.VISIBLE);
						
						comment  = (TextView) commentView.findViewById(R.id.column_name);
						comment.setText(R.string.user_comment);
						commentVal  = (TextView) commentView.findViewById(R.id.column_value);
						commentEditValue  = (EditText) commentView.findViewById(R.id.column_value_edit);
						// As the code reads the keys, the comment row is filled from homeAddress
						// and the address row below from homePhone.
						commentEditValue.setText(homeAddress);
						commentEditValue.setSelection(commentEditValue.getText().toString().length());
						jiantou = (ImageView) commentView.findViewById(R.id.user_jiantou);
						jiantou.setVisibility(View.VISIBLE);
						commentVal.setVisibility(View.GONE);
						// The edit box is INVISIBLE rather than GONE, so it keeps its text for
						// saveUser. Tapping the row opens UserCommentActivity with that text and
						// status "1".
						commentEditValue.setVisibility(View.INVISIBLE);
						commentView.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent(context,UserCommentActivity.class);
								intent.putExtra("comment", homeAddress);
								intent.putExtra("status", "1");
								startActivity(intent);
							}
						});
						address  = (TextView) addressView.findViewById(R.id.column_name);
						address.setText(R.string.user_ex);
						addressValue  = (TextView) addressView.findViewById(R.id.column_value);
						addressEditValue  = (EditText) addressView.findViewById(R.id.column_value_edit);
						addressEditValue.setSelection(addressEditValue.getText().toString().length());
						jiantou = (ImageView) addressView.findViewById(R.id.user_jiantou);
						jiantou.setVisibility(View.VISIBLE);
						addressValue.setVisibility(View.GONE);
						addressEditValue.setVisibility(View.INVISIBLE);
						// stu and techang are static but cleared in onCreate, so the server's
						// homePhone is shown; techang would be shown only when stu is another value.
						if(stu.equals("")||stu.equals("1")){
							addressEditValue.setText(homePhone);
						}else{
							addressEditValue.setText(techang);
						}
						// Same pattern as the comment row, passing homePhone and status "2".
						addressView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(context,UserCommentActivity.class);
								intent.putExtra("comment", homePhone);
								intent.putExtra("status", "2");
								startActivity(intent);
								
							}
						});
					}else {
						onBackPressed();
					}
				}else{
					Toast.makeText(this, R.string.load_error, Toast.LENGTH_SHORT)
					.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
			
		/**
		 * 
		 * @title SaveUserAsyncTask(保存对工作人员的信息)
		 */
		private class SaveUserAsyncTask extends AsyncTask<Object, Integer, Integer> {
	
			@SuppressLint("InflateParams")
			@Override
			protected void onPreExecute() {
				// A new wait dialog is created for each save and cleared again in onPostExecute.
				waitDialog = new WaitDialog(context);
				waitDialog.create("保存中");
				waitDialog.show();
			}
	
			@Override
			protected Integer doInBackground(Object... params) {
				// 调用远程服务，返回远程服务的返回值
				return saveUser();
			}
	
			@Override
			protected void onPostExecute(Integer result) {
				waitDialog.dismiss();
				waitDialog = null;
				// Codes handled: 0 success, 2 data error, 3 local network error, 4 server error, 6
				// timeout. Any other code closes the dialog with no message and stays on the page.
				switch (result) {
				case 0:
					// These static flags are how the list and details screens learn that the
					// profile changed.
					UserListActivity.updateAvaterStatus = 0;
					// 设置UserDetailsActivity中的isReload值为true，使onResume能够正常执行并刷新
					UserDetailsActivity.isReload = true;
					UserDetailsActivity.isUpdatePersonal = true;
					// The reload thread starts just before onBackPressed. Its result only reaches
					// setProtrait if the weak reference still holds the activity when the message
					// arrives.
					reloadImage();
					Toast.makeText(UserEditActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
					onBackPressed();
					break;
				case 2:
					Toast.makeText(UserEditActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 请检查网络设置
					Toast.makeText(UserEditActivity.this, R.string.native_conn_error, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(UserEditActivity.this, R.string.server_conn_error, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(UserEditActivity.this, R.string.connect_timeout, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
	
		}
		
		/**
		 * @category 保存对工作人员的信息
		 * @return 远程服务的返回值，出错时为2
		 */
		private int saveUser(){
			
			// The map becomes a JSON string that is passed as the single parameter of the
			// saveOperator call.
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			
			try {
				paramsMap.put("userId",userId);
				paramsMap.put("name",nameEditValue.getText().toString());
				paramsMap.put("phone", phoneEditValue.getText().toString());
				paramsMap.put("mobile", mobileEditValue.getText().toString());
				// A non-empty com_2 wins over the box. For example, com_2 "x" sends comment "x"
				// whatever the comment box holds; the same rule applies to techang and address.
				if(!com_2.equals("")){
					paramsMap.put("comment",com_2);
					
				}else{
					paramsMap.put("comment",commentEditValue.getText().toString());
				}
				if(!techang.equals("")){
					paramsMap.put("address",techang);
				}else{
					paramsMap.put("address",addressEditValue.getText().toString());
				}
				paramsMap.put("imgFileTxt", imgFileTxt);
				JSONObject jsonObject = new JSONObject(paramsMap);
				
				String nameSpace = "urn:http.service.operator.ebizwindow.com";
				String methodName = "saveOperator";
				String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_OperatorService";
				String parameter = jsonObject.toString();
				
				// Returns the code from transportCall unchanged; SaveUserAsyncTask.onPostExecute
				// maps it to a toast.
				return WebService.transportCall(getApplicationContext(), nameSpace, methodName, endPoint,parameter);
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
			
		}
	
	/***************************************
	 * 异步任务<br>
	 * 作用：加载用户头像<br>
	 **************************************/
	private class LoadUserAvatarAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			Integer resultCode = 2;
			try {
					// A URL containing "?img_id=0" is treated as having no custom portrait, so the
					// bundled default face is used instead of fetching.
					if (imgString.indexOf("?img_id=0") == -1) {
						portrait = ImageUtil.getUserPortrait(context,imgString);
					} else {
						portrait = BitmapFactory.decodeResource(getResources(),R.drawable.default_face);
					}
				resultCode = 0;
			} catch (Exception e) {
				// This also catches a null imgString when initView did not get that far, which
				// ends in the user_avatar_error toast.
				resultCode = 2;
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0: {
				// portrait is written on the background thread and read here only after
				// doInBackground has returned.
				cover_user_photo.setImageBitmap(portrait);
			}
				break;
			case 2: {
				Toast.makeText(UserEditActivity.this,R.string.user_avatar_error, Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * @category 转换图片成base64字符
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		// Copies the stream in 1024-byte chunks until read returns -1, so the whole image ends up
		// in memory.
		while ((len = in.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		byte[] data = baos.toByteArray();
		// With Base64.DEFAULT, Android wraps the output with line breaks, and that text is what
		// gets sent as imgFileTxt.
		String file = Base64.encodeToString(data, Base64.DEFAULT);
		// The input stream is closed here, so the caller does not close the stream it passed in.
		in.close();
		baos.close();
		return file;
	}
	
	/**
	 * @category 转化图片成输入流
	 * @param bm
	 * @return 转换成功返回流
	 */
	private InputStream bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is passed to JPEG encoding, and the full byte array is copied into a
		// ByteArrayInputStream for inputStream2String.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
		return sbs;
	}
	
}
