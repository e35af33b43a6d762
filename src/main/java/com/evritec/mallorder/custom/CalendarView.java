package com.evritec.mallorder.custom;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import java.util.Date;
public class CalendarView extends View {
	public interface OnItemClickListener { void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate); }
	public CalendarView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setSelectMore(boolean selectMore) {}
	public boolean isSelectMore() { return false; }
	public void setCalendarData(Date date) {}
	public String getYearAndmonth() { return "2015-01"; }
	public String clickLeftMonth() { return "2015-01"; }
	public String clickRightMonth() { return "2015-01"; }
	public void setOnItemClickListener(OnItemClickListener listener) {}
}
