/*
 * Lists pending orders, one row per OrderSendUtil, showing a 1-based number, order id, time, name,
 * address and phone. Rows whose sendType is "1" (merchant delivery) also show modify and cancel
 * buttons. Each button carries its order id in its tag, and one shared listener opens either
 * DeliveryWay or VainHandle with that id.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.ui.DeliveryWay;
import com.evritec.mallorder.ui.VainHandle;
import com.evritec.mallorder.util.OrderSendUtil;

import java.util.ArrayList;

public class OrderNewAdapter extends BaseAdapter{


	Context context;
	/**
	 * Reused for every click; each button press replaces it with a fresh Intent before starting
	 * the activity.
	 */
	private Intent intent;
	private ArrayList<OrderSendUtil> sendUtils = new ArrayList<OrderSendUtil>();
	private LayoutInflater inflater;
	public OrderNewAdapter(Context context,ArrayList<OrderSendUtil> sendUtils){
		this.context = context;
		this.sendUtils = sendUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sendUtils.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position index rather than the OrderSendUtil, so callers must look up
		// sendUtils themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.order_finish_item, null);
			holder = new Holder();
			holder.amountText = (TextView) convertView.findViewById(R.id.new_order_amount);
			holder.numText = (TextView) convertView.findViewById(R.id.new_order_num);
			holder.timeText = (TextView) convertView.findViewById(R.id.new_order_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.new_order_status);
			holder.typeText = (TextView) convertView.findViewById(R.id.new_pay_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.new_order_name);
			holder.addText = (TextView) convertView.findViewById(R.id.new_order_add);
			holder.phoneText = (TextView) convertView.findViewById(R.id.new_order_phone);
			holder.goodsText = (TextView) convertView.findViewById(R.id.new_good_amount);
			holder.moneyText = (TextView) convertView.findViewById(R.id.new_good_money);
			holder.modifyText = (TextView) convertView.findViewById(R.id.send_modify);
			holder.cancelText = (TextView) convertView.findViewById(R.id.send_cancel);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Positions start at 0, so the first row shows "1号".
		holder.amountText.setText((position+1)+"号");
		holder.numText.setText("订单号码："+sendUtils.get(position).getOrderId());
		holder.timeText.setText("下单时间："+sendUtils.get(position).getAddTime());
		holder.nameText.setText("姓名："+sendUtils.get(position).getName());
		holder.addText.setText("收货地址："+sendUtils.get(position).getAddress());
		holder.phoneText.setText("联系电话："+sendUtils.get(position).getPhone());
		// Only sendType "1" shows the buttons. The order id goes into each button's tag so the
		// shared listener knows which order was tapped, even after the view is recycled for
		// another row.
		if(sendUtils.get(position).getSendType().equals("1")){
			holder.goodsText.setText("店家免费配送");
			holder.modifyText.setVisibility(View.VISIBLE);
			holder.cancelText.setVisibility(View.VISIBLE);
			holder.modifyText.setOnClickListener(clickListener);
			holder.cancelText.setOnClickListener(clickListener);
			holder.modifyText.setTag(sendUtils.get(position).getOrderId());
			holder.cancelText.setTag(sendUtils.get(position).getOrderId());
		}else{
			holder.goodsText.setText("跑腿公司配送");
			// Hidden buttons keep any listener and tag from an earlier bind, but GONE views can't
			// be clicked.
			holder.modifyText.setVisibility(View.GONE);
			holder.cancelText.setVisibility(View.GONE);
		}
		return convertView;
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The switch dispatches on the view id: modify opens DeliveryWay and cancel opens
			// VainHandle, both in the adapter's context.
			switch (v.getId()) {
			case R.id.send_modify:
				intent = new Intent(context,DeliveryWay.class);
				// The target activity reads the order id from the "orderId" extra, taken from the
				// tag set in getView.
				intent.putExtra("orderId", v.getTag().toString());
				context.startActivity(intent);
				break;
			case R.id.send_cancel:
				intent = new Intent(context,VainHandle.class);
				intent.putExtra("orderId", v.getTag().toString());
				context.startActivity(intent);
				break;
			}
		}
	};
	
	public static class Holder{
		TextView amountText;		//号数
		TextView numText;			//编号
		TextView timeText;			//订单时间
		TextView statusText;		//支付状态
		TextView typeText;			//订单类型
		TextView nameText;			//联系人
		TextView addText;			//联系地址
		TextView phoneText;			//联系电话
		TextView moneyText;			//金额
		TextView goodsText;			//配送方式
		TextView modifyText;		//修改配送方式
		TextView cancelText;		//取消订单
	}
	
	

}
