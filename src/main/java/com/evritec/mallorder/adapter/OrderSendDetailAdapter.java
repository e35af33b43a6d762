/*
 * Builds a four-section expandable order detail for an order being delivered: status, recipient,
 * order information and purchased goods. The constructor turns the OrderSendUtil into display
 * strings once, in status, infos and orders, each read by child index in the same order as the
 * matching titles in rows. The goods section reads the DetailUtil list directly. getChildType
 * assigns each child one of four layouts, and getChildView inflates or reuses a view of that type
 * through its holder before filling it. The recipient phone row opens a confirm dialog that places
 * a call.
 */
package com.evritec.mallorder.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.image.Constants;
import com.evritec.mallorder.util.DetailUtil;
import com.evritec.mallorder.util.OrderSendUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderSendDetailAdapter extends BaseExpandableListAdapter{

	Context context;
	OrderSendUtil sendUtil;
	private LayoutInflater inflater;
	/**
	 * Child view types must run from 0 to VIEW_TYPE - 1, because the list uses them as indexes
	 * into its recycled-view pools; a new layout needs a new constant and a larger VIEW_TYPE.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int TYPE_4 = 3;
	/**
	 * Row titles indexed [group][child] for groups 0 to 2 only; group 3 has no entry, so every
	 * lookup into rows has to exclude it.
	 */
	private String [][]rows;
	/**
	 * Value column for group 1, read by child index.
	 */
	private String [] infos;
	/**
	 * Value column for group 0: a fixed status text, then the courier name and phone.
	 */
	private ArrayList<String>status = new ArrayList<String>();
	/**
	 * Value column for group 2, filled in setData in the same order as the titles in rows[2].
	 */
	private ArrayList<String>orders = new ArrayList<String>();
	private ArrayList<DetailUtil>detailUtils = new ArrayList<DetailUtil>();
	private AlertDialog.Builder builder;
	private static final int VIEW_TYPE = 4;
	/**
	 * Its length sets the group count to 4, one more than rows has.
	 */
	private String[]titles = new String[] { "订单状态","收货人信息", "订单信息","购买商品小单" };
	//构造函数
	public OrderSendDetailAdapter(Context context,OrderSendUtil sendUtil,ArrayList<DetailUtil>detailUtils) {
		this.context = context;
		this.sendUtil = sendUtil;
		this.detailUtils = detailUtils;
		this.inflater = LayoutInflater.from(context);
		setData();
	}
	/**
	 * Runs once from the constructor, so the strings it builds reflect sendUtil as it was at that
	 * moment.
	 */
	private void setData(){
		rows = new String[][]{
				{"订单状态","配送员","联系方式"},
				{"用户名","联系方式","收货地址:"},
				{"订单编号","支付方式","配送方式","商品金额","配送金额","发票费率","订单总金额","下单时间","备注"},
		};
		// The phone entry carries a tap hint for display only; the dialog and the call read the
		// raw number from sendUtil again.
		infos = new String[]{sendUtil.getName(),sendUtil.getPhone()+"(点击拨打电话)",sendUtil.getAddress()};
		status.add("配送中");
		status.add(sendUtil.getDeliveryName());
		status.add(sendUtil.getDeliveryPhone());
		orders.add(sendUtil.getOrderId());
		//0->到付,1->在线支付
		if(sendUtil.getPayType().equals("0")){
			orders.add("货到付款");
		}else{
			orders.add("在线支付");
		}
		//0->用户自提 1->商家免费配送    3->跑腿公司配送
		if(sendUtil.getSendType().equals("0")){
			orders.add("用户到店消费");
		}else if(sendUtil.getSendType().equals("1")){
			orders.add("商户免费配送");
		}else if(sendUtil.getSendType().equals("3")){
			orders.add("跑腿公司配送");
		}
		// Amounts arrive as strings and are parsed to double, so "12" shows as "12.0元"; a
		// non-numeric value throws NumberFormatException inside the constructor.
		orders.add(Double.parseDouble(sendUtil.getOrderMoney())+"元");
		orders.add(Double.parseDouble(sendUtil.getDeliveryPrice())+"元");
		// Invoice "0" means no invoice; any other value is shown as the invoice amount followed by
		// its title.
		if(sendUtil.getInvoice().equals("0")){
			orders.add("不开发票");
		}else{
			orders.add(Double.parseDouble(sendUtil.getInvoice())+"元"+"(抬头:"+sendUtil.getInvoiceTitle()+")");
		}
		orders.add(Double.parseDouble(sendUtil.getGoodMoney())+"元");
		orders.add(sendUtil.getAddTime());
		orders.add(sendUtil.getRemark());
	}

	// 指定下级某一项的val, 决定抽哪几种view出来
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Address (group 1, child 2) gets the multi-line layout, payment method (group 2, child 1)
		// the layout with a status badge, every goods row the goods layout, and all other rows the
		// plain title/value layout.
		if (groupPosition == 1 && childPosition == 2){
			return TYPE_2;
		}else if (groupPosition == 2 && childPosition == 1){
			return TYPE_3;
		}else if (groupPosition == 3 ){
			return TYPE_4;
		}else{
			return TYPE_1;
		}
	}
	// 抽的view的种类数，比如1，2，3数量的view
	@Override
	public int getChildTypeCount() {
		return VIEW_TYPE;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 3 yields a DetailUtil, every other group yields the row title string, so callers
		// must check the group before casting.
		if(groupPosition == 3){
			return detailUtils.get(childPosition);
		}else{
			return rows[groupPosition][childPosition];
		}
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	/**
	 * NewApi is suppressed for View.setBackground in the payment badge, which exists only from API
	 * level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only the holder matching the computed type is assigned below; the other three stay null.
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		Holder4 holder4 = null;
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.order_handle_detail_item, null);
				holder1 = new Holder1();
				holder1.titleText = (TextView)convertView.findViewById(R.id.detail_text);
				holder1.infoText = (TextView)convertView.findViewById(R.id.detail_info);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.order_handle_detail_item2, null);
				holder2 = new Holder2();
				holder2.titleText = (TextView)convertView.findViewById(R.id.detail_address_text);
				holder2.infoText =  (TextView)convertView.findViewById(R.id.detail_address_info);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = inflater.inflate(R.layout.order_handle_detail_item3, null);
				holder3 = new Holder3();
				holder3.titleText = (TextView)convertView.findViewById(R.id.detail_text3);
				holder3.infoText = (TextView)convertView.findViewById(R.id.detail_info3);
				holder3.statusText= (TextView)convertView.findViewById(R.id.detail_status);
				convertView.setTag(holder3);
				break;
			case TYPE_4:
				convertView = inflater.inflate(R.layout.order_handle_detail_good, null);
				holder4 = new Holder4();
				holder4.goodImage = (ImageView)convertView.findViewById(R.id.order_image);
				holder4.nameText = (TextView)convertView.findViewById(R.id.order_goods_name);
				holder4.normText = (TextView)convertView.findViewById(R.id.order_goods_norm);
				holder4.amountText = (TextView)convertView.findViewById(R.id.order_goods_amount);
				convertView.setTag(holder4);
				break;
			}
		}else{
			//通过tag立刻绑定一个convertview和一个Holder对象,不再去需要每次都去重新绑定。
			switch (type) {
			case TYPE_1:
				holder1 = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (Holder3)convertView.getTag();
				break;
			case TYPE_4:
				holder4 = (Holder4)convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			// In the plain layout the value comes from status, infos or orders, picked by group.
			holder1.titleText.setText(rows[groupPosition][childPosition]);
			if(groupPosition == 0){
				holder1.infoText.setText(status.get(childPosition));
			}else if(groupPosition == 1){
				holder1.infoText.setText(infos[childPosition]);
			}else if(groupPosition == 2){
				holder1.infoText.setText(orders.get(childPosition));
			}
			// All of group 0, the recipient phone and the remark (group 2, child 8) are red; the
			// delivery method (group 2, child 2) is orange; the rest are grey.
			if((groupPosition == 0) || (groupPosition == 1 && childPosition == 1) || (groupPosition ==2 && childPosition == 8)){
				holder1.infoText.setTextColor(context.getResources().getColor(R.color.firebrick));
			}else if(groupPosition == 2 && childPosition == 2){
				holder1.infoText.setTextColor(context.getResources().getColor(R.color.darkorange));
			}else{
				holder1.infoText.setTextColor(context.getResources().getColor(R.color.textgray));
			}
			// Rows are recycled, so every other row clears the listener; otherwise a reused view
			// could still open the call dialog.
			if(groupPosition == 1 && childPosition == 1){
				holder1.infoText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh builder is made on each tap and kept in the field.
						builder = new AlertDialog.Builder(context);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sendUtil.getPhone()));
								context.startActivity(intent);
							}
						});
						builder.setMessage(sendUtil.getPhone());
						builder.create().show();
					}
				});
			}else{
				holder1.infoText.setOnClickListener(null);
			}
			break;
		case TYPE_2:
			holder2.titleText.setText(rows[groupPosition][childPosition]);
			holder2.infoText.setText(infos[childPosition]);
			break;
		case TYPE_3:
			holder3.titleText.setText(rows[groupPosition][childPosition]);
			// Pay type "0" shows a cash-on-delivery badge; for online payment an empty trade
			// number means unpaid and a non-empty one means paid.
			if(sendUtil.getPayType().equals("0")){
				holder3.statusText.setText("到付");
				holder3.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape3));
			}else{
				if(sendUtil.getTrade_no().length() == 0){
					holder3.statusText.setText("未付");
					holder3.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_lightblue));
				}else{
					holder3.statusText.setText("已付");
					holder3.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_darkorange));
				}
			}
			holder3.infoText.setText(orders.get(childPosition));
			break;
		case TYPE_4:
			// The goods row at childPosition is paired with the entry at the same index in the
			// comma-separated goods count.
			ImageLoader.getInstance().displayImage(detailUtils.get(childPosition).getImage(), holder4.goodImage,Constants.IM_IMAGE_OPTIONS);
			holder4.nameText.setText(detailUtils.get(childPosition).getName());
			holder4.normText.setText(detailUtils.get(childPosition).getNorms());
			// With price "25.5" and goodcount "a_2,b_3" at childPosition 1, the entry "b_3" yields
			// "3" and the text reads "25.5元×3".
			holder4.amountText.setText(changeDouble(Double.parseDouble(detailUtils.get(childPosition).getPrice()))+"元×"+sendUtil.getGoodcount().split(",")[childPosition].split("_")[1]);
			break;
		}
		return convertView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Goods count follows detailUtils; groups 0 to 2 have as many children as they have
		// titles.
		if(groupPosition == 3){
			return detailUtils.size();
		}else{
			return rows[groupPosition].length;
		}
	}
	@Override
	public Object getGroup(int groupPosition) {
		return titles[groupPosition];
	}
	@Override
	public int getGroupCount() {
		return titles.length;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeadHolder headHolder = null;
		// Same holder pattern as the children, with a single header layout.
		if(convertView == null){ 
			convertView = inflater.inflate(R.layout.order_handle_detail_title, null);
			headHolder = new HeadHolder();
			headHolder.titleText = (TextView) convertView.findViewById(R.id.order_detail_title);
			convertView.setTag(headHolder);
		}else{
			headHolder = (HeadHolder) convertView.getTag();
		}
		headHolder.titleText.setText(titles[groupPosition]);
		return convertView;
	}
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and the data stays fixed once setData has run.
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/** 
	 * 转换double的小数点
	 */
	private double changeDouble(Double dou){
		// Formats to one decimal, e.g. 12.34 becomes "12.3 "; the trailing space in the pattern is
		// a literal suffix that Double.parseDouble trims before returning 12.3.
		NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
	public static class Holder1{
		TextView titleText,infoText;
	}
	public static class Holder2{
		TextView titleText,infoText;
	}
	public static class Holder3{
		TextView titleText,infoText,statusText; 
	}
	public static class Holder4{
		ImageView goodImage;
		TextView nameText,normText,amountText;
	}
	public static class HeadHolder{
		TextView titleText;
	}
}
