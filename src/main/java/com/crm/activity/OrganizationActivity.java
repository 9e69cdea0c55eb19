/*
 * Shows a company's organization chart as a row of breadcrumb "crumbs" above a list of departments
 * and users. The data is fetched on background threads and handed to the UI thread through
 * MyHandler, which routes each reply by its message code. Tapping a department row either drills
 * down, adding a crumb and replacing the list, or opens a user list inline under that row. The
 * back key and crumb taps remove crumbs and reload the list for the crumb that is then last. A
 * search panel loads every company user once into the static userDtos and then filters that list
 * locally as the text changes. Header crumbs are tagged "1", "2", … by position, and several
 * methods find crumbs by these tags, so the tags must stay consecutive and in step with the child
 * count.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.adapter.CustomOrganizationBaseAdapter;
import com.crm.adapter.ImageLoaderAudit;
import com.crm.constants.Constant;
import com.crm.custom.view.PortraitView;
import com.crm.linkman.utils.ChatActivity;
import com.crm.model.DepartmentDto;
import com.crm.model.UserDto;
import com.crm.service.OrganizationService;
import com.crm.service.WorkreportService;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.crm.utils.UnitTransform;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**组织结构
 */
public class OrganizationActivity extends BaseActivity {

	/**
	 * Width of the crumb header in pixels, updated by LayoutGlobalLayoutListener. scrollTo
	 * compares it with pingWidth to decide whether to scroll the header to its right end.
	 */
	private int viewWidth = 0;
	/**
	 * Screen width in pixels, read from the display metrics in initLoadAndTitleAndPingWidth.
	 */
	private int pingWidth = 0;
	/**
	 * Created when the first search result arrives and reused after that through updateItems.
	 */
	private CustomOrganizationBaseAdapter adapter=null; 
	/**
	 * Set when the field is initialized, so it exists before onCreate starts the first load.
	 * Worker threads post their results to it, and those results are then handled on the UI
	 * thread.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Values for Message.what that MyHandler.handleMessage dispatches on. Each network reply or
	 * search result carries one of these codes.
	 */
	private static final int MSG_DEPARTMENT_LIST_FIRST = 11;
	private static final int MSG_DEPARTMENT_LIST = 12;
	/**
	 * Static, so the full user list is shared by every instance of this activity in the process.
	 * loadUsers skips the network while this is non-null, so a reopened screen reuses the earlier
	 * list.
	 */
	private static List<UserDto> userDtos=null;
	private static final int MSG_DEPARTMENT_USER_LIST = 13;
	private static final int MSG_SEARCH_LIST = 14;
	/**
	 * The department row tapped most recently, set before its request starts.
	 * setDataDepartmentList reads that row's id, name or inline user container when the reply
	 * arrives.
	 */
	private View currentClickView;
	/**
	 * Counts department list requests; only the reply to the latest one is applied.
	 */
	private int departmentRequestSeq = 0;
	/**
	 * Shows the search results through adapter.
	 */
	private ListView listview;
	/**
	 * Created last in onCreate. User rows, which call setUserToux, are only built from handler
	 * messages. The main thread handles those only after onCreate returns, so the loader is set by
	 * then.
	 */
	private ImageLoaderAudit	imageLoader;

	/**
	 * On API 19 and later the status bar is made translucent before super.onCreate and
	 * setContentView. The order of the following setup calls matters: load-status views and screen
	 * width first, then search wiring, then the two fixed crumbs, then the root request.
	 */
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		 if (Build.VERSION.SDK_INT >= 19) {  
	           Window window = getWindow(); 
	           window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman_organization);

		// The two fixed crumbs must exist before any drill-down, because addDepartmentHeader looks
		// up the crumbs tagged childCount and childCount - 1. The root list is requested with
		// parent id 0, the same id that crumb "2" holds.
		initLoadAndTitleAndPingWidth();
		setSearch();
		setHeaderView();
		setDefaultDepartmentList(String.valueOf(0));
		scrollTo();
		//头像加载
		imageLoader = new ImageLoaderAudit();
	}

	//头部显示
	private void setHeaderView() {
		// Builds the two fixed crumbs. Tag "1" is a title-only crumb with no click listener. Tag
		// "2" is the company root, with department id "0", and it is clickable.
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.deparment_list_header);
		
		// Inflating against a throwaway parent with attachToRoot false gives the view LinearLayout
		// params without attaching it there.
		View viewHeader1 = getLayoutInflater().inflate(R.layout.linkman_organization_header_item, new LinearLayout(getApplicationContext()), false);
		TextView deparmentHeaderName1 = (TextView) viewHeader1.findViewById(R.id.deparment_list_header_name);
		deparmentHeaderName1.setTextColor(Color.parseColor("#333333"));
		deparmentHeaderName1.setBackgroundColor(getResources().getColor(R.color.organization_header_bg));
		deparmentHeaderName1.setText("组织结构");
		TextView deparmentHeaderId1 = (TextView) viewHeader1.findViewById(R.id.deparment_list_header_id);
		deparmentHeaderId1.setText("");
		ImageView deparmentHeaderImg1 = (ImageView) viewHeader1.findViewById(R.id.deparment_list_header_img);
		deparmentHeaderImg1.setBackgroundResource(R.drawable.header_right2);

		View viewHeader2 = getLayoutInflater().inflate(R.layout.linkman_organization_header_item, new LinearLayout(getApplicationContext()), false);
		TextView deparmentHeaderName2 = (TextView) viewHeader2.findViewById(R.id.deparment_list_header_name);
		// The company name comes from preferences; the fixed label is used when it is missing.
		deparmentHeaderName2.setText(PreferencesUtil.getString(this, "companyName", "部门架构"));
		deparmentHeaderName2.setBackgroundColor(getResources().getColor(R.color.organization_header_bg_));
		TextView deparmentHeaderId2 = (TextView) viewHeader2.findViewById(R.id.deparment_list_header_id);
		deparmentHeaderId2.setText(String.valueOf(0));
		// Only crumbs from tag 2 upward get this listener. Its lookup of the crumb tagged tag - 1
		// therefore always finds crumb "1" or a later one.
		viewHeader2.setOnClickListener(new DepartmentHeaderClickListener());
		
		viewHeader1.setTag("1");
		viewHeader2.setTag("2");
		
		headerLayout.addView(viewHeader1);
		headerLayout.addView(viewHeader2);
	}

	//部门列表显示
	private void setListForDept(List<DepartmentDto> listDepartmentDtos, LinearLayout layout) {
		// Adds one row per department to the layout; a null or empty list adds nothing. Each row
		// keeps its department id as text in organization_departmnt_id, and
		// DepartmentClickListener reads the id back from there.
		if (listDepartmentDtos != null && listDepartmentDtos.size() > 0) {
			int len = listDepartmentDtos.size();
			for(int i = 0;i < len; ++i){
				DepartmentDto departmentDto = listDepartmentDtos.get(i);
				View view = getLayoutInflater().inflate(R.layout.linkman_organization_item, new LinearLayout(getApplicationContext()), false);
				TextView organizationName = (TextView) view.findViewById(R.id.organization_name);
				TextView organizationNumber = (TextView) view.findViewById(R.id.organization_number);
				TextView organizationDepartmntId = (TextView) view.findViewById(R.id.organization_departmnt_id);
				
				organizationName.setText(departmentDto.getName());
				// The staff count is shown in parentheses, e.g. 12 becomes "(12)".
				organizationNumber.setText("("+String.valueOf(departmentDto.getStaffNumber())+")");
				organizationDepartmntId.setText(String.valueOf(departmentDto.getDepartmentId()));
				view.setOnClickListener(new DepartmentClickListener());
				layout.addView(view);
			}
		}
	}

	//用户列表显示
	private void setListForUser(List<UserDto> listUserDtos, LinearLayout layout,boolean isHasSubDepartment) {
		// Adds one row per user, with portrait, "name-position" label, id and phone area; tapping
		// a row opens ChatActivity for that user.
		if (listUserDtos != null && listUserDtos.size() > 0) {
			int len = listUserDtos.size();
			for(int i = 0;i < len; i++){
				final UserDto userDto = listUserDtos.get(i);
				
				View view = getLayoutInflater().inflate(R.layout.linkman_organization_user_item, new LinearLayout(getApplicationContext()), false);
				TextView userNamePosition = (TextView) view.findViewById(R.id.user_name_position);
				TextView userUserId =  (TextView) view.findViewById(R.id.user_user_id);
				PortraitView userToux = (PortraitView) view.findViewById(R.id.user_toux);
				LinearLayout userTellphone = (LinearLayout) view.findViewById(R.id.user_tellphone);
				TextView userPhoneNumber = (TextView) view.findViewById(R.id.user_phone_number);
				// The phone area gets a click listener only when the mobile number is non-null and
				// non-empty. Otherwise the phone icon is hidden and the area stays without a
				// listener.
				if (userDto.getMobile() != null && !userDto.getMobile().equals("")) {
					userPhoneNumber.setText(userDto.getMobile());
					userTellphone.setOnClickListener(new TellphoneClickListener());
				}else {
					ImageView user_tellphone_img =  (ImageView) view.findViewById(R.id.user_tellphone_img);
					user_tellphone_img.setVisibility(View.GONE);
				}
				//用户图像绘制
				setUserToux(userToux, userDto.getPortrait(), String.valueOf(userDto.getUserId()),userDto.getFirstName());
				userNamePosition.setText(userDto.getFirstName()+"-"+userDto.getPosistion());
				userUserId.setText(String.valueOf(userDto.getUserId()));
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The user id is sent under both linkmanUserId and userId, and the first
						// name is sent as the nick.
						Intent intent = new Intent(new Intent(OrganizationActivity.this, ChatActivity.class));
						intent.putExtra("linkmanUserId", String.valueOf(userDto.getUserId()));
						intent.putExtra("userId", String.valueOf(userDto.getUserId()));
						intent.putExtra("homeType", "item_qiyeuser");
						intent.putExtra("nick", userDto.getFirstName());
						startActivity(intent);
						
					}
				});
				
				// A false isHasSubDepartment means these rows go into a department row's inline
				// container, so they are indented 14dp to set them apart from the top-level rows.
				if(!isHasSubDepartment) {
					view.setPadding(UnitTransform.dip2px(getApplicationContext(), 14), 0, 0, 0);
				}
				layout.addView(view);
			}
		}
	}

	//加载部门列表并处理
	private void setDepartmentList(final String departmentId) {
		// The counter is incremented on the UI thread before the thread starts, and the reply
		// carries seq in arg1. Example: tapping A (seq 1) and then B (seq 2) means A's late reply,
		// with arg1 = 1, is dropped, because 1 ≠ 2.
		final int seq = ++departmentRequestSeq;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				// The server returns the children of parentDepartmentId. The company id falls back
				// to "0" when it is not stored.
				paramsMap.put("parentDepartmentId", departmentId);
				paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
				String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/department!getDepartmentList", paramsMap, getApplicationContext());
				Map<String, Object> map = OrganizationService.getData(response);
				// obtainMessage(what, arg1, arg2, obj) puts seq in arg1 and the parsed map in obj.
				handler.obtainMessage(MSG_DEPARTMENT_LIST, seq, 0, map).sendToTarget();
			}
		});
		thread.start();
	}

	//部门头部添加
	private void addDepartmentHeader(String departmntId, String departmentName) {
		// Appends a crumb for the department just opened and restyles the crumb that was last as
		// an ancestor. Example: with crumbs "1" and "2" (count 2), the new crumb gets tag "3".
		// Crumb "1" gets header_middle2_, and crumb "2" gets header_right2 with dark text on the
		// lighter background.
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.deparment_list_header);
		View viewHeader = getLayoutInflater().inflate(R.layout.linkman_organization_header_item, new LinearLayout(getApplicationContext()), false);
		TextView deparmentHeaderId = (TextView) viewHeader.findViewById(R.id.deparment_list_header_id);
		TextView deparmentHeaderName = (TextView) viewHeader.findViewById(R.id.deparment_list_header_name);
		deparmentHeaderId.setText(departmntId);
		deparmentHeaderName.setText(departmentName);
		deparmentHeaderName.setBackgroundColor(getResources().getColor(R.color.organization_header_bg_));
		
		viewHeader.setOnClickListener(new DepartmentHeaderClickListener());
		
		int childCount = headerLayout.getChildCount();
		viewHeader.setTag(String.valueOf(childCount + 1));
		// Needs at least two crumbs. The two fixed crumbs from setHeaderView make childCount - 1
		// at least 1.
		View preView = headerLayout.findViewWithTag(String.valueOf(childCount - 1));
		ImageView preDeparmentHeaderImg = (ImageView) preView.findViewById(R.id.deparment_list_header_img);
		preDeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_middle2_));
		View view = headerLayout.findViewWithTag(String.valueOf(childCount));
		ImageView DeparmentHeaderImg = (ImageView) view.findViewById(R.id.deparment_list_header_img);
		DeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_right2));
		TextView lastDeparmentHeaderName = (TextView) view.findViewById(R.id.deparment_list_header_name);
		lastDeparmentHeaderName.setTextColor(Color.parseColor("#333333"));
		lastDeparmentHeaderName.setBackgroundColor(getResources().getColor(R.color.organization_header_bg));
		headerLayout.addView(viewHeader);

		// The listener updates viewWidth once the new crumb has been laid out. scrollTo reads
		// viewWidth only after its 100 ms delay, giving that layout pass a chance to run first.
		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutGlobalLayoutListener());
		scrollTo();
	}

	//返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the search panel if it is open. With only the two fixed crumbs it does the
		// default back action. With more crumbs it removes the last crumb and reloads the list for
		// the crumb that becomes last.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.deparment_list_header);
			int count = layout.getChildCount();
			LinearLayout layoutList = (LinearLayout) findViewById(R.id.layout_list);
			LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
			// The search panel is checked first, so back leaves the search before it touches any
			// department navigation; returning true consumes the key.
			if(layoutSearch.getVisibility() == View.VISIBLE ){
				layoutList.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
				flag = true;
			}else if (count == 2) {
				flag = super.onKeyDown(keyCode, event);
			} else if (count > 2) {
				// Tags run from 1 to count, so tag count - 1 is the crumb that becomes last.
				// Example: with count 4, crumb "3" is styled as current, crumb "2" gets
				// header_right2, the child at index 3 (tag "4") is removed, and crumb 3's id is
				// reloaded.
				View view = layout.findViewWithTag(String.valueOf(count - 1));
				ImageView currentDeparmentHeaderImg = (ImageView) view.findViewById(R.id.deparment_list_header_img);
				currentDeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_left2));
				TextView departmentId = (TextView) view.findViewById(R.id.deparment_list_header_id);
				TextView organizationName = (TextView) view.findViewById(R.id.deparment_list_header_name);
				organizationName.setTextColor(Color.parseColor("#FFFFFF"));
				organizationName.setBackgroundColor(getResources().getColor(R.color.organization_header_bg_));
				View preView = layout.findViewWithTag(String.valueOf(count - 2));
				ImageView preDeparmentHeaderImg = (ImageView) preView.findViewById(R.id.deparment_list_header_img);
				preDeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_right2));
				layout.removeViewAt(count - 1);
				// The reload uses the id read from the crumb that stays, not from the removed one;
				// with count 3 that id is "0", the root.
				setDefaultDepartmentList(departmentId.getText().toString());
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The touch listener does not consume events, so the scroll view scrolls as usual. After 100
	 * ms the header is scrolled to its right end when it is wider than the screen. Example:
	 * viewWidth 1400 and pingWidth 1080 scroll it to x = 320.
	 */
	private void scrollTo() {
		final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.deparment_list_header_scroll);
		scroll.setOnTouchListener(new ScrollTouchListener());
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int dif = viewWidth - pingWidth;
				if(viewWidth > pingWidth){
					scroll.scrollTo(dif, 0);
				}
			}
		}, 100);

	}
	
	/**
	 * Receives the results of ImageLoaderAudit. A loaded drawable is cast to BitmapDrawable to get
	 * its bitmap. On error a text portrait is shown instead.
	 */
	ImageLoaderAudit.OnImageLoaderListener listener = new ImageLoaderAudit.OnImageLoaderListener() {
	
		@Override
		public void onImageLoad(PortraitView image, Drawable drawable) {
			BitmapDrawable bd=(BitmapDrawable) drawable;
			Bitmap bitmap=bd.getBitmap();
			image.showImagePortrait(bitmap, 2.5f);
		}
		
		@Override
		public void onError(PortraitView image,String username) {
			Random r = new Random();
			int index = r.nextInt(5);
			// The label is the last two characters of the name, or the whole name if it has two
			// characters or fewer; e.g. "abcd" becomes "cd". Its color is chosen at random from
			// indices 0–4 of Constant.msgPortrait.
			image.showLabelPortrait(username.length()>2 ? username.substring(username.length()-2, username.length()) : username, Constant.msgPortrait[index], 12f);
		}
	};
	
	/**
	 * A portrait address containing "img_id=0" is replaced by an empty string before loading, so
	 * the loader gets no address for that user.
	 */
	private void setUserToux(PortraitView userToux,String portrait,String userId,String username){
		if(portrait.contains("img_id=0")){
			portrait="";
	    }
	    imageLoader.loadImage(userToux, portrait, userId,listener,username);
	}
	
	//加载图标，并处理标题图标
	private void initLoadAndTitleAndPingWidth() {
		// initLoadStatus runs before load_again is used. Retry requests the root list again with
		// id 0.
		initLoadStatus();
		load_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultDepartmentList(String.valueOf(0));
			}
		});
		TextView titleName = (TextView) findViewById(R.id.title_bar_title);

		titleName.setText("组织结构");
		LinearLayout titleRightButton = (LinearLayout) findViewById(R.id.title_bar_right_button);
		LinearLayout titleLeftButton = (LinearLayout) findViewById(R.id.title_bar_left_button);
		titleRightButton.setVisibility(View.GONE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// The screen width in pixels, which scrollTo later compares with the header width.
		pingWidth = outMetrics.widthPixels;
	}

	//第一次加载部门列表并处理
	private void setDefaultDepartmentList(final String departmentId) {
		// Used for the root list and for crumb navigation. Its reply, MSG_DEPARTMENT_LIST_FIRST,
		// replaces the whole list and updates the load-status views, and it carries no sequence
		// number.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("parentDepartmentId", departmentId);
				paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
				String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/department!getDepartmentList", paramsMap, getApplicationContext());
				Log.e("URLConst.DEPARTMENT", response);
				Map<String, Object> map = OrganizationService.getData(response);
				handler.obtainMessage(MSG_DEPARTMENT_LIST_FIRST, map).sendToTarget();
			}
		});
		thread.start();
	}

	//加载用户
	private void loadUsers(){
		// The first call shows the loading state and fetches every company user. Once the cached
		// list exists, later calls only swap the department list for the search panel.
		if(userDtos == null){
			loadStatusLoading();
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("companyId", PreferencesUtil.getString(OrganizationActivity.this, "companyId", "0"));
					String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/department!getUserList", paramsMap, getApplicationContext());
					Map<String, Object> map = OrganizationService.getUsers(response);
					handler.obtainMessage(MSG_DEPARTMENT_USER_LIST, map).sendToTarget();
				}
			});
			thread.start();
		}else {
			LinearLayout layoutList = (LinearLayout)findViewById(R.id.layout_list);
			LinearLayout layoutSearch = (LinearLayout)findViewById(R.id.layout_search);
			layoutList.setVisibility(View.GONE);
			layoutSearch.setVisibility(View.VISIBLE);
		}
	}
	
	//部门列表初始显示
	public void setDataDepartmentListFirst(Message msg) {
		// Clears the list, then adds departments first and users after them. These users are
		// top-level rows, so isHasSubDepartment is true and they get no indent.
		LinearLayout layout = (LinearLayout) findViewById(R.id.deparment_list);
		layout.removeAllViews();
		Map<String, Object> mapFirst = (Map<String, Object>) msg.obj;
		// A missing "errors" entry means success. Any error text is matched against three fixed
		// messages to choose the no-data, fail or no-network view, and unmatched text falls back
		// to fail.
		if (mapFirst.get("errors") == null) {
			List<UserDto> listUserDtos = (List<UserDto>) mapFirst.get("users");
			List<DepartmentDto> listDepartmentDtos = (List<DepartmentDto>) mapFirst.get("departments");
			if (listDepartmentDtos != null && listDepartmentDtos.size() > 0 && getApplicationContext() != null) {
				setListForDept(listDepartmentDtos, layout);
			}
			if (listUserDtos != null && listUserDtos.size() > 0 && getApplicationContext() != null) {
				setListForUser(listUserDtos, layout,true);
			}
			loadStatusSuccess();
		}else if(mapFirst.get("errors").toString().equals("没有数据")){
			loadStatusNoData();
		}else if(mapFirst.get("errors").toString().equals("服务器异常")){
			loadStatusFail();
		}else if(mapFirst.get("errors").toString().equals("没有网络连接")){
			loadStatusNoNet();
		}else{
			loadStatusFail();
		}
	}

	//子部门及用户列表显示
	public void setDataDepartmentList(Message msg) {
		// Drops replies from department requests that are no longer the latest one.
		if (msg.arg1 != departmentRequestSeq) {
			return;
		}
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		LinearLayout layout = (LinearLayout) findViewById(R.id.deparment_list);
		if (map.get("errors") == null) {
			List<UserDto> listUserDtos = (List<UserDto>) map.get("users");
			List<DepartmentDto> listDepartmentDtos = (List<DepartmentDto>) map.get("departments");
			// A null departments list, not merely an empty one, makes the tapped row expand or
			// collapse inline. The first expand builds the user rows; later taps only toggle
			// visibility and reuse them. If the user list is null or empty, nothing changes.
			if(listDepartmentDtos == null){
				LinearLayout layoutUser = (LinearLayout) currentClickView.findViewById(R.id.organization_deparment_user);
				if (listUserDtos != null && listUserDtos.size() > 0 && getApplicationContext() != null) {
					if (layoutUser.getVisibility() == View.GONE) {
						if (layoutUser.getChildCount() > 0) {
							layoutUser.setVisibility(View.VISIBLE);
						} else {
							setListForUser(listUserDtos, layoutUser,false);
							layoutUser.setVisibility(View.VISIBLE);
						}
					} else {
						layoutUser.setVisibility(View.GONE);
					}
				}
			}else {
				layout.removeAllViews();
				TextView id = (TextView) currentClickView.findViewById(R.id.organization_departmnt_id);
				TextView name = (TextView) currentClickView.findViewById(R.id.organization_name);
				String departmentId = id.getText().toString();
				String departmentName = name.getText().toString();
				addDepartmentHeader(departmentId, departmentName);
				setListForDept(listDepartmentDtos, layout);
				if (listUserDtos != null && listUserDtos.size() > 0 && getApplicationContext() != null) {
					setListForUser(listUserDtos, layout,true);
				}
			}
		} else {
			// On error only a toast is shown; the crumbs and the list stay as they were.
			Toast.makeText(getApplicationContext(), map.get("errors")
					.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//第一次加载用户列表并处理
	public void setDataUserList(Message msg){
		// On success the list is stored in the static userDtos and the search panel is shown. On
		// error userDtos stays null, so the next tap on search fetches again.
		Map<String, Object> map_user = (Map<String, Object>) msg.obj;
		if (map_user.get("errors") == null) {
			userDtos = (List<UserDto>) map_user.get("users");
			LinearLayout layoutList = (LinearLayout)findViewById(R.id.layout_list);
			LinearLayout layoutSearch = (LinearLayout)findViewById(R.id.layout_search);
			layoutList.setVisibility(View.GONE);
			layoutSearch.setVisibility(View.VISIBLE);
			loadStatusSuccess();
		}else if(map_user.get("errors").toString().equals("没有数据")){
			loadStatusNoData();
		}else if(map_user.get("errors").toString().equals("服务器异常")){
			loadStatusFail();
		}else if(map_user.get("errors").toString().equals("没有网络连接")){
			loadStatusNoNet();
		}else{
			loadStatusFail();
		}
	}
	
	//通过弱引用持有Activity的消息处理
	private static class MyHandler extends Handler {

		/**
		 * A weak reference, so messages still queued from worker threads do not keep a finished
		 * activity alive. Messages that arrive after it has been collected are dropped.
		 */
		private final WeakReference<OrganizationActivity> activity;

		public MyHandler(OrganizationActivity activity) {
			this.activity = new WeakReference<OrganizationActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			OrganizationActivity activity = this.activity.get();
			super.handleMessage(msg);
			if (activity != null) {
				if (msg.what == MSG_DEPARTMENT_LIST_FIRST) {
					activity.setDataDepartmentListFirst(msg);
				} else if (msg.what == MSG_DEPARTMENT_LIST) {
					activity.setDataDepartmentList(msg);
				} else if (msg.what == MSG_DEPARTMENT_USER_LIST) {
					activity.setDataUserList(msg);
				} else if (msg.what == MSG_SEARCH_LIST){
					activity.setSearchList(msg);
				}
			}
		}
	}
	
	//搜索列表显示
	protected void setSearchList(Message msg) {
		// Messages come from the text watcher, so results are applied in a later message rather
		// than while the text is changing.
		List<UserDto> listUsers = (List<UserDto>)msg.obj;
		if(adapter==null){
			adapter = new CustomOrganizationBaseAdapter(getApplicationContext(), listUsers);
			listview.setAdapter(adapter);
		}else{
			adapter.updateItems(listUsers);
		}
	}

	//用户搜索功能
	private void setSearch(){
		// Connects the result list, the panel switching, the clear button and the text watcher.
		listview = (ListView) findViewById(R.id.layout_layout_listview);
		listview.setOnItemClickListener(new UserItemClickListener());
		inAndOutSearchPanel();
		imageCalcelEditText();
		searching();
	}

	//搜索按钮进入搜索界面
	private void inAndOutSearchPanel(){
		final LinearLayout layoutList = (LinearLayout)findViewById(R.id.layout_list);
		final LinearLayout layoutSearch = (LinearLayout)findViewById(R.id.layout_search);
		// The search entry calls loadUsers, which either fetches the users or just shows the
		// panel.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_search_click);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadUsers();
			}
		});
		// Closing the search clears the text as well. The watcher then sees empty text, hides the
		// cancel icon and clears the results.
		TextView searchTitleText = (TextView) findViewById(R.id.search_title_text);
		searchTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = (EditText)findViewById(R.id.search_title_edit);
				edit.setText("");
				layoutList.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
			}
		});
	}
	
	//取消按钮清除搜索框
	private void imageCalcelEditText(){
		// Clearing the text fires the watcher, which hides this icon and clears the results.
		ImageView imageCalcel = (ImageView) findViewById(R.id.search_title_icon_cancel);
		imageCalcel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = (EditText)findViewById(R.id.search_title_edit);
				edit.setText("");
			}
		});
	}

	//输入改变后搜索关键
	private void searching(){
		EditText editText = (EditText) findViewById(R.id.search_title_edit);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ImageView imageCalcel = (ImageView) findViewById(R.id.search_title_icon_cancel);
				final String changed;
				// Empty text hides the cancel icon and clears any results. Non-empty text shows
				// the icon and is filtered against userDtos.
				if(s.toString() != null && !s.toString().equals("")){
					imageCalcel.setVisibility(View.VISIBLE);
					changed = s.toString();
				}else {
					imageCalcel.setVisibility(View.GONE);
					if(adapter!=null)
						adapter.clear();
					return;
				}
				// Chinese input is matched as a substring of the first name. Letter input is
				// lowercased with the default locale and matched as a prefix of the pinyin
				// initials or the full pinyin; e.g. "ZH" is checked as "zh". Input that neither
				// check accepts posts nothing, so the previous results stay.
				if(TextUtil.isChinese(changed)){
					final List<UserDto> list = new ArrayList<UserDto>();
					int len = userDtos.size();
					for(int i = 0;i < len; ++i){
						if(userDtos.get(i).getFirstName().contains(changed)){
							list.add(userDtos.get(i));
						}
					}
					handler.obtainMessage(MSG_SEARCH_LIST, list).sendToTarget();
				}else if(TextUtil.isLetter(changed)){
					final List<UserDto> list = new ArrayList<UserDto>();
					String pinyinFirstLetter;
					String pinyinName;
					int len = userDtos.size();
					for(int i = 0;i < len; ++i){
						pinyinName = userDtos.get(i).getPinyinName();
						pinyinFirstLetter = userDtos.get(i).getPinyinFirstLetter();
						if(pinyinFirstLetter.startsWith(changed.toLowerCase(Locale.getDefault())) || pinyinName.startsWith(changed.toLowerCase(Locale.getDefault()))){
							list.add(userDtos.get(i));
						}
					}
					handler.obtainMessage(MSG_SEARCH_LIST, list).sendToTarget();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("EditText_001", "beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("EditText_001", "afterTextChanged");
			}
		});
	}
	
	private class ScrollTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch to the scroll view's own handling.
			return false;
		}

	}

	/**
	 * Records the header's width after each layout pass, for scrollTo.
	 */
	private class LayoutGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		public void onGlobalLayout() {
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.deparment_list_header);
			viewWidth = headerLayout.getWidth();
		}
	}

	/**
	 * Tapping crumb n styles it as current and removes every crumb after it. It then reloads: the
	 * root ("0") for tag 2, otherwise the crumb's own id. Example: with 5 crumbs, tapping tag 3
	 * removes indexes 4 and 3 (tags 5 and 4). Tapping the last crumb changes only the arrow
	 * images.
	 */
	private class DepartmentHeaderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.deparment_list_header);
			TextView departmentId = (TextView) v.findViewById(R.id.deparment_list_header_id);
			TextView organizationName = (TextView) v.findViewById(R.id.deparment_list_header_name);
			int tag = Integer.parseInt(v.getTag().toString());

			ImageView currentDeparmentHeaderImg = (ImageView) v.findViewById(R.id.deparment_list_header_img);
			currentDeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_left2));
			View preView = layoutHeader.findViewWithTag(String.valueOf(tag - 1));
			ImageView preCurrentDeparmentHeaderImg = (ImageView) preView.findViewById(R.id.deparment_list_header_img);
			preCurrentDeparmentHeaderImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_right2));
			int childCount = layoutHeader.getChildCount();
			if (tag != childCount) {
				organizationName.setTextColor(Color.parseColor("#FFFFFF"));
				organizationName.setBackgroundColor(getResources().getColor(R.color.organization_header_bg_));
				for (int i = childCount; i > tag; i--) {
					layoutHeader.removeViewAt(i - 1);
				}
				if(tag == 2){
					setDefaultDepartmentList("0");
				}else if (tag > 2) {
					setDefaultDepartmentList(departmentId.getText().toString());
				}
			} 
		}

	}

	private class DepartmentClickListener implements View.OnClickListener {
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			// The row is remembered before the request so that the reply handler can read this
			// row's id and name, or find its inline user container.
			currentClickView = v;
			TextView organizationDepartmntId = (TextView) v.findViewById(R.id.organization_departmnt_id);
			String departmentId = organizationDepartmntId.getText().toString();
			setDepartmentList(departmentId);
		}

	}

	private class TellphoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The number is read back from the row's user_phone_number view. ACTION_CALL starts
			// the call directly, which needs the CALL_PHONE permission.
			TextView userPhoneNumber  = (TextView) v.findViewById(R.id.user_phone_number);
			String mobile = userPhoneNumber.getText().toString();
			if(!mobile.equals("")){
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));    
				startActivity(intent); 
			}else {
				Toast.makeText(getApplicationContext(), "没有号码", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	private class UserItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row text is taken in "name-position" form, and the part before the first "-"
			// becomes the chat nick, e.g. "Li-Manager" gives "Li".
			TextView firstName = (TextView)view.findViewById(R.id.user_name_position_leader);
			TextView userId = (TextView)view.findViewById(R.id.user_user_id2);
			String name=firstName.getText().toString();
			int index=name.indexOf("-");
			name=name.substring(0, index);
			Intent intent = new Intent(new Intent(OrganizationActivity.this, ChatActivity.class));
			intent.putExtra("linkmanUserId", userId.getText().toString());
			intent.putExtra("userId", userId.getText().toString());
			intent.putExtra("homeType", "item_qiyeuser");
			intent.putExtra("nick", name);
			startActivity(intent);
		}
		
	}

}
