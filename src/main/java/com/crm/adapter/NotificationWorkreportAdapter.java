/*
 * Binds EntityRemind work-report reminders to rows of the work-report item layout and opens
 * WorkreportDetail when a row's click area is tapped. getView follows the same holder-reuse
 * pattern as the other notification adapters. It picks a random title background and fills date,
 * content, id and title from the item at that position. ClickListener reads the id back from the
 * tapped view and sends it along with a fixed list-type marker.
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

import com.crm.activity.WorkreportDetail;
import com.crm.model.EntityRemind;
import com.torsadex.crm.R;

import java.util.List;

public class NotificationWorkreportAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read it on each call, so the owner must call
     * notifyDataSetChanged after changing it.
     */
    private List<EntityRemind> data;    //数据
    private LayoutInflater inflater;    //填充器
    private Context context;    //上下文

    public NotificationWorkreportAdapter(Context _context, List<EntityRemind> _data) {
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
        // The position is returned as the id, so it is not tied to a particular reminder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //利用ListView的缓存机制，重复使用convertView
        if (convertView == null) {
            final int layout = R.layout.jpush_notitfication_workreport_item; //工作报告通知的列表项
            convertView=inflater.inflate(layout, parent, false);

            // Lookups happen only when a row is inflated; recycled rows get their holder from the
            // tag.
            holder=new ViewHolder();

            holder.workreportCreateDate = ((TextView) convertView.findViewById(R.id.push_notification_workreport_date)); //通知日期
            holder.workreportContent = ((TextView) convertView.findViewById(R.id.push_notification_workreport_content)); //通知内容
            holder.workreportId = ((TextView) convertView.findViewById(R.id.push_notification_workreport_id));
            holder.workreportTitle = ((TextView) convertView.findViewById(R.id.push_notification_workreport_title));
            holder.workreportView = ((TextView) convertView.findViewById(R.id.push_notification_workreport_view));
            holder.workreportLayout = ((LinearLayout) convertView.findViewById(R.id.push_notification_workreport_layout));
            holder.workreportClick = ((LinearLayout) convertView.findViewById(R.id.push_notification_workreport_click));
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Visible only for row 0 and hidden on every other row.
        if(position==0) {
            holder.workreportView.setVisibility(View.VISIBLE);
        } else {
            holder.workreportView.setVisibility(View.GONE);
        }
        // Math.random() in [0,1) scaled to [0,6), shifted to [1,7) and truncated gives 1..6, e.g.
        // 0.75 → 5.5 → 5. The mapping matches the announcement adapter's order, and the draw
        // repeats on every bind.
        int index = (int)(1 + Math.random()*(6-1+1));
        if(index==1) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_announcement1_title_radius);
        }else if(index==2) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_announcement2_title_radius);
        }else if(index==3) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_announcement3_title_radius);
        }else if(index==4) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_contract_title_radius);
        }else if(index==5) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_customer_title_radius);
        }else if(index==6) {
            holder.workreportLayout.setBackgroundResource(R.drawable.jpush_audit_custom_title_radius);
        }
        holder.workreportCreateDate.setText(data.get(position).getCreateDate()); //通知日期
        holder.workreportContent.setText(data.get(position).getEntityContent()); //通知的内容
        // The id goes into a TextView so the click handler can recover it without keeping the
        // position.
        holder.workreportId.setText(data.get(position).getEntityId());
        holder.workreportTitle.setText(data.get(position).getEntityName());
        // A fresh listener each bind; it carries no position, so recycled rows open the item they
        // currently show.
        holder.workreportClick.setOnClickListener(new NotificationWorkreportAdapter.ClickListener());
        return convertView;
    }

    static class ViewHolder {

        TextView workreportCreateDate;
        TextView workreportContent; //通知内容
        TextView workreportId;
        TextView workreportTitle;
        TextView workreportView;
        LinearLayout workreportLayout;
        LinearLayout workreportClick;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The search covers only the clicked click layout and its children, so the id TextView
            // must be inside push_notification_workreport_click.
            TextView textView1= (TextView) v.findViewById(R.id.push_notification_workreport_id);
            Intent intent=new Intent(context,WorkreportDetail.class);
            // Lets the activity start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the contract and announcement adapters, the id is sent as a String without
            // parsing, so no NumberFormatException arises here.
            intent.putExtra("workreportId", textView1.getText().toString());
            // The fixed "auditToMeWorkReport" value tells WorkreportDetail which list the report
            // was opened from.
            intent.putExtra("listType", "auditToMeWorkReport");
            context.startActivity(intent);
        }
    }
}
