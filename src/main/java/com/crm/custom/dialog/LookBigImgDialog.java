/*
 * Shows one image full-screen on a transparent background, loading it when the dialog is shown and
 * offering to close or save it. show starts a loading overlay and a worker thread that decodes a
 * local file or fetches a remote image. The worker keeps the result in a soft reference and posts
 * a message, and the handler then swaps the overlay for the image or a default picture. setPath
 * must be called before show. The save button writes whatever bitmap the soft reference still
 * holds to a JPEG file.
 */
package com.crm.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.utils.ImageUtil;
import com.crm.utils.LocalPath;
import com.torsadex.crm.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * @title 查看大图对话框
 */
public class LookBigImgDialog extends Dialog {

	/** 根布局视图 */
	private View contentPanel;

	/**
	 * Loading overlay; it is visible while a load runs and hidden once the load message is
	 * handled.
	 */
	private View tips;

	private TextView tipTiew;

	/** 图片 */
	private ImageView big_image;

	private ImageView load_img;

	private Animation rotateAnimation;

	private ImageView loading;

	private AnimationDrawable animationDrawable;

	/** 加载图片的消息 */
	private static final int HANDLER_WHAT_LOAD_IMAGE = 1;

	private String path;

	/**
	 * True from the start of a load until its message is handled or the dialog is dismissed;
	 * dismiss uses it to decide whether the animations still need stopping.
	 */
	private boolean isLoading = false;

	private boolean isLocal = false;

	private Handler handler;

	/**
	 * Written by the worker thread and read on the UI thread. The bitmap can be reclaimed under
	 * memory pressure, so each reader checks get() for null.
	 */
	private SoftReference<Bitmap> reference;

	private Context context;

	/**
	 * @param context
	 */
	public LookBigImgDialog(Context context) {
		super(context, R.style.LookBigImgDialog);
		this.context = context;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// The handler is created here, on the constructing thread. The dialog must therefore be
		// built on a thread with a Looper, normally the UI thread, for load results to arrive
		// there.
		initHandler();
		View root = View.inflate(context, R.layout.look_big_image, null);
		contentPanel = root.findViewById(R.id.content_panel);
		tips = root.findViewById(R.id.tips);
		tipTiew = (TextView) root.findViewById(R.id.load_text);
		tipTiew.setText("加载中");
		load_img = (ImageView) root.findViewById(R.id.load_img);
		rotateAnimation = AnimationUtils.loadAnimation(context,
				R.anim.xuanzhuan);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		loading = (ImageView) root.findViewById(R.id.loading);
		animationDrawable = (AnimationDrawable) loading.getDrawable();

		View leftButton = root.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(onClickListener);
		View rightButton = root.findViewById(R.id.rightButton);
		rightButton.setOnClickListener(onClickListener);
		big_image = (ImageView) root.findViewById(R.id.big_image);
		big_image.setOnClickListener(onClickListener);

		setContentView(root);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	/**
	 * 加载图片
	 */
	private void loadImage() {
		Log.i("TVG", "path = " + path);
		loading();
		new Thread(new Runnable() {
			public void run() {
				// result is 0 on success and 1 when decoding or fetching returned null. On failure
				// the field keeps any bitmap from an earlier load.
				int result = 0;
				Bitmap bitmap = null;
				if (isLocal) {
					bitmap = BitmapFactory.decodeFile(path);
				} else {
					bitmap = ImageUtil.getBitmap(context, path);
				}
				if (bitmap != null) {
					reference = new SoftReference<Bitmap>(bitmap);
				} else {
					result = 1;
				}
				Message msg = Message.obtain();
				msg.what = HANDLER_WHAT_LOAD_IMAGE;
				msg.arg1 = result;
				msg.obj = reference;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * @title 保存图片到SD卡
	 */
	private void saveBitmap() {
		Toast.makeText(context,
				context.getResources().getString(R.string.bitmap_saving), 0)
				.show();
		boolean isSdCard = LocalPath.sdcardExists();
		if (isSdCard) {// 判断存储卡是否存在
			boolean sdCardNotFull = LocalPath.sdcardNotFull();
			if (sdCardNotFull) {// 判断存储卡是否还有足够的空间
				StringBuffer localPath = new StringBuffer("");
				localPath.append(LocalPath.getOtherTemp(context));
				localPath.append(System.currentTimeMillis()).append(".jpg");
				File outPutFile = new File(localPath.toString());
				// If the soft reference was cleared or nothing has loaded yet, nothing is written
				// and only the saving toast appears.
				if (reference != null && reference.get() != null) {
					Bitmap bitmap = reference.get();
					BufferedOutputStream outputStream = null;
					try {
						outputStream = new BufferedOutputStream(
								new FileOutputStream(outPutFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outputStream);
						outputStream.flush();
						outputStream.close();
						localPath.insert(0, "保存成功：");
						Toast.makeText(context, localPath.toString(), 0).show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(context, R.string.sdcard_is_full, 0).show();
			}
		} else {
			Toast.makeText(context, R.string.sd_card_does_not_exist, 0).show();
		}
	}

	/**
	 * 开始加载
	 */
	private void loading() {
		isLoading = true;
		tips.setVisibility(View.VISIBLE);
		contentPanel.setVisibility(View.GONE);
		load_img.startAnimation(rotateAnimation);
		animationDrawable.start();
	}

	/**
	 * 显示时开始加载图片
	 */
	@Override
	public void show() {
		// Each show starts a fresh load, even for the same path.
		loadImage();
		super.show();
	}
	
	/**
	 * 结束加载
	 */
	@Override
	public void dismiss() {
		// The worker thread is not stopped here, so its message can still arrive after dismissal
		// and update the hidden views.
		if (isLoading) {
			load_img.clearAnimation();
			animationDrawable.stop();
			isLoading = false;
		}
		super.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLER_WHAT_LOAD_IMAGE) {
					isLoading = false;
					int returnStatus = msg.arg1;
					if (returnStatus == 0) {
						// If the soft reference was cleared before this runs, the previous image
						// stays in place.
						if (reference.get() != null) {
							big_image.setImageBitmap(reference.get());
						}
					} else {
						Toast.makeText(context, "图片加载失败", 0).show();
						big_image
								.setImageResource(R.drawable.default_image);
					}
					tips.setVisibility(View.GONE);
					contentPanel.setVisibility(View.VISIBLE);
					load_img.clearAnimation();
					animationDrawable.stop();
				}
			}
		};
	}

	/**
	 * 图片点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// The left button and a tap on the image both close the dialog; only the right button
			// saves.
			if (id == R.id.leftButton) {// 退出
				dismiss();
			}else if (id == R.id.big_image) {// 点击图片退出
				dismiss();
			} else if (id == R.id.rightButton) {// 保存图片
				saveBitmap();
			}
		}
	};

	/**
	 * 
	 * @param path
	 * @param isLocal
	 *            true - 图片为本地图片，false - 图片为服务器图片
	 */
	public void setPath(String path, boolean isLocal) {
		this.path = path;
		this.isLocal = isLocal;
	}
}
