/*
 * Renders project rows from maps keyed project_name, project_id, project_yearIncome,
 * project_closurePeriod, project_investStartPoint and project_saleStatus into project_list_item
 * views. The constructor decodes three status badge bitmaps from raw drawables and stores them in
 * the MemoryLruCache singleton under fixed keys. getView maps each row's sale status text to one
 * of those keys and reads the bitmap back. Rows are reused through a ViewHolder kept as the view
 * tag, and the add methods append to the caller's list without notifying the list view.
 */
package com.crm.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crm.utils.MemoryLruCache;
import com.torsadex.crm.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 *@ClassName: CustomProjectBaseAdapter
 *描述	继承BaseAdapter，自定义项目列表Adapter
 */
public class CustomProjectBaseAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String,String>> data;
	MemoryLruCache memoryLruCache;
	
	public CustomProjectBaseAdapter(Context context,List<HashMap<String, String>> data){
		this.memoryLruCache=MemoryLruCache.getInstance();
		this.data=data;
		this.context=context;
		// Every construction decodes the three drawables again and stores them under the same
		// three keys in the shared singleton, so all adapters of this class read the same entries.
		memoryLruCache.addBitmapToMemoryCache("bitmapRexiao", BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.project_rexiao))); 
		memoryLruCache.addBitmapToMemoryCache("bitmapDaikai", BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.project_daikai)));
		memoryLruCache.addBitmapToMemoryCache("bitmapShouwan", BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.project_shouwan)));
	}
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			
			// The inflater is fetched only when a new row must be inflated, never for a recycled
			// row.
			LayoutInflater inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.project_list_item, parent, false);
			holder=new ViewHolder();
			
			holder.prijectName=(TextView)convertView.findViewById(R.id.project_name);
			holder.prijectId=(TextView)convertView.findViewById(R.id.project_id);
			
			holder.prijectYearIncome=(TextView)convertView.findViewById(R.id.project_yearIncome);
			holder.prijectClosurePeriod=(TextView)convertView.findViewById(R.id.project_closurePeriod);
			holder.prijectInvestStartPoint=(TextView)convertView.findViewById(R.id.project_investStartPoint);
			holder.ProjectSaleStatus=(ImageView)convertView.findViewById(R.id.project_saleStatus_img);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.prijectName.setText(data.get(position).get("project_name"));
		holder.prijectId.setText(data.get(position).get("project_id"));
		holder.prijectYearIncome.setText(data.get(position).get("project_yearIncome"));
		holder.prijectClosurePeriod.setText(data.get(position).get("project_closurePeriod"));
		holder.prijectInvestStartPoint.setText(data.get(position).get("project_investStartPoint"));
		
		String saleStatus=data.get(position).get("project_saleStatus");
		// Sold out and repaying share the bitmapShouwan badge, investing maps to bitmapRexiao, and
		// starting soon maps to bitmapDaikai. Any other status text sets no image.
		if(saleStatus.equals("已售罄")||saleStatus.equals("还款中")){
			holder.ProjectSaleStatus.setImageBitmap(memoryLruCache.getBitmapFromMemCache("bitmapShouwan"));
			
		}else if(saleStatus.equals("投资中")){
			holder.ProjectSaleStatus.setImageBitmap(memoryLruCache.getBitmapFromMemCache("bitmapRexiao"));
		}else if(saleStatus.equals("即将开始")){
			holder.ProjectSaleStatus.setImageBitmap(memoryLruCache.getBitmapFromMemCache("bitmapDaikai"));
		}
		
		return convertView;
	}
	
	/**
	 * Adds to the list passed to the constructor, so the caller's list grows too. Call
	 * notifyDataSetChanged afterwards for the row to appear.
	 */
	public void addItem(HashMap<String,String> item){
		this.data.add(item);
	}
	
	public void addItems(List<HashMap<String,String>> items){
		this.data.addAll(items);
	}
	
	static class ViewHolder{
		TextView prijectName;
		TextView prijectId;
		TextView prijectYearIncome;
		TextView prijectClosurePeriod;
		TextView prijectInvestStartPoint;
		ImageView ProjectSaleStatus;
	}
	//提供清空缓存的方法
	public void clearCache(){
		// The badges are put into the cache only in the constructor. After this call, getView uses
		// whatever the cache returns for those three keys until a new adapter is built.
		memoryLruCache.clearCache();
	}

}
