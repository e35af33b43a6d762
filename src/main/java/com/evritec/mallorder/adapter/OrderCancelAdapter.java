/*
 * Lists cancellation requests for MyOrderCancel, one row per request, with a 1-based number, the
 * order id, the request time, the reason, and void and agree buttons. Each button is tagged with
 * its row position, and the shared click listener parses that tag into the location field. The
 * void button opens VainRefund for the order. The agree button shows a confirm dialog whose OK
 * button calls context.refund for the same order.
 */
package com.evritec.mallorder.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.ui.MyOrderCancel;
import com.evritec.mallorder.ui.VainRefund;
import com.evritec.mallorder.util.OrderCancelUtil;

import java.util.ArrayList;

public class OrderCancelAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<OrderCancelUtil> cancelUtils
			=new ArrayList<OrderCancelUtil>();
	MyOrderCancel context;
	/**
	 * Row index of the last clicked button, written by the listener and read later by the dialog's
	 * OK callback.
	 */
	private int location;
	private AlertDialog.Builder builder;
	private Intent intent;
	
	public OrderCancelAdapter(MyOrderCancel context,
			ArrayList<OrderCancelUtil> cancelUtils)
	{
		super();
		this.context = context;
		this.cancelUtils = cancelUtils;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		return cancelUtils.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder=null;
		if (convertView==null) 
		{
			convertView=inflater.inflate(R.layout.order_cancel_item, null);
			holder=new Holder();
			holder.amountText=(TextView)convertView.findViewById(R.id.cancel_order_amount);
			holder.numText=(TextView)convertView.findViewById(R.id.cancel_order_num);
			holder.timeText=(TextView)convertView.findViewById(R.id.cancel_order_time);
			holder.reasonText=(TextView)convertView.findViewById(R.id.cancel_reason);
			holder.voidButton=(Button)convertView.findViewById(R.id.void_btn);
			holder.agreeButton=(Button)convertView.findViewById(R.id.agree_btn);
			convertView.setTag(holder);
		}
		else 
		{
			holder=(Holder)convertView.getTag();
		}
		// Rows are numbered from 1, so position 0 shows "1号".
		holder.amountText.setText((position+1)+"号");
		holder.numText.setText("订单号码："+cancelUtils.get(position).getOrderId());
		holder.timeText.setText("申请时间："+cancelUtils.get(position).getCancelTime());
		holder.reasonText.setText(cancelUtils.get(position).getCancelText());
		holder.voidButton.setOnClickListener(clickListener);
		holder.agreeButton.setOnClickListener(clickListener);
		// Both buttons carry the row position rather than the order id; the listener uses it to
		// find the request in cancelUtils.
		holder.voidButton.setTag(position);
		holder.agreeButton.setTag(position);
		return convertView;
	}

	//设置控件点击事件
	View.OnClickListener clickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			//作废
			case R.id.void_btn:
				// The tag is a boxed Integer, and String.valueOf followed by parseInt turns it
				// back into an index.
				location=Integer.parseInt(String.valueOf(v.getTag()));
				intent=new Intent(context,VainRefund.class);
				intent.putExtra("orderId", cancelUtils.get(location).getOrderId());
				// The marker "void" tells VainRefund this is a void action for the given order id.
				intent.putExtra("marker", "void");
				// FLAG_ACTIVITY_NEW_TASK makes the activity start as the root of a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			//同意
			case R.id.agree_btn:
				location=Integer.parseInt(String.valueOf(v.getTag()));
				// location is set before the dialog opens, because the OK callback reads it only
				// when pressed.
				sure();
				break;
			default:
				break;
			}
		}
	};

	public static class Holder
	{
		TextView amountText;
		TextView numText;
		TextView timeText;
		TextView reasonText;
		Button voidButton;
		Button agreeButton;
	}
	
	//确认同意取消订单
		private void sure()
		{
			// The dialog is built on the activity that hosts MyOrderCancel, obtained with
			// getParent, rather than on MyOrderCancel itself.
			builder = new AlertDialog.Builder(context.getParent());
			// With a null listener, Cancel only closes the dialog and issues no refund.
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// location is read at the moment OK is pressed, so it refers to the row whose
					// agree button opened this dialog.
					context.refund(cancelUtils.get(location).getOrderId());
				}
			});
			builder.setTitle("提示");
			builder.setMessage("确定要同意吗？");
			builder.create().show();
		}
}
