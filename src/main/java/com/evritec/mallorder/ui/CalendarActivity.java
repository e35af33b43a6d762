/*
 * Lets the user pick a single day on a month grid and hands it back to the launching screen as a
 * yyyy-MM-dd string. onCreate sets up the custom calendar and the previous and next month buttons,
 * which rewrite the year-month header. It also adds a day-tap listener that stores the picked day
 * in the date field. findViewById then wires the search button, which returns a result only once
 * date holds a value. Result code 0 carries the date and the original "from" extra; the back key
 * and calendarFinish return result code 5 with no data.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends BaseActivity {
	
	private CalendarView calendar;
	private ImageButton calendarLeft, calendarRight;//上一月 下一月自定义
	private TextView calendarCenter;//中间年和月的显示
	private Button searchButton;
	
	private SimpleDateFormat format;
	/**
	 * Stays null until a day is tapped in single-select mode; the search button refuses to return
	 * a result while it is null.
	 */
	private String date = null;
	
	private Intent intent;
	private String from;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		
		// The launching intent must carry extras with a "from" entry; the value is not used here,
		// only passed back unchanged in the result.
		from = getIntent().getExtras().getString("from");
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false);// 单选方式
		calendarLeft = (ImageButton) this.findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) this.findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) this.findViewById(R.id.calendarRight);
		searchButton = (Button) findViewById(R.id.search_btn);
		
		try {

			// The grid always opens on January 2015; this local date shadows the date field, which
			// stays null.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The header is built from the first two "-"-separated parts of the calendar's text, so
		// e.g. "2015-01" shows as 2015年01月; fewer than two parts would throw.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// Single-select was switched on above, so the else branch is the one that normally
				// runs, and only that branch records date.
				if (calendar.isSelectMore()) {
					Toast.makeText(getApplicationContext(), format.format(selectedStartDate) + "\u9352\ufffd" + format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), format.format(downDate), Toast.LENGTH_SHORT).show();
					date = format.format(downDate);
				}
			}
		});
		// Runs after searchButton has been assigned above; despite its name, it only attaches the
		// search button's listener.
		findViewById();
	}

	@Override
	protected void findViewById() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects both a day that was never picked and the literal text "null".
				if (date != null && !date.equals("null")) {
					intent = new Intent(CalendarActivity.this, OrderFinish.class);
					intent.putExtra("from", from);
					intent.putExtra("date", date);
					// Result code 0 marks a real selection; every cancel path in this class uses
					// 5, so the caller can tell them apart.
					setResult(0, intent);
					finish();
				} else {
					DisPlay("请选择日期");
				}
			}
		});
	}
	
	/**
	 * Cancels the same way as the back key: result code 5 with no intent data.
	 */
	public void calendarFinish(View view) {
		setResult(5);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so that it is delivered with the close.
		setResult(5);
		finish();
		super.onBackPressed();
	}
}
