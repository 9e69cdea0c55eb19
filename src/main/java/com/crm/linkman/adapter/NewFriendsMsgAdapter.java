/*
 * Lists friend invitations, each row with the sender, the reason and an agree button. Only
 * invitations in BEINVITEED status get an enabled button; clicking it calls acceptInvitation,
 * which accepts through EMChatManager, then updates the same InviteMessage in memory and in the
 * database through InviteMessgeDao, and redraws so the row switches to its disabled label.
 */
package com.crm.linkman.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.linkman.bean.InviteMessage;
import com.crm.linkman.bean.InviteMessage.InviteMesageStatus;
import com.crm.linkman.utils.InviteMessgeDao;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.torsadex.crm.R;

import java.util.List;

/**
 * 新的朋友：好友邀请列表，对方的邀请可在行上同意
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	private Context context;
	private LayoutInflater inflater;
	private InviteMessgeDao inviteMessgeDao;

	public NewFriendsMsgAdapter(Context context, int resource, List<InviteMessage> objects) {
		super(context, resource, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Each adapter creates its own InviteMessgeDao from the given context.
		this.inviteMessgeDao = new InviteMessgeDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.linkman_row_invite_msg, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.invite_msg_name);
			holder.reason = (TextView) convertView.findViewById(R.id.invite_msg_reason);
			holder.agree = (Button) convertView.findViewById(R.id.invite_msg_agree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InviteMessage msg = getItem(position);
		// Falls back to the sender id when no display name is set, and to empty text when both are
		// null.
		String name = msg.getFromName() != null ? msg.getFromName() : msg.getFrom();
		holder.name.setText(name == null ? "" : name);
		holder.reason.setText(msg.getReason() == null ? "" : msg.getReason());

		if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
			holder.agree.setText("同意");
			holder.agree.setEnabled(true);
			// A fresh listener is bound each time the row is drawn, so a recycled button always
			// acts on the message at its current position.
			holder.agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(msg);
				}
			});
		} else {
			holder.agree.setText(msg.getStatus() == InviteMesageStatus.BEAGREED ? "对方已同意" : "已同意");
			holder.agree.setEnabled(false);
			// Clearing the listener keeps a recycled row from accepting an earlier message.
			holder.agree.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 同意好友邀请：环信成为好友后，邀请记为已同意、已读
	 */
	private void acceptInvitation(InviteMessage msg) {
		try {
			EMChatManager.getInstance().acceptInvitation(msg.getFrom());
		} catch (EaseMobException e) {
			// On failure nothing is stored and the button stays enabled, so the user can try
			// again.
			Toast.makeText(context, "同意失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		msg.setStatus(InviteMesageStatus.AGREED);
		msg.setIsRead("Y");
		ContentValues values = new ContentValues();
		// The status is stored as its enum ordinal, so reordering the InviteMesageStatus constants
		// changes what saved rows mean.
		values.put(InviteMessgeDao.COLUMN_STATUS, msg.getStatus().ordinal());
		values.put(InviteMessgeDao.COLUMN_IS_READ, msg.getIsRead());
		inviteMessgeDao.updateMessage(msg.getId(), values);
		// Redrawing shows the accepted label and disables the button, since the status has already
		// changed in memory.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView name;
		TextView reason;
		Button agree;
	}
}
