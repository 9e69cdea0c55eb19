/*
 * Builds the profile tab: shows the stored user name, department and role, loads the portrait off
 * the main thread, and opens related screens from one click listener. initEvent runs in onCreate
 * and creates both the listener and the handler before onCreateView wires the views and calls
 * initMeInfo, which needs both. The static updateMeInfo flag makes onResume reload the profile
 * once when it has been set true, then clears it.
 */
package com.crm.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.AuditListActivity;
import com.crm.activity.FeedbookActivity;
import com.crm.activity.UserDetailsActivity;
import com.crm.activity.WorkreportList;
import com.crm.activity.base.BaseFragment;
import com.crm.activity.base.SettingActivity;
import com.crm.utils.ConversionUtil;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.TextUtil;
import com.torsadex.crm.R;

import java.lang.ref.SoftReference;

/**
 * 我的
 */
@SuppressLint("ValidFragment")
public class MeFragment extends BaseFragment {
	private Context context;
	private TextView user_name;
	private TextView dept_role_name;
	private ImageView user_portrait;
	private TextView portrait_label;
	private View.OnClickListener onClickListener;
	private Handler handler;
	/**
	 * Static, so it can be set without a reference to this fragment; each true value causes one
	 * reload in onResume and is then reset.
	 */
	public static boolean updateMeInfo = false;

	@SuppressLint("ValidFragment")
	public MeFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_tab_content_me, container, false);
		// Same status bar adjustment as the apps tab, but for the banner with 155dp and
		// LinearLayout params; e.g. a 24px status bar and 155dp converting to 465px give 489px.
		if(Build.VERSION.SDK_INT>= 19){
		LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.banner);
		int topHeight = ConversionUtil.getStatusHeight(context);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		layoutParams.height = topHeight + ConversionUtil.dipToPx(context, 155.0F);
		}
		
		user_portrait = (ImageView) view.findViewById(R.id.user_portrait); // 用户头像
		portrait_label = (TextView) view.findViewById(R.id.portrait_label);
		user_name = (TextView) view.findViewById(R.id.user_name); // 用户名称
		dept_role_name = (TextView) view.findViewById(R.id.dept_role_name); // <部门/角色>

		// 我的审批
		View my_audit_layout = view.findViewById(R.id.my_audit_layout);
		my_audit_layout.setOnClickListener(onClickListener);
		// 设置
		View setting = view.findViewById(R.id.setting);
		setting.setOnClickListener(onClickListener);
		// 个人详情
		View user_info_layout = view.findViewById(R.id.user_info_layout);
		user_info_layout.setOnClickListener(onClickListener);

		// 工作报告
		View my_work_report_layout = view.findViewById(R.id.my_work_report_layout);
		my_work_report_layout.setOnClickListener(onClickListener);

		// 我申请的
		View my_apply_layout = view.findViewById(R.id.my_apply_layout);
		my_apply_layout.setOnClickListener(onClickListener);
		// 回复我的
		View msg_reply_layout = view.findViewById(R.id.msg_reply_layout);
		msg_reply_layout.setOnClickListener(onClickListener);

		// Called only after all four views are found, because initMeInfo writes to them; it may
		// also start the portrait thread, which posts to the handler created in onCreate.
		initMeInfo();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更改个人信息
		if (updateMeInfo) {
			initMeInfo();
			updateMeInfo = false;
		}
	}

	private void initMeInfo() {
		// 设置头像
		String portrait = PreferencesUtil.getString(context, "portrait", "");
		// An empty stored portrait skips the load, so the name label stays as the avatar.
		if (!portrait.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The bitmap is fetched on a new thread and handed to the handler, which runs
					// on the main thread where the ImageView may be touched; it travels in a
					// SoftReference, so the handler checks for null before use.
					Bitmap bitmap = ImageUtil.getUserPortrait(context, portrait);
					SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
					handler.obtainMessage(0, softReference).sendToTarget();
				}
			}).start();
		}
		// 设置名称
		String userName = PreferencesUtil.getString(context, "userName", "");
		String roleName = PreferencesUtil.getString(context, "roleName", "");
		String deptName = PreferencesUtil.getString(context, "deptName", "");

		user_name.setText(userName);
		// 头像标签
		if (userName.length() > 0) {
			portrait_label.setText(TextUtil.getNameLabel(userName));
			portrait_label.setVisibility(View.VISIBLE);
		}
		StringBuffer sb = new StringBuffer("");
		// Joined as dept/role, e.g. "Sales" and "Manager" give "Sales/Manager"; with both empty
		// the text is just "/".
		sb.append(deptName).append("/").append(roleName);
		dept_role_name.setText(sb.toString());
	}

	/**
	 * 我的审批
	 */
	private void startMyAudit() {
		Intent intent = new Intent();
		intent = new Intent(context, AuditListActivity.class);
		intent.putExtra("defaultSelected", "1");
		startActivity(intent);
	}

	/**
	 * 设置
	 */
	private void startSetting() {
		Intent intent = new Intent(context, SettingActivity.class);
		startActivity(intent);
	}

	private void startWorkReportHomeActivity() {
		Intent intent = new Intent(context, WorkreportList.class);
		startActivity(intent);
	}

	/**
	 * 意见反馈
	 */
	private void startFeedbook() {
		Intent intent = new Intent(context, FeedbookActivity.class);
		startActivity(intent);
	}

	/**
	 * 个人详情
	 */
	private void startUserDetail() {
		// 获取个人ID
		Intent intent = new Intent(context, UserDetailsActivity.class);
		// Falls back to "0" when no user id is stored; the id is passed on as a string extra.
		String usertId = PreferencesUtil.getString(context, "userId", "0");
		intent.putExtra("userId", usertId);
		startActivity(intent);
	}

	/**
	 * 初始事件监听
	 */
	@SuppressLint("HandlerLeak")
	private void initEvent() {
		onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.my_audit_layout) {
					// 我的审批
					startMyAudit();
				} else if (id == R.id.setting) {
					// 设置
					startSetting();
				} else if (id == R.id.my_work_report_layout) {
					// 工作报告
					startWorkReportHomeActivity();
				} else if (id == R.id.my_apply_layout) {
					// 我申请的
					Intent intent = new Intent(context, AuditListActivity.class);
					intent.putExtra("defaultSelected", "0");
					startActivity(intent);
				} else if (id == R.id.msg_reply_layout) {
					// 回复我的
					startFeedbook();
				} else if (id == R.id.user_info_layout) {
					// 个人详情
					startUserDetail();
				}
			}
		};

		// Created with no looper argument, so it handles messages on the thread that calls
		// initEvent, the main thread during onCreate. A cleared soft reference leaves the label
		// shown and the old image in place.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				@SuppressWarnings("unchecked")
				SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) msg.obj;
				if (softReference.get() != null) {
					user_portrait.setImageBitmap(softReference.get());
					portrait_label.setVisibility(View.GONE);
				}
			}
		};
	}
}
