/*
 * Base for adapter-backed view groups that keep one selected position and report it to a listener.
 * Subclasses assign mAdapter and mSelectedPosition and call fireSelected when the selection
 * settles.
 */
package com.evritec.mallorder.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由适配器提供子项的视图, 保持一个选中项并通知选中变化
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	/**
	 * Assigned by subclasses. It can be null, which fireSelected treats like an empty adapter.
	 */
	protected T mAdapter;
	/** 当前选中项的位置 */
	protected int mSelectedPosition = 0;
	private OnItemSelectedListener mOnItemSelectedListener;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/** 选中项的视图, 还没有布局时为null */
	public abstract View getSelectedView();

	/** 选中项变化后通知监听器 */
	protected void fireSelected() {
		if (mOnItemSelectedListener == null) {
			return;
		}
		// For example, an adapter with no items calls onNothingSelected. With items and position
		// 3, the listener gets getItemId(3) together with the selected view, which may still be
		// null before layout.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
					mAdapter.getItemId(mSelectedPosition));
		}
	}
}
