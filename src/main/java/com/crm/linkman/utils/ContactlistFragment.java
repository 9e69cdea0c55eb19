/*
 * Holds one static flag shared between pages, with no instance state.
 */
package com.crm.linkman.utils;

/**
 * 联系人列表。hidden记录列表是否被其他页面遮住，新的朋友页面返回时设为false
 */
public class ContactlistFragment {
	public static boolean hidden;
}
