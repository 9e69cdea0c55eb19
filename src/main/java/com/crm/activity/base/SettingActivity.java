/*
 * Shows the settings screen and turns its rows into actions: an about dialog, a cache notice, an
 * update check, logout, and two on/off switches for push messages and the message sound. Each
 * switch keeps its current state in the visibility of its close image and mirrors it into a stored
 * int through JPushUtil, 8 for on and 0 for off; the sound switch also writes the static isVoice
 * flag. onCreate must inflate the layout and run initView before the two init methods, since they
 * write to the fields initView fills. Logout clears the stored password, stops push, signs out of
 * the chat SDK, then opens LoginActivity and finishes this screen and HomeTabActivity.
 */
package com.crm.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.HomeTabActivity;
import com.crm.custom.dialog.TipDialog;
import com.crm.linkman.utils.DemoHXSDKHelper;
import com.crm.utils.JPushUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.UpdateManager;
import com.easemob.EMCallBack;
import com.torsadex.crm.R;

/**
 * 设置主页面
 */
public class SettingActivity extends Activity {
	/** 提示音开关 */
	RelativeLayout layoutVoice;
	/** 信息推送开关 */
	RelativeLayout layoutJpush;
	/** 按钮关闭 */
	ImageView smg_voice_close_image;
	/** 按钮打开 */
	ImageView smg_voice_open_image;
	/** 按钮关闭 */
	ImageView smg_slipbutton_close_image;
	/** 按钮打开 */
	ImageView smg_slipbutton_open_image;
	private Context context;
	private TipDialog tipDialog;
	/** true 开启语音 false 关闭语音 */
	public static boolean isVoice = true;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status flag is added before setContentView, so the layout is drawn under
		// the status bar from its first frame; the flag only exists from API 19, hence the check
		// and the InlinedApi suppression.
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// initView must come first: initSlidByVoice and initSlidByPush use the image and layout
		// fields it assigns and would throw on null otherwise.
		initView();

		initSlidByVoice();
		initSlidByPush();
	}

	private void initView() {
		context = this;
		layoutVoice = (RelativeLayout) findViewById(R.id.smg_voice_slipbutton);
		smg_voice_close_image = (ImageView) layoutVoice.findViewById(R.id.smg_voice_close_image);
		smg_voice_open_image = (ImageView) layoutVoice.findViewById(R.id.smg_voice_open_image);
		layoutJpush = (RelativeLayout) findViewById(R.id.smg_slipbutton);
		smg_slipbutton_close_image = (ImageView) layoutJpush.findViewById(R.id.smg_slipbutton_close_image);
		smg_slipbutton_open_image = (ImageView) layoutJpush.findViewById(R.id.smg_slipbutton_open_image);
		View leftButton = findViewById(R.id.title_bar_left_button);
		// onClickListener is set by a field initializer, which runs at construction, so it already
		// exists here even though its declaration sits lower in the class.
		leftButton.setOnClickListener(onClickListener);
		// 初始化title
		findViewById(R.id.title_bar_right_button).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_bar_title)).setText("系统设置");

		// 版本号显示
		TextView app_version = (TextView) findViewById(R.id.app_version);
		StringBuffer version = new StringBuffer("");
		version.append("示例CRM4.0");
		app_version.setText(version.toString());
		// 关于我们
		View aboutUs = findViewById(R.id.home_tab_content_item_abouts);
		aboutUs.setOnClickListener(onClickListener);
		// 清空缓存
		View clearCacheLayout = findViewById(R.id.home_tab_content_item_clear_cache);
		clearCacheLayout.setOnClickListener(onClickListener);
		// 版本更新
		View updatedLayout = findViewById(R.id.home_tab_content_item_updated);
		updatedLayout.setOnClickListener(onClickListener);
		// 是否接收推送消息
		View pushMsgLayout = findViewById(R.id.smg_kaiguan);
		pushMsgLayout.setOnClickListener(onClickListener);
		// 是否开启消息提示音
		View msgVoiceLayout = findViewById(R.id.voice_kaiguan);
		msgVoiceLayout.setOnClickListener(onClickListener);
		// 退出登录
		View button = findViewById(R.id.system_out);
		button.setOnClickListener(onClickListener);
	}

	/**
	 * 弹出对话框显示关于我们
	 */
	private void showDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		// 设置标题
		build.setTitle("关于我们");
		// 设置内容
		build.setMessage(Html.fromHtml(
				"<p style='font-size:12px'>产品名称：示例CRM </p><p>产品版本：示例CRM 4.0</p>"
						+ "<p>网址：http://www.demo.example/</p>"
						+ "<p>开发者：示例公司</p>"
						+ "<p>服务电话：000-00000000</p>"));

		// 设置确定按钮
		build.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The button's empty listener still closes the dialog, because AlertDialog dismisses
		// itself after a button click.
		build.show();
	}

	/**
	 * 显示缓存已清理的提示
	 */
	private void clearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("已清理").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
				.show();
	}

	/**
	 * 版本更新
	 */
	private void versionUpdate() {
		// A new UpdateManager is built on every tap; what the check shows is left to
		// UpdateManager.
		UpdateManager updateManager = new UpdateManager(context, 0);
		updateManager.checkUpdate();
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// The dialog is built once and reused on later taps; the dismiss listener below is set
		// again on each tap, replacing the previous one.
		if (tipDialog == null) {
			tipDialog = new TipDialog(context, "提示", "确定退出登陆吗？",
					"确定",
					"取消");
		}
		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener runs on every dismissal, so only a click recorded as "Y" leads to
				// logout; any other value leaves all state as it was.
				if (tipDialog.getClickButton().equals("Y")) {
					// 清空登录密码,防止自动登录
					PreferencesUtil.setValue(context, "password", "");
					// 停止推送服务
					JPushInterface.stopPush(getApplicationContext());

					// 退出环信
					DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {

						}
					});

					// Both this activity and the home tab activity are finished after
					// LoginActivity starts, so back cannot return to the signed-in screens.
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.putExtra("isLogin", true);
					startActivity(intent);
					finish();
					// 结束HomeTabActivity
					HomeTabActivity.activity.finish();
				}
			}
		});
		tipDialog.show();
	}

	/** 按钮状态监听 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.title_bar_left_button) {
				onBackPressed();
			} else if (id == R.id.home_tab_content_item_abouts) {
				// 显示对话框
				showDialog();
			} else if (id == R.id.home_tab_content_item_clear_cache) {
				// 缓存清理提示
				clearCache();
			} else if (id == R.id.home_tab_content_item_updated) {
				// 版本更新
				versionUpdate();
			} else if (id == R.id.smg_kaiguan) {
				// 按钮状态的修改
				updateSlipButtonByPush();
			} else if (id == R.id.voice_kaiguan) {
				// 语音状态的修改
				updateSlipButtonByVoice();
			} else if (id == R.id.system_out) {
				// 退出登录
				exitLogin();
			}
		}
	};

	/**
	 * 推送系统 开启或关闭
	 */
	private void updateSlipButtonByPush() {
		// The close image being GONE means the switch is on, so a tap turns it off: stopPush,
		// store 0, show the close image and the slipbutton_close background. A later opening then
		// reads 0 in initSlidByPush and shows the off state again.
		boolean jpushSettings = smg_slipbutton_close_image.getVisibility() == View.GONE;
		if (jpushSettings) {
			// 关闭推送
			JPushInterface.stopPush(getApplicationContext());
			// 保存推送设置
			JPushUtil.setJpushsettings(getApplicationContext(), "jpush", 0);

			// 更改状态
			smg_slipbutton_close_image.setVisibility(View.VISIBLE);
			smg_slipbutton_open_image.setVisibility(View.GONE);
			layoutJpush.setBackgroundResource(R.drawable.slipbutton_close);
		} else {
			// 开启推送
			JPushInterface.resumePush(getApplicationContext());
			// 8 is the only value initSlidByPush treats as on; storing any other number here would
			// show the switch off on the next visit.
			JPushUtil.setJpushsettings(getApplicationContext(), "jpush", 8);

			// 更改状态
			smg_slipbutton_close_image.setVisibility(View.GONE);
			smg_slipbutton_open_image.setVisibility(View.VISIBLE);
			layoutJpush.setBackgroundResource(R.drawable.slipbutton_open);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initSlidByPush() {
		// 推送状态初始化
		int intInFo = JPushUtil.getJpushsettings(getApplicationContext(), "jpush");
		// Only the off case is applied: any stored value other than 8 stops push and shows the
		// closed look, while the on look is left as the layout inflates it. Push is stopped again
		// on every opening while the switch is off.
		boolean jpushSettings = intInFo == 8;
		if (!jpushSettings) {
			JPushInterface.stopPush(getApplicationContext());
			// 更改状态
			smg_slipbutton_close_image.setVisibility(View.VISIBLE);
			smg_slipbutton_open_image.setVisibility(View.GONE);
			layoutJpush.setBackgroundResource(R.drawable.slipbutton_close);
		}
	}

	/**
	 * 语音提示系统 开启或关闭
	 */
	protected void updateSlipButtonByVoice() {
		// Same state rule as the push switch, but this one only updates isVoice and the stored
		// "jpushvoice" value; no push SDK call is made.
		boolean jpushSettings = smg_voice_close_image.getVisibility() == View.GONE;
		if (jpushSettings) {
			isVoice = false;
			// 保存声音设置
			JPushUtil.setJpushsettings(getApplicationContext(), "jpushvoice", 0);

			// 更改状态
			smg_voice_close_image.setVisibility(View.VISIBLE);
			smg_voice_open_image.setVisibility(View.GONE);
			layoutVoice.setBackgroundResource(R.drawable.slipbutton_close);
		} else {
			isVoice = true;
			// 保存声音设置
			JPushUtil.setJpushsettings(getApplicationContext(), "jpushvoice", 8);

			// 更改状态
			smg_voice_close_image.setVisibility(View.GONE);
			smg_voice_open_image.setVisibility(View.VISIBLE);
			layoutVoice.setBackgroundResource(R.drawable.slipbutton_open);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initSlidByVoice() {
		// 提示音状态初始化
		int intInFo = JPushUtil.getJpushsettings(getApplicationContext(), "jpushvoice");
		// As in initSlidByPush, only a value other than 8 changes anything; isVoice is set false
		// here but never back to true, so a true value comes from its initializer or an earlier
		// toggle.
		boolean jpushSettings = intInFo == 8;
		if (!jpushSettings) {
			// HomeTabActivity reads isVoice from the stored setting at start; here it is only cleared.
			isVoice = false;
			// 更改状态
			smg_voice_close_image.setVisibility(View.VISIBLE);
			smg_voice_open_image.setVisibility(View.GONE);
			layoutVoice.setBackgroundResource(R.drawable.slipbutton_close);
		}
	}
}
