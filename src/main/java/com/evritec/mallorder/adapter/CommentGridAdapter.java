/*
 * Feeds a grid with one thumbnail per image URL in the list it is given. Each new cell inflates
 * comment_grid_item and keeps its ImageView in a Holder tag so recycled cells skip the lookup. The
 * shared ImageLoader then loads the URL with the app's image options.
 */
package com.evritec.mallorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.image.Constants;
import com.evritec.mallorder.ui.GoodsComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 一条评论的图片缩略图
 */
public class CommentGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> images = new ArrayList<String>();

	public CommentGridAdapter(GoodsComment context, ArrayList<String> images) {
		// The caller's list is kept as is, so later changes to it show after the grid is notified.
		this.images = images;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_grid_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.friend_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// This runs for reused cells too, so each recycled view gets the image of its new
		// position.
		ImageLoader.getInstance().displayImage(images.get(position), holder.image, Constants.IM_IMAGE_OPTIONS);
		return convertView;
	}

	public static class Holder {
		ImageView image;
	}
}
