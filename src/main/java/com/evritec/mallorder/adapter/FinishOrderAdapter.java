/*
 * Shows orders grouped under date headers in an expandable list. date and orders are parallel
 * lists: group g's header is date.get(g) and its rows are orders.get(g), so both lists must have
 * the same length. Each child row turns one OrderProcessUtil into labelled text for its id, order
 * time, customer name, address, phone, item count, amount and status. Views are reused through
 * holder objects stored in each view's tag, and every bind rewrites the text fields.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.util.OrderProcessUtil;

import java.util.ArrayList;

public class FinishOrderAdapter extends BaseExpandableListAdapter{

	private LayoutInflater inflater;

	Context context;
	private ArrayList<ArrayList<OrderProcessUtil>> orders = new ArrayList<ArrayList<OrderProcessUtil>>();
	private ArrayList<String> date = new ArrayList<String>();
	
	/**
	 * Keeps the caller's lists themselves, not copies, so the caller must keep date and orders in
	 * step.
	 */
	public FinishOrderAdapter(Context context, ArrayList<String> date, ArrayList<ArrayList<OrderProcessUtil>> orders) {
		this.context = context;
		this.date = date;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition).get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if(convertView == null){
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.already_order_finish_item, null);
			holder.numText = (TextView) convertView.findViewById(R.id.already_order_num);
			holder.timeText = (TextView) convertView.findViewById(R.id.already_order_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.already_order_status);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.already_order_name);
			holder.addressText = (TextView) convertView.findViewById(R.id.already_order_add);
			holder.phoneText = (TextView) convertView.findViewById(R.id.already_order_phone);
			
			holder.amountText = (TextView) convertView.findViewById(R.id.already_good_amount);
			holder.priceText = (TextView) convertView.findViewById(R.id.already_good_money);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		
		// Every field reads the same order through orders.get(groupPosition).get(childPosition).
		holder.numText.setText("订单号码:"+orders.get(groupPosition).get(childPosition).getOrderId());
		holder.timeText.setText("下单时间:"+orders.get(groupPosition).get(childPosition).getAddTime());
		holder.nameText.setText("姓名:"+orders.get(groupPosition).get(childPosition).getName());
		holder.addressText.setText("收货地址:"+orders.get(groupPosition).get(childPosition).getAddress());
		holder.phoneText.setText("联系电话:"+orders.get(groupPosition).get(childPosition).getPhone());
		// The goods-count text must contain an underscore, and the part after the first one is
		// shown; for example "a_3" shows 3 items. Without an underscore, index [1] throws
		// ArrayIndexOutOfBoundsException.
		holder.amountText.setText("商品个数:"+orders.get(groupPosition).get(childPosition).getGoodcount().split("_")[1]+"件");
		// Parsing to double normalizes the amount text, so "12" prints as "12.0". Non-numeric text
		// throws NumberFormatException.
		holder.priceText.setText("订单金额:"+Double.parseDouble(orders.get(groupPosition).get(childPosition).getGoodMoney())+"元");
		// Type codes "2", "4" and "6" each map to one fixed status label.
		if(orders.get(groupPosition).get(childPosition).getType().equals("2")){
			holder.statusText.setText("完成");
		}else if(orders.get(groupPosition).get(childPosition).getType().equals("4")){
			holder.statusText.setText("取消订单");
		}else if(orders.get(groupPosition).get(childPosition).getType().equals("6")){
			holder.statusText.setText("已退款");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's list from orders, so a group with an empty list expands to no rows.
		return orders.get(groupPosition).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return date.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return date.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if(convertView == null){
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.order_head_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.finish_order_title);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		holder.titleText.setText(date.get(groupPosition));
		return convertView;
	}
	/**
	 * IDs are plain positions, which match the data only while the caller leaves both lists
	 * unchanged.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public static class ChildHolder{
		public TextView numText;
		public TextView timeText;
		public TextView statusText;
		public TextView nameText;
		public TextView addressText;
		public TextView phoneText;
		public TextView amountText;
		public TextView priceText;
	}
	public static class GroupHolder{
		public TextView titleText;
	}

}
