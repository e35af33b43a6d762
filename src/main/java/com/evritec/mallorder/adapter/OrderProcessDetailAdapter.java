/*
 * Shows one order's details as an expandable list of four groups titled by titles. The constructor
 * runs setData once, which turns the OrderProcessUtil record into label rows in rows and three
 * value lists: status for group 0, infos for group 1 and orders for group 2. Group 3 lists the
 * detailUtils items. getChildType picks one of four row layouts, and getChildView inflates or
 * recycles a view of that layout and fills it by group and child index. Labels and values are
 * therefore matched purely by index. The phone row opens a confirm dialog that places a call.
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
import com.evritec.mallorder.util.OrderProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Detail of one order in four fixed groups: status, recipient, order info and goods. Groups 0 to 2
 * come from the label rows in rows and group 3 from detailUtils.
 */
public class OrderProcessDetailAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	Context context;
	/**
	 * Receives the single status text chosen from the record's type in setData. Group 0 reads it
	 * at index 0.
	 */
	private ArrayList<String> status = new ArrayList<String>();
	private ArrayList<String> orders = new ArrayList<String>();
	/**
	 * Labels for groups 0 to 2, shaped by yufu in setData. getChildrenCount uses their lengths as
	 * row counts.
	 */
	private String[][] rows;
	/**
	 * Values for group 1, one per label in rows[1]. With yufu "1" it holds only the pickup note;
	 * otherwise it holds the name, the phone with a call hint, and the address.
	 */
	private String[] infos;
	private String[] titles = { "订单状态", "收货人信息", "订单信息", "购买商品小单" };
	private ArrayList<DetailUtil> detailUtils = new ArrayList<DetailUtil>();
	private OrderProcessUtil processUtil;
	/**
	 * Replaced with a new builder on every phone click.
	 */
	private AlertDialog.Builder builder;

	public OrderProcessDetailAdapter(Context context,
			OrderProcessUtil processUtil, ArrayList<DetailUtil> detailUtils) {
		this.context = context;
		this.processUtil = processUtil;
		this.detailUtils = detailUtils;
		inflater = LayoutInflater.from(context);
		// Must run before the list asks for counts, because rows is null until setData assigns it.
		setData();
	}

	/**
	 * When yufu is "1", the recipient group shrinks to a single delivery row. Children 1 (phone)
	 * and 2 (address) then never exist in group 1, so the call listener and the address layout are
	 * never used.
	 */
	private void setData() {
		if (processUtil.getYufu().equals("1")) {
			rows = new String[][] { { "订单状态" }, { "配送方式" },
					{ "订单编号", "支付方式", "配送方式", "商品金额", "配送金额", "发票费率","订单总金额", "下单时间", "备注" } };
			infos = new String[] { "用户自取" };
		} else {
			rows = new String[][] { { "订单状态" }, { "收货人", "联系方式", "收货地址:" },
					{ "订单编号", "支付方式", "配送方式", "商品金额", "配送金额", "发票费率","订单总金额", "下单时间", "备注" } };
			infos = new String[] { processUtil.getName(),
					processUtil.getPhone() + "(点击拨打电话)", processUtil.getAddress() };
		}
		// Types "1" to "7" each add one status text. Any other type leaves status empty, and the
		// single row of group 0 then has no value at index 0 to read.
		if (processUtil.getType().equals("1")) {
			status.add("用户提交");
		} else if (processUtil.getType().equals("2")) {
			status.add("客户确认");
		} else if (processUtil.getType().equals("3")) {
			status.add("申请退款");
		} else if (processUtil.getType().equals("4")) {
			status.add("取消订单");
		} else if (processUtil.getType().equals("5")) {
			status.add("删除");
		} else if (processUtil.getType().equals("6")) {
			status.add("退款成功");
		}else if (processUtil.getType().equals("7")) {
			status.add("配送中");
		}

		// orders is read by index against the nine labels of rows[2]: id, payment, delivery, goods
		// amount, delivery fee, invoice, total, time and remark. Each step must add exactly one
		// entry to keep values aligned with their labels.
		orders.add(processUtil.getOrderId());
		if (processUtil.getPayType().equals("0")) {
			orders.add("货到付款");
		} else {
			orders.add("在线支付");
		}
		if (processUtil.getSendType().equals("0")) {
			orders.add("用户到店消费");
		} else if (processUtil.getSendType().equals("1")) {
			orders.add("商户免费配送");
		} else if (processUtil.getSendType().equals("2")) {
			orders.add("");
		} else if (processUtil.getSendType().equals("3")) {
			orders.add("跑腿公司配送");
		}
		// Amounts pass through Double.parseDouble and print as doubles, so "8" shows as "8.0元". A
		// non-numeric string throws NumberFormatException while the adapter is being built.
		orders.add(Double.parseDouble(processUtil.getOrderMoney()) + "元");
		orders.add(Double.parseDouble(processUtil.getDeliveryPrice()) + "元");
		// "0" means no invoice. Any other value is parsed as the fee, so "3" gives "3.0元(抬头:"
		// followed by the invoice title and ")".
		if (processUtil.getInvoice().equals("0")) {
			orders.add("不开发票");
		} else {
			orders.add(Double.parseDouble(processUtil.getInvoice()) + "元(抬头:"
					+ processUtil.getInvoiceTitle() + ")");
		}
		orders.add(Double.parseDouble(processUtil.getGoodMoney()) + "元");
		orders.add(processUtil.getAddTime());
		orders.add(processUtil.getRemark());
	}

	/**
	 * Layout type ids run from 0 to VIEW_TYPE - 1. BaseExpandableListAdapter requires that range,
	 * and it recycles a view only into a row of the same type.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int TYPE_4 = 3;
	private static final int VIEW_TYPE = 4;

	/**
	 * The address row (group 1, child 2) and the payment row (group 2, child 1) get their own
	 * layouts; the payment one carries a paid badge. Every goods row uses the goods layout, and
	 * all other rows share the plain label and value layout.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// 收货地址使用单独的布局
		if (groupPosition == 1 && childPosition == 2) {
			return TYPE_2;
		} else if (groupPosition == 2 && childPosition == 1) {
			return TYPE_3;
		} else if (groupPosition == 3) {
			return TYPE_4;
		} else {
			return TYPE_1;
		}
	}

	@Override
	public int getChildTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 3 returns a DetailUtil, while the other groups return the label string for that
		// row.
		if (groupPosition == 3) {
			return detailUtils.get(childPosition);
		} else {
			return rows[groupPosition][childPosition];
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * NewApi is suppressed for View.setBackground, which lint flags below API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		Holder4 holder4 = null;
		// 子项布局类型
		int type = getChildType(groupPosition, childPosition);

		// Because recycled views are matched by child type, the tag of a given convertView always
		// holds the holder class that belongs to type, and the casts in the else branch rely on
		// this.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(
						R.layout.order_handle_detail_item, null);
				holder1 = new Holder1();
				holder1.titleText = (TextView) convertView
						.findViewById(R.id.detail_text);
				holder1.infoText = (TextView) convertView
						.findViewById(R.id.detail_info);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(
						R.layout.order_handle_detail_item2, null);
				holder2 = new Holder2();
				holder2.titleText = (TextView) convertView
						.findViewById(R.id.detail_address_text);
				holder2.infoText = (TextView) convertView
						.findViewById(R.id.detail_address_info);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = inflater.inflate(
						R.layout.order_handle_detail_item3, null);
				holder3 = new Holder3();
				holder3.titleText = (TextView) convertView
						.findViewById(R.id.detail_text3);
				holder3.infoText = (TextView) convertView
						.findViewById(R.id.detail_info3);
				holder3.statusText = (TextView) convertView
						.findViewById(R.id.detail_status);
				convertView.setTag(holder3);
				break;
			case TYPE_4:
				convertView = inflater.inflate(
						R.layout.order_handle_detail_good, null);
				holder4 = new Holder4();
				holder4.goodImage = (ImageView) convertView
						.findViewById(R.id.order_image);
				holder4.nameText = (TextView) convertView
						.findViewById(R.id.order_goods_name);
				holder4.normText = (TextView) convertView
						.findViewById(R.id.order_goods_norm);
				holder4.amountText = (TextView) convertView
						.findViewById(R.id.order_goods_amount);
				convertView.setTag(holder4);
				break;

			}

		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (Holder3) convertView.getTag();
				break;
			case TYPE_4:
				holder4 = (Holder4) convertView.getTag();
				break;

			}
		}
		switch (type) {
		case TYPE_1:
			holder1.titleText.setText(rows[groupPosition][childPosition]);
			if (groupPosition == 0) {
				holder1.infoText.setText(status.get(childPosition));
			} else if (groupPosition == 1) {
				holder1.infoText.setText(infos[childPosition]);
			} else if (groupPosition == 2) {
				holder1.infoText.setText(orders.get(childPosition));
			}
			// The status, phone and remark (group 2, child 8) values are shown in firebrick, and
			// the delivery method (group 2, child 2) in dark orange. Every other row is reset to
			// gray, since a recycled view keeps its last color.
			if ((groupPosition == 0 && childPosition == 0)
					|| (groupPosition == 1 && childPosition == 1)
					|| (groupPosition == 2 && childPosition == 8)) {
				holder1.infoText.setTextColor(context.getResources().getColor(
						R.color.firebrick));
			} else if (groupPosition == 2 && childPosition == 2) {
				holder1.infoText.setTextColor(context.getResources().getColor(
						R.color.darkorange));
			} else {
				holder1.infoText.setTextColor(context.getResources().getColor(
						R.color.textgray));
			}

			// Only the phone row gets a listener. Other rows clear theirs, so a view recycled from
			// the phone row stops opening the dialog.
			if (groupPosition == 1 && childPosition == 1) {
				holder1.infoText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(context);
						// 取消
						builder.setNegativeButton("取消", null);
						// 拨打
						builder.setPositiveButton("呼叫",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// ACTION_CALL places the call directly, which Android
										// allows only when the CALL_PHONE permission is granted.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ processUtil
																		.getPhone()));
										context.startActivity(intent);
									}
								});
						builder.setMessage(processUtil.getPhone());
						builder.create().show();
					}
				});
			} else {
				holder1.infoText.setOnClickListener(null);
			}
			break;
		case TYPE_2:
			holder2.titleText.setText(rows[groupPosition][childPosition]);
			holder2.infoText.setText(infos[childPosition]);
			break;
		case TYPE_3:
			holder3.titleText.setText(rows[groupPosition][childPosition]);
			holder3.infoText.setText(orders.get(childPosition));
			// 因为只是在线支付和到付
			if (processUtil.getPayType().equals("0")) {
				holder3.statusText.setText("到付");
				holder3.statusText
						.setBackground(context.getResources().getDrawable(
								R.drawable.button_shape3));
			} else {
				// For online payment, an empty trade number shows "未付" and any non-empty one shows
				// "已付".
				if (processUtil.getTrade_no().length() == 0) {
					holder3.statusText.setText("未付");
					holder3.statusText.setBackground(context.getResources()
							.getDrawable(R.drawable.button_shape_lightblue));
				} else {
					holder3.statusText.setText("已付");
					holder3.statusText
							.setBackground(context.getResources().getDrawable(
									R.drawable.button_shape_darkorange));
				}
			}
			break;
		case TYPE_4:
			// Loads the goods image by URL through the shared ImageLoader using the display
			// options from Constants.
			ImageLoader.getInstance().displayImage(
					detailUtils.get(childPosition).getImage(),
					holder4.goodImage, Constants.IM_IMAGE_OPTIONS);
			holder4.nameText.setText(detailUtils.get(childPosition).getName());
			holder4.normText
					.setText(detailUtils.get(childPosition).getNorms());
			// goodcount holds one pair per goods item, comma-separated when there are several, and
			// child i reads pair i. For example, with "11_2,12_1" child 1 shows "1". A price of
			// "12.34" rounds to 12.3, giving "12.3元×1".
			if (processUtil.getGoodcount().contains(",") == true) {
				holder4.amountText.setText(changeDouble(Double.parseDouble(detailUtils
								.get(childPosition).getPrice()))
						+ "元×"
						+ processUtil.getGoodcount().split(",")[childPosition]
								.split("_")[1]);
			} else {
				holder4.amountText.setText(changeDouble(Double.parseDouble(detailUtils
								.get(childPosition).getPrice()))
						+ "元×"
						+ processUtil.getGoodcount().split("_")[1]);
			}

			break;
		}

		return convertView;
	}

	// 格式化为保留一位小数
	private double changeDouble(Double dou) {
		// The trailing space in the pattern is printed as a literal and removed again by
		// Double.parseDouble. For example, 12.34 becomes "12.3 " and then 12.3.
		NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 3 rows follow detailUtils, while rows holds labels for groups 0 to 2 only, so
		// group 3 must never index it.
		if (groupPosition == 3) {
			return detailUtils.size();
		} else {
			return rows[groupPosition].length;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// titles has four entries, one per group index from 0 to 3.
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
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.order_handle_detail_title, null);
			headHolder = new HeadHolder();
			headHolder.titleText = (TextView) convertView
					.findViewById(R.id.order_detail_title);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		headHolder.titleText.setText(titles[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions. They stay fixed because the groups and rows never change after
		// setData.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * HeadHolder serves the group headers, and Holder1 to Holder4 mirror the child layouts of
	 * TYPE_1 to TYPE_4 in order.
	 */
	public static class HeadHolder {
		TextView titleText;
	}

	public static class Holder1 {
		TextView titleText;
		TextView infoText;
	}

	public static class Holder2 {
		TextView titleText;
		TextView infoText;
	}

	public static class Holder3 {
		TextView titleText;
		TextView infoText;
		TextView statusText;
	}

	public static class Holder4 {
		ImageView goodImage;
		TextView nameText;
		TextView normText;
		TextView amountText;
	}

}
