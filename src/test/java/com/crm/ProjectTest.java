/*
 * Checks the project list's paging, its end-of-data footer, pull-down refresh and item click, and
 * the introduction screen's figures and invest records, against the data the server returns for a
 * logged-in user. Data arrives after the screen starts, so each step polls with waitFor on a row
 * count or a visible panel. The helpers count rows without header and footer, imitate a fling to
 * the end that asks for the next page, and read TextView text from views or activities.
 */
package com.crm;

import static com.crm.TestSupport.start;
import static com.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.ProjectIntroduction;
import com.crm.activity.ProjectList;
import com.crm.custom.view.RefreshListView;
import com.torsadex.crm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Projects: the list with its pages and the introduction with its invest records. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	/**
	 * Runs before each test, so the session exists when the screens start loading.
	 */
	@Before
	public void logIn() {
		TestSupport.login("zhangsan@company.example", "zhangsan123");
	}

	@Test
	public void listPagesRefreshesAndOpensAProject() {
		ProjectList projects = start(ProjectList.class, new Intent());
		RefreshListView list = projects.findViewById(R.id.project_list);
		// The first page holds 15 projects.
		waitFor(() -> rows(list) == 15);
		// getView builds a fresh row just for reading its labels.
		View first = list.getAdapter().getView(1, null, list); // row 0 follows the pull-down header
		assertEquals("稳盈一号", text(first, R.id.project_name));
		assertEquals("6.0%", text(first, R.id.project_yearIncome));
		assertEquals("3个月", text(first, R.id.project_closurePeriod));
		assertEquals("1000元起投", text(first, R.id.project_investStartPoint));
		assertNotNull(((ImageView) first.findViewById(R.id.project_saleStatus_img)).getDrawable());

		// Reaching the end loads the next page, three more projects taking 15 to 18. Adapter
		// position 18 is the 18th project because position 0 is the header.
		scrollToEnd(list);
		waitFor(() -> rows(list) == 18);
		assertEquals("新春专享", text(list.getAdapter().getView(18, null, list), R.id.project_name));
		scrollToEnd(list); // nothing is left: the footer says so
		// The footer is the last adapter position; hasText searches its tree for the no-data
		// label, and the count staying at 18 shows no page was added.
		waitFor(() -> hasText(list.getAdapter().getView(list.getCount() - 1, null, list), "没有数据"));
		assertEquals(18, rows(list));

		// A pull-down refresh brings back only the first page, so the count drops back to 15
		// rather than growing.
		projects.onDownPullRefresh();
		waitFor(() -> rows(list) == 15);

		// Position 2 is the second project after the header. Its id "2" must reach
		// ProjectIntroduction inside the bundle extra "android.project.list".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent open = shadowOf(projects).getNextStartedActivity();
		assertEquals(ProjectIntroduction.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getBundleExtra("android.project.list").getString("projectId"));
	}

	@Test
	public void introductionShowsFiguresAndInvestRecords() {
		// The introduction reads its project id from a Bundle stored under the same extra name the
		// list uses.
		Bundle bundle = new Bundle();
		bundle.putString("projectId", "1");
		ProjectIntroduction intro = start(ProjectIntroduction.class, new Intent().putExtra("android.project.list", bundle));
		// The figures are read only after content_panel has become visible.
		waitFor(() -> intro.findViewById(R.id.content_panel).getVisibility() == View.VISIBLE);
		assertEquals("稳盈一号", text(intro, R.id.project_intro_name));
		assertEquals("3个月", text(intro, R.id.project_invest_deadline));
		assertEquals("到期还本付息", text(intro, R.id.project_repay_type));
		assertEquals("2024", text(intro, R.id.project_start_date_year));
		assertEquals("01-01", text(intro, R.id.project_start_date_monthday));
		assertEquals("45", text(intro, R.id.project_intro_schedule_number));
		assertEquals("6", text(intro, R.id.project_intro_yearincome));
		assertTrue(text(intro, R.id.project_introduction_desc_text).startsWith("        稳盈一号主要投向"));

		// Opening the invest records shows the footer, with one child view per record; this
		// project has two.
		intro.findViewById(R.id.project_invest_record).performClick();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.project_introduction_add_footer).getVisibility());
		LinearLayout records = intro.findViewById(R.id.project_introduction_add_footer_scroll);
		assertEquals(2, records.getChildCount());
		View record = records.getChildAt(0);
		assertEquals("李四", text(record, R.id.project_username));
		assertEquals("10000", text(record, R.id.project_invest_amount_of_money));
		assertEquals("2024-05-06", text(record, R.id.project_invest_date));
	}

	/** Project rows shown, without the list's header and footer. */
	private static int rows(RefreshListView list) {
		// Counts project rows as getCount minus header and footer views, so 17 items with one
		// header and one footer give 15. Before an adapter is set it gives 0, so waitFor can poll
		// from the start.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the last project and lets the list settle, as a fling to the end does. */
	private static void scrollToEnd(RefreshListView list) {
		// getCount() - 1 is the footer, so getCount() - 2 is the last project.
		list.setSelection(list.getCount() - 2); // the footer cannot be selected
		// Running the main looper lets the selection lay out before the idle state is reported.
		shadowOf(Looper.getMainLooper()).idle();
		// Calling the list's own scroll callback with the idle state imitates the end of a fling,
		// which is when the list asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		// A TextView matches only on exact text, a ViewGroup matches when any child does, and any
		// other view never matches. The loop condition also guards the cast, so it ends at once
		// for views that are not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
