/*
 * Lists product reviews from FriendUtil records, one row per review. Each row shows a rating, a
 * fixed anonymous name, a reformatted time, the review text, either the store reply or a reply
 * prompt, and a grid of the review's images. The constructor takes a GoodsComment rather than a
 * plain Context because tapping an image calls back into it with the review's position.
 */
package com.evritec.mallorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.custom.MyGridView;
import com.evritec.mallorder.ui.GoodsComment;
import com.evritec.mallorder.util.FriendUtil;

import java.util.ArrayList;

public class GoodsCommentAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();
	GoodsComment context;
	
	public GoodsCommentAdapter(GoodsComment context,ArrayList<FriendUtil> friendUtils){
		this.context = context;
		this.friendUtils = friendUtils;
		inflater = LayoutInflater.from(context);
	}
			
	@Override
	public int getCount() {
		return friendUtils.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.goods_commnet_item, null);
			holder.gradeBar = (RatingBar) convertView.findViewById(R.id.friend_bar);
			holder.nameText = (TextView) convertView.findViewById(R.id.friend_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.friend_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.friend_content);
			holder.replyText = (TextView) convertView.findViewById(R.id.friend_reply);
			holder.clickText = (TextView) convertView.findViewById(R.id.click_reply);
			holder.imageGridView = (MyGridView) convertView.findViewById(R.id.friend_gridview);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The grade text must parse as a float, or NumberFormatException is thrown.
		holder.gradeBar.setRating(Float.parseFloat(friendUtils.get(position).getGrade()));
		holder.nameText.setText("匿名网友");
		// The time is cut at separators: the piece after the first "-" is the month, and the third
		// "-" piece up to a space is the day. Hour and minute come from the first two ":" pieces,
		// so "Y-M-D h:m:s" yields M, D, h and m, each with a unit label. A time with fewer
		// separators throws ArrayIndexOutOfBoundsException.
		holder.timeText.setText((friendUtils.get(position).getTime().split("-")[1].split("-")[0])+"月"+(friendUtils.get(position).getTime().split("-")[2].split(" ")[0])+"日 "+
			(friendUtils.get(position).getTime().split(" ")[1].split(":")[0])+"时"+(friendUtils.get(position).getTime().split(":")[1].split(":")[0])+"分");
		holder.contentText.setText(friendUtils.get(position).getCommnet());
		// An empty reply shows the reply prompt instead; both views are set each time because rows
		// are recycled.
		if(friendUtils.get(position).getStoreReply().length() != 0){
			holder.clickText.setVisibility(View.GONE);
			holder.replyText.setVisibility(View.VISIBLE);
			holder.replyText.setText("商家回复："+friendUtils.get(position).getStoreReply());
		}else{
			holder.clickText.setVisibility(View.VISIBLE);
			holder.replyText.setVisibility(View.GONE);
		}
		// A new grid adapter is built on every bind, so a recycled row's grid always shows this
		// review's images.
		holder.gridAdapter = new CommentGridAdapter(context, friendUtils.get(position).getImages());
		holder.gridAdapter.notifyDataSetChanged();
		holder.imageGridView.setAdapter(holder.gridAdapter);
		// Any image tap reports the review's row position, not the index of the tapped image.
		holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long imageId) {
				context.pop(position);
			}
		});
		return convertView;
	}

	public static class Holder{
		public RatingBar gradeBar;
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
		public TextView replyText;
		public TextView clickText;
		public CommentGridAdapter gridAdapter;
		public MyGridView imageGridView;
	}
}
