/*
 * Checks form input given as text. Each single check trims the value and tests it against one
 * precompiled pattern, and returns false for null. isDate also rejects calendar dates that do not
 * exist. validatorForms walks the column groups of a dynamic form in order and finds each checked
 * column's widget by a reflective R.id lookup built from the prefix and the column name. It turns
 * the first empty or mismatching value into a message, and an empty string means every checked
 * field passed.
 */
package com.crm.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.crm.constants.FormConst;
import com.crm.model.ColumnGroup;
import com.crm.model.ColumnGroup.ColumnDefinition;
import com.torsadex.crm.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单校验
 * The single checks take the text of one field; validatorForms checks a whole dynamic form.
 */
public class ValidatorForm {

	// 数字
	private static final Pattern DIGIT = Pattern.compile("^[0-9]+$");
	// 小数
	private static final Pattern FLOAT = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
	// 数字和字母
	private static final Pattern DIGIT_AND_NUM = Pattern.compile("^[A-Za-z0-9]+$");
	// 邮编：6位数字
	private static final Pattern POST_CODE = Pattern.compile("^[0-9]{6}$");
	// 手机号：1开头的11位数字
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9][0-9]{9}$");
	// 固定电话：区号可选（可带“-”），7到8位号码，分机号可选
	private static final Pattern PHONE_NO = Pattern.compile("^(0[0-9]{2,3}-?)?[1-9][0-9]{6,7}(-[0-9]{1,6})?$");
	// 身份证号：15位数字，或17位数字加一位数字或X
	private static final Pattern ID_CARD_NO = Pattern.compile("^([0-9]{15}|[0-9]{17}[0-9Xx])$");
	// 汉字
	private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+$");
	// 邮箱
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 日期：yyyy-MM-dd，可带时间HH:mm或HH:mm:ss
	private static final Pattern DATE = Pattern.compile("^([0-9]{4}-[0-9]{1,2}-[0-9]{1,2})( [0-9]{1,2}:[0-9]{2}(:[0-9]{2})?)?$");

	/**
	 * 非空：去掉首尾空白后还有内容
	 */
	public static boolean isNotNull(String value) {
		// Whitespace-only input such as "  " counts as empty, so a field of spaces fails the
		// required check in validatorForms.
		return value != null && value.trim().length() > 0;
	}

	/**
	 * 数字
	 */
	public static boolean isDigit(String value) {
		// The pattern needs one or more ASCII digits and nothing else, so signs, decimal points
		// and the empty string all fail: "-3" and "1.5" are rejected.
		return matches(DIGIT, value);
	}

	/**
	 * 数字和字母
	 */
	public static boolean isDigitAndNum(String value) {
		return matches(DIGIT_AND_NUM, value);
	}

	/**
	 * 邮编
	 */
	public static boolean isPostCode(String value) {
		return matches(POST_CODE, value);
	}

	/**
	 * 手机号
	 */
	public static boolean isMobileNo(String value) {
		// The value needs eleven digits, starting with 1 and then a digit from 3 to 9:
		// "13800000004" passes and "12800000004" fails.
		return matches(MOBILE_NO, value);
	}

	/**
	 * 邮箱
	 */
	public static boolean isEmail(String value) {
		return matches(EMAIL, value);
	}

	/**
	 * 固定电话
	 */
	public static boolean isPhoneNo(String value) {
		// The value may start with an area code of 0 plus two or three digits and an optional
		// dash. Then comes a seven or eight digit number not starting with 0, then an optional
		// dash and up to six extension digits. For example, "010-12345678-12" passes.
		return matches(PHONE_NO, value);
	}

	/**
	 * 身份证号
	 */
	public static boolean isIdCardNo(String value) {
		// Only length and character class are checked: 15 digits, or 17 digits plus a digit or X
		// in either case.
		return matches(ID_CARD_NO, value);
	}

	/**
	 * 汉字
	 */
	public static boolean isChinese(String value) {
		return matches(CHINESE, value);
	}

	/**
	 * 日期格式：yyyy-MM-dd（可带时间），且是存在的日期
	 */
	public static boolean isDate(String value) {
		if (value == null) {
			return false;
		}
		// The pattern fixes the overall shape and captures only the date part in group 1. The
		// optional time part is matched by shape alone and is never parsed.
		Matcher matcher = DATE.matcher(value.trim());
		if (!matcher.matches()) {
			return false;
		}
		// Single-letter fields accept one- or two-digit month and day. Non-lenient parsing throws
		// for dates that do not exist, so "2024-02-30" returns false while the leap day
		// "2024-02-29" returns true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		sdf.setLenient(false);
		try {
			sdf.parse(matcher.group(1));
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 校验动态表单
	 * For every column with a verifyType, reads the EditText R.id.[prefix][columnName] (the widget
	 * DynamicEditEntity built) and checks it: any verifyType makes the field required, then the
	 * value must match the verifyType. Stops at the first failure.
	 * 
	 * @param activity 表单所在界面
	 * @param columnGroups 字段组集合
	 * @param prefix 命名前缀，如"customer_"
	 * @return 校验通过返回""，否则返回提示信息，如"客户名称不能为空"
	 * @throws NoSuchFieldException 没有该字段的R.id
	 * @throws IllegalAccessException 无法读取R.id
	 */
	public static String validatorForms(Activity activity, List<ColumnGroup> columnGroups, String prefix)
			throws NoSuchFieldException, IllegalAccessException {
		// A null group list leaves nothing to check, so it counts as passed.
		if (columnGroups == null) {
			return "";
		}
		for (ColumnGroup columnGroup : columnGroups) {
			List<ColumnDefinition> columnDefinitions = columnGroup.getColumnDefinitions();
			if (columnDefinitions == null) {
				continue;
			}
			for (ColumnDefinition column : columnDefinitions) {
				String verifyType = column.getVerifyType();
				// Columns without a verifyType are skipped entirely, even when their field is
				// empty.
				if (verifyType == null || verifyType.length() == 0) {
					continue;
				}
				// The id is looked up by name on the generated R.id class. For example, prefix
				// "customer_" and column "name" need a field customer_name. A missing field throws
				// NoSuchFieldException to the caller instead of skipping the column.
				Field field = R.id.class.getField(prefix + column.getColumnName());
				View view = activity.findViewById(field.getInt(null));
				String value = "";
				// If the view is absent or is not a TextView, the value stays empty and the column
				// fails the required check below.
				if (view instanceof TextView) {
					value = ((TextView) view).getText().toString();
				}
				String displayName = column.getDisplayName() == null ? "" : column.getDisplayName();
				// Any non-empty verifyType makes the field required. The empty check runs before
				// the type check, and its message never uses verifyTips.
				if (!isNotNull(value)) {
					return displayName + FormConst.NOT_NULL_CHINESE;
				}
				// Type checks run on the trimmed text, so surrounding spaces never cause a
				// mismatch.
				value = value.trim();
				String error = null;
				if (verifyType.equals(FormConst.VERIFY_DIGIT)) {
					error = isDigit(value) ? null : FormConst.DIGIT_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_FLOAT)) {
					error = matches(FLOAT, value) ? null : FormConst.DIGIT_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_WORD_AND_NUM)) {
					error = isDigitAndNum(value) ? null : FormConst.WORDANDNUM_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_CHINESE_CHARACTER)) {
					error = isChinese(value) ? null : FormConst.CHINESECHARACTER_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_MOBILE)) {
					error = isMobileNo(value) ? null : FormConst.MOBILE_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_PHONE)) {
					error = isPhoneNo(value) ? null : "不是电话号码";
				} else if (verifyType.equals(FormConst.VERIFY_EMAIL)) {
					error = matches(EMAIL, value) ? null : FormConst.EMAIL_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_DATE)) {
					error = isDate(value) ? null : FormConst.DATE_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_IDCARD_NO)) {
					error = isIdCardNo(value) ? null : FormConst.IDCARDNO_CHINESE;
				} else if (verifyType.equals(FormConst.VERIFY_POST)) {
					error = isPostCode(value) ? null : FormConst.POST_CHINESE;
				}
				// An unknown verifyType leaves error null, so such a column only has to be
				// non-empty.
				if (error != null) {
					// 有校验提示时以提示为准
					String tips = column.getVerifyTips();
					// Without tips, the message is the display name followed by the error text.
					// For example, a column shown as 邮箱 gets 邮箱 plus the email error text.
					return (tips != null && tips.length() > 0) ? tips : displayName + error;
				}
			}
		}
		return "";
	}

	private static boolean matches(Pattern pattern, String value) {
		// Trims before matching, so callers may pass untrimmed text; null never matches.
		return value != null && pattern.matcher(value.trim()).matches();
	}
}
