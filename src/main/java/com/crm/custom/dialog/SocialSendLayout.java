/*
 * Builds a dialog anchored to the bottom of the screen for posting a social news item, which can
 * be text, an attached picture or a voice recording, and sends it to a web service. Text and
 * picture posts go from the save button through sendSocial() to a worker thread, which posts the
 * server reply to handler; saveNewResult then runs on the UI thread. Voice posts start when the
 * record button is pressed, in startRedord; a release or a timeout calls endRecord, then
 * getRecorderTime measures the length, and sendSocial(File) sends it through the same handler
 * path. socialType, bitmap, recorder, isRecording, recordPath and recordTime are shared across
 * these steps. Gallery and camera picks are requested with codes 2 and 3 on the host activity,
 * which attaches the result through setImageBitmap.
 */
package com.crm.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crm.filter.UserInputFilter;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.utils.HttpService;
import com.crm.utils.ImageCompress;
import com.crm.utils.LocalPath;
import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表动态对话框（文字、图片或录音）
 */
public class SocialSendLayout {
	/**
	 * Must be an Activity, because the gallery and camera requests cast it to Activity to call
	 * startActivityForResult; it is also used for toasts, preferences and dialogs.
	 */
	private Context context;

	private Dialog dialog;
	/**
	 * Created once in initView, shown while a post is being sent, and dismissed in saveNewResult.
	 */
	private WaitDialog waitDialog;

	/**
	 * Non-null only from a successful start in startRedord until endRecord or a start failure
	 * releases it and sets it to null.
	 */
	private MediaRecorder recorder;

	/**
	 * Handler message codes: 0 carries the server reply string in obj, 1 ends a recording on
	 * timeout, 2 refreshes the volume image.
	 */
	private static final int OPERATION_DO_SAVE_NEW = 0;
	private static final int OPERATION_DO_RECORD_END = 1;
	private static final int OPERATION_DO_RECORD_ING = 2;

	private LinearLayout image_layout;
	private ImageView bitmapImage;
	/**
	 * Set to the camera output path by getImageFromCamera; after an image post succeeds,
	 * saveNewResult replaces it with the path of the saved copy.
	 */
	private String cameraImagePath;

	private ImageView delete_icon;

	private ImageView choose_picture; // 图片按钮

	private ImageView choose_camera; // 相机按钮

	private LinearLayout social_save_btn; // 发表按钮
	private EditText social_new_text; // 输入的发表文本内容
	private Button record_button; // 录音按钮

	private LinearLayout record_button_layout; // 录音条
	private LinearLayout input_text_layout; // 文字键盘

	private LinearLayout bottom_layout2; // 添加图片布局

	private LinearLayout choose_record_button; // 语音功能按钮

	private LinearLayout choose_keyboard_button; // 键盘功能按钮

	private LinearLayout choose_drawable_layout;

	/**
	 * Set by the UI thread and read by the polling thread in startRedord, whose loop runs while it
	 * is true.
	 */
	private boolean isRecording = false;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Latest peak amplitude sampled by the polling thread; changeRecordImage reads it on the UI
	 * thread to choose a level image.
	 */
	private double voiceValue = 0.0;
	/**
	 * Recording length in whole seconds from getRecorderTime, sent as the content of a voice post.
	 */
	private int recordTime = 0;
	private String recordPath;

	private String module;

	private long moduleId;

	/**
	 * Summary of the last successful post, built in saveNewResult; getData returns it and
	 * clearData resets it to null.
	 */
	private Map<String, Object> hashMap;
	private Bitmap bitmap;

	/**
	 * Post type sent to the server: 0 for text, 4 once setImageBitmap attaches an image, 5 once
	 * getParams reads a recording; it goes back to 0 when the image is removed or a post succeeds.
	 */
	private int socialType = 0;

	private DialogInterface.OnDismissListener onDismissListener;

	private RecordDialog recordDialog;

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				result = true;
				startRedord();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				result = true;
				endRecord(false);
			}
			return result;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.choose_record_button) {
				displayRecordBtn();
			} else if (viewId == R.id.choose_keyboard_button) {
				displayInputText();
			} else if (viewId == R.id.social_save_btn) {
				sendSocial();
			} else if (viewId == R.id.choose_picture) {
				// The picked image comes back to the host activity's result callback under request
				// code 2, not to this class.
				Intent intent = new Intent(
						"android.intent.action.PICK",
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) context).startActivityForResult(intent, 2);
			} else if (viewId == R.id.delete_icon) {
				removeImageBitmap();
			} else if (viewId == R.id.choose_camera) {
				getImageFromCamera();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OPERATION_DO_SAVE_NEW:
				saveNewResult((String) msg.obj);
				break;
			case OPERATION_DO_RECORD_END:
				endRecord(true);
				break;
			case OPERATION_DO_RECORD_ING:
				changeRecordImage();
				break;
			}
		}
	};

	/**
	 * Builds the dialog at once but does not show it; call show() afterwards. The dismiss listener
	 * lets the caller react when a successful post closes the dialog, for example by reading
	 * getData().
	 */
	public SocialSendLayout(Context context, String module, long moduleId,
			DialogInterface.OnDismissListener onDismissListener) {
		super();
		this.context = context;
		this.module = module;
		this.moduleId = moduleId;
		this.onDismissListener = onDismissListener;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		dialog = new Dialog(context, R.style.RecordDialog);
		View view = View.inflate(context, R.layout.social_send_layout, null);
		record_button = (Button) view.findViewById(R.id.record_button);
		record_button.setOnTouchListener(onTouchListener);
		choose_record_button = (LinearLayout) view
				.findViewById(R.id.choose_record_button);
		choose_record_button.setOnClickListener(onClickListener);
		choose_keyboard_button = (LinearLayout) view
				.findViewById(R.id.choose_keyboard_button);
		choose_keyboard_button.setOnClickListener(onClickListener);
		input_text_layout = (LinearLayout) view
				.findViewById(R.id.input_text_layout);
		record_button_layout = (LinearLayout) view
				.findViewById(R.id.record_button_layout);
		social_save_btn = (LinearLayout) view
				.findViewById(R.id.social_save_btn);
		social_save_btn.setOnClickListener(onClickListener);
		bottom_layout2 = (LinearLayout) view.findViewById(R.id.bottom_layout2);
		social_new_text = (EditText) view.findViewById(R.id.social_new_text);
		// Every character typed into the post text passes through UserInputFilter.
		social_new_text.setFilters(new InputFilter[] { new UserInputFilter() });

		choose_picture = (ImageView) view.findViewById(R.id.choose_picture);
		choose_picture.setOnClickListener(onClickListener);

		choose_camera = (ImageView) view.findViewById(R.id.choose_camera);
		choose_camera.setOnClickListener(onClickListener);

		choose_drawable_layout = (LinearLayout) view
				.findViewById(R.id.choose_drawable_layout);

		image_layout = (LinearLayout) view.findViewById(R.id.image_layout);
		bitmapImage = (ImageView) view.findViewById(R.id.bitmap_image);
		delete_icon = (ImageView) view.findViewById(R.id.delete_icon);
		delete_icon.setOnClickListener(onClickListener);

		dialog.setContentView(view);
		dialog.setOnDismissListener(onDismissListener);
		// The dialog spans the full width, sizes itself to its content and sits at the bottom of
		// the window.
		dialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		waitDialog = new WaitDialog(context);
		waitDialog.create("保存中");
	}

	/**
	 * Shows the dialog only when it is not already visible, so repeated calls do nothing.
	 */
	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	@SuppressLint("InflateParams")
	private void startRedord() {

		// 先检查SD卡是否存在且未满
		boolean sdcard = LocalPath.sdcardExists();
		if (!sdcard) {
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		boolean isFull = LocalPath.sdcardNotFull();
		if (!isFull) {
			Toast.makeText(context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
			return;
		}

		String rootPath = LocalPath.getRecordTemp(context);
		// An empty path from getRecordTemp means there is no usable directory, so recording does
		// not start and no message is shown.
		if (rootPath.equals("")) {
			return;
		}
		try {
			if (recordDialog == null) {
				recordDialog = new RecordDialog(context);
			}
			recordDialog.show();
			// The file name is rootPath + current millis + ".amr", so every press writes to a new
			// file.
			StringBuffer buffer = new StringBuffer("");
			buffer.append(rootPath);
			buffer.append(System.currentTimeMillis());
			buffer.append(".amr");
			recorder = new MediaRecorder();
			recordPath = buffer.toString();
			final File file1 = new File(recordPath);
			File dir = file1.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// MediaRecorder must be set up in this order, source, then format, then encoder, then
			// rate and output file, before prepare and start; otherwise it throws
			// IllegalStateException, which the catch below handles.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(8000);
			recorder.setOutputFile(recordPath);

			recorder.prepare();
			recorder.start();

			// Set only after start succeeds; the polling thread starts after this, so it never
			// runs for a recorder that failed to start.
			isRecording = true;

			// endRecord compares the release time with this value and rejects presses of 1000 ms
			// or less.
			startTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A local counter, separate from the recordTime field. It grows by 300 on each
					// 200 ms tick, so it first passes 30000 on tick 101, about 20 seconds after
					// recording starts.
					int recordTime = 0;
					while (isRecording) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						recordTime += 300;
						// The field is read once, so an endRecord on the UI thread that sets it to
						// null cannot cause a null call here. getMaxAmplitude on a stopped or
						// released recorder throws RuntimeException, which is turned into 0.
						MediaRecorder current = recorder;
						try {
							voiceValue = current != null ? current
									.getMaxAmplitude() : 0;
						} catch (RuntimeException e) {
							voiceValue = 0;
						}
						Message msg = Message.obtain();
						if (recordTime > 30000) {
							msg.what = OPERATION_DO_RECORD_END;
							// Clearing the flag here stops this loop before the end message is
							// handled; endRecord still stops the recorder for a timeout.
							isRecording = false;
							handler.sendMessage(msg);
						} else {
							msg.what = OPERATION_DO_RECORD_ING;
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		} catch (IllegalStateException e) {
			// A failed prepare or start releases the recorder, hides the record dialog and clears
			// the flag; the polling thread was never started.
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			isRecording = false;
		} catch (IOException e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			isRecording = false;
		}
	}

	/**
	 * 设置编辑框文本
	 * 
	 * @param text
	 */
	public void setText(String text) {
		social_new_text.setText(text);
	}

	private void hiddenRecordDialog() {
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
	}

	/**
	 * 显示录音按钮
	 */
	private void displayRecordBtn() {
		choose_record_button.setVisibility(View.GONE);
		input_text_layout.setVisibility(View.GONE);
		bottom_layout2.setVisibility(View.GONE);
		choose_keyboard_button.setVisibility(View.VISIBLE);
		record_button_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示文字输入框
	 */
	private void displayInputText() {
		choose_keyboard_button.setVisibility(View.GONE);
		record_button_layout.setVisibility(View.GONE);
		choose_record_button.setVisibility(View.VISIBLE);
		input_text_layout.setVisibility(View.VISIBLE);
		bottom_layout2.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断是否显示录音按钮
	 */
	private boolean isDisplayRecordBtn() {
		boolean isDisplay = false;
		if (record_button_layout.getVisibility() == View.VISIBLE) {
			isDisplay = true;
		}
		return isDisplay;
	}

	private void sendSocial() {
		// Voice posts are never sent from here; they go through endRecord and sendSocial(File).
		if (isDisplayRecordBtn()) {
			Toast.makeText(context, "请按录音按钮说话！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The text is read on the UI thread before the worker thread starts, so edits made while
		// the post is sending do not change what is sent.
		final String socialContent = social_new_text.getText().toString();
		// Text may be empty only when a bitmap is attached; removing the image clears it.
		if (socialContent == null || socialContent.length() <= 0) {
			if (bitmap == null) {
				Toast.makeText(context, "请输入发表内容，图片或文字！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String nameSpace = "urn:http.service.operator.ebizwindow.com";
				String methodName = "addNew";
				String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
				Map<String, Object> map = new HashMap<String, Object>();
				// Ids come from preferences and default to 0 when not stored.
				map.put("companyId",
						PreferencesUtil.getLong(context, "companyId", 0));
				map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
				map.put("groupId",
						PreferencesUtil.getLong(context, "groupId", 0));
				map.put("module", module);
				map.put("moduleId", moduleId);
				map.put("content", socialContent);
				map.put("type", socialType);
				// An image post sends the bitmap as text from ImageCompress, with a file name of
				// current millis + ".jpg"; every other type sends an empty fileTxt and no
				// fileName.
				if (socialType == 4) {
					map.put("fileTxt", ImageCompress.compressBitmapToTxt(bitmap));
					StringBuffer buffer = new StringBuffer("");
					buffer.append(System.currentTimeMillis());
					buffer.append(".jpg");
					map.put("fileName", buffer.toString());
				} else if (socialType == 2) {
					map.put("fileTxt", "");
				} else {
					map.put("fileTxt", "");
				}
				JSONObject jsonObject = new JSONObject(map);

				// This blocking call runs on the worker thread; its reply string goes through
				// handler to saveNewResult.
				String returnData = HttpService.webService(context, nameSpace,
						methodName, endPoint, jsonObject.toString());
				Message msg = Message.obtain();
				msg.what = OPERATION_DO_SAVE_NEW;
				msg.obj = returnData;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Entry point after a gallery or camera result: it swaps the picker bar for a preview and
	 * marks the post as an image post (type 4), which also allows empty text.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		choose_drawable_layout.setVisibility(View.GONE);
		image_layout.setVisibility(View.VISIBLE);
		bitmapImage.setImageBitmap(bitmap);
		socialType = 4;
	}

	/**
	 * Reverses setImageBitmap; with bitmap null, empty text is rejected again.
	 */
	private void removeImageBitmap() {
		image_layout.setVisibility(View.GONE);
		choose_drawable_layout.setVisibility(View.VISIBLE);
		bitmap = null;
		socialType = 0;
	}

	/**
	 * Runs on the UI thread. A reply longer than one character is parsed as JSON; a one-character
	 * reply is a status code, where "2", "3", "4" and "6" each select their own message and any
	 * other value shows the generic exception message.
	 */
	private void saveNewResult(String returnData) {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (returnData.length() > 1) {
			// Replaced before parsing, so after a non-zero status or a JSON error getData returns
			// an empty map, not an earlier result.
			hashMap = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				int returnStatus = jsonObject.getInt("returnStatus");
				// A returnStatus of 0 means the post was stored; the map is filled with the new
				// newsId and local values so the caller can display the post.
				if (returnStatus == 0) {
					long newsId = jsonObject.getLong("newsId");
					hashMap.put("newsId", newsId);
					hashMap.put("socialType", socialType);
					hashMap.put("content", social_new_text
							.getText().toString());
					hashMap.put("createDate",
							System.currentTimeMillis());
					hashMap.put("operatorName",
							PreferencesUtil.getString(context, "userName", ""));
					hashMap.put("userNetPortrait",
							PreferencesUtil.getString(context, "portrait", ""));
					hashMap.put("userLocalPortrait", "");
					hashMap.put("ownerId",
							PreferencesUtil.getLong(context, "userId", 0));
					hashMap.put("attachmentNetPath", "");
					hashMap.put("isEnshrine", false);
					hashMap.put("isPraise", false);
					hashMap.put("reply",
							new ArrayList<Map<String, Object>>());
					hashMap.put("praise", 0);
					if (socialType == 4) {
						StringBuffer buffer = new StringBuffer("");
						// For an image post the bitmap is saved to the download temp directory and
						// its path is recorded. If no directory is available or the storage is
						// full, cameraImagePath keeps its earlier value.
						if (bitmap != null) {
							buffer.append(LocalPath.getDownloadTemp(context));
							if (buffer.length() > 0) {
								boolean isFull = LocalPath.sdcardNotFull();
								if (isFull) {
									buffer.append(System.currentTimeMillis());
									buffer.append(".jpg");

									FileOutputStream fileOutputStream = new FileOutputStream(
											new File(buffer.toString()));
									// Compressing, flushing and closing all finish before recycle,
									// because recycle frees the pixel data the write needs.
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, fileOutputStream);
									fileOutputStream.flush();
									fileOutputStream.close();
									cameraImagePath = buffer.toString();
									bitmap.recycle();
									bitmap = null;
									System.gc();
								} else {
									Toast.makeText(context,
											R.string.sdcard_is_full,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						hashMap.put("attachmentLocalPath",
								cameraImagePath);
					} else if (socialType == 5) {

						hashMap.put("attachmentLocalPath",
								recordPath);
					} else {
						hashMap.put("attachmentLocalPath",
								"");
					}
					// socialType is reset before clearView, so clearView's check always passes
					// here and the preview is hidden even after a voice post.
					socialType = 0;
					social_new_text.setText("");
					clearView();
					Toast.makeText(context, R.string.save_success,
							Toast.LENGTH_SHORT).show();
					// Dismissing runs the caller's onDismissListener, which can then read
					// getData().
					dialog.dismiss();
				} else {
					Toast.makeText(context, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (returnData.equals(String
				.valueOf(2))) {
			Toast.makeText(context,
					R.string.HttpRequestStatus_STATUS_EXCEPTION,
					Toast.LENGTH_SHORT).show();
		} else if (returnData.equals(String
				.valueOf(3))) {
			Toast.makeText(context,
					R.string.HttpRequestStatus_STATUS_NATIVE_CONN_ERROR,
					Toast.LENGTH_SHORT).show();
		} else if (returnData.equals(String
				.valueOf(4))) {
			Toast.makeText(context,
					R.string.HttpRequestStatus_STATUS_SERVER_CONN_ERROR,
					Toast.LENGTH_SHORT).show();
		} else if (returnData.equals(String
				.valueOf(6))) {
			Toast.makeText(context, R.string.HttpRequestStatus_STATUS_TIMEOUT,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,
					R.string.HttpRequestStatus_STATUS_EXCEPTION,
					Toast.LENGTH_SHORT).show();
		}
	}

	public Map<String, Object> getData() {
		return hashMap;
	}

	/**
	 * Call after consuming getData so a later dismiss without a post does not see a stale result.
	 */
	public void clearData() {
		hashMap = null;
	}

	private void clearView() {
		// Voice posts keep the text and preview; saveNewResult resets socialType first, so it
		// never reaches this check with 5.
		if (socialType != 5) {
			social_new_text.setText("");
			image_layout.setVisibility(View.GONE);
			bitmap = null;
		}
	}

	private void changeRecordImage() {
		// Maps amplitude to five images: below 800 gives 01, 800 to under 5000 gives 02, 5000 to
		// under 14000 gives 03, 14000 to under 28000 gives 04, and 28000 and above gives 05. For
		// example, 6000 shows 03.
		if (voiceValue < 200.0) {
			recordDialog.setImage(R.drawable.record_animates_01);
		} else if (voiceValue >= 200.0 && voiceValue < 400) {
			recordDialog.setImage(R.drawable.record_animates_01);
		} else if (voiceValue >= 400.0 && voiceValue < 800) {
			recordDialog.setImage(R.drawable.record_animates_01);
		} else if (voiceValue >= 800.0 && voiceValue < 1600) {
			recordDialog.setImage(R.drawable.record_animates_02);
		} else if (voiceValue >= 1600.0 && voiceValue < 3200) {
			recordDialog.setImage(R.drawable.record_animates_02);
		} else if (voiceValue >= 3200.0 && voiceValue < 5000) {
			recordDialog.setImage(R.drawable.record_animates_02);
		} else if (voiceValue >= 5000.0 && voiceValue < 7000) {
			recordDialog.setImage(R.drawable.record_animates_03);
		} else if (voiceValue >= 7000.0 && voiceValue < 10000) {
			recordDialog.setImage(R.drawable.record_animates_03);
		} else if (voiceValue >= 10000.0 && voiceValue < 14000) {
			recordDialog.setImage(R.drawable.record_animates_03);
		} else if (voiceValue >= 14000.0 && voiceValue < 17000) {
			recordDialog.setImage(R.drawable.record_animates_04);
		} else if (voiceValue >= 17000.0 && voiceValue < 20000) {
			recordDialog.setImage(R.drawable.record_animates_04);
		} else if (voiceValue >= 20000.0 && voiceValue < 24000) {
			recordDialog.setImage(R.drawable.record_animates_04);
		} else if (voiceValue >= 24000.0 && voiceValue < 28000) {
			recordDialog.setImage(R.drawable.record_animates_05);
		} else if (voiceValue >= 28000.0) {
			recordDialog.setImage(R.drawable.record_animates_05);
		}
	}

	/**
	 * Called with false on touch release and with true by the timeout message. A release works
	 * only while isRecording is true, but a timeout goes ahead even though the polling thread
	 * already cleared that flag. The null recorder check makes a second call, such as a release
	 * after a timeout, do nothing.
	 */
	private void endRecord(boolean isTimeout) {
		hiddenRecordDialog();
		if (recorder != null && (isRecording || isTimeout)) {
			isRecording = false;
			try {
				// stop throws when nothing was captured; catching it lets release still run so the
				// recorder is not kept.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			voiceValue = 0.0;
			if (isTimeout) {
				File file1 = new File(recordPath);
				if (file1.exists()) {
					getRecorderTime(file1);
				} else {
					Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Only releases are checked for a short press; a timeout has always recorded long
				// enough. A rejected short recording is not sent.
				endTime = System.currentTimeMillis();
				if (endTime - startTime <= 1000) {
					Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
				} else {
					File file1 = new File(recordPath);
					if (file1.exists()) {
						getRecorderTime(file1);
					} else {
						Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * The voice counterpart of sendSocial(); the request body, including the file read, is built
	 * on the worker thread.
	 */
	private void sendSocial(final File file) {
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String nameSpace = "urn:http.service.operator.ebizwindow.com";
				String methodName = "addNew";
				String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
				String returnData = HttpService.webService(context, nameSpace,
						methodName, endPoint, getParams(file));
				Message msg = Message.obtain();
				msg.what = OPERATION_DO_SAVE_NEW;
				msg.obj = returnData;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 拼接请求参数
	 */
	private String getParams(final File file) {
		// If the file cannot be read, or is empty, this falls back to a text post of type 0.
		// Otherwise it builds a type 5 post whose content is the length in seconds, for example
		// "12", with the Base64 audio, the file name and the size in bytes. The socialType it sets
		// is read later by saveNewResult.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("companyId", PreferencesUtil.getLong(context, "companyId", 0));
		map.put("userId", PreferencesUtil.getLong(context, "userId", 0));
		map.put("groupId", PreferencesUtil.getLong(context, "groupId", 0));
		map.put("moduleId", moduleId);
		map.put("module", module);
		String voiceStr = readStream(file);
		if (voiceStr.equals("")) {
			String content = social_new_text.getText().toString();
			map.put("content", content);
			map.put("type", 0);
			map.put("fileTxt", "");
			socialType = 0;
		} else {
			String content = String.valueOf(recordTime);
			map.put("content", content); // 录音时长
			map.put("fileTxt", voiceStr);
			map.put("fileName", file.getName()); // 文件名
			map.put("type", 5);
			map.put("fileSize", file.length()); // 字节
			socialType = 5;
		}
		JSONObject jsonObject = new JSONObject(map);
		return jsonObject.toString();
	}

	/**
	 * 读取file并转换成Base64字符串，失败时返回空串
	 */
	private String readStream(File file) {
		String value = "";
		if (file != null) {
			try {
				InputStream inStream = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();
				value = new String(Base64.encode(data, Base64.DEFAULT));
				inStream.close();
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				value = "";
			} catch (IOException e) {
				e.printStackTrace();
				value = "";
			}
		}
		return value;
	}

	private void getRecorderTime(final File file) {
		// Works asynchronously: once preparation finishes, the listener stores the length in whole
		// seconds (12345 ms becomes 12), releases the player and sends the post. A setDataSource
		// or preparation setup error shows save_fail instead.
		recordTime = 0;
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					recordTime = player.getDuration() / 1000;
					player.release();
					sendSocial(file);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 通过相机获取图片
	 */
	private void getImageFromCamera() {
		String rootPath = LocalPath.getCameraTemp(context);
		if (rootPath.equals("")) {
			return;
		}
		StringBuffer buffer = new StringBuffer("");
		buffer.append(rootPath);
		buffer.append(System.currentTimeMillis());
		buffer.append(".jpg");
		cameraImagePath = buffer.toString();
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(buffer.toString())));
		getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) context).startActivityForResult(getImageByCamera, 3);
	}

	/**
	 * After a successful image post this returns the saved copy's path, not the camera file's
	 * path.
	 */
	public String getCameraImagePath() {
		return cameraImagePath;
	}
}
