/*
 * Binds a list of EntityRemind announcement reminders to rows of the announcement item layout, and
 * opens LectureActivity for a row when its click area is tapped. getView reuses the ViewHolder
 * stored in the recycled view's tag, then writes date, content, id and title from the item at that
 * position. The entity id is written into a TextView so that ClickListener can read it back from
 * the clicked view instead of tracking positions.
 */
package com.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.activity.LectureActivity;
import com.crm.model.EntityRemind;
import com.torsadex.crm.R;

import java.util.List;

public class NotificationAnnouncementAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it directly, so the caller's
     * changes appear after notifyDataSetChanged.
     */
    private List<EntityRemind> data;    //数据
    private LayoutInflater inflater;    //填充器
    private Context context;    //上下文

    public NotificationAnnouncementAdapter(Context _context, List<EntityRemind> _data) {
    	data=_data;
        context=_context;

        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so it carries no identity once the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //利用ListView的缓存机制，重复使用convertView
        if (convertView == null) {
            final int layout = R.layout.jpush_notitfication_announcement_item; //公告通知的列表项
            convertView=inflater.inflate(layout, parent, false);

            // Views are looked up once per inflated row and kept in the holder; recycled rows skip
            // findViewById entirely.
            holder=new ViewHolder();

            holder.announcementCreateDate = ((TextView) convertView.findViewById(R.id.push_notification_announcement_date)); //通知日期
            holder.announcementContent = ((TextView) convertView.findViewById(R.id.push_notification_announcement_content)); //通知内容
            holder.announcementId = ((TextView) convertView.findViewById(R.id.push_notification_announcement_id));
            holder.announcementTitle = ((TextView) convertView.findViewById(R.id.push_notification_announcement_title));
            holder.announcementView = ((TextView) convertView.findViewById(R.id.push_notification_announcement_view));
            holder.announcementLayout = ((LinearLayout) convertView.findViewById(R.id.push_notification_announcement_layout));
            holder.announcementClick = ((LinearLayout) convertView.findViewById(R.id.push_notification_announcement_click));
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Only row 0 is made visible and every other row hides it, so a recycled view once used
        // for row 0 does not keep it visible at other positions.
        if(position==0) {
            holder.announcementView.setVisibility(View.VISIBLE);
        } else {
            holder.announcementView.setVisibility(View.GONE);
        }
        // Math.random() lies in [0,1); times 6 gives [0,6), plus 1 gives [1,7), and the int cast
        // truncates to 1..6, e.g. 0.5 → 4.0 → 4. A new value is drawn on every bind, so a row's
        // colour can change when it scrolls back into view.
        int index = (int)(1 + Math.random()*(6-1+1));
        if(index==1) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_announcement1_title_radius);
        }else if(index==2) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_announcement2_title_radius);
        }else if(index==3) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_announcement3_title_radius);
        }else if(index==4) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_contract_title_radius);
        }else if(index==5) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_customer_title_radius);
        }else if(index==6) {
            holder.announcementLayout.setBackgroundResource(R.drawable.jpush_audit_custom_title_radius);
        }
        holder.announcementCreateDate.setText(data.get(position).getCreateDate()); //通知日期
        holder.announcementContent.setText(data.get(position).getEntityContent()); //通知的内容
        holder.announcementId.setText(data.get(position).getEntityId());
        holder.announcementTitle.setText(data.get(position).getEntityName());
        // A new listener is set on each bind; since it reads the id from the view rather than a
        // captured position, recycled rows stay correct.
        holder.announcementClick.setOnClickListener(new NotificationAnnouncementAdapter.ClickListener());

        return convertView;
    }

    static class ViewHolder {

        TextView announcementCreateDate;
        TextView announcementContent; //通知内容
        TextView announcementId;
        TextView announcementTitle;
        TextView announcementView;
        LinearLayout announcementLayout;
        LinearLayout announcementClick;

    }

    private class ClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // findViewById searches only the clicked view and its children, so the id TextView
            // must sit inside the push_notification_announcement_click layout.
            TextView textView1= (TextView) v.findViewById(R.id.push_notification_announcement_id);
            Intent intent=new Intent();
            // Lets startActivity work when context is not an Activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Long.valueOf throws NumberFormatException on empty or non-numeric text, so
            // getEntityId must yield a number in string form.
            intent.putExtra("announcementId", Long.valueOf(textView1.getText().toString()));
            intent.setClass(context, LectureActivity.class);
            context.startActivity(intent);
        }
    }
}
