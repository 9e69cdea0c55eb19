/*
 * Builds the apps tab: inflates a grid of entries and opens one activity per entry through a
 * single click listener. The listener is created in onCreate, which the fragment lifecycle runs
 * before onCreateView, so it is non-null when onCreateView attaches it to each entry. The context
 * given to the constructor is kept and used for every intent and for the title bar sizing.
 */
package com.crm.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crm.activity.ActivityRecordActivity;
import com.crm.activity.AuditListActivity;
import com.crm.activity.ContractActivity;
import com.crm.activity.CustomerListActivity;
import com.crm.activity.OpportunityListActivity;
import com.crm.activity.PunchSignActivity;
import com.crm.activity.WorkreportList;
import com.crm.activity.base.BaseFragment;
import com.crm.baidumap.SignInActivity;
import com.crm.utils.ConversionUtil;
import com.torsadex.crm.R;

/**
 * 应用
 */
@SuppressLint("ValidFragment")
public class AptFragment extends BaseFragment {
	private Context context;
	private View.OnClickListener onClickListener;

	public AptFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before onCreateView: entries are wired with whatever onClickListener holds at
		// that point, and a null listener would leave taps unhandled.
		initEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_tab_content_apt, container, false);

		// On API 19 and above the title bar is stretched to the status bar height plus 37dp so its
		// contents start below the status bar; e.g. a 24px status bar and 37dp converting to 111px
		// give 135px. The cast requires the bar's parent to be a FrameLayout.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			//设置名字显示黑暗区域的大小，也就是最上方空下来的区域
			LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.title_bar);
			int topHeight = ConversionUtil.getStatusHeight(context);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
			layoutParams.height = topHeight + ConversionUtil.dipToPx(context, 37.0F);
		}
		// 移动 签到
		View tab_apt_item_signin = view.findViewById(R.id.tab_apt_item_signin);
		tab_apt_item_signin.setOnClickListener(onClickListener);
		// 移动 考勤
		View tab_apt_item_punch = view.findViewById(R.id.tab_apt_item_punch);
		tab_apt_item_punch.setOnClickListener(onClickListener);
		// 移动 工作报告
		View tab_apt_item_workreport = view.findViewById(R.id.tab_apt_item_workreport);
		tab_apt_item_workreport.setOnClickListener(onClickListener);
		// 移动 审批
		View tab_apt_item_audit = view.findViewById(R.id.tab_apt_item_audit);
		tab_apt_item_audit.setOnClickListener(onClickListener);

		// 移动 我的动态
		View tab_crm_item_records = view.findViewById(R.id.tab_crm_item_records);
		tab_crm_item_records.setOnClickListener(onClickListener);
		// 移动 我的客户
		View tab_crm_item_customer = view.findViewById(R.id.tab_crm_item_customer);
		tab_crm_item_customer.setOnClickListener(onClickListener);
		// 移动 我的合同
		View tab_crm_item_contract = view.findViewById(R.id.tab_crm_item_contract);
		tab_crm_item_contract.setOnClickListener(onClickListener);
		// 移动 我的机会
		View tab_crm_item_opportunity = view.findViewById(R.id.tab_crm_item_opportunity);
		tab_crm_item_opportunity.setOnClickListener(onClickListener);

		return view;
	}

	/**
	 * 签到
	 */
	private void startSignIn() {
		Intent intent = new Intent(context, SignInActivity.class);
		startActivity(intent);
	}

	/**
	 * 考勤
	 */
	private void startPunch() {
		Intent intent = new Intent(context, PunchSignActivity.class);
		startActivity(intent);
	}

	/**
	 * 工作报告
	 */
	private void startWorkReportHomeActivity() {
		Intent intent = new Intent(context, WorkreportList.class);
		startActivity(intent);
	}

	/**
	 * 我的审批
	 */
	private void startMyAudit() {
		Intent intent = new Intent();
		intent = new Intent(context, AuditListActivity.class);
		// The tab choice is passed as the string "0"; MeFragment opens the same list with "1" for
		// its audit entry and "0" for its apply entry.
		intent.putExtra("defaultSelected", "0");
		startActivity(intent);
	}

	/**
	 * 我的动态
	 */
	private void startMyRecords() {
		Intent intent = new Intent(context, ActivityRecordActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的客户
	 */
	private void startMyCustomer() {
		Intent intent = new Intent(context, CustomerListActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的合同
	 */
	private void startMyContract() {
		// Sets the static httpStatus shared with ContractActivity to -1 before each launch, so any
		// value left by an earlier visit is overwritten.
		ContractActivity.httpStatus = -1;
		Intent intent = new Intent(context, ContractActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的机会
	 */
	private void startMyOpportunity() {
		Intent intent = new Intent(context, OpportunityListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initEvent() {
		// Dispatches on view id; an id not listed does nothing, so every entry wired in
		// onCreateView needs a branch here.
		onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.tab_apt_item_signin) {
					// 移动签到
					startSignIn();
				} else if (id == R.id.tab_apt_item_punch) {
					// 移动考勤
					startPunch();
				} else if (id == R.id.tab_apt_item_workreport) {
					// 移动工作报告
					startWorkReportHomeActivity();
				} else if (id == R.id.tab_apt_item_audit) {
					// 移动 审批
					startMyAudit();
				} else if (id == R.id.tab_crm_item_records) {
					// 移动 我的动态
					startMyRecords();
				} else if (id == R.id.tab_crm_item_customer) {
					// 移动 我的客户
					startMyCustomer();
				} else if (id == R.id.tab_crm_item_contract) {
					// 移动 我的合同
					startMyContract();
				} else if (id == R.id.tab_crm_item_opportunity) {
					// 我的机会
					startMyOpportunity();
				}
			}
		};
	}
}
