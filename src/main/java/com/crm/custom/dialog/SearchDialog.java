/*
 * Shows a full-screen dialog whose content comes from the contact search layout.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.crm.linkman.bean.UserBean;
import com.torsadex.crm.R;

import java.util.List;

/**
 * @title 带搜索功能的联系人列表
 */
public class SearchDialog extends Dialog {
	/** 上下文管理器 */
	private Context context;

	public SearchDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
	}

	/** 初始化视图 */
	public void initView(List<UserBean> userBeans) {
		// Content is set only here, so initView must run before show, and each call inflates and
		// sets a fresh layout.
		View content = View.inflate(context, R.layout.linkman_search_dialog,
				null);
		setContentView(content);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
}
