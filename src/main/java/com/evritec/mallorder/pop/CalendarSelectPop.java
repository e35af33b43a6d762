package com.evritec.mallorder.pop;
// SKELETON: compiles only; to be written for real
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
public class CalendarSelectPop extends PopupWindow {
	public CalendarSelectPop(Activity context, View.OnClickListener listener) { super(context); }
	public static void setBegin(String date) {}
	public static void setEnd(String date) {}
}
