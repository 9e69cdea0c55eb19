/*
 * Binds a list of AuditRecordsDto approval records to rows of the audit_list2_item layout, reusing
 * inflated rows through a ViewHolder stored as each row's tag. getView fills the title, date, id
 * and status label for a position. It then passes the portrait view, image URL, requester id and
 * requester name to an ImageLoaderAudit, together with the shared listener field that draws either
 * the loaded bitmap or a short text portrait. After construction the adapter works on the list
 * reference it holds; addItems and addItemsByRefresh change it without calling
 * notifyDataSetChanged, so callers do that themselves.
 */
package com.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crm.constants.Constant;
import com.crm.custom.view.PortraitView;
import com.crm.model.AuditRecordsDto;
import com.torsadex.crm.R;

import java.util.List;
import java.util.Random;

/**
 * 
 *@ClassName: AuditRecordsListAdapter
 *描述	审批记录的Adapter
 */
public class AuditRecordsListAdapter extends BaseAdapter{
	private Context context;
	private List<AuditRecordsDto> data;
	private LayoutInflater inflater;
	/**
	 * Compared only against "submit" in getView; any other value selects the submitter label.
	 */
	private String listType;
	private ImageLoaderAudit imageLoader;
	

	public AuditRecordsListAdapter(Context context,List<AuditRecordsDto> data,String listType){
		
		this.data=data;
		this.context=context;
		this.listType=listType;
		this.inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoaderAudit();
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
	
	/**
	 * Appends to the list object currently held, which is the caller's own list from the
	 * constructor or from addItemsByRefresh, so that list grows too.
	 */
	public void addItems(List<AuditRecordsDto> items){
		this.data.addAll(items);
	}
	
	/**
	 * Replaces the reference instead of copying, so later addItems calls append to the list given
	 * here.
	 */
	public void addItemsByRefresh(List<AuditRecordsDto> items){
		this.data=items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=this.inflater.inflate(R.layout.audit_list2_item, parent, false);
			
			holder=new ViewHolder();
			holder.toux2Audit=(PortraitView)convertView.findViewById(R.id.toux2Audit);
			holder.formType=(TextView)convertView.findViewById(R.id.formType);
			holder.createDate=(TextView)convertView.findViewById(R.id.createDate);
			holder.auditRecordsId=(TextView)convertView.findViewById(R.id.auditRecordsId);
			holder.auditStatus=(TextView)convertView.findViewById(R.id.auditStatus);
			holder.auditOrSubmit=(TextView)convertView.findViewById(R.id.auditOrSubmit);
			holder.userName=(TextView)convertView.findViewById(R.id.userName);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		
		holder.formType.setText(data.get(position).getRequestUserName()+"的"+data.get(position).getFormType());
		holder.createDate.setText(data.get(position).getCreateDate());
		holder.auditRecordsId.setText(String.valueOf(data.get(position).getAuditRecordsId()));
		
		
		// Each of the four known status strings maps to a label and a color; audit and noAudit
		// share the same pending label and color.
		if(data.get(position).getAuditStatus().equals("audit")){
			holder.auditStatus.setText("[待审批]");
			holder.auditStatus.setTextColor(Color.parseColor("#4488ff"));
		}
		else if(data.get(position).getAuditStatus().equals("pass")){
			holder.auditStatus.setText("审批完成[已通过]");
			holder.auditStatus.setTextColor(Color.parseColor("#999999"));
		}
		else if(data.get(position).getAuditStatus().equals("refuse")){
			holder.auditStatus.setText("审批完成[已拒绝]");
			holder.auditStatus.setTextColor(Color.parseColor("#f05536"));
		}
		else if(data.get(position).getAuditStatus().equals("noAudit")){
			holder.auditStatus.setText("[待审批]");
			holder.auditStatus.setTextColor(Color.parseColor("#4488ff"));
		}
		
		// Both branches fill userName but keep it GONE, so only the auditOrSubmit label shows.
		// Submit lists label the approver, and every other list type labels the submitter.
		if(listType.equals("submit")){
			holder.auditOrSubmit.setText("批阅人：");
			holder.userName.setText(data.get(position).getAuditableUserName());
			holder.userName.setVisibility(View.GONE);
		}else{
			holder.auditOrSubmit.setText("提交人：");
			holder.userName.setText(data.get(position).getRequestUserName());
			holder.userName.setVisibility(View.GONE);
		}
		
		// The portrait always uses the requester's id and name, whichever listType is set.
		setUserToux(holder.toux2Audit, data.get(position).getProtrait(),String.valueOf(data.get(position).getRequestUserId()), data.get(position).getRequestUserName());
		return convertView;
	}
	
	
	static class ViewHolder{
		PortraitView toux2Audit;
		TextView formType,createDate,auditRecordsId,auditStatus,auditOrSubmit,userName;
	}
	
	
	/**
	 * 设置用户头像
	 * @param userToux
	 * @param userName
	 */
	private void setUserToux(PortraitView userToux,String urlS,String userId,String userName){
		
		String urlS_;
		
		// Any URL containing img_id=0 is passed to the loader as an empty string instead of the
		// original URL.
		if(urlS.contains("img_id=0")){
			urlS_="";
		}else{
			urlS_=urlS;
		}
		
		imageLoader.loadImage(userToux, urlS_,userId,listener,userName);
	}
	
	ImageLoaderAudit.OnImageLoaderListener listener=new ImageLoaderAudit.OnImageLoaderListener() {
		
		@Override
		public void onImageLoad(PortraitView image, Drawable drawable) {
			// The cast requires the loader to deliver a BitmapDrawable; any other Drawable type
			// would fail here.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();
			/** 显示用户头像*/
			image.showImagePortrait(bitmap, 2.5f);
			
		}
		
		@Override
		public void onError(PortraitView image,String name) {
			/** 显示用户头像*/
			
			Random random=new Random();
			// nextInt(5) yields 0 to 4, so Constant.msgPortrait needs at least five entries.
			int i=random.nextInt(5);
			
			// Names longer than two characters keep only their last two, so a four-character name
			// ABCD shows CD; names of one or two characters show whole.
			image.showLabelPortrait(name.length()>2?name.substring(name.length()-2,name.length()):name,Constant.msgPortrait[i],12.0f);
			
		}
	};


}
