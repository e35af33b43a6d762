/*
 * Binds a list of OrderProcessUtil records to one list row each. Rows are reused through a Holder
 * kept in the view's tag. getView fills the row from the record at the same position: a running
 * number starting at "1号", the order id and time, a payment badge chosen by pay type, recipient
 * details unless yufu is "1", and a goods count. The goods count is the part of goodcount after
 * its first "_", so "5_3" shows "3"; a goodcount without "_" makes the split index throw. The
 * adapter holds the caller's list itself, so changes to it show up after notifyDataSetChanged.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.util.OrderProcessUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderProcessAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Replaced by the constructor's list. getCount and getView read it directly by position.
	 */
	private ArrayList<OrderProcessUtil> processUtils = new ArrayList<OrderProcessUtil>();
	Context context;

	public OrderProcessAdapter(Context context,
			ArrayList<OrderProcessUtil> processUtils) {
		this.context = context;
		this.processUtils = processUtils;
		// Built once from the context so getView only inflates.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return processUtils.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position index itself rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		// A null view means there is no row to recycle. In that case the row is inflated and its
		// eleven child views are looked up once, and the Holder is stored as the tag so later
		// calls skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.order_process_item, null);
			holder = new Holder();
			holder.amountText = (TextView) view
					.findViewById(R.id.process_order_amount);
			holder.numText = (TextView) view.findViewById(R.id.process_order_num);
			holder.timeText = (TextView) view
					.findViewById(R.id.process_order_time);
			holder.statusText = (TextView) view
					.findViewById(R.id.process_order_status);
			holder.typeText = (TextView) view
					.findViewById(R.id.process_pay_type);
			holder.nameText = (TextView) view
					.findViewById(R.id.process_order_name);
			holder.addText = (TextView) view
					.findViewById(R.id.process_order_add);
			holder.phoneText = (TextView) view
					.findViewById(R.id.process_order_phone);
			holder.goodsText = (TextView) view
					.findViewById(R.id.process_good_amount);
			holder.moneyText = (TextView) view
					.findViewById(R.id.process_good_money);
			holder.processLayout = (LinearLayout) view
					.findViewById(R.id.process_order_lly);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// 订单数序
		holder.amountText.setText((position + 1) + "号");
		// 订单号码
		holder.numText.setText("订单号码：" + processUtils.get(position).getOrderId());
		// 下单时间
		holder.timeText.setText("下单时间：" + processUtils.get(position).getAddTime());
		// Each pay-type branch sets the badge text, its background and the visibility of moneyText
		// together, because a recycled row still shows the previous record's values. Only "0"
		// shows an amount due: goodMoney "25" parses and prints as "25.0元", and a non-numeric
		// value throws NumberFormatException. A pay type other than "0", "1" or "2" changes none
		// of these views.
		if (processUtils.get(position).getPayType().equals("0")) {
			holder.statusText.setText("到付");
			holder.statusText
					.setBackgroundResource(R.drawable.button_shape_darkorange);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.moneyText.setText("应收金额："
					+ Double.parseDouble(processUtils.get(position)
							.getGoodMoney()) + "元");
		} else if (processUtils.get(position).getPayType().equals("1")) {
			holder.statusText.setText("支付宝");
			holder.statusText.setBackgroundResource(R.drawable.button_shape_yellow);
			holder.moneyText.setVisibility(View.GONE);
		} else if (processUtils.get(position).getPayType().equals("2")) {
			holder.statusText.setText("微信");
			holder.statusText.setBackgroundResource(R.drawable.button_shape_green);
			holder.moneyText.setVisibility(View.GONE);
		}
		// With yufu "1" the recipient block is hidden and left unfilled. Otherwise it is made
		// visible again, which recycled rows need, and filled. A sendType of "2" or any unlisted
		// value shows the bare label.
		if (processUtils.get(position).getYufu().equals("1")) {
			holder.processLayout.setVisibility(View.GONE);
		} else {
			holder.processLayout.setVisibility(View.VISIBLE);
			if (processUtils.get(position).getSendType().equals("0")) {
				holder.typeText.setText("配送方式：到店消费");
			} else if (processUtils.get(position).getSendType().equals("1")) {
				holder.typeText.setText("配送方式：货到付款");
			} else if (processUtils.get(position).getSendType().equals("3")) {
				holder.typeText.setText("配送方式：跑腿配送");
			} else {
				holder.typeText.setText("配送方式：");
			}
			holder.typeText.setTextColor(context.getResources().getColor(
					R.color.lightblue));
			holder.nameText.setText("姓名：" + processUtils.get(position).getName());
			holder.addText.setText("收货地址："
					+ processUtils.get(position).getAddress());
			holder.phoneText
					.setText("联系电话：" + processUtils.get(position).getPhone());
		}
		// 商品
		holder.goodsText.setText("商品："
				+ processUtils.get(position).getGoodcount().split("_")[1] + "样");
		return view;
	}

	/**
	 * Caches one row's child views. It is created once per inflated row and fetched again with
	 * getTag.
	 */
	public static class Holder {
		TextView amountText;
		TextView numText;
		TextView timeText;
		TextView statusText;
		TextView typeText;
		TextView nameText;
		TextView addText;
		TextView phoneText;
		TextView goodsText;
		TextView moneyText;
		LinearLayout processLayout;
	}

	// 格式化为保留一位小数
	public double changeDouble(Double dou) {
		// Locale.US fixes the decimal separator as '.', which Double.parseDouble needs. For
		// example, 2.46 formats as "2.5" and comes back as 2.5.
		NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

}
