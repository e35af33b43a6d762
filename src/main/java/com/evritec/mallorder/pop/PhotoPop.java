/*
 * Shows a list of image URLs full screen in a ViewPager with a "current/total" counter and a close
 * button. Every page's ImageView is created and starts loading in the constructor. The adapter
 * only attaches and detaches those same views, so paging back never reloads an image.
 */
package com.evritec.mallorder.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.image.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评论图片大图浏览, 左右滑动切换, 显示第几张
 */
public class PhotoPop extends PopupWindow {

	private ViewPager pager;
	private TextView amountText;
	private Button dismissButton;
	private ArrayList<String> images;
	/**
	 * One view per URL at the same index as images; the adapter's page count comes from this list.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();

	public PhotoPop(Activity context, ArrayList<String> images) {
		super(context);
		this.images = images;
		View view = LayoutInflater.from(context).inflate(R.layout.photo_pop, null);
		pager = (ViewPager) view.findViewById(R.id.photo_pager);
		amountText = (TextView) view.findViewById(R.id.photo_amount);
		dismissButton = (Button) view.findViewById(R.id.photo_dismiss);
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(images.get(i), imageView, Constants.IM_IMAGE_OPTIONS);
			views.add(imageView);
		}
		pager.setAdapter(new PhotoAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showAmount(position);
			}
		});
		// onPageSelected does not fire for the first page, so the counter is set by hand: for 5
		// images it starts at "1/5".
		showAmount(0);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xcc000000));
	}

	private void showAmount(int position) {
		amountText.setText((position + 1) + "/" + images.size());
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
