/*
 * Immutable value for one list view: all three fields are set only by the constructor and there
 * are no setters.
 */
package com.crm.model;

/**
 * 列表视图（筛选条件）
 * A saved list view the server offers with the customer list; its id is sent back as viewId.
 */
public class EntityView {

	private long viewId;// 视图ID
	private String viewName;// 视图名称
	private boolean isDefault;// 是否默认视图

	public EntityView(long viewId, String viewName, boolean isDefault) {
		this.viewId = viewId;
		this.viewName = viewName;
		this.isDefault = isDefault;
	}

	public long getViewId() {
		return viewId;
	}

	public String getViewName() {
		return viewName;
	}

	/**
	 * The accessor follows the is-prefix style for booleans, so bean-style readers see a property
	 * named default.
	 */
	public boolean isDefault() {
		return isDefault;
	}
}
