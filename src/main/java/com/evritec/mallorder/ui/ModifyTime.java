/*
 * Lets the user pick a store opening period from four wheels (start hour, start minute, end hour,
 * end minute) and posts it as "store_open_time". Each wheel's selection listener keeps one string
 * field current, and findViewById also seeds those fields from the initial selections. Pressing
 * submit joins the four fields into the time field. modify then checks the network, shows a
 * progress dialog and calls modifyOpenTime, whose response handler dismisses the dialog when the
 * request finishes. The two inner adapters build the wheel labels from hourData and minuteData.
 */
package com.evritec.mallorder.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.wheelview.TosAdapterView;
import com.evritec.mallorder.wheelview.TosAdapterView.OnItemSelectedListener;
import com.evritec.mallorder.wheelview.TosGallery;
import com.evritec.mallorder.wheelview.WheelView;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTime extends BaseActivity {

	private Button backButton;
	private Connection connection;
	private CustomProgressDialog progressDialog;
	private Button submitButton;
	private WheelView beginhWheel;
	private WheelView beginmWheel;
	private WheelView endhWheel;
	private WheelView endmWheel;
	private OnItemSelectedListener bhListener;
	private OnItemSelectedListener bmListener;
	private OnItemSelectedListener ehListener;
	private OnItemSelectedListener emListener;
	/**
	 * Each entry equals its index, so the listeners use the wheel position itself as the hour
	 * text. The 25 entries let an hour of 24 be chosen.
	 */
	private int[] hourData = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
			12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
	/**
	 * Only two minute choices exist. The listeners turn position 1 into "30" and any other
	 * position into "00". The label for position 0 comes from String.valueOf and reads "0".
	 */
	private int[] minuteData = new int[] { 00,30};
	/**
	 * These hold the text of the current wheel selections. They are only read when submit builds
	 * the time string.
	 */
	private String beginh;
	private String endh;
	private String beginm;
	private String endm;
	private int code;
	private String error;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_time);
		findViewById();
		
	}

	@Override
	protected void findViewById() {
		
		backButton=(Button) findViewById(R.id.modify_time_back);
		submitButton=(Button) findViewById(R.id.time_submit);
		
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		
		
		beginhWheel=(WheelView) findViewById(R.id.begin_h_wheel);
		beginmWheel=(WheelView) findViewById(R.id.begin_m_wheel);
		endhWheel=(WheelView) findViewById(R.id.end_h_wheel);
		endmWheel=(WheelView) findViewById(R.id.end_m_wheel);
		
		// The listener reads the position back from its own wheel rather than using the position
		// argument. It produces the same value either way.
		bhListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				beginh = beginhWheel.getSelectedItemPosition() + "";
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		};
		
		bmListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				if (beginmWheel.getSelectedItemPosition() == 1)
					beginm = "30";
				else
					beginm = "00";
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		};

		ehListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				endh = endhWheel.getSelectedItemPosition() + "";
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		};
		
		emListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				if (endmWheel.getSelectedItemPosition() == 1)
					endm = "30";
				else
					endm = "00";
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		};
		// Each wheel gets its listener before its adapter, and cycling scroll lets it wrap from
		// the last entry back to the first.
		beginhWheel.setOnItemSelectedListener(bhListener);
		beginhWheel.setAdapter(new HourAdapter());
		beginhWheel.setScrollCycle(true);
		beginmWheel.setOnItemSelectedListener(bmListener);
		beginmWheel.setAdapter(new MinuteAdapter());
		beginmWheel.setScrollCycle(true);
		endhWheel.setOnItemSelectedListener(ehListener);
		endhWheel.setAdapter(new HourAdapter());
		endhWheel.setScrollCycle(true);
		endmWheel.setOnItemSelectedListener(emListener);
		endmWheel.setAdapter(new MinuteAdapter());
		endmWheel.setScrollCycle(true);
		
		// The fields are seeded from the selections the wheels hold after setAdapter. This way the
		// time string has values even if no selection event arrives before submit.
		beginh = beginhWheel.getSelectedItemPosition() + "";
		if (beginmWheel.getSelectedItemPosition() == 1)
			beginm = "30";
		else
			beginm = "00";
		endh = endhWheel.getSelectedItemPosition() + "";
		if (endmWheel.getSelectedItemPosition() == 1)
			endm = "30";
		else
			endm = "00";
		
		
		// Registers this screen with ExitApplication. A successful save later calls exit() on the
		// same instance.
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.modify_time_back:
				finish();
				break;
			case R.id.time_submit:
				// For example, start wheels at positions 9 and 1 and end wheels at 18 and 0 give
				// "9:30-18:00". Hours are not zero-padded.
				time=beginh+":"+beginm+"-"+endh+":"+endm;
				modify();
				break;
			
			default:
				break;
			}
		}
	};
	/**
	 * A new Connection is created on each submit. With no network, no dialog is shown and no
	 * request is made.
	 */
	private void modify(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyOpenTime();
		}else {
			DisPlay("网络加载失败");
		}
	}
	public void modifyOpenTime() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_INFO;
		RequestParams params = new RequestParams();
		// The token comes from encode() in BaseActivity and is sent with the new opening time in
		// one POST.
		params.put("idtoken", encode());
		params.put("store_open_time", time);
		client.post(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {

							error = response.getString("error");
							code = response.getInt("code");
							// A code of 0 means the save succeeded: exit() runs first and the
							// success message follows. Any other code shows the server's error
							// text.
							if (code == 0) {
								ExitApplication.getInstance().exit();
								DisPlay("修改成功");
							} else {
								DisPlay(error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DisPlay("网络加载失败");
					}

					@Override
					public void onFinish() {
						// onFinish runs after either onSuccess or onFailure, so the dialog opened
						// in modify is closed on both paths.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						super.onFinish();
					}
				});
	}

	private class HourAdapter extends BaseAdapter {
		/**
		 * The row height starts as 50 in dp and the constructor turns it into pixels.
		 */
		int mHeight = 50;

		public HourAdapter() {
			// With a density of 1.5, 50 becomes 75 px. The cast truncates any fraction.
			mHeight = (int) (getResources().getDisplayMetrics().density * mHeight);
		}

		@Override
		public int getCount() {
			return hourData != null ? hourData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// The wheels are read by position only, so there is no item object and no id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			// A new TextView is styled only when no recycled view is passed in. A reused view
			// keeps its style and only gets new text.
			if (convertView == null) {
				txtView = new TextView(ModifyTime.this);
				txtView.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, mHeight));
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
				convertView = txtView;
			}
			String data = String.valueOf(hourData[position]);

			txtView = (TextView) convertView;
			txtView.setText(data);

			return convertView;
		}
	}

	/**
	 * Works like HourAdapter but takes its labels from minuteData, so it shows two rows.
	 */
	private class MinuteAdapter extends BaseAdapter {
		int mHeight = 50;

		public MinuteAdapter() {
			mHeight = (int) (getResources().getDisplayMetrics().density * mHeight);
		}

		@Override
		public int getCount() {
			return minuteData != null ? minuteData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			if (convertView == null) {
				txtView = new TextView(ModifyTime.this);
				txtView.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, mHeight));
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
				convertView = txtView;
			}
			String data = String.valueOf(minuteData[position]);

			txtView = (TextView) convertView;
			txtView.setText(data);

			return convertView;
		}
	}
}
