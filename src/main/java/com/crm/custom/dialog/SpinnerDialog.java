/*
 * Presents a two-entry report-type picker (周报 and 日报) as a centred dialog and writes the choice
 * back into three TextViews owned by the caller. The constructor fills the entries and onCreate
 * inflates the list and sizes the window. The item-click listener copies the chosen text into the
 * type field, swaps the summary and plan labels to match, then dismisses.
 */
package com.crm.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.adapter.SpinnerListAdapter;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 周报/日报 选择 
 *
 */ 
public class SpinnerDialog extends Dialog {
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Insertion order in the constructor fixes list order: position 0 is 周报 and position 1 is 日报.
	 */
	private List<String> list=new ArrayList<String>();
	private TextView textview,summary,plan;
	private Context context;

	public SpinnerDialog(Context context,int theme,TextView textview,TextView summary,TextView plan) {
		super(context,theme);
		this.context = context;
		this.textview = textview;
		this.summary = summary;
		this.plan = plan;
		
		// The inflater is captured in the constructor so onCreate can inflate the list layout from
		// it.
		inflater = getLayoutInflater();
		list.add("周报");
		list.add("日报");
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.spinner_list, null);
		listView = (ListView) layout.findViewById(R.id.spinner_list);
		listView.setOnItemClickListener(new SpinnerItemClickListener());
		SpinnerListAdapter adapter = new SpinnerListAdapter(context, list);
		listView.setAdapter(adapter);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth(); 
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width minus half the width rounds an odd pixel up, e.g. a 1081 px display gives 1081 -
		// 540 = 541 px.
		params.width = width-(width/2);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}


	private class SpinnerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			TextView txt = (TextView) view.findViewById(R.id.spinner_list_item_text);
			textview.setText(txt.getText());
			// Only an exact 日报 match picks the daily labels; any other text, including 周报, falls
			// through to the weekly ones.
			if(txt.getText().toString().equals("日报")){
				summary.setText(context.getResources().getString(R.string.workreport_edit_todaySummary));
				plan.setText(context.getResources().getString(R.string.workreport_edit_nextPlan));
			}else{
				summary.setText(context.getResources().getString(R.string.workreport_edit_weekSummary));
				plan.setText(context.getResources().getString(R.string.workreport_edit_weekNextPlan));
			}
			// Dismissing after the writes means the caller's fields are already updated by the
			// time the dialog closes.
			dismiss();
		}
		
	}
}
