/*
 * Shows one project's details and animates its progress gauge. The project id comes from the
 * launching intent; a worker thread fetches and parses the project data, turns the progress
 * percentage into an arc angle, and posts the result to a handler on the main thread. On success
 * the handler fills the text fields and investment-record rows, then prepares the schedule
 * SurfaceView, whose creation callback starts a 20 ms Timer that redraws a growing arc. The
 * year-income SurfaceView draws a static background arc once, when its surface is created. The
 * timer, `sweepAngle` and `currentSweepAngle` are shared between the main thread, the worker
 * thread and the Timer thread.
 */
package com.crm.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.model.InverstrecordDto;
import com.crm.model.ProjectDto;
import com.crm.service.ProjectService;
import com.crm.service.WorkreportService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.UnitTransform;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 项目介绍
 */
public class ProjectIntroduction extends BaseActivity{
	
	private SurfaceView surface_schedule;
	private SurfaceHolder surface_schedule_hodler;
	private SurfaceView surface_yearincome;
	private SurfaceHolder surface_yearincome_hodler;
	/**
	 * Shared by the surface callback, the draw task, the back button and onDestroy; whichever of
	 * them stops the animation cancels the timer and sets it to null, and surfaceCreated builds a
	 * new one when it finds null.
	 */
	private Timer timer;
	private DrawTimerTask drawTimertask;
	private ScheduleCallback scheduleCallback;
	private YearincomeCallback yearincomeCallback;
	/**
	 * Compared against the footer's current visibility in DescAndRecordClickListener, so an
	 * INVISIBLE footer matches neither tab branch.
	 */
	private final int VISIBILITY = View.VISIBLE;
	private final int VISIBILITY_GONE = View.GONE;
	private TextView project_desc;
	private TextView project_invest_record;
	
	/**
	 * Stays "0" when the intent carries no bundle, and is sent as-is in the request.
	 */
	private String projectId = "0";
	/**
	 * Target arc in degrees across a 270-degree gauge. The worker thread writes it in
	 * initSweepAngle, and the Timer thread reads it in DrawTimerTask.
	 */
	int sweepAngle = 0;
	/**
	 * Angle drawn on the current frame; DrawTimerTask advances it and resets it to 0 when the
	 * animation ends, so a later run starts from an empty arc.
	 */
	int currentSweepAngle = 0; // 动画弧度
	
	/**
	 * MSG_INTRO carries the parsed result map to setData; MSG_INTRO_SURFACE is posted on every
	 * schedule-surface creation and is dispatched to setCanves.
	 */
	private static final int MSG_INTRO = 0X77;
	private static final int MSG_INTRO_SURFACE = 0X160;
	
	private boolean isLoop = true;	// 添加投资记录时，判断页面是否被关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_introduction);
		
		// Translucent window format goes with the TRANSPARENT formats set on both surface holders
		// below.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		// initBundle must run before firstLoad because the request reads projectId; the schedule
		// surface is not set up here but in setData, after sweepAngle is known.
		initBundle();
		initTitle();
		initLoadStatus();
		initView();
		firstLoad();

		initSurfaceYearincome();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this.getApplicationContext());// JPush
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		JPushInterface.onPause(this.getApplicationContext());// JPush
	}
	
	@Override
	protected void onDestroy() {
		// Drops any queued MSG_INTRO or MSG_INTRO_SURFACE so neither reaches setData or setCanves
		// after teardown starts.
		handler.removeCallbacksAndMessages(null);
		
		// Stops the Timer thread before the surface fields it draws through are set to null below.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		project_desc = null;
		project_invest_record = null;
		if (surface_schedule_hodler != null) {
			surface_schedule_hodler.removeCallback(scheduleCallback);
		}
		scheduleCallback = null;
		surface_schedule_hodler = null;
		surface_schedule = null;
		
		if (surface_yearincome_hodler != null) {
			surface_yearincome_hodler.removeCallback(yearincomeCallback);
		}
		yearincomeCallback = null;
		surface_yearincome_hodler = null;
		surface_yearincome = null;
		
		System.gc();
		super.onDestroy();
	}

	/**
	 * 获取Bundle
	 */
	private void initBundle() {
		// The key must match the one used by the launching screen; when the bundle exists but
		// lacks the key, projectId becomes null.
		Bundle bundle = this.getIntent().getBundleExtra("android.project.list");
		if (bundle!=null) {
			projectId = bundle.getString("projectId");
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		View left_backButton = this.findViewById(R.id.title_bar_left_button);
		left_backButton.setOnClickListener(new ReturnClickListener());	
		
		TextView title_bar_title = (TextView)this.findViewById(R.id.title_bar_title);
		title_bar_title.setText("项目详情");
		
		TextView title_bar_right_button = (TextView)this.findViewById(R.id.title_bar_right_button);
		// 8 is the value of View.GONE, so the right title button is hidden.
		title_bar_right_button.setVisibility(8);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// 设置图片
		ImageView project_intro_img_per = (ImageView)this.findViewById(R.id.project_intro_img_per);	// 头像
		ImageView project_intro_img_bz = (ImageView)this.findViewById(R.id.project_intro_img_bz);	// 安全保障图片
		ImageView project_invest_deadline_img = (ImageView)this.findViewById(R.id.project_invest_deadline_img); // 投资期限
		ImageView project_repayment_way_img =(ImageView)this.findViewById(R.id.project_repayment_way_img); // 还款方式
		
		project_intro_img_per.setImageBitmap(ImageUtil.getBitmap(this.getApplicationContext(), R.drawable.project_intro_01));
		project_intro_img_bz.setImageBitmap(ImageUtil.getBitmap(this.getApplicationContext(), R.drawable.project_safety_baozhang));
		project_invest_deadline_img.setImageBitmap(ImageUtil.getBitmap(this.getApplicationContext(), R.drawable.project_invest_deadline));
		project_repayment_way_img.setImageBitmap(ImageUtil.getBitmap(this.getApplicationContext(), R.drawable.project_repayment_way));
		
		project_desc = (TextView)this.findViewById(R.id.project_desc); // 项目描述
		project_desc.setOnClickListener(new DescAndRecordClickListener());
		
		project_invest_record = (TextView)this.findViewById(R.id.project_invest_record); // 投资记录
		project_invest_record.setOnClickListener(new DescAndRecordClickListener());
		
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.project_intro_schedule_re);
		// Records the schedule area's width and height into viewWidth and viewHeight on every
		// global layout pass, not just the first.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutGlobalLayoutListener());
		
		/**
		 * 重新加载
		 */
		load_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLoad();
			}
		});
	}
	
	/**
	 * 第一次加载数据
	 */
	private void firstLoad() {
		// Shows the loading state on the main thread before the network call starts.
		loadStatusLoading();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the main thread because getNetworkData performs a network request;
				// companyId falls back to "0" when the preference is missing.
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("projectId", projectId); 
				paramsMap.put("companyId", PreferencesUtil.getString(ProjectIntroduction.this, "companyId", "0")); 
				String json = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/project!getProjectInfo_", paramsMap, ProjectIntroduction.this.getApplicationContext());// 获取“项目介绍”的数据
				Map<String, Object> map = ProjectService.getIntroData(json);
				//**** 初始化数据，圆弧动画时使用 ****//
				initSweepAngle(map);
				handler.obtainMessage(MSG_INTRO, map).sendToTarget();
			}
		}).start();
	} 
	
	/**
	 * Converts the percentage string to degrees as 270 × schedule / 100 with integer division; for
	 * example, "50" gives 135 and "33" gives 8910 / 100 = 89. A value of "0" skips parsing and
	 * leaves sweepAngle as it was. A non-numeric or null schedule is caught and sets it to 0, and
	 * so does an error result.
	 */
	private void initSweepAngle(Map<String, Object> map){
		if (map.get("errors") == null) {
			ProjectDto projectDto = (ProjectDto)map.get("projectDto");
			String projectSchedule = projectDto.getProjectSchedule();
			try {
				if (!projectSchedule.equals("0")){
					int schedule = Integer.parseInt(projectSchedule);
					sweepAngle = 3*90*schedule/100;
				}
			} catch (Exception e) {
				sweepAngle = 0;
				Log.e("initSweepAngle", e.toString());
			}
		}else {
			sweepAngle = 0;
		}
	}
	
	/**
	 * Makes the year-income surface transparent and stretches it to its RelativeLayout parent;
	 * drawing happens only when YearincomeCallback receives surfaceCreated.
	 */
	private void initSurfaceYearincome(){
		surface_yearincome = (SurfaceView)this.findViewById(R.id.surface_yearincome);
		surface_yearincome.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		surface_yearincome_hodler = surface_yearincome.getHolder();
		surface_yearincome_hodler.setFormat(PixelFormat.TRANSPARENT);
		
		yearincomeCallback = new YearincomeCallback();
		surface_yearincome_hodler.addCallback(yearincomeCallback);
		
		surface_yearincome.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Creates the timer and draw task but does not schedule them; ScheduleCallback.surfaceCreated
	 * does that once the surface exists.
	 */
	private void initSurfaceSchedule(){
		surface_schedule = (SurfaceView)this.findViewById(R.id.surface_schedule);
		surface_schedule.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		surface_schedule.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		surface_schedule_hodler = surface_schedule.getHolder();
		surface_schedule_hodler.setFormat(PixelFormat.TRANSPARENT);
		timer = new Timer();
		drawTimertask = new DrawTimerTask();
		scheduleCallback = new ScheduleCallback();
		surface_schedule_hodler.addCallback(scheduleCallback);
	}

	/**
	 * Runs on the main thread through MyHandler. A null "errors" entry means success; otherwise
	 * the exact error text selects the no-data, no-network or failure state, and any unrecognised
	 * text counts as failure.
	 */
	public void setData(Message msg){
		Map<String, Object> map = (Map<String, Object>)msg.obj;
		
		if (map.get("errors") == null) {
			ProjectDto projectDto = (ProjectDto)map.get("projectDto");
			
			if (projectDto != null) {
				setProjectIntroduction(projectDto);
			}
			
			List<InverstrecordDto> listDto = (List<InverstrecordDto>)map.get("listDto");
			if (listDto != null && listDto.size()>0) {
				if (getApplicationContext() != null) {
					setInvestRecord(listDto);
				}
			}
			
			// Starts the gauge animation only after a successful load, so the arc never animates
			// toward a missing value.
			initSurfaceSchedule();
			loadStatusSuccess();
		} else {
			if (map.get("errors").toString().equals("没有数据")) {
				loadStatusNoData();
			} else if(map.get("errors").toString().equals("服务器异常")) {
				loadStatusFail();
			} else if (map.get("errors").toString().equals("没有网络连接")) {
				loadStatusNoNet();
			} else {
				loadStatusFail();
			}
		}
	}
	
	/**
	 * 进度区域的宽高
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	@SuppressWarnings("deprecation")
	private class LayoutGlobalLayoutListener implements  ViewTreeObserver.OnGlobalLayoutListener{
		@Override
		public void onGlobalLayout() {
			RelativeLayout relayout = (RelativeLayout)findViewById(R.id.project_intro_schedule_re);
			 viewWidth = relayout.getWidth();
			 viewHeight = relayout.getHeight();
		}
	}
	
	public void setCanves(Message msg) {
	}
	
	private class ScheduleCallback implements SurfaceHolder.Callback{
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A cancelled Timer, or a TimerTask that was already scheduled or cancelled, cannot be
			// scheduled again, so both are rebuilt when an earlier stop left the timer null.
			if (timer == null) {
				drawTimertask.cancel();
				drawTimertask = new DrawTimerTask();
				timer = new Timer();
			}
			// Zero delay and a 20 ms period give about 50 frames per second until DrawTimerTask
			// cancels the timer.
			timer.schedule(drawTimertask, 0 , 20);
			handler.obtainMessage(MSG_INTRO_SURFACE, "").sendToTarget();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// surfaceCreated recreates the timer and task when the surface returns.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}
	
	private class YearincomeCallback implements SurfaceHolder.Callback{
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The arc is static, so it is drawn once per surface creation and not redrawn in
			// surfaceChanged.
			simpleDrawYearincome(surface_yearincome_hodler);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}
	}
	
	/**
	 * Runs on the Timer thread and draws the current angle before advancing it. When sweepAngle is
	 * 0, one empty gauge is drawn and the timer stops. Below 40 the step is 1, so a target of 20
	 * draws 0 through 20 and stops when the value reaches 21. Otherwise the step is 4, so a target
	 * of 135 draws 0, 4, …, 132, reaches 136 ≥ 136, and stops with 132 as the last frame.
	 */
	private class DrawTimerTask extends TimerTask{
		@Override
		public void run() {
			simpleDraw(currentSweepAngle, surface_schedule_hodler);
			// 没有进度时，绘制一次后取消timer
			if (sweepAngle == 0) {
				if (timer != null) {
					timer.cancel();
				}
				timer = null; 
			} else if(sweepAngle > 0 && sweepAngle < 40){ // 弧度较小时，每次增加1度
				currentSweepAngle ++;
				if(currentSweepAngle >= sweepAngle+1){
					currentSweepAngle = 0;
					timer.cancel();
					timer = null;
				}
			} else {
				currentSweepAngle = currentSweepAngle + 4;
				if(currentSweepAngle >= sweepAngle+1){
					currentSweepAngle = 0;
					timer.cancel();
					timer = null;
				}
			}
		}
	}
	
	/**
	 * 为UI设置数据
	 * @param projectDto
	 */
	private void setProjectIntroduction(ProjectDto projectDto) {
		TextView project_intro_name = (TextView) this.findViewById(R.id.project_intro_name); // 项目名称
		TextView project_invest_deadline = (TextView)this.findViewById(R.id.project_invest_deadline); // 投资期限
		TextView project_repay_type = (TextView) this.findViewById(R.id.project_repay_type); // 还款方式如：每期平息，到期还本付息
		TextView project_start_date_year= (TextView) this.findViewById(R.id.project_start_date_year); // 起息时间的年份
		TextView project_start_date_monthday= (TextView)this.findViewById(R.id.project_start_date_monthday); // 起息时间的日期
		TextView project_introduction_desc_text = (TextView) this.findViewById(R.id.project_introduction_desc_text);
		TextView project_intro_schedule_number= (TextView) this.findViewById(R.id.project_intro_schedule_number); // 进度百分比
		TextView project_intro_yearincome= (TextView) this.findViewById(R.id.project_intro_yearincome); // 年化收益
		project_intro_name.setText(projectDto.getProjectName());
		project_invest_deadline.setText(projectDto.getProjectClosurePeriod());
		project_repay_type.setText(projectDto.getProjectRepayType());
		project_start_date_year.setText(projectDto.getProjectStartDateYear());
		project_start_date_monthday.setText(projectDto.getProjectStartDateMonth());
		// The leading spaces indent the description like a paragraph.
		project_introduction_desc_text.setText("        " + projectDto.getProjectDescription());
		project_intro_schedule_number.setText(projectDto.getProjectSchedule());
		project_intro_yearincome.setText(projectDto.getProjectYearIncome());
	}
	
	/**
	 * Inflates one footer row per record and appends it to the record list. The throwaway
	 * LinearLayout only supplies layout params, because attachToRoot is false. The loop returns
	 * early once isLoop has been cleared by the back button.
	 */
	private void setInvestRecord(List<InverstrecordDto> list){
		if (list != null && list.size()> 0) {
			int len = list.size();
			getResources().getDisplayMetrics();
			for (int i = 0; i < len; i++) {
				if (!isLoop) {
					return;
				}
				View view = getLayoutInflater().inflate(R.layout.project_introduction_footer, new LinearLayout(this.getApplicationContext()), false);
				TextView project_username = (TextView)view.findViewById(R.id.project_username); // 投资人姓名
				TextView project_invest_amount_of_money = (TextView)view.findViewById(R.id.project_invest_amount_of_money); // 投资金额
				TextView project_invest_date = (TextView)view.findViewById(R.id.project_invest_date); // 投资时间
				
				InverstrecordDto inverstrecordDto = (InverstrecordDto)list.get(i);
				project_username.setText((inverstrecordDto.getCreateUserName()));
				project_invest_amount_of_money.setText(inverstrecordDto.getInvestAmountMoney());
				project_invest_date.setText(inverstrecordDto.getInvestDate());
				
				LinearLayout project_introduction_add_footer_scroll = (LinearLayout)findViewById(R.id.project_introduction_add_footer_scroll);
				project_introduction_add_footer_scroll.addView(view);
			}
		}
	}
	
	/**
	 * 绘制简单动画
	 *
	 * @param _sweepAngle
	 * @param _surfaceHolder
	 */
	private void simpleDraw(int _sweepAngle, SurfaceHolder _surfaceHolder) {
		// The locked area is the surface's width by the display's height; lockCanvas returns null
		// when the surface is not ready, and that frame is skipped.
		Canvas canvas = _surfaceHolder.lockCanvas(new Rect(0, 0, surface_schedule.getWidth(), this.getWindowManager().getDefaultDisplay().getHeight())); // 关键:获取画布
		if (canvas == null) {
			return;
		}
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		mPaint.setStrokeWidth(UnitTransform.dip2px(this,2f)); // 画笔宽度
		mPaint.setStyle(Paint.Style.FILL);  
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		// A white fill erases the previous frame before the arcs are drawn again.
		canvas.drawRect(0, 0, surface_schedule.getWidth(), surface_schedule.getHeight(), mPaint);
		// 背景
		mPaint.setStyle(Paint.Style.STROKE);  
		mPaint.setColor(Color.parseColor("#FCDEC5"));
		// The oval spans from x = 5 to width − 5 and from y = 10 to width, so the gauge's size
		// follows the surface width. Android angles run clockwise from three o'clock, so starting
		// at 135 and sweeping 270 degrees draws from lower left to lower right, leaving a gap at
		// the bottom.
		RectF backgroundArc = new RectF(5, 10, surface_schedule.getWidth()-5, surface_schedule.getWidth()+5-5);
		canvas.drawArc(backgroundArc, 135, 270, false, mPaint); // 绘制圆弧
		// 动画
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(UnitTransform.dip2px(this,2f)); // 画笔宽度
		mPaint.setColor(Color.parseColor("#F77100"));
		// 自定义扇形位置宽高
		final RectF oval = new RectF(5, 10, surface_schedule.getWidth()-5, surface_schedule.getWidth()+5-5);
		// Uses the same oval and start angle as the background, so the orange progress arc grows
		// over the pale track from its lower-left end.
		canvas.drawArc(oval, 135, _sweepAngle, false, mPaint); //绘制动态圆弧  
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#F47710"));
		_surfaceHolder.unlockCanvasAndPost(canvas); // 更新屏幕显示内容
	}
	
	/**
	 * 绘制年化收益的背景圆弧
	 *
	 * @param _surface_yearincome_hodler
	 */
	private void simpleDrawYearincome(SurfaceHolder _surface_yearincome_hodler) {
		// Uses a square inset by 12 pixels on each side, derived from the surface width, and the
		// same 135°/270° gauge shape as the schedule arc.
		Canvas canvas = _surface_yearincome_hodler.lockCanvas(new Rect(0, 0, surface_yearincome.getWidth(), this.getWindowManager().getDefaultDisplay().getHeight())); // 关键:获取画布
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		mPaint.setStrokeWidth(UnitTransform.dip2px(this,1f)); // 画笔宽度
		mPaint.setStyle(Paint.Style.FILL);  
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		canvas.drawRect(0, 0, surface_yearincome.getWidth(), surface_yearincome.getHeight(), mPaint);
		// 背景
		mPaint.setStyle(Paint.Style.STROKE);  
		mPaint.setColor(Color.parseColor("#FCDEC5"));
		mPaint.setStrokeWidth(UnitTransform.dip2px(this,2f)); // 画笔宽度
		RectF backgroundArc = new RectF(12, 12, surface_yearincome.getWidth()-12, surface_yearincome.getWidth()-12);
		canvas.drawArc(backgroundArc, 135, 270, false, mPaint); // 绘制圆弧
		_surface_yearincome_hodler.unlockCanvasAndPost(canvas); // 更新屏幕显示内容
	}
	
	/****************************** I 监听器 I ******************************/
	/**
	 * 返回
	 *
	 */
	private class ReturnClickListener implements View.OnClickListener {  
		@Override
		public void onClick(View v) {
			// Cancels the animation before finishing so the Timer thread stops drawing; isLoop =
			// false makes any later setInvestRecord call return without adding rows.
			if (timer != null) {
				timer.cancel();
				timer = null;
				drawTimertask = null;
			}
			isLoop = false;
			System.gc();
			finish();
		}
	}
	
	/**
	 * 项目描述与投资记录切换
	 */
	private class DescAndRecordClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The footer holds the investment records; each tab only switches when the footer is
			// not already in its state, so tapping the active tab changes nothing.
			LinearLayout project_introduction_add_footer = (LinearLayout)findViewById(R.id.project_introduction_add_footer);
			switch (v.getId()) {
			case R.id.project_desc: // 项目描述
				int i = project_introduction_add_footer.getVisibility();
				if (i == VISIBILITY ) {
					project_introduction_add_footer.setVisibility(VISIBILITY_GONE);
					
					project_desc.setTextColor(getResources().getColor(R.color.white));
					project_desc.setBackgroundResource(R.drawable.project_introduction_radius_left2);
					project_invest_record.setTextColor(getResources().getColor(R.color.title_bar_background_color));
					project_invest_record.setBackgroundResource(R.drawable.project_introduction_radius_right2);
				}
				break;
			case R.id.project_invest_record: // 投资记录
				int j = project_introduction_add_footer.getVisibility();
				if (j == VISIBILITY_GONE) {
					project_introduction_add_footer.setVisibility(VISIBILITY);
					
					project_desc.setTextColor(getResources().getColor(R.color.title_bar_background_color));
					project_desc.setBackgroundResource(R.drawable.project_introduction_radius_left1);
					project_invest_record.setTextColor(getResources().getColor(R.color.white));
					project_invest_record.setBackgroundResource(R.drawable.project_introduction_radius_right1);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it alive; a
	 * message that arrives after the activity has been collected is ignored.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference<ProjectIntroduction> activity;

        public MyHandler(ProjectIntroduction activity) {
            this.activity = new WeakReference<ProjectIntroduction>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	ProjectIntroduction mTest = activity.get();
            super.handleMessage(msg);
            if (mTest != null) {
	            switch (msg.what) {
	            case MSG_INTRO:
	                mTest.setData(msg);
	            	break;
	            case MSG_INTRO_SURFACE:
	                mTest.setCanves(msg);
	            	break;
	            default:
	            	break;
	            }
            }
        }
    };
    
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main Looper and setData runs where views can be touched.
	 */
	private MyHandler handler = new MyHandler(this);
}
