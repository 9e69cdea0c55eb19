/*
 * Builds Android list rows and separator views in code instead of from XML layouts, each static
 * method creating a fresh view tree from the given Context and returning its root. No state is
 * shared between calls. Sizes are given in dip and turned into whole pixels through
 * UnitTransform.dip2px. Text sizes come either from an sp value converted with the passed
 * DisplayMetrics or from a dimension resource. Views that a caller fills in later are tagged with
 * R.id ids, so an adapter can find them in the returned tree. Hidden text views hold values such
 * as ids without taking up space.
 */
package com.crm.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.utils.UnitTransform;
import com.torsadex.crm.R;

/**
 * 动态创建view
 * 
 * 
 */
public class ViewUtil {

	/**
	 * 得到组织架构listview列表项view
	 * 
	 * @param context
	 * @param dm
	 * @return
	 */
	public static View getOrganizationItem(Context context, DisplayMetrics dm) {
		// The outer vertical layout stacks two parts: the department header (row plus divider) on
		// top, and below it a container for that department's users.
		LinearLayout layoutAll = new LinearLayout(context);
		layoutAll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutAllLaout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutAll.setLayoutParams(layoutAllLaout);
		// A clickable view consumes the touches it receives, so taps on this row reach listeners
		// set on the row itself rather than passing up to the parent list.
		layoutAll.setClickable(true);

		// 部门
		LinearLayout organizationDeparment = new LinearLayout(context);
		// The id lets a caller find the header part inside the returned tree. Only this part gets
		// the selector background; the user container below keeps a plain white one.
		organizationDeparment.setId(R.id.organization_deparment);
		organizationDeparment.setOrientation(LinearLayout.VERTICAL);
		LayoutParams organizationDeparmentLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		organizationDeparment.setLayoutParams(organizationDeparmentLayout);
		organizationDeparment.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.linkman_organization_item_selector));

		LinearLayout layout = new LinearLayout(context);
		LayoutParams cLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(cLayoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// The casts drop the fractional part of the float pixel values, so 11.5 dip of top and
		// bottom padding becomes a whole number of pixels.
		layout.setPadding(0, (int) UnitTransform.dip2px(context, 11.5f), 0, (int) UnitTransform.dip2px(context, 11.5f));
		// 向右箭头
		ImageView imageView = new ImageView(context);
		// A 15 by 15 dip arrow with 10 dip on each side, so the department name starts 35 dip from
		// the row's left edge.
		LinearLayout.LayoutParams imageViewParames = new LinearLayout.LayoutParams((int) UnitTransform.dip2px(context, 15), (int) UnitTransform.dip2px(context, 15));
		imageViewParames.setMargins((int) UnitTransform.dip2px(context, 10), 0, (int) UnitTransform.dip2px(context, 10), 0);
		imageView.setLayoutParams(imageViewParames);
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));

		// 部门名
		TextView name = new TextView(context);
		// The id is how a caller sets the department name after the row is built.
		name.setId(R.id.organization_name);
		name.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		name.setTextColor(Color.parseColor("#333333"));
		name.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, dm));
		// getDimension returns pixels, so the size is set in pixels and the final text size is the
		// dimension as resolved for this screen.
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.organization_text_size));

		// 部门员工数
		TextView number = new TextView(context);
		LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 5 dip left margin separates the member count from the name it follows.
		numParams.setMargins((int) UnitTransform.dip2px(context, 5), 0, 0, 0);
		number.setLayoutParams(numParams);
		number.setId(R.id.organization_number);
		number.setTextColor(Color.parseColor("#C0C0C0"));
		// The size is taken as whole pixels and set in pixels, the same way as the name text; the
		// rounding here can make it differ slightly from the name.
		number.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.organization_text_size));

		// 部门id
		TextView departmentId = new TextView(context);
		departmentId.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This view is GONE, so it takes no space. It only carries the department id as text, for
		// code that reads it back through organization_departmnt_id.
		departmentId.setId(R.id.organization_departmnt_id);
		departmentId.setVisibility(View.GONE);
		
		//是否为子部门标识id
		TextView subDepartmnt = new TextView(context);
		subDepartmnt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subDepartmnt.setId(R.id.organization_is_sub_departmnt);
		subDepartmnt.setVisibility(View.GONE);
		
		// Children are laid out left to right in the order they are added: arrow, name, count,
		// then the two hidden fields.
		layout.addView(imageView);
		layout.addView(name);
		layout.addView(number);
		layout.addView(departmentId);
		layout.addView(subDepartmnt);
		organizationDeparment.addView(layout);

		// 中间隔线
		View viewLine = new View(context);
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 0.5f));
		// The divider is inset 14 dip from the left and runs to the right edge.
		viewLineLayoutParams.setMargins((int) UnitTransform.dip2px(context, 14), 0, 0, 0);
		viewLine.setLayoutParams(viewLineLayoutParams);
		viewLine.setBackgroundColor(context.getResources().getColor(R.color.organization_gray));
		organizationDeparment.addView(viewLine);

		// 部门下面员工列表
		LinearLayout organizationDeparmentUser = new LinearLayout(context);
		// Callers look up this container by its id to add the department's user rows.
		organizationDeparmentUser.setId(R.id.organization_deparment_user);
		organizationDeparmentUser.setOrientation(LinearLayout.VERTICAL);
		LayoutParams organizationDeparmentUserLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		organizationDeparmentUser.setLayoutParams(organizationDeparmentUserLayout);
		// The container starts empty and GONE, so it takes no space until a caller adds children
		// and makes it visible.
		organizationDeparmentUser.setVisibility(View.GONE);
		organizationDeparmentUser.setBackgroundColor(context.getResources().getColor(R.color.white));

		// The header is added before the user container, so the users appear under the department
		// row.
		layoutAll.addView(organizationDeparment);
		layoutAll.addView(organizationDeparmentUser);
		return layoutAll;
	}

	/**
	 * 得到联系人列表项view
	 * 
	 * @param context
	 * @return
	 */
	public static View getOrganizationItemUser(Context context, DisplayMetrics dm) {
		// Builds one contact row: avatar, name text, a hidden user id and a phone icon pushed to
		// the right, with an inset divider underneath.
		LinearLayout layoutAll = new LinearLayout(context);
		layoutAll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutAllLaout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutAll.setLayoutParams(layoutAllLaout);
		// Here the selector is on the whole row, because the row has no separate part below it.
		layoutAll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.linkman_organization_item_selector));

		LinearLayout layout = new LinearLayout(context);
		LayoutParams cLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(cLayoutParams);
		layout.setPadding(0, (int) UnitTransform.dip2px(context, 4), 0, (int) UnitTransform.dip2px(context, 4));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		// 用户头像
		ImageView imageView = new ImageView(context);
		imageView.setId(R.id.user_toux);
		// The avatar is a 38 dip square, 14 dip from the left. It shows the default face drawable
		// until a caller replaces the image through user_toux.
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) UnitTransform.dip2px(context, 38), (int) UnitTransform.dip2px(context, 38));
		imageViewLayoutParams.setMargins((int) UnitTransform.dip2px(context, 14), 0, 0, 0);
		imageView.setLayoutParams(imageViewLayoutParams);
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_face));

		TextView position = new TextView(context);
		// The caller writes the contact's name and position into this view through
		// user_name_position.
		position.setId(R.id.user_name_position);
		LinearLayout.LayoutParams textViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewlayoutParams.setMargins((int) UnitTransform.dip2px(context, 8), 0, 0, 0);
		position.setLayoutParams(textViewlayoutParams);
		position.setTextColor(Color.parseColor("#333333"));
		// applyDimension turns 7 sp into pixels and setTextSize takes that number as pixels, so
		// the text shows at 7 sp on any density.
		position.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, dm));
		position.setLeft((int) UnitTransform.dip2px(context, 8));
		position.setGravity(Gravity.TOP);

		// 联系人id
		TextView userId = new TextView(context);
		userId.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		userId.setId(R.id.user_user_id);
		userId.setVisibility(View.GONE);

		// 用户电话
		LinearLayout layout2 = new LinearLayout(context);
		// This layout is added last and is MATCH_PARENT, so it takes the width left after the
		// avatar and text. Gravity END then puts the phone icon at its right end, 20 dip in from
		// the edge.
		LinearLayout.LayoutParams layout2ViewViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout2ViewViewLayoutParams.setMargins(0, 0, (int) UnitTransform.dip2px(context, 20), 0);
		layout2.setLayoutParams(layout2ViewViewLayoutParams);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setGravity(Gravity.END);
		LinearLayout layout3 = new LinearLayout(context);
		// The id marks the icon-and-number group, so a caller can find it as one view.
		layout3.setId(R.id.user_tellphone);
		layout3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout3.setOrientation(LinearLayout.VERTICAL);
		// 电话图标
		ImageView tellphoneIcon = new ImageView(context);
		tellphoneIcon.setLayoutParams(new LayoutParams((int) UnitTransform.dip2px(context, 18), (int) UnitTransform.dip2px(context, 18)));
		tellphoneIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tellphone_icon));
		// 电话号码
		TextView phoneNumber = new TextView(context);
		phoneNumber.setId(R.id.user_phone_number);
		phoneNumber.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The number is stored here while hidden. Only the icon shows in the row.
		phoneNumber.setVisibility(View.GONE);

		layout3.addView(tellphoneIcon);
		layout3.addView(phoneNumber);

		layout2.addView(layout3);

		layout.addView(imageView);
		layout.addView(position);
		layout.addView(userId);
		layout.addView(layout2);
		
		View viewLine = new View(context);
		// The 14 dip left inset equals the avatar's left margin, so the line starts at the
		// avatar's left edge.
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 0.5f));
		viewLineLayoutParams.setMargins((int) UnitTransform.dip2px(context, 14), 0, 0, 0);
		viewLine.setLayoutParams(viewLineLayoutParams);
		viewLine.setBackgroundColor(context.getResources().getColor(R.color.organization_gray));

		layoutAll.addView(layout);
		layoutAll.addView(viewLine);
		return layoutAll;
	}

	/**
	 * 得到添加投资项目后的提示栏
	 * 
	 * @param context
	 * @param dm
	 * @return
	 */
	public static View getProjectFooter(Context context, DisplayMetrics dm) {
		// Builds one row of three equal columns (customer name, invested amount, invest date) with
		// a grey line below it.
		LinearLayout layoutAll = new LinearLayout(context);
		layoutAll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutAllParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutAll.setLayoutParams(layoutAllParams);

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams cLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cLayoutParams2.setMargins((int) UnitTransform.dip2px(context, 15), 0, (int) UnitTransform.dip2px(context, 15), 0);
		layout.setLayoutParams(cLayoutParams2);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// The row is centered both ways. Each column also centers its own text horizontally.
		layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		layout.setVerticalGravity(Gravity.CENTER_VERTICAL);

		// 客户名称
		TextView username = new TextView(context);
		username.setId(R.id.project_username);
		// A width of 0 with a weight means the columns share the row's width by weight alone. All
		// three use 30, so each gets a third; a 330 px row gives each column 110 px.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		itemParams.weight = 30.0f;
		username.setLayoutParams(itemParams);
		username.setGravity(Gravity.CENTER_HORIZONTAL);
		// The 7 sp is converted to pixels and set in pixels, just like the other footer
		// columns; change all three together to keep the columns matching.
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, dm));
		username.setTextColor(Color.parseColor("#8F8F8F"));

		// 客户投资款
		TextView investAmount = new TextView(context);
		investAmount.setId(R.id.project_invest_amount_of_money);
		// Each column gets a new LayoutParams object instead of sharing one, so the three columns
		// do not share their settings.
		itemParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		itemParams.weight = 30.0f;
		investAmount.setLayoutParams(itemParams);
		investAmount.setGravity(Gravity.CENTER_HORIZONTAL);
		investAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, dm));
		investAmount.setTextColor(Color.parseColor("#8F8F8F"));

		// 投资时间
		TextView investDate = new TextView(context);
		investDate.setId(R.id.project_invest_date);
		itemParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		itemParams.weight = 30.0f;
		investDate.setLayoutParams(itemParams);
		investDate.setGravity(Gravity.CENTER_HORIZONTAL);
		investDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, dm));
		investDate.setTextColor(Color.parseColor("#8F8F8F"));

		layout.addView(username);
		layout.addView(investAmount);
		layout.addView(investDate);

		// 间隔线
		View viewLine = new View(context);
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 1));
		// The 15 dip side margins match the row's margins, so the line lines up with the columns.
		// The 8 dip top and bottom margins set the gap to the next row.
		viewLineLayoutParams.setMargins((int) UnitTransform.dip2px(context, 15), (int) UnitTransform.dip2px(context, 8), (int) UnitTransform.dip2px(context, 15), (int) UnitTransform.dip2px(context, 8));
		viewLine.setLayoutParams(viewLineLayoutParams);
		viewLine.setBackgroundColor(context.getResources().getColor(R.color.workreport_edit_hengxian));

		layoutAll.addView(layout);
		layoutAll.addView(viewLine);
		return layoutAll;
	}

	/**
	 * 得到listview分隔线
	 * 
	 * @param context
	 * @return
	 */
	public static View getLineView(Context context) {
		// 中间隔线
		View viewLine = new View(context);
		// Unlike the inset dividers in the list rows, this line has no margins and spans the full
		// width.
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 0.5f));
		viewLine.setLayoutParams(viewLineLayoutParams);
		viewLine.setBackgroundColor(context.getResources().getColor(R.color.organization_gray));
		return viewLine;
	}
	
	/**
	 * 得到listview分割view
	 * 
	 * @param context
	 * @return
	 */
	public static View getRectangleView(Context context) {
		// 中间隔线
		View viewRectangle = new View(context);
		// A 20 dip tall filled block used as a gap between list sections, not a thin line.
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 20f));
		viewRectangle.setLayoutParams(viewLineLayoutParams);
		viewRectangle.setBackgroundColor(Color.parseColor("#EEEEF3"));
		return viewRectangle;
	}
	
	/**
	 * 得到listview分割view2
	 * 
	 * @param context
	 * @return
	 */
	public static View getRectangle2View(Context context) {
		// 中间隔线
		View viewRectangle = new View(context);
		// The same kind of gap block as getRectangleView, but 40 dip tall and in a different fill
		// color.
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 40f));
		viewRectangle.setLayoutParams(viewLineLayoutParams);
		viewRectangle.setBackgroundColor(Color.parseColor("#F5F8FA"));
		return viewRectangle;
	}
	
	/**
	 * 得到下拉框选中项
	 * 
	 * @param context
	 * @return
	 */
	public static View getSpinnerItem(Context context) {
		// Holds a single text view that fills the item, followed by a thin line.
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The id is how a spinner adapter finds this text view to set the label.
		textView.setId(R.id.spinner_list_item_text);
		textView.setLayoutParams(textParams);
		
		// 中间隔线
		View viewLine = new View(context);
		// The line is half a dip tall and as wide as the parent.
		LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UnitTransform.dip2px(context, 0.5f));
		viewLine.setLayoutParams(viewLineLayoutParams);
		
		linearLayout.addView(textView);
		linearLayout.addView(viewLine);
		return linearLayout;
	}
}
