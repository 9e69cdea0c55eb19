/*
 * Binds EntityRemind contract reminders to rows of the contract item layout and opens
 * ContractDetailActivity for the tapped row. getView reuses a tagged ViewHolder, gives the row a
 * randomly chosen title background, and writes date, content, entity id and name. The id stored in
 * a TextView is what ClickListener parses and passes on as the contract id.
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

import com.crm.activity.ContractDetailActivity;
import com.crm.model.EntityRemind;
import com.torsadex.crm.R;

import java.util.List;

public class NotificationContractAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as is; count and binding read it live on each call.
     */
    private List<EntityRemind> data;    //数据
    private LayoutInflater inflater;    //填充器
    private Context context;    //上下文

    public NotificationContractAdapter(Context _context, List<EntityRemind> _data) {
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
        // Position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //利用ListView的缓存机制，重复使用convertView
        if (convertView == null) {
            final int layout = R.layout.jpush_notitfication_contract_item; //合同通知的列表项
            convertView=inflater.inflate(layout, parent, false);

            // The holder is created only for freshly inflated rows and reused through the tag
            // afterwards.
            holder=new ViewHolder();

            holder.contractCreateDate = ((TextView) convertView.findViewById(R.id.push_notification_contract_date)); //通知日期
            holder.contractContent = ((TextView) convertView.findViewById(R.id.push_notification_contract_content)); //通知内容
            holder.contractId = ((TextView) convertView.findViewById(R.id.push_notification_contract_id));
            holder.contractTitle = ((TextView) convertView.findViewById(R.id.push_notification_contract_title));
            holder.contractView = ((TextView) convertView.findViewById(R.id.push_notification_contract_view));
            holder.contractClick = ((LinearLayout) convertView.findViewById(R.id.push_notification_contract_click));
            holder.contractLayout = ((LinearLayout) convertView.findViewById(R.id.push_notification_contract_layout));
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Visible only for row 0 and hidden on every other row.
        if(position==0) {
            holder.contractView.setVisibility(View.VISIBLE);
        } else {
            holder.contractView.setVisibility(View.GONE);
        }
        // 1 + Math.random()*6 falls in [1,7) and truncates to 1..6, e.g. 0.2 → 2.2 → 2. The
        // contract drawable comes first in this mapping. Each bind draws again, so the colour is
        // not stable per item.
        int index = (int)(1 + Math.random()*(6-1+1));
        if(index==1) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_contract_title_radius);
        }else if(index==2) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_custom_title_radius);
        }else if(index==3) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_customer_title_radius);
        }else if(index==4) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_announcement1_title_radius);
        }else if(index==5) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_announcement2_title_radius);
        }else if(index==6) {
            holder.contractLayout.setBackgroundResource(R.drawable.jpush_audit_announcement3_title_radius);
        }
        holder.contractCreateDate.setText(data.get(position).getCreateDate()); //通知日期
        holder.contractContent.setText(data.get(position).getEntityContent()); //通知的内容
        // The id is written as text because ClickListener recovers it from the view, not from data
        // or the position.
        holder.contractId.setText(data.get(position).getEntityId());
        holder.contractTitle.setText(data.get(position).getEntityName());
        // Replaced on every bind; the listener holds no row state, so stale listeners are not a
        // concern.
        holder.contractClick.setOnClickListener(new NotificationContractAdapter.ClickListener());
        return convertView;
    }

    static class ViewHolder {

        TextView contractCreateDate;
        TextView contractContent; //通知内容
        TextView contractId;
        TextView contractTitle;
        TextView contractView;
        LinearLayout contractLayout;
        LinearLayout contractClick;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the clicked click layout and its descendants are searched, so the id TextView
            // has to be nested inside push_notification_contract_click.
            TextView textView1= (TextView) v.findViewById(R.id.push_notification_contract_id);
            Intent intent=new Intent();
            // Required for startActivity when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Parsed with Long.valueOf, which throws NumberFormatException for empty or
            // non-numeric text; the target activity receives a long extra.
            intent.putExtra("contractId", Long.valueOf(textView1.getText().toString()));
            intent.setClass(context, ContractDetailActivity.class);
            context.startActivity(intent);
        }
    }
}
