/*
 * A vertical picker that rebuilds its children from the adapter on every layout. It puts the
 * selected item at the center and enough neighbours above and below to fill the height. Touch
 * moves feed scrollItems, which adds to mOffset and shifts mSelectedPosition whenever the offset
 * passes half an item. Releasing clears the offset so the selected item snaps to center, and
 * fireSelected is called only when the settled position differs from the last one reported.
 * position() maps indexes into the adapter, wrapping when cycling is on and returning -1 past
 * either end otherwise.
 */
package com.evritec.mallorder.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * 竖直滚动的画廊: 选中项在中间, 上下排列其它项; 拖动时滚动, 松手后停在最近的一项并通知选中变化.
 * 循环滚动时最后一项之后接着第一项.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Off by default. When on, position() wraps every index, so scrolling never stops at an end.
	 */
	private boolean mScrollCycle;
	/** 拖动中选中项离中间的偏移, 正数时向后面的项滚动 */
	private int mOffset;
	/**
	 * Read from the selected item's measured height in each layout. It stays 0 until the first
	 * layout, and onTouchEvent waits for that by checking mSelectedView.
	 */
	private int mItemHeight;
	private float mLastY;
	/**
	 * The last position passed to the listener, used to skip notifying when a drag ends where it
	 * began.
	 */
	private int mReportedPosition;
	private View mSelectedView;
	/**
	 * Views detached by the last layout, reused last-in first-out as convertView.
	 */
	private final ArrayList<View> mRecycler = new ArrayList<View>();

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(SpinnerAdapter adapter) {
		mAdapter = adapter;
		mSelectedPosition = 0;
		mReportedPosition = 0;
		mOffset = 0;
		mRecycler.clear();
		// Dropping both the children and the recycler keeps views made by the old adapter from
		// being reused for the new one. setAdapter does not call fireSelected.
		removeAllViewsInLayout();
		requestLayout();
	}

	public void setScrollCycle(boolean cycle) {
		mScrollCycle = cycle;
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured in makeItem during layout, not here.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds arguments are ignored, and layoutItems reads getWidth and getHeight instead.
		layoutItems();
	}

	/** 中间放选中项, 上下放够填满高度的项 */
	private void layoutItems() {
		// Every child goes to the recycler and is then removed, so the whole column is rebuilt
		// each time.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycler.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mSelectedView = null;
		// A zero width means the view has not been sized yet, so no item is created.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
			return;
		}
		mSelectedView = makeItem(mSelectedPosition);
		// Kept at least 1 so the division that computes around never divides by zero.
		mItemHeight = Math.max(1, mSelectedView.getMeasuredHeight());
		// Example: a height of 300, an item of 50 and an offset of 20 give (300-50)/2-20 = 105, so
		// the selected item sits 20 pixels above center.
		int centerTop = (getHeight() - mItemHeight) / 2 - mOffset;
		placeItem(mSelectedView, centerTop);
		// Example: 300/50/2+2 = 5 rows on each side. The extra two cover rows that slide in while
		// the offset is non-zero. The spacing assumes every row is as tall as the selected one.
		int around = getHeight() / mItemHeight / 2 + 2;
		for (int i = 1; i <= around; i++) {
			int before = position(mSelectedPosition - i);
			// Without cycling, indexes before 0 or past the end come back as -1 and are skipped,
			// which leaves that space blank.
			if (before >= 0) {
				placeItem(makeItem(before), centerTop - i * mItemHeight);
			}
			int after = position(mSelectedPosition + i);
			if (after >= 0) {
				placeItem(makeItem(after), centerTop + i * mItemHeight);
			}
		}
		invalidate();
	}

	private View makeItem(int position) {
		// Takes the view at the end of the recycler. The adapter may reuse it or return a new
		// view.
		View convertView = mRecycler.isEmpty() ? null : mRecycler.remove(mRecycler.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Passing true for preventRequestLayout stops each insertion made during layout from
		// scheduling another layout pass.
		addViewInLayout(child, -1, params, true);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Width is exactly the inner width. A positive height is exact, while MATCH_PARENT or
		// WRAP_CONTENT, both negative, is measured unspecified so the view takes its natural
		// height.
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child;
	}

	private void placeItem(View child, int top) {
		// The top is used as given, with no top padding added. The right edge comes from the
		// measured width set in makeItem.
		child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	/** 适配器中的位置; 不循环时越界为-1 */
	private int position(int position) {
		int count = mAdapter.getCount();
		if (mScrollCycle) {
			// Adding count before the second modulo maps negatives into range. With count 5, -1
			// gives (-1+5)%5 = 4 and 7 gives (2+5)%5 = 2. Callers check for a non-empty adapter
			// first, because a count of zero would divide by zero.
			return (position % count + count) % count;
		}
		return position >= 0 && position < count ? position : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch stream to other views while there is nothing to scroll.
		if (mAdapter == null || mAdapter.getCount() == 0 || mSelectedView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over a drag that starts here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is last minus current, so moving the finger up from 200 to 180 gives +20
			// and scrolls toward later items.
			scrollItems((int) (mLastY - event.getY()));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollItems((int) (mLastY - event.getY()));
			// Clearing the offset after the last delta snaps the item already chosen by
			// scrollItems to center.
			mOffset = 0;
			layoutItems();
			if (mSelectedPosition != mReportedPosition) {
				mReportedPosition = mSelectedPosition;
				fireSelected();
			}
			break;
		}
		// Returning true for every action keeps the later MOVE and UP events coming to this view.
		return true;
	}

	/** 滚动dy, 中间换成离中间最近的项 */
	private void scrollItems(int dy) {
		mOffset += dy;
		// Uses integer half height. With an item height of 50, an offset of 80 steps forward once
		// to 30, again to -20, then stops, moving the selection two items.
		while (mOffset > mItemHeight / 2 && position(mSelectedPosition + 1) >= 0) {
			mSelectedPosition = position(mSelectedPosition + 1);
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2 && position(mSelectedPosition - 1) >= 0) {
			mSelectedPosition = position(mSelectedPosition - 1);
			mOffset += mItemHeight;
		}
		// Without cycling, an offset that points past the first or last item is reset to 0, so the
		// end item cannot be dragged off center.
		if ((mOffset > 0 && position(mSelectedPosition + 1) < 0) || (mOffset < 0 && position(mSelectedPosition - 1) < 0)) {
			mOffset = 0;
		}
		// Lays out directly instead of requesting layout, so children move within the same touch
		// event, and layoutItems invalidates to redraw.
		layoutItems();
	}
}
