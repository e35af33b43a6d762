/*
 * A date-picker grid view. calculateDate fills the 42 cells from curDate and records where the
 * month lies among them. onDraw paints the week-day header row and six week rows from those cells.
 * onTouchEvent maps a lifted finger to a cell, updates downDate and the selection, redraws and
 * notifies the listener. The dates it keeps stay at midnight, so cells, today and the selection
 * compare with equals, before and after. setCalendarData and moveMonth recompute the cells before
 * they ask for a redraw.
 */
package com.evritec.mallorder.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid: a row of week days (Sunday first) over six weeks, the days of the month shown with
 * the ends of the months around it in grey. Tapping a day of the month chooses it; with select-more
 * on, two taps choose a range. The month moves with clickLeftMonth / clickRightMonth.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		/**
		 * In single mode all three arguments are the same day; in select-more mode the call comes
		 * only when a range is complete.
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Date curDate;				//a day of the month shown
	private Date today;
	private Date downDate;				//the day last tapped
	private Date selectedStartDate, selectedEndDate;
	private boolean selectMore;
	private OnItemClickListener onItemClickListener;

	private Date[] cells = new Date[42];	//six weeks, from the Sunday on or before the 1st
	private int monthStart, monthEnd;		//the month's cells: [monthStart, monthEnd)

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Cutting to midnight makes today equal its cell in onDraw.
		today = dayOf(new Date());
		curDate = today;
		calculateDate();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/** Shows the month of this date. */
	public void setCalendarData(Date date) {
		curDate = dayOf(date);
		calculateDate();
		invalidate();
	}

	/** The month shown, "yyyy-MM". */
	public String getYearAndmonth() {
		return monthFormat.format(curDate);
	}

	/** Shows the month before, and returns it ("yyyy-MM"). */
	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	/** Shows the month after, and returns it ("yyyy-MM"). */
	public String clickRightMonth() {
		return moveMonth(1);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private String moveMonth(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		// From the 1st, moveMonth(-1) on any day in March lands on February 1.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, months);
		curDate = calendar.getTime();
		calculateDate();
		invalidate();
		return getYearAndmonth();
	}

	private static Date dayOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** Fills the six weeks of the month shown. */
	private void calculateDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Sunday is 1 in Calendar, so the offset runs 0 to 6: a month whose 1st is a Wednesday (4)
		// gets monthStart 3 and, with 31 days, monthEnd 34.
		monthStart = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		monthEnd = monthStart + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back to the Sunday on or before the 1st; at most 6 leading days plus 31 days is
		// 37, which fits in the 42 cells.
		calendar.add(Calendar.DAY_OF_MONTH, -monthStart);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view is square.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		// The height is split into seven rows: the week-day header and six weeks.
		float cellHeight = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cellHeight * 0.4f);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.DKGRAY);
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight * 0.65f, paint);
		}
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < cells.length; i++) {
			float left = cellWidth * (i % 7);
			float top = cellHeight * (i / 7 + 1);
			// Selection is checked first, so a selected day shows white on blue even if it is
			// today or outside the month.
			if (isSelected(cells[i])) {
				paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
				canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, paint);
				paint.setColor(Color.WHITE);
			} else if (i < monthStart || i >= monthEnd) {
				paint.setColor(Color.LTGRAY);
			} else if (cells[i].equals(today)) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.BLACK);
			}
			calendar.setTime(cells[i]);
			canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2,
					top + cellHeight * 0.65f, paint);
		}
	}

	private boolean isSelected(Date date) {
		// An open range with no end marks only its start; a closed range marks start through end
		// inclusive.
		if (selectMore && selectedStartDate != null) {
			Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
			return !date.before(selectedStartDate) && !date.after(end);
		}
		// In single mode only the last tapped day is marked.
		return date.equals(downDate);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so that the gesture keeps arriving, but only the lift acts.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		// Taps in the header row, or before the view has a width, are ignored.
		if (cellWidth <= 0 || event.getY() < cellHeight) {
			return true;
		}
		// Clamped so that a touch on the right or bottom edge stays in the last column or row: x
		// equal to the width gives 7, which becomes 6.
		int column = Math.min(6, (int) (event.getX() / cellWidth));
		int row = Math.min(5, (int) ((event.getY() - cellHeight) / cellHeight));
		int index = row * 7 + column;
		// Only the month's own days can be chosen; the gray days of neighbor months are ignored.
		if (index < monthStart || index >= monthEnd) {
			return true;
		}
		downDate = cells[index];
		if (!selectMore) {
			selectedStartDate = downDate;
			selectedEndDate = downDate;
		} else if (selectedStartDate == null || selectedEndDate != null) {
			selectedStartDate = downDate;
			selectedEndDate = null;
		} else if (downDate.before(selectedStartDate)) {
			selectedEndDate = selectedStartDate;
			selectedStartDate = downDate;
		} else {
			selectedEndDate = downDate;
		}
		invalidate();
		if (onItemClickListener != null && (!selectMore || selectedEndDate != null)) {
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
		return true;
	}
}
