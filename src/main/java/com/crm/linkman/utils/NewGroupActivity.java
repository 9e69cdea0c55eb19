/*
 * Creates a private group in two steps. save checks the name and opens the member picker. When the
 * picker returns RESULT_OK with data, the group is created from the name in the text box and the
 * returned member ids. Success closes the page with RESULT_OK; failure shows the error and keeps
 * the page open for another try.
 */
package com.crm.linkman.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.torsadex.crm.R;

/**
 * 新建群聊：输入群名称，保存时选择成员（GroupPickContactsActivity），选好后建群并返回RESULT_OK
 */
public class NewGroupActivity extends BaseActivity {
	private static final int REQUEST_PICK_MEMBERS = 0;
	private EditText groupNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman_activity_new_group);
		groupNameEditText = (EditText) findViewById(R.id.new_group_name);
	}

	/**
	 * 保存（布局中android:onClick="save"）：群名称不能为空，之后选择成员
	 */
	public void save(View view) {
		if (getGroupName().length() == 0) {
			Toast.makeText(this, "请输入群组名称", Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(new Intent(this, GroupPickContactsActivity.class), REQUEST_PICK_MEMBERS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_MEMBERS && resultCode == RESULT_OK && data != null) {
			// The name is read again from the box here, so any edit made before the picker
			// returned is used. Cancelled or data-less results do nothing.
			createGroup(getGroupName(), data.getStringArrayExtra("newmembers"));
		}
	}

	private void createGroup(String groupName, String[] members) {
		try {
			EMGroupManager.getInstance().createPrivateGroup(groupName, members);
		} catch (EaseMobException e) {
			Toast.makeText(this, "创建群组失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	private String getGroupName() {
		return groupNameEditText.getText().toString().trim();
	}
}
