/*
 * Collects app-wide values: form status codes, a missing-view id, storage names, group view modes,
 * portrait arrays, chart flags, keys for saved list filters, a permission request code and
 * first-launch flags. Every member is static, so other classes read them without an instance.
 */
package com.crm.constants;

import com.torsadex.crm.R;

public class Constant {
    /**
     * These three codes use 0 to 2, the same numbers as the first three HttpRequestStatus codes,
     * so a bare int cannot show which set it came from.
     */
    public static final int STATUS_FORM_ENCODE_ERROR = 0;
    public static final int STATUS_FORM_HTTP_ERROR = 1;
    public static final int STATUS_FORM_ERROR = 2;

    public static final int NULL_VIEW_ID = -1;

    public static final String USER_INFO = "userinfo";
    /**
     * DBConstant.DB_NAME holds the same word in different letter case, so String.equals between
     * the two returns false.
     */
    public static final String DB_NAME = "Torsadex";

    public static final int GROUP_TYPE_DETAILS = 2;
    public static final int GROUP_TYPE_EDIT = 3;

    /**
     * Both portrait arrays hold five entries, so any index from 0 to 4 is valid in either.
     * userPortrait is not final, so its reference and its elements can be changed from anywhere.
     */
    public static final int[] msgPortrait = {R.drawable.msg_default_face1, R.drawable.msg_default_face2,
        R.drawable.msg_default_face3, R.drawable.msg_default_face4, R.drawable.msg_default_face5};

    public static int[] userPortrait = {0xff97CD5E, 0xff3BC1B6, 0xffff6367, 0xff999999, 0xfff7b844};

    /**
     * These match what Boolean.toString produces, so Boolean.parseBoolean turns either one back
     * into its boolean.
     */
    public static final String CHART_FALSE = "false";
    public static final String CHART_TRUE = "true";

    /**
     * Each list kind has an -id key and a -text key, so a saved filter can keep both its id and
     * its label.
     */
    public static final String PREFERENCE_CLUE_FILTER_ID = "clue-filter-id";
    public static final String PREFERENCE_CLUE_FILTER_TEXT = "clue-filter-text";
    public static final String PREFERENCE_CUSTOMER_FILTER_ID = "customer-filter-id";
    public static final String PREFERENCE_CUSTOMER_FILTER_TEXT = "customer-filter-text";
    public static final String PREFERENCE_CONTACT_FILTER_ID = "contact-filter-id";
    public static final String PREFERENCE_CONTACT_FILTER_TEXT = "contact-filter-text";
    public static final String PREFERENCE_OPPORTUNITY_FILTER_ID = "opportunity-filter-id";
    public static final String PREFERENCE_OPPORTUNITY_FILTER_TEXT = "opportunity-filter-text";
    public static final String PREFERENCE_TASK_FILTER_ID = "task-filter-id";
    public static final String PREFERENCE_TASK_FILTER_TEXT = "task-filter-text";
    public static final String PREFERENCE_SOFTUPDATE_IS_SHOW = "softupdate-is-show";
    public static final int SDK_PERMISSION_REQUEST = 127;
    public static final boolean FIRST_TIME_FALSE=false;
    public static final boolean FIRST_TIME_TRUE=true;

}
