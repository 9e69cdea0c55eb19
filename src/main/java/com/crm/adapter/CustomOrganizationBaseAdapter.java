/*
 * Shows UserDto rows in views built in code, each with a portrait, a name-position line and a
 * hidden user id. The adapter keeps its own list, which updateItems replaces and clear empties,
 * each followed by notifyDataSetChanged. Every row first gets a text label on a background chosen
 * from the user id, then asks ImageLoaderAudit for the portrait. The user id stored as the
 * portrait's tag lets late results for a recycled row be dropped.
 */
package com.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.constants.Constant;
import com.crm.custom.view.PortraitView;
import com.crm.model.UserDto;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织结构搜索结果列表：每行显示头像、"姓名-职位"（user_name_position_leader）和隐藏的用户id（user_user_id2）
 */
public class CustomOrganizationBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor and updateItems copy the caller's list, so later changes to that list do not
	 * reach the adapter.
	 */
	private List<UserDto> list = new ArrayList<UserDto>();
	private ImageLoaderAudit imageLoader = new ImageLoaderAudit();

	public CustomOrganizationBaseAdapter(Context context, List<UserDto> list) {
		this.context = context;
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/**
	 * 用新的搜索结果替换列表
	 */
	public void updateItems(List<UserDto> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		this.list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createItemView();
		}
		UserDto userDto = list.get(position);
		String userId = String.valueOf(userDto.getUserId());
		String firstName = userDto.getFirstName() == null ? "" : userDto.getFirstName();

		TextView namePosition = (TextView) view.findViewById(R.id.user_name_position_leader);
		TextView userIdView = (TextView) view.findViewById(R.id.user_user_id2);
		PortraitView portraitView = (PortraitView) view.findViewById(R.id.user_toux);
		// Example: a name A with a null position shows "A-"; a null first name becomes empty.
		namePosition.setText(firstName + "-" + (userDto.getPosistion() == null ? "" : userDto.getPosistion()));
		userIdView.setText(userId);

		// 复用的行可能还在等上一个用户的头像，用tag识别当前用户
		portraitView.setTag(userId);
		// The label is set on every bind, before any load, so each row starts from this user's
		// label.
		showLabel(portraitView, firstName, userDto.getUserId());
		String portrait = userDto.getPortrait();
		// Only a non-empty address that does not contain img_id=0 is loaded; other users keep the
		// label.
		if (portrait != null && !portrait.equals("") && !portrait.contains("img_id=0")) {
			imageLoader.loadImage(portraitView, portrait, userId, new PortraitListener(userId, userDto.getUserId()), firstName);
		}
		return view;
	}

	/**
	 * 没有头像时显示名字最后两个字，底图按用户id固定选取
	 */
	private void showLabel(PortraitView portraitView, String name, int userId) {
		// A name longer than two characters keeps its last two. Shorter names are used whole, and
		// an empty name gives an empty label.
		String label = name.length() > 2 ? name.substring(name.length() - 2) : name;
		// Java's remainder keeps the dividend's sign, so abs maps negative ids into range: id -7
		// with 5 backgrounds gives -2, then index 2. msgPortrait must not be empty.
		int index = Math.abs(userId % Constant.msgPortrait.length);
		portraitView.showLabelPortrait(label, Constant.msgPortrait[index], 12f);
	}

	private class PortraitListener implements ImageLoaderAudit.OnImageLoaderListener {
		private String userId;
		private int id;

		PortraitListener(String userId, int id) {
			this.userId = userId;
			this.id = id;
		}

		@Override
		public void onImageLoad(PortraitView image, Drawable drawable) {
			// A result whose user id no longer matches the view's tag belongs to an earlier row
			// and is ignored.
			if (!userId.equals(image.getTag())) {
				return;
			}
			// Only a BitmapDrawable holding a bitmap is shown; anything else leaves the label.
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
				image.showImagePortrait(((BitmapDrawable) drawable).getBitmap(), 2.5f);
			}
		}

		@Override
		public void onError(PortraitView image, String imgName) {
			if (userId.equals(image.getTag())) {
				// The label is redrawn from the name the loader passes back; the background is
				// still chosen from this row's id.
				showLabel(image, imgName == null ? "" : imgName, id);
			}
		}
	}

	/**
	 * 行布局：头像、姓名-职位、隐藏的用户id，底部一条分隔线
	 */
	private View createItemView() {
		LinearLayout layoutAll = new LinearLayout(context);
		layoutAll.setOrientation(LinearLayout.VERTICAL);
		layoutAll.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(0, dip2px(4), 0, dip2px(4));

		PortraitView portraitView = new PortraitView(context);
		portraitView.setId(R.id.user_toux);
		LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(dip2px(38), dip2px(38));
		portraitParams.setMargins(dip2px(14), 0, 0, 0);
		layout.addView(portraitView, portraitParams);

		TextView namePosition = new TextView(context);
		namePosition.setId(R.id.user_name_position_leader);
		namePosition.setTextColor(Color.parseColor("#333333"));
		namePosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(dip2px(8), 0, 0, 0);
		layout.addView(namePosition, textParams);

		TextView userId = new TextView(context);
		userId.setId(R.id.user_user_id2);
		userId.setVisibility(View.GONE);
		layout.addView(userId, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(R.color.organization_gray));
		// Kept to at least 1 px: at density 0.75, 0.5 dp gives 0.375 + 0.5, which truncates to 0,
		// and max raises it to 1.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dip2px(0.5f)));
		lineParams.setMargins(dip2px(14), 0, 0, 0);

		layoutAll.addView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutAll.addView(line, lineParams);
		return layoutAll;
	}

	private int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 38 dp at density
		// 1.5 becomes 57 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
