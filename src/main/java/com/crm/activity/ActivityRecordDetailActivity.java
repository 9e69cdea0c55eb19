/*
 * Shows one activity record fetched by the id passed in the intent. It displays the record's
 * single attachment, which is a location, a voice clip or an image, together with its comments,
 * and lets the user add a comment or delete the record. onCreate wires the views and starts
 * LoadDataAsyncTask. On a background thread that task fills mActivityRecord through
 * getActivityRecord, publishes -1 so updateView renders it on the UI thread, and then fills mData
 * through getComments for CommentAdapter. Images load on a five-thread pool and return through
 * handler, and deletion reports through the same handler. Voice playback shares the player field,
 * whose null state also ends the icon animation fed to auditHandler.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.LookBigImgDialog;
import com.crm.custom.dialog.WaitDialog;
import com.crm.utils.HttpService;
import com.crm.utils.ImageUtil;
import com.crm.utils.InputManager;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.PrettyDateFormat;
import com.crm.utils.WebService;
import com.torsadex.crm.R;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the menu button, the send icon and the author avatar. As a
 * TextWatcher it keeps the send icon enabled only while the comment box holds text.
 */
public class ActivityRecordDetailActivity extends BaseActivity implements OnClickListener, TextWatcher {
	/**
	 * Only HANDLER_WHAT_LOAD_IMAGE is tested by the main handler, where any other what value is
	 * taken as a delete result. HANDLER_WHAT_VOICE_IMAGE messages go to auditHandler instead.
	 */
	private static final int HANDLER_WHAT_GET_USER_HEADER = 1, HANDLER_WHAT_LOAD_IMAGE = 2, HANDLER_WHAT_VOICE_IMAGE = 5;
	private View leftbutton, rightButton;
	private TextView title_bar_title;
	private EditText message_content;
	private ImageView message_send;
	private BottomMenu bottomMenu;
	private LookBigImgDialog lookBigImgDialog;
	LinearLayout content, content_layout, record_layout, image_layout, position_layout;
	ImageView user_icon;
	TextView user_name, activity_record_type, activity_record_time, activity_record_from, activity_record_customer_name, activity_record_content, comment_num;
	private ListView commentsListView;
	private TextView loadText;
	private CommentAdapter commentAdapter;
	/**
	 * getComments refills this list on a background thread. The adapter's update then copies the
	 * entries into its own list on the UI thread, so the ListView never reads this list while it
	 * is being rebuilt.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Keyed by the names getActivityRecord writes. Keys it never reached are absent, so
	 * String.valueOf on them in updateView or onClick yields the text "null".
	 */
	private Map<String, Object> mActivityRecord = new HashMap<String, Object>();
	private ProgressBar loadProgress;
	/**
	 * Defaults to 0 when the intent carries no "activityRecordId" extra, and is sent as newsId in
	 * every request made here.
	 */
	private Long activityRecordId;
	private Context context = null;
	/**
	 * A null player means nothing is playing or preparing. Both initPlayer and the runVoiceImage
	 * loop rely on that.
	 */
	private MediaPlayer player;
	private ExecutorService executor;
	private WaitDialog tips;
	private Handler handler;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		context = this;
		executor = Executors.newFixedThreadPool(5);
		leftbutton = this.findViewById(R.id.title_bar_left_button);
		rightButton = this.findViewById(R.id.title_bar_right_button);
		rightButton.setOnClickListener(this);
		content = (LinearLayout) this.findViewById(R.id.content);
		content_layout = (LinearLayout) this.findViewById(R.id.content_layout);
		record_layout = (LinearLayout) this.findViewById(R.id.record_layout);
		image_layout = (LinearLayout) this.findViewById(R.id.image_layout);
		position_layout = (LinearLayout) this.findViewById(R.id.position_layout);
		user_icon = (ImageView) this.findViewById(R.id.user_icon);
		user_name = (TextView) this.findViewById(R.id.user_name);
		activity_record_type = (TextView) this.findViewById(R.id.type);
		activity_record_time = (TextView) this.findViewById(R.id.activity_record_time);
		activity_record_from = (TextView) this.findViewById(R.id.activity_record_from);
		activity_record_customer_name = (TextView) this.findViewById(R.id.activity_record_customer_name);
		activity_record_content = (TextView) this.findViewById(R.id.activity_record_content);
		comment_num = (TextView) this.findViewById(R.id.comment_num);
		commentsListView = (ListView) this.findViewById(R.id.comment_list);
		loadProgress = (ProgressBar) this.findViewById(R.id.load_progress);
		loadText = (TextView) this.findViewById(R.id.load_text);
		message_content = (EditText) this.findViewById(R.id.message_content);
		message_send = (ImageView) this.findViewById(R.id.message_send);
		title_bar_title = (TextView) this.findViewById(R.id.title_bar_title);
		// The title, menu item, type labels and toasts are literal strings in the code, not
		// resources.
		title_bar_title.setText("活动记录明细");

		leftbutton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		message_send.setOnClickListener(this);
		user_icon.setOnClickListener(this);
		// The send icon starts disabled; onTextChanged enables it once the box has text.
		message_send.setEnabled(false);

		commentAdapter = new CommentAdapter();
		commentsListView.setAdapter(commentAdapter);
		message_content.addTextChangedListener(this);
		// A missing extra gives 0, and the requests are then made with newsId=0.
		activityRecordId = this.getIntent().getLongExtra("activityRecordId", 0L);
		tips = new WaitDialog(context);
		tips.create("加载中");
		// The wait dialog stays up until onProgressUpdate(-1) dismisses it, or until the activity
		// finishes on a load error.
		tips.show();
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// The task's background work never touches handler. Its UI callbacks are queued on the
		// main thread and cannot run before onCreate returns, so handler is assigned before
		// updateView can post to it.
		loadDataAsyncTask.execute();
		// Handles loaded images, and otherwise the result of deleting the record
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == HANDLER_WHAT_LOAD_IMAGE) {
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					ImageView imageView = (ImageView) map.get("view");
					@SuppressWarnings("unchecked")
					SoftReference<Bitmap> reference = (SoftReference<Bitmap>) map.get("reference");
					// The soft reference may already be cleared when the message arrives; the view
					// is then hidden instead of left blank.
					if (reference != null && reference.get() != null) {
						imageView.setImageBitmap((Bitmap) reference.get());
					} else {
						imageView.setVisibility(View.GONE);
					}
				} else {
					// The deletion thread in showButtomMenu sends arg1 0 and puts the WebService
					// result in obj. A result of 0 counts as success.
					int returnStatus = msg.arg1;
					if (returnStatus == 0) {
						tips.dismiss();
						int result = (Integer) msg.obj;
						if (result == 0) {
							// Static status read by ActivityRecordActivity, set before finishing
							// so that screen can react to the removal.
							ActivityRecordActivity.activityRecordDelStatus = 0;
							finish();
						} else {
							Toast.makeText(ActivityRecordDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			finish();
			break;
		case R.id.title_bar_right_button:
			showButtomMenu();
			break;
		case R.id.message_send:
			// Hides the soft keyboard before the save starts; the comment text is read later, on
			// the task's thread.
			InputManager.hidden(context, v);
			SaveCommentAsyncTask saveCommentAsyncTask = new SaveCommentAsyncTask();
			saveCommentAsyncTask.execute();
			break;
		case R.id.user_icon:
			Intent userDetailsIntent = new Intent(this, UserDetailsActivity.class);
			// Before the record loads, "userId" is absent and the extra becomes the string "null".
			userDetailsIntent.putExtra("userId", String.valueOf(mActivityRecord.get("userId")));
			startActivity(userDetailsIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * The menu is built once and reused. Each dismissal reads getClickItem, and only index 0, the
	 * single item, starts a deletion; any other value does nothing.
	 */
	private void showButtomMenu() {
		String items[] = { "删除" };
		if (bottomMenu == null) {
			bottomMenu = new BottomMenu(context, R.style.DialogMenu);
			bottomMenu.create(items, "");
			bottomMenu.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					switch (bottomMenu.getClickItem()) {
					case 0:
						tips.show();
						// deleteNews blocks on the network, so it runs on its own thread. The
						// result goes back through handler with arg1 0 and what 0, which takes the
						// delete branch.
						new Thread(new Runnable() {
							public void run() {
								int result = deleteNews();
								Message message = Message.obtain();
								message.arg1 = 0;
								message.obj = result;
								handler.sendMessage(message);
							}
						}).start();
					}
				}
			});
		}
		bottomMenu.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// TextUtils.isEmpty is true for null or length 0, so a box holding only spaces still
		// enables sending.
		if (TextUtils.isEmpty(s)) {
			message_send.setEnabled(false);
		} else {
			message_send.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@SuppressLint("SimpleDateFormat")
	public int getActivityRecord() {
		int status = 0;
		String urlStr = "/ymcrmapi/json/project-data/news!getSocialNewsByNewsId";
		String params = "newsId=" + activityRecordId;
		try {
			String result = HttpService.httpGet(context, urlStr, params);
			Log.i("TVG", "result = " + result);
			// A reply of two characters or fewer is read as a bare status code. "3", "4" and "6"
			// are passed through as they are. Any other short reply gives 2.
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws when "return" is missing or not a number, and that ends in the
				// catch with status 2.
				int returnCode = jsonObject.getInt("return");
				if (returnCode == 0) {
					JSONObject socialNewsObject = jsonObject.getJSONObject("socialNews");
					// org.json's getJSONObject throws JSONException for a missing or non-object
					// value, so such a reply also ends with status 2.
					if (socialNewsObject != null) {
						mActivityRecord.put("moduleName", socialNewsObject.getString("moduleName"));
						mActivityRecord.put("module", socialNewsObject.getString("module"));
						mActivityRecord.put("content", socialNewsObject.getString("content"));
						int type = socialNewsObject.getInt("type");
						mActivityRecord.put("type", type);
						String createDateStr = socialNewsObject.getString("createDate");
						// createDate must match yyyy-MM-dd HH:mm:ss or parse throws. What is
						// stored is the display string from PrettyDateFormat, not the Date itself.
						DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date createDate = sdf.parse(createDateStr);
						mActivityRecord.put("createDate", new PrettyDateFormat("###", "yyyy-MM-dd").format(createDate));
						JSONObject userObject = socialNewsObject.getJSONObject("operatorDto");
						if (userObject != null) {
							mActivityRecord.put("userId", userObject.getLong("userId"));
							mActivityRecord.put("userName", userObject.getString("firstName"));
							String imgString = userObject.getString("portrait");
							// A portrait URL containing "?img_id=0" is stored as empty, so
							// updateView skips the avatar download.
							if (imgString.indexOf("?img_id=0") == -1) {
								mActivityRecord.put("portrait", imgString);
							} else {
								mActivityRecord.put("portrait", "");
							}
						} else {
							// Status 1 is set, but parsing carries on and the attachment fields
							// are still filled. The caller still treats any nonzero result as
							// failure.
							status = 1;
						}
						JSONArray attachments = socialNewsObject.getJSONArray("socialAttachmentDtos");
						if (attachments != null) {
							// Only the first attachment is read; any later ones are ignored.
							if (attachments.length() > 0) {
								JSONObject attachment = attachments.getJSONObject(0);
								int attachmentType = attachment.getInt("attachmentType");
								String attachmentPath = attachment.getString("attachmentPath");
								String attachmentComments = attachment.getString("attachmentComments");
								mActivityRecord.put("attachmentType", attachmentType);
								// Type 2 is a location, type 5 a voice recording, anything else an image
								if (attachmentType == 2) {
									// A location keeps its text from attachmentComments under
									// "attachment". A voice clip keeps its path and, in
									// attachmentComments, the duration that updateView parses. An
									// image keeps its path under "attachment".
									mActivityRecord.put("attachment", attachmentComments);
								} else {
									if (attachmentType == 5) {
										mActivityRecord.put("attachmentPath", attachmentPath);
										mActivityRecord.put("attachmentComments", attachmentComments);
									} else {
										mActivityRecord.put("attachment", attachmentPath);
									}
								}
							}
						}
					} else {
						status = 1;
					}
				} else {
					status = returnCode;
				}
			} else if (result.equals(String.valueOf(4))) {
				status = 4;
			} else if (result.equals(String.valueOf(3))) {
				status = 3;
			} else if (result.equals(String.valueOf(6))) {
				status = 6;
			} else {
				status = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 2;
		}
		return status;
	}

	/**
	 * Sends {"newsId": activityRecordId} to the removeNews SOAP method through
	 * WebService.transportCall and returns its int unchanged; the handler treats 0 as deleted. The
	 * call blocks and is made from a worker thread.
	 */
	public int deleteNews() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("newsId", activityRecordId);
		JSONObject jsonObject = new JSONObject(paramsMap);
		String nameSpace = "urn:http.service.operator.ebizwindow.com";
		String methodName = "removeNews";
		String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
		String parameters = jsonObject.toString();
		int result = WebService.transportCall(context, nameSpace, methodName, endPoint, parameters);
		return result;
	}

	/**
	 * Builds the comment request from stored preferences, where a missing key gives 0, the record
	 * id, the current box text and type 0. It then calls saveComments. A result of 0 is treated as
	 * saved by SaveCommentAsyncTask. The EditText is read from the background thread that runs
	 * this.
	 */
	public int saveComment() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		long userId = PreferencesUtil.getLong(context, "userId", 0L);
		long companyId = PreferencesUtil.getLong(context, "companyId", 0L);
		paramsMap.put("userId", userId);
		paramsMap.put("companyId", companyId);
		paramsMap.put("newsId", activityRecordId);
		paramsMap.put("content", String.valueOf(message_content.getText()));
		paramsMap.put("type", 0);
		JSONObject jsonObject = new JSONObject(paramsMap);
		String nameSpace = "urn:http.service.operator.ebizwindow.com";
		String methodName = "saveComments";
		String endPoint = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";
		String parameters = jsonObject.toString();
		int result = WebService.transportCall(context, nameSpace, methodName, endPoint, parameters);
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public int getComments() {
		mData.clear();
		int status = 0;
		String urlStr = "/ymcrmapi/json/project-data/comments!getCommentsByNewsId";
		String params = "newsId=" + activityRecordId;
		try {
			String result = HttpService.httpGet(context, urlStr, params);
			if (result.length() > 2) {
				JSONObject jsonObject = new JSONObject(result);
				int returnCode = jsonObject.getInt("return");
				if (returnCode == 0) {
					JSONArray socialCommentsArray = jsonObject.getJSONArray("socialComments");
					if (socialCommentsArray.length() > 0) {
						for (int i = 0; i < socialCommentsArray.length(); i++) {
							JSONObject socialCommentsObject = (JSONObject) socialCommentsArray.get(i);
							HashMap<String, Object> socialCommentMap = new HashMap<String, Object>();
							socialCommentMap.put("commentId", socialCommentsObject.getLong("commentId"));
							socialCommentMap.put("comment_text", socialCommentsObject.getString("content"));
							String createDateStr = socialCommentsObject.getString("createDate");
							DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date createDate = sdf.parse(createDateStr);
							socialCommentMap.put("comment_time", new PrettyDateFormat("###", "yyyy-MM-dd").format(createDate));
							JSONObject userObject = socialCommentsObject.getJSONObject("operatorDto");
							if (userObject != null) {
								socialCommentMap.put("user_name", userObject.getString("firstName"));
								String imgString = userObject.getString("portrait");
								if (imgString.indexOf("?img_id=0") == -1) {
									// Each avatar is downloaded here, one blocking call per
									// comment in order, so a long list delays the whole result. A
									// failed download or an "?img_id=0" URL falls back to the
									// default_face bitmap.
									Bitmap bitmap = ImageUtil.getUserPortrait(context, imgString);
									if (bitmap != null) {
										socialCommentMap.put("user_icon", bitmap);
									} else {
										socialCommentMap.put("user_icon", BitmapFactory.decodeResource(getResources(), R.drawable.default_face));
									}
								} else {
									socialCommentMap.put("user_icon", BitmapFactory.decodeResource(getResources(), R.drawable.default_face));
								}
							} else {
								// The comment is still added even though status becomes 1.
								status = 1;
							}
							mData.add(socialCommentMap);
						}
					} else {
						status = 1;
					}
				} else {
					status = returnCode;
				}
			} else if (result.equals(String.valueOf(4))) {
				status = 4;
			} else if (result.equals(String.valueOf(3))) {
				status = 3;
			} else if (result.equals(String.valueOf(6))) {
				status = 6;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 2;
		}
		return status;
	}

	private void updateView() {
		// Runs on the UI thread from onProgressUpdate, after getActivityRecord returned 0.
		String portrait = (String) mActivityRecord.get("portrait");
		if (portrait != null && portrait.length() > 0) {
			// Only a non-null bitmap is posted, so on failure user_icon keeps whatever image it
			// already had.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = ImageUtil.getUserPortrait(context, portrait);
					if (bitmap != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("reference", new SoftReference<Bitmap>(bitmap));
						map.put("view", user_icon);
						Message msg = Message.obtain();
						msg.what = HANDLER_WHAT_LOAD_IMAGE;
						msg.obj = map;
						handler.sendMessage(msg);
					}
				}
			};
			executor.execute(runnable);
		}
		user_name.setText(String.valueOf(mActivityRecord.get("userName")));
		activity_record_time.setText(String.valueOf(mActivityRecord.get("createDate")).trim());
		activity_record_customer_name.setText("(" + mActivityRecord.get("moduleName") + ")");
		String content = String.valueOf(mActivityRecord.get("content"));
		// getString never yields null here; an empty content hides the whole content block.
		if (!content.equals("")) {
			activity_record_content.setText(content);
		} else {
			content_layout.setVisibility(View.GONE);
		}
		// "attachmentType" exists only when the attachments array had at least one entry;
		// otherwise no attachment block is shown.
		if (mActivityRecord.get("attachmentType") != null) {
			int attachmentType = (Integer) mActivityRecord.get("attachmentType");
			if (attachmentType == 2) {
				position_layout.setVisibility(View.VISIBLE);
				String info = (String) mActivityRecord.get("attachment");
				TextView position_address = (TextView) this.findViewById(R.id.location_name);
				TextView address_title = (TextView) this.findViewById(R.id.big_location_name);
				TextView address_msg = (TextView) this.findViewById(R.id.big_location_address);
				// The location text is split on "-", with part 1 used as the place name and part 2
				// as the address. For example, "x-Park-Main St" shows "Park" and "Main St".
				String[] addrs = info.split("-");
				position_address.setText(addrs[1]);
				address_title.setText(addrs[1]);
				address_msg.setText(addrs[2]);
			} else if (attachmentType == 5) {
				final String path = (String) mActivityRecord.get("attachmentPath");
				String attachmentComments = String.valueOf(mActivityRecord.get("attachmentComments"));
				record_layout.setVisibility(View.VISIBLE);
				TextView record_text = (TextView) this.findViewById(R.id.record_text);
				final ImageView voice_animation = (ImageView) this.findViewById(R.id.voice_animation);
				Integer time = 0;
				// attachmentComments holds the clip length in seconds. "12" shows as 12″, while a
				// non-numeric value leaves the label unset and only logs the exception.
				try {
					time = Integer.valueOf(attachmentComments);
					record_text.setText(time + "″");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Each tap goes to initPlayer, which starts the clip when none is playing and
				// stops it when one is.
				record_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (path == null || path.equals("")) {
							Toast.makeText(ActivityRecordDetailActivity.this, "获取资源失败", Toast.LENGTH_SHORT).show();
						} else {
							initPlayer(path, voice_animation);
						}
					}
				});
			} else {
				image_layout.setVisibility(View.VISIBLE);
				final ImageView user_upload_image = (ImageView) this.findViewById(R.id.user_upload_image);
				if (mActivityRecord.get("attachment") != null) {
					final String imagePath = mActivityRecord.get("attachment").toString();
					// The download is skipped for an empty path or one containing "?img_id=0". The
					// tap listener is still set, so the large-image dialog can open the path
					// itself.
					if (!imagePath.equals("") && imagePath.indexOf("?img_id=0") == -1) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = ImageUtil.getBitmap(context, imagePath);
								if (bitmap != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("reference", new SoftReference<Bitmap>(bitmap));
									map.put("view", user_upload_image);
									Message msg = Message.obtain();
									msg.what = HANDLER_WHAT_LOAD_IMAGE;
									msg.obj = map;
									handler.sendMessage(msg);
								}
							}
						};
						executor.execute(runnable);
					}
					user_upload_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Built lazily once and reused; the path is set again on every tap.
							if (lookBigImgDialog == null) {
								lookBigImgDialog = new LookBigImgDialog(context);
							}
							lookBigImgDialog.setPath(imagePath, false);
							lookBigImgDialog.show();
						}
					});
				}
			}
		}
		// "type" is always stored when the record loaded, so the unboxing has a value. Types 0 to
		// 5 get their own labels, and any other value falls back to the type 0 label.
		switch ((Integer) mActivityRecord.get("type")) {
		case 0:
			activity_record_type.setText("记录");
			break;
		case 1:
			activity_record_type.setText("电话");
			break;
		case 2:
			activity_record_type.setText("拜访签到");
			break;
		case 3:
			activity_record_type.setText("邮件");
			break;
		case 4:
			activity_record_type.setText("图片");
			break;
		case 5:
			activity_record_type.setText("录音");
			break;
		default:
			activity_record_type.setText("记录");
			break;
		}
		String module = String.valueOf(mActivityRecord.get("module"));
		// Only the "CRM_Customer" module sets this label; other modules keep the layout's text.
		if (module.equals("CRM_Customer")) {
			activity_record_from.setText("来自客户");
		}
	}

	/**
	 * Toggles playback. With no player it creates one, sets the source and prepares
	 * asynchronously, then starts playing and animating once prepared. A player that is playing is
	 * stopped and released. A player that exists but is still preparing is left alone, so such a
	 * tap does nothing.
	 */
	private void initPlayer(String path, ImageView voice_animation) {
		if (player == null) {
			player = new MediaPlayer();
			try {
				player.setDataSource(path);
				player.prepareAsync();
				player.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						player.start();
						if (player.isPlaying()) {
							runVoiceImage(voice_animation);
						}
					}
				});
				// On natural completion the player is released and nulled, which also ends the
				// animation loop in runVoiceImage.
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						player.release();
						player = null;
					}
				});
			} catch (Exception e1) {
				// setDataSource failures, such as an unreachable path, end here, and player then
				// stays non-null but unprepared.
				Toast.makeText(this, "获取资源失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}

	/**
	 * A worker thread posts a frame index every 200 ms while player is non-null. The index runs 1,
	 * 2, 3, 1, 2, 3 and so on: after 3 is sent it resets to 0 and is incremented to 1 next time.
	 */
	private void runVoiceImage(final ImageView voice_animation) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int index = 0;
				while (player != null) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					index++;
					Message msg = Message.obtain();
					msg.what = HANDLER_WHAT_VOICE_IMAGE;
					msg.obj = voice_animation;
					msg.arg1 = index;
					if (index == 3) {
						index = 0;
					}
					auditHandler.sendMessage(msg);
				}
				// Once the loop sees player as null it sends frame 3, so the icon rests on the
				// third frame after playback.
				if (player == null) {
					Message msg = Message.obtain();
					msg.what = HANDLER_WHAT_VOICE_IMAGE;
					msg.arg1 = 3;
					msg.obj = voice_animation;
					auditHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler auditHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_WHAT_VOICE_IMAGE:
				showVoiceImage(message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * arg1 1 and 2 pick the first and second frames; 3 or any other value picks the third.
	 */
	private void showVoiceImage(Message message) {
		int index = message.arg1;
		ImageView voice_animation = (ImageView) message.obj;
		if (index == 1) {
			voice_animation.setImageResource(R.drawable.icon_chat_voice_one);
		} else if (index == 2) {
			voice_animation.setImageResource(R.drawable.icon_chat_voice_two);
		} else {
			voice_animation.setImageResource(R.drawable.icon_chat_voice_three);
		}
	}

	/**
	 * Loads the record and then its comments. A record failure sends its code through
	 * publishProgress, which stores it for ActivityRecordActivity and finishes this screen.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// The record block stays hidden until updateView has filled it.
			content.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int result = getActivityRecord();
			if (result != 0) {
				publishProgress(result);
				return result;
			}
			// -1 tells onProgressUpdate the record loaded, so the record shows while comments are
			// still being fetched.
			publishProgress(-1);
			result = getComments();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The comment loading indicators are hidden whatever the result. Only status 0
			// refreshes the list and its count, so an empty comment list leaves the count text as
			// laid out.
			loadProgress.setVisibility(View.GONE);
			loadText.setVisibility(View.GONE);
			switch (result) {
			case 0:
				commentAdapter.update(mData);
				comment_num.setText(String.valueOf(commentAdapter.getCount()));
				break;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == -1) {
				loadProgress.setVisibility(View.VISIBLE);
				loadText.setVisibility(View.VISIBLE);
				updateView();
				content.setVisibility(View.VISIBLE);
				tips.dismiss();
			} else {
				// The error code, for example 2 after a network exception, is left in a static
				// field for ActivityRecordActivity before this screen closes.
				ActivityRecordActivity.activityRecordInfoStatus = values[0];
				finish();
			}
		}
	}

	/**
	 * Saves the comment and then reloads all comments. A failed save becomes -1 and shows a toast.
	 * A reload status other than 0 does nothing and keeps the typed text.
	 */
	private class SaveCommentAsyncTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			tips.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int result = saveComment();
			if (result == 0) {
				result = getComments();
			} else {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			tips.dismiss();
			switch (result) {
			case -1:
				Toast.makeText(ActivityRecordDetailActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				commentAdapter.update(mData);
				comment_num.setText(String.valueOf(commentAdapter.getCount()));
				// Clearing the box fires onTextChanged, which disables the send icon again.
				message_content.setText("");
				break;
			default:
				break;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Keeps its own list so it can be refreshed from mData on the UI thread. getItem and getItemId
	 * both return the position.
	 */
	public class CommentAdapter extends BaseAdapter {
		private List<Map<String, Object>> mCommentData = new ArrayList<Map<String, Object>>();

		public void clear() {
			mCommentData.clear();
			this.notifyDataSetChanged();
		}

		public void update(List<Map<String, Object>> list) {
			mCommentData.clear();
			mCommentData.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCommentData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it from the map at position. The avatar falls
			// back to default_face when the stored value is not a Bitmap.
			View view = LayoutInflater.from(ActivityRecordDetailActivity.this).inflate(R.layout.activity_record_detail_item, null);
			ImageView user_icon = (ImageView) view.findViewById(R.id.user_icon);
			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			TextView comment_time = (TextView) view.findViewById(R.id.comment_time);
			TextView comment_text = (TextView) view.findViewById(R.id.comment_text);
			Object imgObject = mCommentData.get(position).get("user_icon");
			if (imgObject instanceof Bitmap) {
				user_icon.setImageBitmap((Bitmap) imgObject);
			} else {
				user_icon.setImageResource(R.drawable.default_face);
			}
			user_name.setText(String.valueOf(mCommentData.get(position).get("user_name")));
			comment_time.setText(String.valueOf(mCommentData.get(position).get("comment_time")));
			comment_text.setText(String.valueOf(mCommentData.get(position).get("comment_text")));
			return view;
		}
	}

	/**
	 * Releases the player in any state, stopping it first while it is playing. The animation
	 * thread stops once player is null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
}
