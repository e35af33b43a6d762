/*
 * Lists store main categories by their main name and highlights one of them. The selected position
 * gets a white background with red text, and every other row gets gray with black. The selection
 * starts at the first row and changes only through setSelectedPosition. That method does not
 * redraw, so the list must be refreshed, for example with notifyDataSetChanged, before a new
 * selection shows.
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

/**
 * 店铺主分类, 选中的一项高亮
 */
public class MainCategoryAdapter extends BaseAdapter{

	Context context;
	private LayoutInflater inflater;
	private ArrayList<StoreCategoryUtil> categoryUtils = new ArrayList<StoreCategoryUtil>();
	/**
	 * Zero highlights the first row before any choice; a value outside the list highlights no row.
	 */
	private int selectedPosition = 0;

	public MainCategoryAdapter(Context context,ArrayList<StoreCategoryUtil> categoryUtils) {
		this.context = context;
		this.categoryUtils = categoryUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return categoryUtils.size();
	}

	@Override
	public Object getItem(int position) {

		return categoryUtils.get(position);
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
			convertView = inflater.inflate(R.layout.category_main_item, null);
			holder.categoryText = (TextView)convertView.findViewById(R.id.category_item);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.categoryText.setText(categoryUtils.get(position).getMainName());
		// Both branches set both colors because rows are recycled; otherwise a reused row would
		// keep the white and red of an earlier selection.
		if(position == selectedPosition){
			holder.categoryText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.categoryText.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.categoryText.setBackgroundColor(context.getResources().getColor(R.color.backgray));
			holder.categoryText.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	/**
	 * 设置选中的主分类
	 * @param position
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}

	public static class Holder{
		TextView categoryText;
	}
}
