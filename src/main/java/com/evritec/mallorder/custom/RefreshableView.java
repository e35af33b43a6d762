/*
 * The constructor puts the header at child 0, hidden by a negative top margin equal to its height,
 * and onFinishInflate takes child 1 as the list and listens to its touches. onTouch moves between
 * the four STATUS values: dragging moves the header at half the finger distance, the status flips
 * between pull and release at margin 0, and lifting in the release state shows the whole header
 * and calls onRefresh. updateHeaderView redraws the header text, arrow and spinner from
 * currentStatus. The last refresh time is kept in the default SharedPreferences under a key ending
 * in mId.
 */
package com.evritec.mallorder.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritec.mallorder.R;

/**
 * Pull-to-refresh container: a header (layout pull_to_refresh) hidden above the list that it holds.
 * Pulling the list down from its top shows the header; released far enough, the listener refreshes
 * and the header stays until finishRefreshing().
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;

	private static final String UPDATED_AT = "updated_at";
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private LinearLayout.LayoutParams headerLayoutParams;
	private int mId = -1;			//keeps this view's last update time apart from others
	private int hideHeaderHeight;
	/**
	 * Starts as finished, so the first touch is not treated as part of a refresh.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen Y that the current pull is measured from; setIsAbleToPull resets it when the list
	 * first reaches its top.
	 */
	private float yDown;
	private int touchSlop;
	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
		// Needs a fixed pixel height in the header layout: for a 60px header the margin becomes
		// -60, which puts it wholly above the visible area.
		hideHeaderHeight = -headerLayoutParams.height;
		headerLayoutParams.topMargin = hideHeaderHeight;
		// Added before the XML children are inflated, so the header is child 0 and the first XML
		// child becomes child 1.
		addView(header, 0, headerLayoutParams);
		updateHeaderView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child declared in XML must be a ListView, or this cast fails.
		listView = (ListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	/** The listener called when a pull is released; id keeps this view's last update time. */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// Redrawn because the shown update time is looked up by mId.
		updateHeaderView();
	}

	/** Ends a refresh: the header hides and the update time is kept. */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// The time is stored before updateHeaderView so the header reads back the new time; commit
		// writes it synchronously.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderMargin(hideHeaderHeight);
		updateHeaderView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		// While refreshing, and while the list is not at its top, every touch goes to the list.
		if (!ableToPull || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// An upward move while the header is fully hidden belongs to the list.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// Moves shorter than the system touch slop are left to the list, so taps and small
			// jitters do not drag the header.
			if (distance < touchSlop) {
				return false;
			}
			// The header follows at half the finger distance: with a 60px header a 100px drag
			// gives margin -10 (pull), and the release state starts once distance/2 exceeds 60,
			// that is from a 122px drag.
			setHeaderMargin(distance / 2 + hideHeaderHeight);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting past the threshold keeps the whole header shown (margin 0) until
			// finishRefreshing; a shorter pull just hides the header again.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				setHeaderMargin(0);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
				// Consumed so the list does not also act on the lift.
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderMargin(hideHeaderHeight);
			}
			break;
		}
		// While dragging, the header is redrawn and the list's pressed highlight is cleared so the
		// row under the finger does not look tapped; the event is consumed.
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	/** A pull may start only while the list shows its first row at the top (or is empty). */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		boolean atTop = firstChild == null
				|| (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() >= listView.getPaddingTop());
		if (atTop) {
			// yDown is reset the first time the list reaches its top, so the drag distance counts
			// from there rather than from the earlier ACTION_DOWN.
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			// Once the list scrolls away from its top, a partly shown header is hidden, except
			// during a refresh.
			if (headerLayoutParams.topMargin != hideHeaderHeight && currentStatus != STATUS_REFRESHING) {
				setHeaderMargin(hideHeaderHeight);
			}
			ableToPull = false;
		}
	}

	private void setHeaderMargin(int margin) {
		headerLayoutParams.topMargin = margin;
		// setLayoutParams is called again so the margin change triggers a new layout.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		String status;
		// Pull and finished share the pull text; the arrow turns 180 degrees in the release state
		// and gives way to the progress bar while refreshing.
		if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			status = getResources().getString(R.string.release_to_refresh);
		} else if (currentStatus == STATUS_REFRESHING) {
			status = getResources().getString(R.string.refreshing);
		} else {
			status = getResources().getString(R.string.pull_to_refresh);
		}
		description.setText(status + "\n" + updatedAt());
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(currentStatus == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
	}

	/** "updated ... ago" from the kept time of the last refresh. */
	private String updatedAt() {
		// -1 marks a view that has never finished a refresh under this mId.
		long last = preferences.getLong(UPDATED_AT + mId, -1);
		if (last == -1) {
			return getResources().getString(R.string.not_updated_yet);
		}
		long passed = System.currentTimeMillis() - last;
		if (passed < ONE_MINUTE) {
			return getResources().getString(R.string.updated_just_now);
		}
		String value;
		// Elapsed time is cut to whole units: 90 minutes (5,400,000 ms) is under a day, so
		// 5,400,000 / 3,600,000 gives 1 and the text is "1小时".
		if (passed < ONE_HOUR) {
			value = passed / ONE_MINUTE + "分钟";
		} else if (passed < ONE_DAY) {
			value = passed / ONE_HOUR + "小时";
		} else {
			value = passed / ONE_DAY + "天";
		}
		return getResources().getString(R.string.updated_at, value);
	}
}
