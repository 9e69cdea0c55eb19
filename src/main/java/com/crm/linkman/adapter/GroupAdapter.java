/*
 * Shows group DTOs in a list whose first row is a search bar, with one group name on each later
 * row. A section heading appears above the first group of each run that shares a header. Every
 * position after zero maps to item position minus one, and getCount, getItemViewType and getView
 * all rely on that one-row shift.
 */
package com.crm.linkman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crm.model.LinkmanGroupDto;
import com.torsadex.crm.R;

import java.util.List;

/**
 * 显示群组adapter
 *
 */
public class GroupAdapter extends ArrayAdapter<LinkmanGroupDto> {

    private LayoutInflater inflater;
    private String newGroup;
    /**
     * These hold views of the row bound in the latest getView call. They are reassigned on each
     * call, so they only mean something within it.
     */
    private TextView groupHeader;
    private View upLine;
    private View upheaderLine;
    private View downLine;
    private String header;
    public GroupAdapter(Context context, int resource, List<LinkmanGroupDto> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        newGroup = context.getResources().getString(R.string.The_new_group_chat);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 (the search bar) and every other position gets type 3. A recycled
        // convertView only comes back for a row of the same type, so a group row never receives
        // the search bar layout.
        return position == 0 ? 0 : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.linkman_search_bar, null);
        } else {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.linkman_row_group, null);
            groupHeader = (TextView) convertView.findViewById(R.id.group_header);
            upLine = convertView.findViewById(R.id.linkman_group_matchup_line);
            downLine = convertView.findViewById(R.id.linkman_group_leftdown_line);
            upheaderLine = convertView.findViewById(R.id.linkman_group_upheader_line);
            // The heading is hidden when this item's header is null or matches the previous item's
            // header, and position 1 always shows it. For headers [A, A, B], positions 1 and 3
            // show a heading, while position 2 shows only the lower line.
            header = getItem(position - 1).getHeader();
            // 与上一项同组时不显示分组标题
            if(position!=1 && (header==null || header.equals(getItem(position - 2).getHeader())) )
            {
                groupHeader.setVisibility(View.GONE);
                upheaderLine.setVisibility(View.GONE);
                upLine.setVisibility(View.GONE);
                downLine.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only this exact header text selects my_manage_group. Any other header, including
                // a null one at position 1, gets my_attent_group.
                if("我创建的组".equals(header))
                {
                    groupHeader.setText(R.string.my_manage_group);
                    groupHeader.setVisibility(View.VISIBLE);
                    upheaderLine.setVisibility(View.VISIBLE);
                    upLine.setVisibility(View.VISIBLE);
                    downLine.setVisibility(View.GONE);
                }
                else
                {
                    groupHeader.setText(R.string.my_attent_group);
                    upheaderLine.setVisibility(View.VISIBLE);
                    groupHeader.setVisibility(View.VISIBLE);
                    upLine.setVisibility(View.VISIBLE);
                    downLine.setVisibility(View.GONE);
                }
            }
            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
           nameTextView.setText(getItem(position - 1).getLinkmanGroupName());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Adds one row for the search bar in front of the group items.
        return super.getCount() + 1;
    }
}
