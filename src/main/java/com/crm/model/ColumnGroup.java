/*
 * Holds a dynamic form as groups of column definitions. ColumnGroup and ColumnDefinition both
 * order themselves by displayIndex through the shared compareIndex, so sorting the group list and
 * each group's list gives ascending display order. ColumnOption holds the choices of a select
 * column, each with its own default-selection flag.
 */
package com.crm.model;

import java.util.List;

/**
 * 表格字段分组
 * A group of columns of a dynamic entity form (loadColumns). Groups and the columns inside a group
 * are both sorted by displayIndex, smallest first.
 */
public class ColumnGroup implements Comparable<ColumnGroup> {

	private String groupName;// 分组名称
	private int displayIndex;// 显示顺序
	/**
	 * The list is stored by reference and may be null until set; compareTo never looks at it.
	 */
	private List<ColumnDefinition> columnDefinitions;// 分组中的字段

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}

	public List<ColumnDefinition> getColumnDefinitions() {
		return columnDefinitions;
	}

	public void setColumnDefinitions(List<ColumnDefinition> columnDefinitions) {
		this.columnDefinitions = columnDefinitions;
	}

	@Override
	public int compareTo(ColumnGroup another) {
		// Equal displayIndex values compare as 0, so a stable sort such as Collections.sort keeps
		// those groups in their list order.
		return compareIndex(this.displayIndex, another.displayIndex);
	}

	/**
	 * Compares two display indexes without subtracting, so large values cannot overflow.
	 */
	private static int compareIndex(int x, int y) {
		// Example: compareIndex(Integer.MIN_VALUE, 1) gives -1, whereas x - y would wrap around to
		// a large positive number.
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}

	/**
	 * 字段定义
	 * formType: text, pk, date, select, integer, float, ...; verifyType: not-null, mobile, phone,
	 * email, digit, float, date, idCardNo, wordAndNum, chineseCharacter, post, or "" for none.
	 * A pk value is "displayName-entityId".
	 */
	public static class ColumnDefinition implements Comparable<ColumnDefinition> {

		private String columnName;// 字段名
		private String displayName;// 显示名称
		private String formType;// 表单类型
		private String verifyType;// 校验类型
		private String verifyTips;// 校验提示
		/**
		 * The value is text whatever the formType, so integer, float and date values need parsing
		 * by whoever reads them.
		 */
		private String columnValue;// 字段值
		private int displayIndex;// 显示顺序
		private List<ColumnOption> columnOptions;// 下拉选项，只有select才有

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getFormType() {
			return formType;
		}

		public void setFormType(String formType) {
			this.formType = formType;
		}

		public String getVerifyType() {
			return verifyType;
		}

		public void setVerifyType(String verifyType) {
			this.verifyType = verifyType;
		}

		public String getVerifyTips() {
			return verifyTips;
		}

		public void setVerifyTips(String verifyTips) {
			this.verifyTips = verifyTips;
		}

		public String getColumnValue() {
			return columnValue;
		}

		public void setColumnValue(String columnValue) {
			this.columnValue = columnValue;
		}

		public int getDisplayIndex() {
			return displayIndex;
		}

		public void setDisplayIndex(int displayIndex) {
			this.displayIndex = displayIndex;
		}

		public List<ColumnOption> getColumnOptions() {
			return columnOptions;
		}

		public void setColumnOptions(List<ColumnOption> columnOptions) {
			this.columnOptions = columnOptions;
		}

		@Override
		public int compareTo(ColumnDefinition another) {
			// A static nested class may call the outer class's private compareIndex directly, so
			// groups and columns share one ordering rule.
			return compareIndex(this.displayIndex, another.displayIndex);
		}
	}

	/**
	 * 下拉选项
	 */
	public static class ColumnOption {

		private String value;// 选项值
		/**
		 * This is primitive, so an option whose flag was never set reads as false; the getter uses
		 * the get prefix rather than is.
		 */
		private boolean defaultSelect;// 是否默认选中

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean getDefaultSelect() {
			return defaultSelect;
		}

		public void setDefaultSelect(boolean defaultSelect) {
			this.defaultSelect = defaultSelect;
		}
	}
}
