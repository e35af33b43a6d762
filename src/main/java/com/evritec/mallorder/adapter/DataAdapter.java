/*
 * Shows a shop profile as one rating row followed by four label/value rows. userInfo is read by
 * index: entries 0 to 3 fill the four rows, and entries 4 and 5 give the score as their quotient.
 * The list therefore needs at least six entries, with entries 4 and 5 parsable as floats. getView
 * picks the layout and holder class from getItemViewType, so the score row and the info rows never
 * share a recycled view.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mallorder.R;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private static final int TYPE_SCORE = 0;
	private static final int TYPE_INFO = 1;
	private static final int VIEW_TYPE = 2;
	private ArrayList<String> userInfo = new ArrayList<String>();
	Context context;
	/**
	 * Row labels: info row p (1 to 4) shows info[p-1] beside userInfo.get(p-1).
	 */
	String[] info = {"名称","售后电话","地址","店铺备注"};
	
	public DataAdapter(Context context,ArrayList<String> userInfo){
		this.context = context;
		this.userInfo = userInfo;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The extra row is the score row at position 0, giving five rows in all.
		return info.length+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0?TYPE_SCORE:TYPE_INFO;
	}
	
	@Override
	public int getViewTypeCount() {
		// With two types, the list only hands back a convertView of the same type, so the holder
		// cast in getView always matches.
		return VIEW_TYPE;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		InfoHolder infoHolder = null;
		ScoreHolder scoreHolder = null;
		if(convertView == null){
			switch (type) {
			case TYPE_SCORE:
				scoreHolder = new ScoreHolder();
				convertView = inflater.inflate(R.layout.my_data_sorce, null);
				scoreHolder.stateText = (TextView) convertView.findViewById(R.id.data_info);
				scoreHolder.scoreBar = (RatingBar) convertView.findViewById(R.id.score_bar);
				scoreHolder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
				convertView.setTag(scoreHolder);
				break;
			case TYPE_INFO:
				infoHolder = new InfoHolder();
				convertView = inflater.inflate(R.layout.my_data_item, null);
				infoHolder.stateText = (TextView) convertView.findViewById(R.id.data_state_text);
				infoHolder.infoText = (TextView) convertView.findViewById(R.id.data_info_text);
				infoHolder.nextImage = (ImageView) convertView.findViewById(R.id.next_image);
				convertView.setTag(infoHolder);
				break;
			}
		}else{
			switch (type) {
				case TYPE_SCORE:
					scoreHolder = (ScoreHolder) convertView.getTag();
					break;
				case TYPE_INFO:
					infoHolder = (InfoHolder) convertView.getTag();
					break;
			}
		}
		switch (type) {
			case TYPE_SCORE:
				scoreHolder.stateText.setText("评分");
				// The score is entry 4 divided by entry 5, so "45" and "10" give 4.5 for both the
				// bar and the text. Float division by "0" gives Infinity or NaN instead of
				// throwing.
				scoreHolder.scoreBar.setRating((Float.parseFloat(userInfo.get(4))/Float.parseFloat(userInfo.get(5))));
				scoreHolder.scoreText.setText(((Float.parseFloat(userInfo.get(4))/Float.parseFloat(userInfo.get(5)))+"分"));
				break;
			case TYPE_INFO:
				infoHolder.infoText.setText(info[position-1]);
				// Only the first info row hides the arrow; the else branch brings it back on a
				// recycled view.
				if(position==1){
					infoHolder.nextImage.setVisibility(View.GONE);
				}else{
					infoHolder.nextImage.setVisibility(View.VISIBLE);
				}
				infoHolder.stateText.setText(userInfo.get(position-1));
				break;
		}
		return convertView;
	}
	
	public static class InfoHolder{
		TextView stateText;
		TextView infoText;
		ImageView nextImage;
	}
	public static class ScoreHolder{
		TextView stateText;
		RatingBar scoreBar;
		TextView scoreText;
	}

}
