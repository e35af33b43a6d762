package com.evritec.mallorder.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.mallorder.R;

/**
 * The finished orders' date filter, dropped below the title bar: a begin and an end date button,
 * whose clicks go to the screen's listener (it opens the calendar). The chosen dates come back
 * through setBegin / setEnd, which show them on the buttons of the pop that is open.
 */
public class CalendarSelectPop extends PopupWindow {

	private static Button beginButton, endButton;

	public CalendarSelectPop(Activity context, View.OnClickListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_screen_pop, null);
		beginButton = (Button) view.findViewById(R.id.begin_date);
		endButton = (Button) view.findViewById(R.id.end_date);
		beginButton.setOnClickListener(listener);
		endButton.setOnClickListener(listener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
	}

	public static void setBegin(String date) {
		if (beginButton != null) {
			beginButton.setText(date);
		}
	}

	public static void setEnd(String date) {
		if (endButton != null) {
			endButton.setText(date);
		}
	}
}
