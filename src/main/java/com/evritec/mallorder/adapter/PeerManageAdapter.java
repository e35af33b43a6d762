/*
 * Lists a store's goods with image, name, unit price, status and update time, and turns the two
 * buttons on each row into edit and status-change actions. getView writes the goods id into each
 * button's tag, adding a status suffix on the second button, and one shared listener reads the tag
 * back on tap. The first button opens AddGoodsWeb for a result, passing the id DES-encrypted and
 * URL-encoded. The second calls back into the hosting PeerGoods screen with a new status code.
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
import com.evritec.mallorder.ui.PeerGoods;
import com.evritec.mallorder.util.GoodsManageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavoto.common.DES;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PeerManageAdapter extends BaseAdapter{
	
	/**
	 * Typed as PeerGoods rather than Context because the listener calls its startActivityForResult
	 * and status methods.
	 */
	PeerGoods context;
	private LayoutInflater inflater;
	private ArrayList<GoodsManageUtil> manageUtils = new ArrayList<GoodsManageUtil>();
	private Intent intent;
	/**
	 * Hold the results of the most recent edit tap, shared by all rows.
	 */
	private String encrypt,encode;
	
	public PeerManageAdapter(PeerGoods context,ArrayList<GoodsManageUtil> manageUtils) {
		this.context = context;
		this.manageUtils = manageUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return manageUtils.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the GoodsManageUtil.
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
			convertView = inflater.inflate(R.layout.goods_manage_item, null);
			holder = new Holder();
			holder.goodsImage = (ImageView)convertView.findViewById(R.id.goods_manage_image);
			holder.button1 = (Button)convertView.findViewById(R.id.goods_manage_btn1);
			holder.button2 = (Button)convertView.findViewById(R.id.goods_manage_btn2);
			holder.peerButton = (Button)convertView.findViewById(R.id.peer_goods);
			holder.nameText = (TextView)convertView.findViewById(R.id.goods_manage_name);
			holder.statusText = (TextView)convertView.findViewById(R.id.goods_manage_status);
			holder.timeText = (TextView)convertView.findViewById(R.id.goods_manage_time);
			holder.infoText = (TextView)convertView.findViewById(R.id.goods_manage_info);
			holder.priceText = (TextView)convertView.findViewById(R.id.goods_manage_price);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		//绑定控件
		ImageLoader.getInstance().displayImage(manageUtils.get(position).getGoodsImage(), holder.goodsImage,Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(manageUtils.get(position).getGoodsName());
		holder.priceText.setText("商品单价:"+changeDouble(Double.parseDouble(manageUtils.get(position).getGoodsPrice())));

		//状态0->上线,1->审核中,2->下线
		if(manageUtils.get(position).getStatus().equals("0")){
			holder.statusText.setText("已上线");
			holder.infoText.setText("修改申请已生效");
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setText("修改");
			holder.button2.setText("下线");
			holder.button1.setTag(manageUtils.get(position).getOrderId());
			// The suffix is the current status, which the second button's handler reads back.
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_0");
		}else if(manageUtils.get(position).getStatus().equals("1")){
			holder.statusText.setText("审核中");
			holder.infoText.setText("正在审核中");
			// The edit button is hidden while under review, so its tag is left as it was and
			// cannot be tapped.
			holder.button1.setVisibility(View.GONE);
			holder.button2.setText("下线");
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_1");
		}else if(manageUtils.get(position).getStatus().equals("2")){
			holder.statusText.setText("已下架");
			holder.infoText.setText("已经成功下线");
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setText("修改");
			holder.button2.setText("删除");
			holder.button1.setTag(manageUtils.get(position).getOrderId());
			holder.button2.setTag(manageUtils.get(position).getOrderId()+"_2");
		}
		holder.timeText.setText("更新:"+manageUtils.get(position).getUpTime());

		// One listener serves every row and tells the buttons apart by view id.
		holder.button1.setOnClickListener(clickListener);
		holder.button2.setOnClickListener(clickListener);
		holder.peerButton.setVisibility(View.GONE);
		return convertView;
	}
	/**
	 * 监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//手机网页的点击事件
			case R.id.goods_manage_btn1:
				// The tag holds the bare goods id.
				String ids = String.valueOf(v.getTag());
				DES des = new DES("YOUR_KEY");
				try {
					encrypt = des.encrypt(ids);
					encode = URLEncoder.encode(encrypt, "UTF-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The encrypted id travels as the "orderId" extra, and the "id" flag goes with it.
				intent = new Intent(context, AddGoodsWeb.class);
				intent.putExtra("orderId", encode);
				intent.putExtra("flag", "id");
				context.startActivityForResult(intent, 0);
				break;
			case R.id.goods_manage_btn2:
				// Tag "57_2" (offline) gives id "57" and calls status("1", "57"); "57_0" or "57_1"
				// calls status("2", "57").
				String id = String.valueOf(v.getTag()).split("_")[0];
				if(String.valueOf(v.getTag()).split("_")[1].equals("2")){
					context.status("1",id);
				}else{
					context.status("2",id);
				}
				break;
			}
		}
	};

	/**
	 * 转换double的小数点
	 */
	private double changeDouble(Double dou){
		// Rounds to one decimal, e.g. 9.99 gives "10.0 ", which parses back as 10.0.
		NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}		

	public static class Holder{
		private ImageView goodsImage;
		private TextView nameText,statusText,timeText,priceText,infoText;
		private Button button1,button2,peerButton;
	}
}
