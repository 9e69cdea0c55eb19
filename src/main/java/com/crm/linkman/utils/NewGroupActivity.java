/*
 * Lets the user name a new chat group, pick its members on a second screen and create it as a
 * private group on the chat server. save checks the name and starts the picker for a result.
 * onActivityResult reads the picked ids and the name, read again from the field, and passes them
 * to createGroup. createGroup calls the server on a worker thread, then either shows a toast or
 * finishes with RESULT_OK.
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
		// A cancelled picker or a result with no Intent creates nothing and leaves this screen
		// open.
		if (requestCode == REQUEST_PICK_MEMBERS && resultCode == RESULT_OK && data != null) {
			createGroup(getGroupName(), data.getStringArrayExtra("newmembers"));
		}
	}

	private void createGroup(final String groupName, final String[] members) {
		// 建群要访问聊天服务器，放在子线程中，结果回到主线程显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().createPrivateGroup(groupName, members);
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NewGroupActivity.this, "创建群组失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					// On failure the screen stays open with the typed name, so saving again
					// retries.
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}).start();
	}

	private String getGroupName() {
		// Trimmed, so a name made only of spaces counts as empty in save.
		return groupNameEditText.getText().toString().trim();
	}
}
