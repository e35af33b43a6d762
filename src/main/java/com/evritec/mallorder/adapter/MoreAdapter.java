/*
 * Supplies a fixed menu of five rows: four entries built from parallel arrays of icons, labels and
 * arrow icons, followed by a gap row at the end. getItemViewType marks position 4 as the second
 * type, so the list recycles each row only into a row of the same layout, and getView reads the
 * matching holder type.
 */
package com.evritec.mallorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mallorder.R;

public class MoreAdapter extends BaseAdapter
{
	Context context;
	private LayoutInflater inflater;
	
	/**
	 * The three arrays are parallel, and index i of each belongs to the same row, so they must
	 * keep the same length as items.
	 */
	private Integer[] imagesstar = new Integer[] { R.drawable.info,R.drawable.list,R.drawable.lock,R.drawable.call };  
    private String[] items=new String[]{"我的资料","订单评论","修改密码","联系市场经理"};
    private Integer[] imagesend = new Integer[] { R.drawable.next_icon,R.drawable.next_icon,R.drawable.next_icon,R.drawable.next_icon };
	
	/**
	 * The list uses view types as indexes, so TYPE_1 and TYPE_2 must stay between 0 and VIEW_TYPE
	 * - 1.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@SuppressLint("CommitPrefEdits")
	public MoreAdapter(Context context)
	{
		super();
		this.context = context;
		inflater=LayoutInflater.from(context);
	}
	
	public static class Holder1
	{
		TextView text;
		ImageView image1;
		ImageView image2;
	}
	
	public static class Holder2
	{
		View gapView;
	}
	
	@Override 
	public int getItemViewType(int position) 
	{
		// With four items, getCount is 5, so position 4 is the last row and the gap; it is a fixed
		// number, not derived from items.length.
		return position==4?TYPE_2:TYPE_1;
	}

	@Override 
	public int getViewTypeCount() 
	{
		return VIEW_TYPE;
	}
	
	@Override
	public int getCount()
	{
		// One extra row for the gap after the four menu items.
		return items.length+1;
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
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		int type = getItemViewType(position);
		if(convertView == null)
		{
			switch(type)
			{
				case TYPE_1:
					convertView = inflater.inflate(R.layout.more_list_item, null);
					holder1 = new Holder1();
					holder1.text=(TextView)convertView.findViewById(R.id.more_textItem);
					holder1.image1=(ImageView)convertView.findViewById(R.id.more_image1);
					holder1.image2=(ImageView)convertView.findViewById(R.id.more_image2);
					convertView.setTag(holder1);
				break;
				case TYPE_2:
					 convertView = inflater.inflate(R.layout.more_list_item_gap, null);
					 holder2 = new Holder2();
					 holder2.gapView = convertView.findViewById(R.id.gap_view);
					 convertView.setTag(holder2);
				break;
			}
		}
		else
		{
			switch(type)
			{
				case TYPE_1:
					holder1 = (Holder1) convertView.getTag();
				break;
				case TYPE_2:
					holder2 = (Holder2)convertView.getTag();
				break;
			}
		}
		// Only menu rows get content, so items[position] is never read for position 4, which would
		// be past the end of the array.
		switch(type)
		{
			case TYPE_1:
				holder1.text.setText(items[position]);
				holder1.image1.setBackgroundResource(imagesstar[position]);
				holder1.image2.setBackgroundResource(imagesend[position]);
			break;
			case TYPE_2:
				
			break;
		}
		return convertView;
	}
}
