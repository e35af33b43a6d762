/*
 * Binds each goods record to a recycled list row showing its image, name, price, status and update
 * time, and turns the row's buttons into calls on the owning GoodsManage screen. getView uses the
 * record's status code to choose which buttons show, their labels and their tags: "0" is online,
 * "1" under review and "2" taken down. All buttons share one click listener, which reads the tag
 * to know which order or class it acts on. Going online, going offline and deleting go through
 * context.status; editing encrypts the order id and opens AddGoodsWeb for a result; the peer
 * button opens PeerGoods with the record's class id.
 */
package com.evritec.mallorder.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.image.Constants;
import com.evritec.mallorder.ui.AddGoodsWeb;
import com.evritec.mallorder.ui.GoodsManage;
import com.evritec.mallorder.ui.PeerGoods;
import com.evritec.mallorder.util.GoodsManageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavoto.common.DES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GoodsManageAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this list with the caller's own list, so edits the screen makes to
	 * that list appear after the next notifyDataSetChanged.
	 */
	private ArrayList<GoodsManageUtil> manageUtils=new ArrayList<GoodsManageUtil>();
	GoodsManage context;
	/**
	 * Built once in the constructor and reused for the order id of each edit click.
	 */
	private DES des;
	private String encrypt;
	private String encode;
	/**
	 * Shared by the edit and peer cases of the listener, and overwritten on each click.
	 */
	private Intent intent;
	public GoodsManageAdapter(GoodsManage context,
			ArrayList<GoodsManageUtil> manageUtils)
	{
		super();
		this.context = context;
		this.manageUtils = manageUtils;
		inflater=LayoutInflater.from(context);
		des=new DES("YOUR_KEY");
		
	}

	@Override
	public int getCount() 
	{
		return manageUtils.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself rather than the record, so row data has to be read from
		// manageUtils.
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
		// Rows are recycled: only a new row inflates the layout and looks up its views, and later
		// binds reuse the Holder stored in the tag.
		if (convertView==null) 
		{
			convertView=inflater.inflate(R.layout.goods_manage_item, null);
			holder=new Holder();
			holder.goodsImage=(ImageView)convertView.findViewById(R.id.goods_manage_image);
			holder.button0=(Button)convertView.findViewById(R.id.goods_manage_btn0);
			holder.button1=(Button)convertView.findViewById(R.id.goods_manage_btn1);
			holder.button2=(Button)convertView.findViewById(R.id.goods_manage_btn2);
			holder.peerButton=(Button)convertView.findViewById(R.id.peer_goods);
			holder.nameText=(TextView)convertView.findViewById(R.id.goods_manage_name);
			holder.statusText=(TextView)convertView.findViewById(R.id.goods_manage_status);
			holder.timeText=(TextView)convertView.findViewById(R.id.goods_manage_time);
			holder.infoText=(TextView)convertView.findViewById(R.id.goods_manage_info);
			holder.priceText=(TextView)convertView.findViewById(R.id.goods_manage_price);
			convertView.setTag(holder);
		}
		else 
		{
			holder=(Holder)convertView.getTag();
		}
		// Loads the image asynchronously into the recycled ImageView using the shared display
		// options.
		ImageLoader.getInstance().displayImage(manageUtils.get(position).getGoodsImage(),holder.goodsImage,Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(manageUtils.get(position).getGoodsName());
		// The price is stored as a string and rounded to one decimal by changeDouble, so "12.34"
		// shows as 12.3; a non-numeric price makes parseDouble throw NumberFormatException here.
		holder.priceText.setText("商品单价:"+changeDouble(Double.parseDouble(manageUtils.get(position).getGoodsPrice())));
		// Each branch sets visibility for every button it uses, because a recycled row may still
		// show the buttons of another status.
		if (manageUtils.get(position).getStatus().equals("0")) 
		{
			holder.statusText.setText("已上线");
			holder.infoText.setText("修改申请已生效");
			holder.button0.setVisibility(View.GONE);
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setText("修改");
			holder.button2.setText("下线");
			holder.button1.setTag(manageUtils.get(position).getOrderId());
			// The status is appended after "_" so the shared listener can tell whether button2
			// means take down or delete, for example "123_0".
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_0");
		}
		else if (manageUtils.get(position).getStatus().equals("1")) 
		{
			holder.statusText.setText("审核中");
			holder.infoText.setText("正在审核中");
			holder.button0.setVisibility(View.GONE);
			holder.button1.setVisibility(View.GONE);
			holder.button2.setText("下线");
			// Under review, only button2 stays visible, and it takes the item down.
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_1");
		}
		else if (manageUtils.get(position).getStatus().equals("2"))
		{
			holder.statusText.setText("已下架");
			holder.infoText.setText("已经成功下线");
			holder.button0.setVisibility(View.VISIBLE);
			holder.button1.setVisibility(View.VISIBLE);
			holder.button0.setText("上线");
			holder.button1.setText("修改");
			holder.button2.setText("删除");
			holder.button0.setTag(manageUtils.get(position).getOrderId());
			holder.button1.setTag(manageUtils.get(position).getOrderId());
			// For a record that is already down, button2 deletes it, so its flag is "2".
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_2");
		}
		holder.timeText.setText("更新:"+manageUtils.get(position).getUpTime());
		// One listener serves every row; it tells buttons apart by view id and orders apart by
		// tag.
		holder.button0.setOnClickListener(clickListener);
		holder.button1.setOnClickListener(clickListener);
		holder.button2.setOnClickListener(clickListener);
		holder.peerButton.setOnClickListener(clickListener);
		// The peer button carries the class id, not the order id.
		holder.peerButton.setTag(manageUtils.get(position).getClassId());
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
			//上线
			case R.id.goods_manage_btn0:
				// button0 is only visible for status "2", and sends status code "0" to bring the
				// order back online.
				String tag0=String.valueOf(v.getTag());
				context.status("0", tag0);
				break;
			//修改
			case R.id.goods_manage_btn1:
				String tag1=String.valueOf(v.getTag());
				//加密订单id
				try 
				{
					// The order id leaves the adapter only as DES-encrypted, URL-encoded text; an
					// exception is printed and the intent is still sent with whatever encode
					// holds.
					encrypt = des.encrypt(tag1);
					encode = URLEncoder.encode(
							encrypt, "UTF-8");
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				intent=new Intent(context,AddGoodsWeb.class);
				intent.putExtra("orderId",encode);	
				intent.putExtra("flag","id");
				// Started for a result with request code 0, so GoodsManage gets a callback when
				// the edit page closes.
				context.startActivityForResult(intent,0);	
				break;
			//下线/删除
			case R.id.goods_manage_btn2:
				// Example: tag "123_2" splits into orderId "123" and flag "2", which sends code
				// "1" (delete); any other flag sends code "2" (take down).
				String orderId=String.valueOf(v.getTag()).split("_")[0];
				String flag=String.valueOf(v.getTag()).split("_")[1];
				if (flag.equals("2")) 
				{
					context.status("1", orderId);
				}
				else 
				{
					context.status("2", orderId);
				}
				break;
			//同类商品
			case R.id.peer_goods:
				String tag = String.valueOf(v.getTag());
				intent = new Intent(context, PeerGoods.class);
				intent.putExtra("classId", tag);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Static holder that caches a row's views so rebinding avoids findViewById.
	 */
	public static class Holder
	{
		private ImageView goodsImage;
		private TextView nameText;
		private Button button0;
		private Button button1;
		private Button button2;
		private Button peerButton;
		private TextView statusText;
		private TextView infoText;
		private TextView timeText;
		private TextView priceText;
	}
	
	/**
	 * 将double格式化为保留一位小数。
	 * 
	 * @param dou 需要格式化的数字
	 * @return 格式化后的数字
	 */
	private double changeDouble(Double dou) {
		// Uses DecimalFormat's default HALF_EVEN rounding, for example 12.34 becomes "12.3 " and
		// then 12.3. parseDouble trims the trailing space. A whole price such as 12 comes back as
		// 12.0. The point stays a point whatever the device's locale, so parseDouble can read it.
		NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
}
