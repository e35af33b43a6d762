/*
 * Shows the secondary category names of one primary category, chosen by changePosition, as a
 * multi-select list where selected rows turn red. cache holds one "0"/"1" flag per row: setArray
 * rebuilds it for the current category and handleArray toggles one entry. getCategory and
 * getSecondary read the flags back as the comma-joined names and ids of the selected rows.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.util.StoreCategoryUtil;

import java.util.ArrayList;

public class SecondaryCategoryAdapter extends BaseAdapter{

	Context context;
	private LayoutInflater inflater;
	private ArrayList<StoreCategoryUtil> categoryUtils = new ArrayList<StoreCategoryUtil>();
	/**
	 * Must have one entry per secondary name of the current category, because getView reads it by
	 * the same position that getCount allows.
	 */
	private ArrayList<String> cache = new ArrayList<String>();
	private int changePosition = 0;
	private String category,secondaryIds;

	public SecondaryCategoryAdapter(Context context,ArrayList<StoreCategoryUtil> categoryUtils) {
		this.context = context;
		this.categoryUtils = categoryUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// Counts names, not flags, so cache has to be rebuilt by setArray whenever changePosition
		// changes.
		return categoryUtils.get(changePosition).getSecondaryNames().size();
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

		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.category_secondary_item, null);
			holder.categoryText = (TextView)convertView.findViewById(R.id.category_second_item);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.categoryText.setText(categoryUtils.get(changePosition).getSecondaryNames().get(position));
		// "0" means unselected and draws black; "1" draws red.
		if(cache.get(position).equals("0")){
			holder.categoryText.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			holder.categoryText.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}
	/**
	 * 更换数据渠道
	 * @param position
	 */
	public void setChangePosition(int position){
		changePosition = position;
	}
	/**
	 * 设置标志位
	 */
	public void setArray(){
		cache = new ArrayList<String>();
		for (int i = 0; i < categoryUtils.get(changePosition).getSecondaryNames().size(); i++) {
			cache.add("0");
		}
		notifyDataSetChanged();
	}
	/**
	 * 数组处理
	 * @param selectedPosition
	 */
	public void handleArray(int selectedPosition){
		// Remove and re-add at the same index flip one flag and leave every other index unchanged.
		if(cache.get(selectedPosition).equals("0")){
			cache.remove(selectedPosition);
			cache.add(selectedPosition,"1");
		}else{
			cache.remove(selectedPosition);
			cache.add(selectedPosition,"0");
		}
		notifyDataSetChanged();
	}
	/**
	 * 得到最后的分类结合
	 */
	public String getCategory(){
		// With flags [1,0,1] and names [A,B,C] this builds "A,C,", then drops the last comma to
		// give "A,C"; no selection returns "".
		category = "";
		for (int i = 0; i < cache.size(); i++) {
			if(cache.get(i).equals("1")){
				category += categoryUtils.get(changePosition).getSecondaryNames().get(i)+",";
			}
		}
		if(category.length() != 0){
			category = category.substring(0,category.length()-1);
		}
		return category;
	}
	public String getSecondary(){
		// Unlike getCategory, keeps the trailing comma, e.g. "3,7," for the first and third ids 3
		// and 7.
		secondaryIds = "";
		for (int i = 0; i < cache.size(); i++) {
			if(cache.get(i).equals("1")){
				secondaryIds += categoryUtils.get(changePosition).getSecondaryIds().get(i)+",";
			}
		}
		return secondaryIds;
	}

	public static class Holder{
		TextView categoryText;
	}
}
