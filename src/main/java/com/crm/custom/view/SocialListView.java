/*
 * Shows a feed of social posts, each held as a Map<String, Object> in one list, and builds a fresh
 * row per post in ListAdapter.getView, choosing a text, image or voice layout by the map's
 * socialType. Row buttons change the post's own map in place, store a payload through
 * setOperationData (or a newsId in deleteNewId) and only then call the OperationListener with an
 * operation code, so the host reads getOperationData or getDeleteNewId inside that callback. The
 * host pushes server results back through addView, removeView and the modify methods, which find
 * rows by newsId and optionally refresh the adapter. Voice rows share one RecordPlayer, and a
 * background thread animates the horn icon by posting frames to the handler. Pull-to-refresh
 * header helpers keep an arrow, progress bar and state text in step with currentState.
 */
package com.crm.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.custom.async.ImageAsyncLoader;
import com.crm.custom.dialog.LookBigImgDialog;
import com.crm.utils.DateUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.Validate;
import com.torsadex.crm.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListView that creates and owns its adapter and data list in initView, so callers feed it post
 * maps through this class's methods instead of setting an adapter.
 */
@SuppressWarnings("unused")
public class SocialListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Assigned before initView in each constructor, because initView passes it to the
	 * ImageAsyncLoader.
	 */
	private Context context;
	
	private static final String TAG = "RefreshListView";
	/**
	 * Message.what codes understood by handler: SET_BITMAP carries a map with an ImageView and a
	 * SoftReference, VOICE_IMAGE carries the horn ImageView and a frame index in arg1.
	 */
	private static final int OPERATION_DO_SET_BITMAP = 0;
	private static final int OPERATION_DO_VOICE_IMAGE = 1;
	/**
	 * Pull-to-refresh states read by refreshHeaderView; currentState starts at DOWN_PULL_REFRESH,
	 * and hideHeaderView returns it there.
	 */
	private final int DOWN_PULL_REFRESH = 0;
	private final int RELEASE_REFRESH = 1;
	private final int REFRESHING = 2;
	private int currentState = DOWN_PULL_REFRESH;

	/**
	 * Header widgets are assigned only by initHeaderView; refreshHeaderView and hideHeaderView
	 * dereference them, so initHeaderView has to run before either is called.
	 */
	private View headerView;
	private ImageView ivArrow;
	private ProgressBar mProgressBar;
	private TextView tvState;
	private Animation upAnimation;
	private Animation downAnimation;

	/**
	 * Set from every onScroll callback to the adapter position of the first visible row, which
	 * counts header views as positions.
	 */
	private int firstVisibleItemPosition;
	/**
	 * Measured height of the inflated header; its negative is used as top padding to push the
	 * header fully above the list.
	 */
	private int headerViewHeight;

	/**
	 * Loads both author avatars and network post images into the row ImageViews.
	 */
	private ImageAsyncLoader userPortraitLoader;
	/**
	 * Backing data for the adapter; entries are shared with callers, and row click handlers put
	 * new values into them, so they must be mutable maps.
	 */
	private List<Map<String, Object>> list;
	private ListAdapter listAdapter;
	private OperationListener operationListener;
	
	/**
	 * Holds only the payload of the latest praise, reply or favourite click; each click overwrites
	 * it, so the listener should read it during its callback.
	 */
	private Map<String, Object> operationData;
	
	/**
	 * Built on the first image tap and reused for every later tap in any row.
	 */
	private LookBigImgDialog lookBigImgDialog;
	
	/**
	 * The one voice player shared by all voice rows; null means nothing is loaded, and initRecord
	 * replaces or clears it.
	 */
	private RecordPlayer recordPlayer = null;
	
	/**
	 * newsId of the post whose delete icon was tapped last, read by the host through
	 * getDeleteNewId.
	 */
	private long deleteNewId;
	
	/**
	 * Each constructor stores the context before initView, which needs it to build the image
	 * loader, adapter and list.
	 */
	public SocialListView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	public SocialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	public SocialListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		initView();
	}

	@SuppressWarnings("unused")
	private void initHeaderView() {
		// Inflated without a parent, so the header gets its layout params only when addHeaderView
		// attaches it below.
		headerView = View.inflate(getContext(), R.layout.list_header, null);
		ivArrow = (ImageView) headerView
				.findViewById(R.id.iv_listview_header_arrow);
		mProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pb_listview_header);
		tvState = (TextView) headerView
				.findViewById(R.id.tv_listview_header_state);
		// measure(0, 0) passes UNSPECIFIED specs of size 0, letting the unattached header report
		// its natural height before any layout pass.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		// Top padding of minus the full height hides the header; hideHeaderView applies the same
		// padding to collapse it again.
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		addHeaderView(headerView);
		initAnimation();
	}
	
	private int downY;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * Brings the header text and arrow in line with currentState; callers change currentState
	 * first and then call this.
	 */
	private void refreshHeaderView() {
		switch (currentState) {
		case DOWN_PULL_REFRESH:
			// Pull-down state: text reads "pull down to refresh" and the arrow turns back with
			// downAnimation.
			tvState.setText("下拉刷新");
			ivArrow.startAnimation(downAnimation);
			break;
		case RELEASE_REFRESH:
			// Release state: text reads "release to refresh" and the arrow flips with upAnimation.
			tvState.setText("松开刷新");
			ivArrow.startAnimation(upAnimation);
			break;
		case REFRESHING:
			// The arrow's animation is cleared before hiding it so its kept rotation does not
			// reappear when hideHeaderView shows it again.
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");
			break;
		default:
			break;
		}
	}

	public void setOnRefreshListener(OnSocialRefreshListener onSocialRefreshListener) {
	}
	
	/**
	 * Resets the header to its hidden, idle form: collapsed by padding, arrow shown, spinner
	 * hidden, state back to pull-down.
	 */
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText("下拉刷新");
		currentState = DOWN_PULL_REFRESH;
	}

	/**
	 * Builds the two arrow flips; both pivot on the arrow's own centre (0.5 of its width and
	 * height) and last 500 ms.
	 */
	private void initAnimation() {
		// 0,自身高度单位的0%锚点
		// 1，自身高度单位100%
		//0.5 自身50%的锚点

		upAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// After upAnimation the arrow rests at -180 degrees; downAnimation starts from that angle
		// and ends at -360, which looks like the starting pose, so both flips turn the same way
		// without a jump.
		upAnimation.setDuration(500);
		// fillAfter keeps the final angle after the animation ends; without it the arrow would
		// snap back to 0 degrees.
		upAnimation.setFillAfter(true);
		downAnimation = new RotateAnimation(-180, -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);
	}

	/**
	 * Only records the first visible position; no loading or header logic runs on scroll here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItemPosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Created on the thread that constructs the view, so frames posted from runVoiceImage's worker
	 * thread are applied to the ImageViews on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OPERATION_DO_SET_BITMAP: {
					// The map needs keys "view" (an ImageView) and "reference" (a
					// SoftReference<Bitmap>); setBitmap reads both.
					setBitmap((Map<String, Object>) msg.obj);
					break;
				}
				case OPERATION_DO_VOICE_IMAGE: {
					showVoiceImage(msg);
					break;
				}
			}
		}
	};

	/**
	 * Creates the avatar loader, an empty list and the adapter, and attaches the adapter, so the
	 * list is never null after construction.
	 */
	private void initView() {
		userPortraitLoader = new ImageAsyncLoader(context);
		list = new ArrayList<Map<String, Object>>();
		listAdapter = new ListAdapter();
		setAdapter(listAdapter);
	}
	
	/**
	 * Appends one post and refreshes; the map is stored as given, not copied.
	 */
	public void addView(Map<String, Object> hashMap) {
		list.add(hashMap);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Inserts at index, which must be between 0 and the current size, otherwise List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addView(Map<String, Object> hashMap, int index) {
		list.add(index, hashMap);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the row by its Long "newsId" using equals and removes only the first match; when
	 * nothing matches the list is unchanged but the adapter is still refreshed.
	 */
	public void removeView(Map<String, Object> hashMap) {
		Long newsId = (Long) hashMap.get("newsId");
		if(Validate.isNotNull(list)) {
			for(int i=0; i<list.size(); i++) {
				Long id = (Long) list.get(i).get("newsId");
				if(id.equals(newsId)) {
					list.remove(i);
					break;
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents of the internal list with the given entries; the list object stays the
	 * same, while the maps themselves are shared with the caller.
	 */
	public void notifyDataSetChanged(List<Map<String, Object>> list) {
		this.list.clear();
		this.list.addAll(list);
		listAdapter.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Must be set before any row button is tapped, since every click handler calls the listener
	 * without a null check.
	 */
	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}
	
	/**
	 * Appends a reply map to the matching post's "reply" list, creating the list when absent;
	 * newsId values are unboxed to long, so == compares values. Example: newsId 42 with no replies
	 * gets a new one-item list.
	 */
	public void modifyReplayData(Map<String, Object> hashMap, boolean notifyAdapter) {
		long newsId = (Long) hashMap.get("newsId");
		if(Validate.isNotNull(list)) {
			for(Map<String, Object> social : list) {
				long id = (Long) social.get("newsId");
				if(id == newsId) {
					// Storing the list back under "reply" is what attaches a newly created list;
					// for an existing list the put is a no-op.
					List<Map<String, Object>> replyList = (List<Map<String, Object>>) social.get("reply");
					if(replyList == null) {
						replyList = new ArrayList<Map<String, Object>>();
					}
					replyList.add(hashMap);
					social.put("reply", replyList);
					break;
				}
			}
			// Passing false lets a caller apply several changes and refresh once, for example with
			// notifyDataSetChanged().
			if(notifyAdapter) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Copies the server's isPraise and praise count onto the first post with the same newsId; the
	 * map must hold a Boolean and an Integer there, since they are unboxed.
	 */
	public void modifyPraiseData(Map<String, Object> hashMap, boolean notifyAdapter) {
		long newsId = (Long) hashMap.get("newsId");
		boolean isPraise = (Boolean) hashMap.get("isPraise");
		int praise = (Integer) hashMap.get("praise");
		if(Validate.isNotNull(list)) {
			for(Map<String, Object> social : list) {
				long id = (Long) social.get("newsId");
				if(id == newsId) {
					social.put("isPraise", isPraise);
					social.put("praise", praise);
					break;
				}
			}
			if(notifyAdapter) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Same lookup as modifyPraiseData, but only the favourite flag "isEnshrine" is copied.
	 */
	public void modifyEnshrineData(Map<String, Object> hashMap, boolean notifyAdapter) {
		long newsId = (Long) hashMap.get("newsId");
		boolean isEnshrine = (Boolean) hashMap.get("isEnshrine");
		if(Validate.isNotNull(list)) {
			for(Map<String, Object> social : list) {
				long id = (Long) social.get("newsId");
				if(id == newsId) {
					social.put("isEnshrine", isEnshrine);
					break;
				}
			}
			if(notifyAdapter) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds a plain text row; getImageTypeView and getRecordTypeView repeat the same header,
	 * reply, praise, reply-button and favourite wiring around their own media part.
	 */
	private View getTextTypeView(final Map<String, Object> hashMap) {
		View view = inflate(getContext(), R.layout.entity_social_item_other, null);
		ImageView user_portrait = (ImageView) view.findViewById(R.id.user_portrait);
		/********初始化用户头像*****************************************/
		String userNetPortrait = hashMap.get("userNetPortrait").toString();
		// An empty avatar URL skips loading and leaves the layout's default image.
		if (userNetPortrait != null && userNetPortrait.length() > 0) {
			userPortraitLoader.loadImage(userNetPortrait, user_portrait, true);
		}
		/********初始化用户头像*****************************************/
		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		/********初始化发出代办人name*****************************************/
		user_name.setText(hashMap.get("operatorName").toString());
		/********初始化发出代办人name*****************************************/
		TextView time = (TextView) view.findViewById(R.id.time);
		/********初始化发表时间*****************************************/
		long sendTime = (Long) hashMap.get("createDate");
		// createDate must be a Long in epoch milliseconds; getSendTimeTxt turns it into a relative
		// label.
		time.setText(getSendTimeTxt(sendTime));
		/********初始化发表时间*****************************************/
		View delete_icon = view.findViewById(R.id.delete_icon);
		/********初始化删除信息图标（只有信息发表人才可以删除信息）*****************************************/
		long ownerId = (Long) hashMap.get("ownerId");
		// The delete icon stays visible only when ownerId equals the "userId" preference (0 when
		// unset); any other owner hides it.
		if(ownerId != PreferencesUtil.getLong(getContext(), "userId", 0)) {
			delete_icon.setVisibility(View.GONE);
		}
		/********初始化删除信息图标（信息发表人才可以删除信息）*****************************************/
		/********初始化删除信息图标监听器*****************************************/
		delete_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is stored before the listener fires so that the DELETE callback can read
				// it through getDeleteNewId.
				deleteNewId = (long) hashMap.get("newsId");
				operationListener.onGpsStatusChanged(OperationListener.DELETE);
			}
		});
		/********初始化删除信息图标监听器*****************************************/
		TextView social_content = (TextView) view.findViewById(R.id.social_content);
		/********初始化信息名称*****************************************/
		social_content.setText(hashMap.get("content").toString());
		/********初始化信息名称*****************************************/
		View social_image = view.findViewById(R.id.social_image);
		// Text rows share the item layout with image rows, so the image slot is hidden here.
		social_image.setVisibility(View.GONE);
		/********初始化回复人以及内容*****************************************/
		LinearLayout reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
		List<Map<String,Object>> replys = (List<Map<String, Object>>) hashMap.get("reply");
		// Each reply adds one social_reply row whose first child shows the commenter name plus a
		// full-width colon and whose second child shows the text; when Validate.isNotNull rejects
		// the list the whole reply area is hidden.
		if(Validate.isNotNull(replys)) {
			for(final Map<String, Object> reply : replys) {
				LinearLayout replyItem = (LinearLayout) inflate(getContext(), R.layout.social_reply, null);
				TextView name = (TextView) replyItem.getChildAt(0);
				name.setText(reply.get("commenterIdName").toString() + "：");
				TextView replyContent = (TextView) replyItem.getChildAt(1);
				replyContent.setText(reply.get("content").toString());
				reply_layout.addView(replyItem);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
		/********初始化回复人以及内容*****************************************/
		final LinearLayout praise_btn = (LinearLayout) view.findViewById(R.id.praise_btn);
		/********初始化赞图标区域*****************************************/
		final ImageView zan_icon = (ImageView) praise_btn.getChildAt(0);
		/********初始化赞图标区域*****************************************/
		final TextView praise_number = (TextView) view.findViewById(R.id.praise_number);
		/********初始化赞数量*****************************************/
		final TextView zan = (TextView) view.findViewById(R.id.zan);
		/********初始化赞字体*****************************************/
		boolean isPraise = (Boolean) hashMap.get("isPraise");
		// Praised posts show the red icon and red text, rgb(253, 47, 18); others show the gray
		// pair, rgb(164, 164, 164).
		if(isPraise) {
			zan_icon.setImageResource(R.drawable.zan2_icons);
			zan.setTextColor(Color.rgb(253, 47, 18));
			praise_number.setTextColor(Color.rgb(253, 47, 18));
		} else {
			zan_icon.setImageResource(R.drawable.zan1_icons);
			zan.setTextColor(Color.rgb(164, 164, 164));
			praise_number.setTextColor(Color.rgb(164, 164, 164));
		}
		praise_number.setText(hashMap.get("praise").toString());
		/********初始化赞数量*****************************************/
		/********初始化赞点击监听器*****************************************/
		praise_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State is read from the map at click time, not from the values captured when the
				// row was built, so repeated taps keep toggling correctly.
				boolean flag = (Boolean) hashMap.get("isPraise");
				int number = (int) hashMap.get("praise");
				Map<String, Object> praiseMap = new HashMap<String, Object>();
				String methodName = "";
				// Toggle example: praised with praise 5 becomes unpraised with 4 and methodName
				// "removePraise"; unpraised with 5 becomes praised with 6 and "addPraise".
				if(flag) {
					zan_icon.setImageResource(R.drawable.zan1_icons);
					methodName = "removePraise";
					--number;
					flag = false;
					zan.setTextColor(Color.rgb(164, 164, 164));
					praise_number.setTextColor(Color.rgb(164, 164, 164));
				} else {
					zan_icon.setImageResource(R.drawable.zan2_icons);
					methodName = "addPraise";
					++number;
					flag = true;
					zan.setTextColor(Color.rgb(253, 47, 18));
					praise_number.setTextColor(Color.rgb(253, 47, 18));
				}
				// Writing back into the row map keeps the new state if the adapter rebuilds this
				// row later.
				hashMap.put("praise", number);
				hashMap.put("isPraise", flag);
				praise_number.setText(String.valueOf(number));
				praiseMap.put("methodName", methodName);
				praiseMap.put("newsId", hashMap.get("newsId"));
				praiseMap.put("isPraise", flag);
				praiseMap.put("praise", number);
				// The payload is stored before the listener call; the PRAISE callback reads
				// methodName, newsId, isPraise and praise from getOperationData.
				setOperationData(praiseMap);
				operationListener.onGpsStatusChanged(OperationListener.PRAISE);
			}
		});
		/********初始化赞点击监听器*****************************************/
		/********初始化回复按钮*****************************************/
		View reply_btn = view.findViewById(R.id.reply_btn);
		/********初始化回复按钮监听*****************************************/
		reply_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply payload includes this row's reply_layout so the host can add the new
				// reply view straight into it.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("newsId", hashMap.get("newsId"));
				map.put("operatorName", hashMap.get("operatorName"));
				map.put("reply_layout", reply_layout);
				setOperationData(map);
				operationListener.onGpsStatusChanged(OperationListener.REPLY);
			}
		});
		/********初始化回复按钮监听*****************************************/
		/********初始化收藏按钮监听器*****************************************/
		final LinearLayout enshrine_btn = (LinearLayout) view.findViewById(R.id.enshrine_btn);
		// The favourite heart uses the same red and gray colours as praise, and its first child is
		// the heart icon.
		boolean isEnshrine = (Boolean) hashMap.get("isEnshrine");
		final TextView shoucang = (TextView) view.findViewById(R.id.shoucang);
		final ImageView xin_icons = (ImageView) enshrine_btn.getChildAt(0);
		if(isEnshrine) {
			xin_icons.setImageResource(R.drawable.xin2_icons);
			shoucang.setTextColor(Color.rgb(253, 47, 18));
		} else {
			xin_icons.setImageResource(R.drawable.xin1_icons);
			shoucang.setTextColor(Color.rgb(164, 164, 164));
		}
		enshrine_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = true;
				String methodName = "";
				// Flips isEnshrine and picks "removeMyEnshrineSocial" or "addMyEnshrineSocial" to
				// match.
				if((Boolean) hashMap.get("isEnshrine")) {
					flag = false;
					xin_icons.setImageResource(R.drawable.xin1_icons);
					methodName = "removeMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(164, 164, 164));
				} else {
					flag = true;
					xin_icons.setImageResource(R.drawable.xin2_icons);
					methodName = "addMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(253, 47, 18));
				}
				hashMap.put("isEnshrine", flag);
				Map<String, Object> enshrineMap = new HashMap<String, Object>();
				// The payload is a shallow copy of the whole row plus methodName, so the listener
				// gets every post field while later edits to the row map do not change it.
				enshrineMap.putAll(hashMap);
				enshrineMap.put("methodName", methodName);
				setOperationData(enshrineMap);
				operationListener.onGpsStatusChanged(OperationListener.ENSHRINE);
			}
		});
		/********初始化收藏按钮监听器*****************************************/
		return view;
	}
	
	/**
	 * Builds an image row; the only part not shared with getTextTypeView is the picture slot
	 * below.
	 */
	private View getImageTypeView(final Map<String, Object> hashMap) {
		View view = inflate(getContext(), R.layout.entity_social_item_other, null);
		ImageView user_portrait = (ImageView) view.findViewById(R.id.user_portrait);
		/********初始化用户头像*****************************************/
		String userNetPortrait = hashMap.get("userNetPortrait").toString();
		if (userNetPortrait != null && userNetPortrait.length() > 0) {
			userPortraitLoader.loadImage(userNetPortrait, user_portrait, true);
		}
		/********初始化用户头像*****************************************/
		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		/********初始化发出代办人name*****************************************/
		user_name.setText(hashMap.get("operatorName").toString());
		/********初始化发出代办人name*****************************************/
		TextView time = (TextView) view.findViewById(R.id.time);
		/********初始化发表时间*****************************************/
		long sendTime = (Long) hashMap.get("createDate");
		time.setText(getSendTimeTxt(sendTime));
		/********初始化发表时间*****************************************/
		View delete_icon = view.findViewById(R.id.delete_icon);
		/********初始化删除信息图标（只有信息发表人才可以删除信息）*****************************************/
		long ownerId = (Long) hashMap.get("ownerId");
		if(ownerId != PreferencesUtil.getLong(getContext(), "userId", 0)) {
			delete_icon.setVisibility(View.GONE);
		}
		/********初始化删除信息图标（信息发表人才可以删除信息）*****************************************/
		/********初始化删除信息图标监听器*****************************************/
		delete_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteNewId = (long) hashMap.get("newsId");
				operationListener.onGpsStatusChanged(OperationListener.DELETE);
			}
		});
		/********初始化删除信息图标监听器*****************************************/
		TextView social_content = (TextView) view.findViewById(R.id.social_content);
		/********初始化信息名称*****************************************/
		social_content.setText(hashMap.get("content").toString());
		/********初始化信息名称*****************************************/
		final ImageView imageView = (ImageView) view.findViewById(R.id.social_image);
		// adjustViewBounds makes the ImageView keep the bitmap's aspect ratio when it scales.
		imageView.setAdjustViewBounds(true);
		/********初始化图片*****************************************/
		final String attachmentNetPath = hashMap.get("attachmentNetPath").toString();
		// Both attachment keys must be present, because toString is called on each value.
		final String attachmentLocalPath = hashMap.get("attachmentLocalPath").toString();
		// A non-empty local path wins over the net path; the file is decoded in full on the
		// calling thread each time the row is built.
		if(!attachmentLocalPath.equals("")) {
			try {
				// decodeFile returns null when the file cannot be decoded, which leaves the
				// ImageView empty instead of throwing.
				Bitmap bitmap = BitmapFactory.decodeFile(attachmentLocalPath);
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a local picture opens the shared big-image dialog on the same
						// local path.
						if(lookBigImgDialog == null) {
							lookBigImgDialog = new LookBigImgDialog(getContext());
						}
						lookBigImgDialog.setPath(attachmentLocalPath, true);
						lookBigImgDialog.show();
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(!attachmentNetPath.equals("") && !attachmentNetPath.equals("0")) {
			// A net path of "" or "0" goes to the hide branch; any other value is loaded
			// asynchronously.
			imageView.setVisibility(View.VISIBLE);
			userPortraitLoader.loadImage(attachmentNetPath, imageView, false);
		} else {
			imageView.setVisibility(View.GONE);
		}
		/********初始化图片*****************************************/
		
		/********初始化回复人以及内容*****************************************/
		LinearLayout reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
		List<Map<String,Object>> replys = (List<Map<String, Object>>) hashMap.get("reply");
		if(Validate.isNotNull(replys)) {
			for(final Map<String, Object> reply : replys) {
				LinearLayout replyItem = (LinearLayout) View.inflate(getContext(), R.layout.social_reply, null);
				TextView name = (TextView) replyItem.getChildAt(0);
				name.setText(reply.get("commenterIdName").toString() + "：");
				TextView replyContent = (TextView) replyItem.getChildAt(1);
				replyContent.setText(reply.get("content").toString());
				reply_layout.addView(replyItem);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
		/********初始化回复人以及内容*****************************************/
		
		/********初始化赞图标*****************************************/
		final LinearLayout praise_btn = (LinearLayout) view.findViewById(R.id.praise_btn);
		final ImageView zan_icon = (ImageView) praise_btn.getChildAt(0);
		/********初始化赞图标*****************************************/
		/********初始化赞数量*****************************************/
		final TextView praise_number = (TextView) view.findViewById(R.id.praise_number);
		/********初始化赞字体*****************************************/
		final TextView zan = (TextView) view.findViewById(R.id.zan);
		/********初始化赞字体*****************************************/
		boolean isPraise = (Boolean) hashMap.get("isPraise");
		if(isPraise) {
			zan_icon.setImageResource(R.drawable.zan2_icons);
			zan.setTextColor(Color.rgb(253, 47, 18));
			praise_number.setTextColor(Color.rgb(253, 47, 18));
		} else {
			zan_icon.setImageResource(R.drawable.zan1_icons);
			zan.setTextColor(Color.rgb(164, 164, 164));
			praise_number.setTextColor(Color.rgb(164, 164, 164));
		}
		praise_number.setText(hashMap.get("praise").toString());
		/********初始化赞数量*****************************************/
		/********初始化赞点击监听器*****************************************/
		praise_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = (Boolean) hashMap.get("isPraise");
				int number = (int) hashMap.get("praise");
				Map<String, Object> praiseMap = new HashMap<String, Object>();
				String methodName = "";
				if(flag) {
					zan_icon.setImageResource(R.drawable.zan1_icons);
					methodName = "removePraise";
					--number;
					flag = false;
					zan.setTextColor(Color.rgb(164, 164, 164));
					praise_number.setTextColor(Color.rgb(164, 164, 164));
				} else {
					zan_icon.setImageResource(R.drawable.zan2_icons);
					methodName = "addPraise";
					++number;
					flag = true;
					zan.setTextColor(Color.rgb(253, 47, 18));
					praise_number.setTextColor(Color.rgb(253, 47, 18));
				}
				hashMap.put("praise", number);
				hashMap.put("isPraise", flag);
				praise_number.setText(String.valueOf(number));
				praiseMap.put("methodName", methodName);
				praiseMap.put("newsId", hashMap.get("newsId"));
				praiseMap.put("isPraise", flag);
				praiseMap.put("praise", number);
				setOperationData(praiseMap);
				operationListener.onGpsStatusChanged(OperationListener.PRAISE);
			}
		});
		/********初始化赞点击监听器*****************************************/
		/********初始化回复按钮*****************************************/
		View reply_btn = view.findViewById(R.id.reply_btn);
		/********初始化回复按钮*****************************************/
		/********初始化回复按钮监听*****************************************/
		reply_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("newsId", hashMap.get("newsId"));
				map.put("operatorName", hashMap.get("operatorName"));
				map.put("reply_layout", reply_layout);
				setOperationData(map);
				operationListener.onGpsStatusChanged(OperationListener.REPLY);
			}
		});
		/********初始化回复按钮监听*****************************************/
		/********初始化收藏按钮监听器*****************************************/
		final LinearLayout enshrine_btn = (LinearLayout) view.findViewById(R.id.enshrine_btn);
		boolean isEnshrine = (Boolean) hashMap.get("isEnshrine");
		final TextView shoucang = (TextView) view.findViewById(R.id.shoucang);
		final ImageView xin_icons = (ImageView) enshrine_btn.getChildAt(0);
		if(isEnshrine) {
			xin_icons.setImageResource(R.drawable.xin2_icons);
			shoucang.setTextColor(Color.rgb(253, 47, 18));
		} else {
			xin_icons.setImageResource(R.drawable.xin1_icons);
			shoucang.setTextColor(Color.rgb(164, 164, 164));
		}
		enshrine_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = true;
				String methodName = "";
				if((Boolean) hashMap.get("isEnshrine")) {
					flag = false;
					xin_icons.setImageResource(R.drawable.xin1_icons);
					methodName = "removeMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(164, 164, 164));
				} else {
					flag = true;
					xin_icons.setImageResource(R.drawable.xin2_icons);
					methodName = "addMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(253, 47, 18));
				}
				hashMap.put("isEnshrine", flag);
				Map<String, Object> enshrineMap = new HashMap<String, Object>();
				enshrineMap.putAll(hashMap);
				enshrineMap.put("methodName", methodName);
				setOperationData(enshrineMap);
				operationListener.onGpsStatusChanged(OperationListener.ENSHRINE);
			}
		});
		/********初始化收藏按钮监听器*****************************************/
		return view;
	}
	
	/**
	 * Builds a voice row from its own record layout; tapping play hands a path to initRecord, and
	 * the horn icon shows playback.
	 */
	private View getRecordTypeView(final Map<String, Object> hashMap) {
		View view = inflate(getContext(), R.layout.entity_social_item_record, null);
		ImageView user_portrait = (ImageView) view.findViewById(R.id.user_portrait);
		/********初始化用户头像*****************************************/
		String userNetPortrait = hashMap.get("userNetPortrait").toString();
		if (userNetPortrait != null && userNetPortrait.length() > 0) {
			userPortraitLoader.loadImage(userNetPortrait, user_portrait, true);
		}
		/********初始化用户头像*****************************************/
		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		/********初始化发出代办人name*****************************************/
		user_name.setText(hashMap.get("operatorName").toString());
		/********初始化发出代办人name*****************************************/
		TextView time = (TextView) view.findViewById(R.id.time);
		/********初始化发表时间*****************************************/
		long sendTime = (Long) hashMap.get("createDate");
		time.setText(getSendTimeTxt(sendTime));
		/********初始化发表时间*****************************************/
		View delete_icon = view.findViewById(R.id.delete_icon);
		/********初始化删除信息图标（只有信息发表人才可以删除信息）*****************************************/
		long ownerId = (Long) hashMap.get("ownerId");
		if(ownerId != PreferencesUtil.getLong(getContext(), "userId", 0)) {
			delete_icon.setVisibility(View.GONE);
		}
		/********初始化删除信息图标（信息发表人才可以删除信息）*****************************************/
		/********初始化删除信息图标监听器*****************************************/
		delete_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteNewId = (long) hashMap.get("newsId");
				operationListener.onGpsStatusChanged(OperationListener.DELETE);
			}
		});
		/********初始化删除信息图标监听器*****************************************/
		
		/********初始化录音发布*****************************************/
		View start_record_btn = view.findViewById(R.id.start_record_btn);
		// The horn ImageView is captured by the click handler so initRecord and runVoiceImage
		// animate this row's icon.
		final ImageView horn = (ImageView) view.findViewById(R.id.horn);
		/********初始化录音发布容器*****************************************/
		final String attachmentNetPath = hashMap.get("attachmentNetPath").toString();
		// As with image rows, the local path takes precedence and both keys must be present.
		final String attachmentLocalPath = hashMap.get("attachmentLocalPath").toString();
		start_record_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen path, local or net, is passed as initRecord's attachmentLocalPath;
				// with neither set a "playback resource not found" toast is shown.
				if(!attachmentLocalPath.equals("")) {
					initRecord(horn, attachmentLocalPath);
				} else if(!attachmentNetPath.equals("")) {
					initRecord(horn, attachmentNetPath);
				} else {
					Toast.makeText(getContext(), "未找到播放资源", Toast.LENGTH_SHORT).show();
				}
			}
		});
		/********初始化录音发布容器*****************************************/
		/********初始化录音发布*****************************************/
		
		/********初始化回复人以及内容*****************************************/
		LinearLayout reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
		List<Map<String,Object>> replys = (List<Map<String, Object>>) hashMap.get("reply");
		if(Validate.isNotNull(replys)) {
			for(final Map<String, Object> reply : replys) {
				LinearLayout replyItem = (LinearLayout) View.inflate(getContext(), R.layout.social_reply, null);
				TextView name = (TextView) replyItem.getChildAt(0);
				name.setText(reply.get("commenterIdName").toString() + "：");
				TextView replyContent = (TextView) replyItem.getChildAt(1);
				replyContent.setText(reply.get("content").toString());
				reply_layout.addView(replyItem);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
		/********初始化回复人以及内容*****************************************/
		
		/********初始化赞图标*****************************************/
		final LinearLayout praise_btn = (LinearLayout) view.findViewById(R.id.praise_btn);
		final ImageView zan_icon = (ImageView) praise_btn.getChildAt(0);
		/********初始化赞图标*****************************************/
		/********初始化赞数量*****************************************/
		final TextView praise_number = (TextView) view.findViewById(R.id.praise_number);
		/********初始化赞字体*****************************************/
		final TextView zan = (TextView) view.findViewById(R.id.zan);
		/********初始化赞字体*****************************************/
		boolean isPraise = (Boolean) hashMap.get("isPraise");
		if(isPraise) {
			zan_icon.setImageResource(R.drawable.zan2_icons);
			zan.setTextColor(Color.rgb(253, 47, 18));
			praise_number.setTextColor(Color.rgb(253, 47, 18));
		} else {
			zan_icon.setImageResource(R.drawable.zan1_icons);
			zan.setTextColor(Color.rgb(164, 164, 164));
			praise_number.setTextColor(Color.rgb(164, 164, 164));
		}
		praise_number.setText(hashMap.get("praise").toString());
		/********初始化赞数量*****************************************/
		/********初始化赞点击监听器*****************************************/
		praise_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = (Boolean) hashMap.get("isPraise");
				int number = (int) hashMap.get("praise");
				Map<String, Object> praiseMap = new HashMap<String, Object>();
				String methodName = "";
				if(flag) {
					zan_icon.setImageResource(R.drawable.zan1_icons);
					methodName = "removePraise";
					--number;
					flag = false;
					zan.setTextColor(Color.rgb(164, 164, 164));
					praise_number.setTextColor(Color.rgb(164, 164, 164));
				} else {
					zan_icon.setImageResource(R.drawable.zan2_icons);
					methodName = "addPraise";
					++number;
					flag = true;
					zan.setTextColor(Color.rgb(253, 47, 18));
					praise_number.setTextColor(Color.rgb(253, 47, 18));
				}
				hashMap.put("praise", number);
				hashMap.put("isPraise", flag);
				praise_number.setText(String.valueOf(number));
				praiseMap.put("methodName", methodName);
				praiseMap.put("newsId", hashMap.get("newsId"));
				praiseMap.put("isPraise", flag);
				praiseMap.put("praise", number);
				setOperationData(praiseMap);
				operationListener.onGpsStatusChanged(OperationListener.PRAISE);
			}
		});
		/********初始化赞点击监听器*****************************************/
		/********初始化回复按钮*****************************************/
		View reply_btn = view.findViewById(R.id.reply_btn);
		/********初始化回复按钮*****************************************/
		/********初始化回复按钮监听器*****************************************/
		reply_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("newsId", hashMap.get("newsId"));
				map.put("operatorName", hashMap.get("operatorName"));
				map.put("reply_layout", reply_layout);
				setOperationData(map);
				operationListener.onGpsStatusChanged(OperationListener.REPLY);
			}
		});
		/********初始化回复按钮监听*****************************************/
		/********初始化收藏按钮监听器*****************************************/
		final LinearLayout enshrine_btn = (LinearLayout) view.findViewById(R.id.enshrine_btn);
		boolean isEnshrine = (Boolean) hashMap.get("isEnshrine");
		final TextView shoucang = (TextView) view.findViewById(R.id.shoucang);
		final ImageView xin_icons = (ImageView) enshrine_btn.getChildAt(0);
		if(isEnshrine) {
			xin_icons.setImageResource(R.drawable.xin2_icons);
			shoucang.setTextColor(Color.rgb(253, 47, 18));
		} else {
			xin_icons.setImageResource(R.drawable.xin1_icons);
			shoucang.setTextColor(Color.rgb(164, 164, 164));
		}
		enshrine_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = true;
				String methodName = "";
				if((Boolean) hashMap.get("isEnshrine")) {
					flag = false;
					xin_icons.setImageResource(R.drawable.xin1_icons);
					methodName = "removeMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(164, 164, 164));
				} else {
					flag = true;
					xin_icons.setImageResource(R.drawable.xin2_icons);
					methodName = "addMyEnshrineSocial";
					shoucang.setTextColor(Color.rgb(253, 47, 18));
				}
				hashMap.put("isEnshrine", flag);
				Map<String, Object> enshrineMap = new HashMap<String, Object>();
				enshrineMap.putAll(hashMap);
				enshrineMap.put("methodName", methodName);
				setOperationData(enshrineMap);
				operationListener.onGpsStatusChanged(OperationListener.ENSHRINE);
			}
		});
		/********初始化收藏按钮监听器*****************************************/
		return view;
	}
	
	// Plays the given recording; tapping the same recording again stops it, a different one replaces it
	private void initRecord(final ImageView horn, final String attachmentLocalPath) {
		// No player yet: create one for this path, attach status callbacks and start it.
		if(this.recordPlayer == null) {
			this.recordPlayer = new RecordPlayer(attachmentLocalPath);
			this.recordPlayer.setPlayListener(new RecordPlayer.PlayListener() {
				@Override
				public void onGpsStatusChanged(int gpsStatus) {
					// Status 0 tears the player down and shows the "not found" toast, status 1
					// starts the horn animation and status 2 only tears it down; the callbacks act
					// on the recordPlayer field as it is when they fire.
					if(gpsStatus == 0) {
						recordPlayer.release();
						recordPlayer=null;
						System.gc();
						Toast.makeText(getContext(), "未找到播放资源", Toast.LENGTH_SHORT).show();
					} else if(gpsStatus == 1) {
						runVoiceImage(horn);
					} else if(gpsStatus == 2) {
						recordPlayer.release();
						recordPlayer=null;
						System.gc();
					}
				}
			});
			this.recordPlayer.start();
		} else {
			// Same path again: stop it if it is playing, otherwise release it, and clear the
			// field, so a second tap on the same clip stops it.
			if(this.recordPlayer.getPath().equals(attachmentLocalPath)) {
				if(this.recordPlayer.isPlaying()) {
					this.recordPlayer.stop();
				} else {
					this.recordPlayer.release();
				}
				this.recordPlayer=null;
				System.gc();
			} else {
				// A different path tears down the current player in the same way before a new
				// player for the new path is created and started.
				if(this.recordPlayer.isPlaying()) {
					this.recordPlayer.stop();
				} else {
					this.recordPlayer.release();
				}
				this.recordPlayer=null;
				System.gc();
				this.recordPlayer = new RecordPlayer(attachmentLocalPath);
				this.recordPlayer.setPlayListener(new RecordPlayer.PlayListener() {
					@Override
					public void onGpsStatusChanged(int gpsStatus) {
						if(gpsStatus == 0) {
							recordPlayer.release();
							recordPlayer=null;
							System.gc();
							Toast.makeText(getContext(), "未找到播放资源", Toast.LENGTH_SHORT).show();
						} else if(gpsStatus == 1) {
							runVoiceImage(horn);
						} else if(gpsStatus == 2) {
							recordPlayer.release();
							recordPlayer=null;
							System.gc();
						}
					}
				});
				this.recordPlayer.start();
			}
		}
	}
	
	/**
	 * Maps frame indices to horn images: 1 to horn01, 2 to horn02 and any other value to horn03,
	 * the resting frame.
	 */
	private void showVoiceImage(Message msg) {
		int index = msg.arg1;
		ImageView horn = (ImageView) msg.obj;
		if(index == 1) {
			horn.setImageResource(R.drawable.horn01);
		} else if(index == 2) {
			horn.setImageResource(R.drawable.horn02);
		} else {
			horn.setImageResource(R.drawable.horn03);
		}
	}
	
	/**
	 * Runs a worker thread for as long as the shared player reports that it is playing, posting
	 * horn frames through the handler.
	 */
	private void runVoiceImage(final ImageView horn) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				int index = 0;
				RecordPlayer player;
				// The field is copied into a local before isPlaying is called, so a null assigned
				// by another thread between the check and the call cannot be dereferenced.
				while((player = recordPlayer) != null && player.isPlaying()) {
					long endTime = System.currentTimeMillis();
					// A frame is sent whenever the elapsed time is an exact multiple of 200 ms;
					// the loop polls continuously between those moments.
					if((endTime - startTime) % 200 == 0) {
						index++;
						Message msg = Message.obtain();
						msg.what = OPERATION_DO_VOICE_IMAGE;
						msg.obj = horn;
						msg.arg1 = index;
						// After frame 3 the counter wraps to 0, so the next frame is 1; example:
						// elapsed 0, 200 and 400 ms give frames 1, 2 and 3, and 600 ms gives 1
						// again.
						index = index==3?0:index;
						handler.sendMessage(msg);
					}
				}
				// Once playback ends, frame 3 is sent so the icon rests on horn03.
				Message msg = Message.obtain();
				msg.what = OPERATION_DO_VOICE_IMAGE;
				msg.arg1 = 3;
				msg.obj = horn;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Sets the bitmap only when the soft reference has not been cleared; a cleared reference
	 * leaves the ImageView untouched.
	 */
	private void setBitmap(Map<String, Object> map) {
		ImageView iv = (ImageView) map.get("view");
		SoftReference<Bitmap> reference = (SoftReference<Bitmap>) map.get("reference");
		if(reference.get() != null) {
			iv.setImageBitmap(reference.get());
		}
	}
	
	/**
	 * Turns a post time in epoch milliseconds into a label, first by elapsed time and then by
	 * calendar day.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getSendTimeTxt(long time) {
		String txt = null;
		long nowTime = new Date().getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(nowTime);
		nowCalendar.set(Calendar.MILLISECOND, 0);
		
		// Up to 60 seconds ago, and any future time since the difference is negative, gives "just
		// now"; each following step covers one more minute, so 90 seconds gives "2 minutes ago"
		// and exactly 5 minutes gives "5 minutes ago".
		if(nowTime - time <= 1000L * 60) {
			txt = "刚刚";
		} else if(nowTime - time <= 2 * 1000L * 60) {
			txt = "2分钟前";
		} else if(nowTime - time <= 3 * 1000L * 60) {
			txt = "3分钟前";
		} else if(nowTime - time <= 4 * 1000L * 60) {
			txt = "4分钟前";
		} else if(nowTime - time <= 5 * 1000L * 60) {
			txt = "5分钟前";
		}
		
		// More than 5 minutes ago: the same year, month and day of month gives "today HH:mm".
		if(txt == null) {
			if((calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
					&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
					&& calendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
				StringBuffer sb = new StringBuffer("");
				sb.append("今天").append(" ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
				txt = sb.toString();
			} else if((calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
					&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
					&& calendar.get(Calendar.DAY_OF_MONTH) == (nowCalendar.get(Calendar.DAY_OF_MONTH) - 1)) {
				// Day of month one less, within the same year and month, gives "yesterday HH:mm";
				// two less gives "the day before yesterday HH:mm". Because these checks need the
				// same year and month, a post from the 31st seen on the 1st gets the full date.
				StringBuffer sb = new StringBuffer("");
				sb.append("昨天").append(" ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
				txt = sb.toString();
			} else if((calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))
					&& calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
					&& calendar.get(Calendar.DAY_OF_MONTH) == (nowCalendar.get(Calendar.DAY_OF_MONTH) - 2)) {
				StringBuffer sb = new StringBuffer("");
				sb.append("前天").append(" ").append(DateUtil.format(calendar.getTime(), "HH:mm"));
				txt = sb.toString();
			} else {
				// Every other case gets the full "yyyy.MM.dd HH:mm" form.
				StringBuffer sb = new StringBuffer("");
				sb.append(DateUtil.format(calendar.getTime(), "yyyy.MM.dd HH:mm"));
				txt = sb.toString();
			}
		}
		return txt;
	}
	
	/**
	 * Inner adapter that reads the outer list directly, so changes to list become visible after
	 * notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so ListView.getItemAtPosition gives null for these
			// rows; callers work from the outer list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so ids shift when rows are inserted or removed.
			return position;
		}

		/**
		 * Each call builds a new row without reusing convertView, so every row's listeners capture
		 * the map at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> hashMap = list.get(position);
			// socialType must be an Integer: 0 gives a text row, 4 an image row and 5 a voice row,
			// and any other value falls back to a text row.
			int type = (int) hashMap.get("socialType");
			if(type == 0) {
				return getTextTypeView(hashMap);
			} else if(type == 4) {
				return getImageTypeView(hashMap);
			} else if(type == 5) {
				return getRecordTypeView(hashMap);
			}
			return getTextTypeView(hashMap);
		}
	}
	
	/**
	 * Callback the host subclasses; onGpsStatusChanged is reused to receive one of the operation
	 * codes below instead of a GPS status.
	 */
	public static class OperationListener implements GpsStatus.Listener {
		
		/**
		 * Codes sent by the row handlers: PRAISE 0, ENSHRINE 1, REPLY 2 and DELETE 3; the handlers
		 * shown here never send REFRESH 4.
		 */
		public static final int PRAISE = 0;
		
		public static final int ENSHRINE = 1;
		
		public static final int REFRESH = 4;
		
		public static final int DELETE = 3;
		
		public static final int REPLY = 2;
		
		/**
		 * The default does nothing, so a listener that does not override it ignores every
		 * operation.
		 */
		@Override
		public void onGpsStatusChanged(int gpsStatus) {
			
		}
	}
	
	/**
	 * Returns the payload from the most recent praise, reply or favourite click, or null if none
	 * has happened yet.
	 */
	public Map<String, Object> getOperationData() {
		return operationData;
	}

	/**
	 * Called by the row handlers just before they notify the listener; a caller can also replace
	 * the payload here.
	 */
	public void setOperationData(Map<String, Object> operationData) {
		this.operationData = operationData;
	}
	
	/**
	 * Returns 0 until a delete icon has been tapped, then that post's newsId.
	 */
	public long getDeleteNewId() {
		return deleteNewId;
	}
}
