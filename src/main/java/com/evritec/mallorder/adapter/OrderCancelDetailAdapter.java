/*
 * Shows one cancelled order's details as a four-group expandable list: order status, recipient
 * info, order info and the purchased goods. The constructor calls setData, which turns the fields
 * of the OrderCancelUtil into row titles (rows) and display values (status, infos, orders) once.
 * Groups 0 to 2 take their titles from rows and their values from those lists at the same child
 * index. Group 3 takes its rows from the DetailUtil list instead. getChildType picks one of four
 * row layouts, and getChildView reuses a recycled view through the holder stored in its tag before
 * filling it.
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
import com.evritec.mallorder.util.OrderCancelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The four groups are fixed by titles; only the number of children in each group depends on the
 * order data.
 */
public class OrderCancelDetailAdapter extends BaseExpandableListAdapter {
	private String[] titles = {"订单状态","收货人信息","订单信息","购买商品小单"};
	/**
	 * Row titles for groups 0 to 2 only; there is no entry for group 3, so any lookup for that
	 * group must go through detailUtils instead.
	 */
	private String[][] rows;
	/**
	 * Values for group 1 at the same index as rows[1]: one entry in the pickup case and three
	 * otherwise.
	 */
	private String[] infos;
	/**
	 * Values for group 0, holding the single status text shown beside rows[0][0].
	 */
	private ArrayList<String> status = new ArrayList<String>();
	/**
	 * Values for group 2, read by child index, so the add order in setData must follow the title
	 * order in rows[2].
	 */
	private ArrayList<String> orders = new ArrayList<String>();
	
	Context context;
	/**
	 * These values double as view type ids 0 to 3 and as the group numbers 1 to 3 that
	 * getChildType compares against.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int TYPE_4 = 3;
	private static final int VIEW_TYPE = 4;

	private LayoutInflater inflater;
	private OrderCancelUtil cancelUtil;
	private ArrayList<DetailUtil> detailUtils = new ArrayList<DetailUtil>();
	private AlertDialog.Builder builder;

	public OrderCancelDetailAdapter(Context context,
			OrderCancelUtil cancelUtil,ArrayList<DetailUtil> detailUtils) {
		this.context = context;
		this.cancelUtil = cancelUtil;
		this.detailUtils = detailUtils;
		inflater = LayoutInflater.from(context);
		// Must run before the list asks for counts or views, because getChildrenCount and
		// getChildView index rows, infos and orders.
		setData();
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		// With yufu "1", group 1 shows a single delivery row holding the pickup text, so no name,
		// phone or address rows are built.
		if(cancelUtil.getYufu().equals("1")){
			rows = new String[][]{{"订单状态"},{"配送方式"},
					{"订单编号","支付方式","配送方式","商品金额","配送金额","发票费率","订单总金额","下单时间","备注"}};
		    infos = new String[]{"用户自取"};
		}else{
			rows = new String[][]{{"订单状态"},{"收货人","联系方式","收货地址:"},
					{"订单编号","支付方式","配送方式","商品金额","配送金额","发票费率","订单总金额","下单时间","备注"}};
			// The phone value gets a suffix telling the user it can be tapped; the dial action
			// itself reads the raw phone from cancelUtil.
			infos = new String[]{cancelUtil.getName(),cancelUtil.getPhone()+"(点击拨打电话)",cancelUtil.getAddress()};
		}
		
		//订单状态
		status.add("申请退款");
		//订单详情信息
		orders.add(cancelUtil.getOrderId());
		if (cancelUtil.getPayType().equals("0")) {
			orders.add("货到付款");
		} else {
			orders.add("在线支付");
		}
		if (cancelUtil.getSendType().equals("0")) {
			orders.add("用户到店消费");
		} else if (cancelUtil.getSendType().equals("1")) {
			orders.add("商户免费配送");
		} else if (cancelUtil.getSendType().equals("2")) {
			orders.add("");
		} else if (cancelUtil.getSendType().equals("3")) {
			orders.add("跑腿公司配送");
		}
		// Double.parseDouble throws NumberFormatException for a non-numeric string; for "12" the
		// row shows "12.0元".
		orders.add(Double.parseDouble(cancelUtil.getOrderMoney()) + "元");
		orders.add(Double.parseDouble(cancelUtil.getDeliveryPrice())+"元");
		// An invoice value of "0" means no invoice. Any other value is parsed as an amount and
		// shown with the invoice title, e.g. "5" gives "5.0元(抬头:…)".
		if (cancelUtil.getInvoice().equals("0")) {
			orders.add("不开发票");
		} else {
			orders.add(Double.parseDouble(cancelUtil.getInvoice()) + "元(抬头:"+cancelUtil.getInvoiceTitle() + ")");
		}
		orders.add(Double.parseDouble(cancelUtil.getGoodMoney())+"元");
		orders.add(cancelUtil.getAddTime());
		orders.add(cancelUtil.getRemark());
		
	}

	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The address row (group 1, child 2) uses the multi-line layout, the payment row (group 2,
		// child 1) uses the layout with a status badge, and every row of group 3 uses the product
		// layout. All remaining rows fall back to TYPE_1.
		if(groupPosition == TYPE_2 && childPosition == 2)
			return TYPE_2;
		if(groupPosition == TYPE_3 && childPosition == 1)
			return TYPE_3;
		if(groupPosition == TYPE_4 )
			return TYPE_4;
		return TYPE_1;
	}

	@Override
	public int getChildTypeCount() {
		// This must cover every value getChildType returns (0 to 3), so the list only hands back a
		// recycled view of the same type and the holder casts below match.
		return VIEW_TYPE;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For group 3 this returns a DetailUtil; for the other groups it returns the row title
		// string.
		if(groupPosition == 3)
			return detailUtils.get(childPosition);
		return rows[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder1 detailHolder = null;
		Holder2 addressHolder = null;
		Holder3 orderHolder = null;
		Holder4 goodHolder = null;
		int type = getChildType(groupPosition, childPosition);
		// A new view is inflated with a null parent, and its holder is stored in the tag so later
		// calls skip the findViewById lookups.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.order_handle_detail_item, null);
				detailHolder = new Holder1();
				detailHolder.titleText = (TextView) convertView.findViewById(
						R.id.detail_text);
				detailHolder.infoText = (TextView) convertView.findViewById(
						R.id.detail_info);
				convertView.setTag(detailHolder);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.order_handle_detail_item2, null);
				addressHolder = new Holder2();
				addressHolder.titleText = (TextView) convertView.findViewById(
						R.id.detail_address_text);
				addressHolder.infoText = (TextView) convertView.findViewById(
						R.id.detail_address_info);
				convertView.setTag(addressHolder);
				break;
			case TYPE_3:
				convertView = inflater.inflate(R.layout.order_handle_detail_item3, null);
				orderHolder = new Holder3();
				orderHolder.titleText = (TextView) convertView.findViewById(
						R.id.detail_text3);
				orderHolder.infoText = (TextView) convertView.findViewById(
						R.id.detail_info3);
				orderHolder.statusText = (TextView) convertView
						.findViewById(R.id.detail_status);
				convertView.setTag(orderHolder);
				break;
			case TYPE_4:
				convertView = inflater.inflate(R.layout.order_handle_detail_good,null);
				goodHolder = new Holder4();
				goodHolder.goodImage = (ImageView) convertView.findViewById(R.id.order_image);
				goodHolder.nameText = (TextView) convertView.findViewById(R.id.order_goods_name);
				goodHolder.normText = (TextView) convertView.findViewById(R.id.order_goods_norm);
				goodHolder.amountText = (TextView) convertView
						.findViewById(R.id.order_goods_amount);
				convertView.setTag(goodHolder);
				break;
			default:
				break;
			}
		} else {
			// A recycled convertView always comes from the same view type, so its tag holds the
			// matching holder class.
			switch (type) {
			case TYPE_1:
				detailHolder = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				addressHolder = (Holder2) convertView.getTag();
				break;
			case TYPE_3:
				orderHolder = (Holder3) convertView.getTag();
				break;
			case TYPE_4:
				goodHolder = (Holder4) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			detailHolder.titleText.setText(rows[groupPosition][childPosition]);
			if(groupPosition == 0)
				detailHolder.infoText.setText(status.get(childPosition));
			else if(groupPosition == 1)
				detailHolder.infoText.setText(infos[childPosition]);
			else if(groupPosition == 2){
				detailHolder.infoText.setText(orders.get(childPosition));
			}
			// Colors are set on every bind because a recycled view keeps the color from its last
			// row. Status, phone and remark rows use firebrick, and the delivery-method row uses
			// dark orange.
			if((groupPosition == 0 && childPosition == 0) || (groupPosition == 1 && childPosition == 1) || (groupPosition == 2 && childPosition == 8))
				detailHolder.infoText.setTextColor(context.getResources().getColor(R.color.firebrick));
			else if(groupPosition == 2 && childPosition == 2)
				detailHolder.infoText.setTextColor(context.getResources().getColor(R.color.darkorange));
			else	
				detailHolder.infoText.setTextColor(context.getResources().getColor(R.color.textgray));
			// Only the phone row gets a click handler. Other rows clear it so a recycled phone
			// view doesn't keep dialing on tap.
			if(groupPosition == 1 && childPosition == 1){
				detailHolder.infoText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(context);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which Android allows only with the CALL_PHONE
								// permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cancelUtil.getPhone()));
								context.startActivity(intent);
							}
						});
						builder.setMessage(cancelUtil.getPhone());
						builder.create().show();
					}
				});
			}else{
				detailHolder.infoText.setOnClickListener(null);
			}
			break;
		case TYPE_2:
			addressHolder.titleText.setText(rows[groupPosition][childPosition]);
			addressHolder.infoText.setText(infos[childPosition]);
			break;
		case TYPE_3:
			orderHolder.titleText.setText(rows[groupPosition][childPosition]);
			orderHolder.infoText.setText(orders.get(childPosition));
			// A payType of "0" shows a cash-on-delivery badge. Otherwise an empty trade_no marks
			// the order unpaid and a non-empty one marks it paid, each with its own background.
			if(cancelUtil.getPayType().equals("0")) {
				orderHolder.statusText.setText("到付");
				orderHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape3));
			}
			else{
				if(cancelUtil.getTrade_no().length() == 0) {
					orderHolder.statusText.setText("未付");
					orderHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_lightblue));
				}else{
					orderHolder.statusText.setText("已付");
					orderHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_darkorange));
				}
			}
			break;
		case TYPE_4:
			// Universal Image Loader loads the product image asynchronously into the recycled
			// ImageView, using the shared display options.
			ImageLoader.getInstance().displayImage(detailUtils.get(childPosition).getImage(),
					goodHolder.goodImage, Constants.IM_IMAGE_OPTIONS);
			goodHolder.nameText.setText(detailUtils.get(childPosition).getName());
			goodHolder.normText.setText(detailUtils.get(childPosition).getNorms());
			// Price goes through changeDouble, so 12.36 shows as "12.4". Quantity is the field
			// after "_" in goodcount's entry for this row: with "a_3,b_2" row 1 reads "12.4元×2".
			goodHolder.amountText.setText(changeDouble(Double.parseDouble(detailUtils.get(childPosition).getPrice()))+"元×"+cancelUtil.getGoodcount().split(",")[childPosition].split("_")[1]);
			break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 3 has one child per DetailUtil, so goodcount must list at least as many
		// comma-separated entries in the same order.
		if(groupPosition == 3)
			return detailUtils.size();
		return rows[groupPosition].length;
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
		HeadHolder headHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_handle_detail_title,null);
			headHolder = new HeadHolder();
			headHolder.titleText = (TextView) convertView.findViewById(R.id.order_detail_title);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		headHolder.titleText.setText(titles[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions, which stay stable because the rows never change after setData.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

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
	public static class Holder4{
		ImageView goodImage;
		TextView nameText;
		TextView normText;
		TextView amountText;
	}
	
	//保留一位小数
		private double changeDouble(Double mDouble) {
			// US symbols force "." as the decimal separator so Double.parseDouble can read the
			// text back. The literal trailing space in the pattern is trimmed by parseDouble, and
			// default HALF_EVEN rounding turns 12.36 into 12.4.
			NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
			return Double.parseDouble(nf.format(mDouble));
		}
}
