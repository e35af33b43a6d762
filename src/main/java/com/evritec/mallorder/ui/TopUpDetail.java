/*
 * Fetches grouped balance records from the server and shows them in an expandable list with every
 * group expanded. findViewById wires the back button and calls detail, which checks the network,
 * shows a progress dialog and calls balanceDetail. Its response handler stores data and calls json
 * to build BalanceUtil groups for the adapter, and onFinish dismisses the dialog after either
 * success or failure. The response values and parsed list live in instance fields shared by the
 * callback and json.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.TopUpDetailAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.BalanceUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值明细
 */
public class TopUpDetail extends BaseActivity {
	private Button backButton;
	private TextView noText;
	private ExpandableListView balanceList;
	private JSONArray data;
	private JSONObject object;
	private ArrayList<JSONObject> objects;
	private String error;
	private int code;

	private TopUpDetailAdapter adapter;
	/**
	 * Filled by json and handed to the adapter; json only appends to it.
	 */
	private ArrayList<BalanceUtil> balanceUtils = new ArrayList<BalanceUtil>();
	private BalanceUtil balanceUtil;

	/**
	 * Stays null until detail creates it, which is why onFinish checks for null.
	 */
	private CustomProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.balance_finish);
		balanceList = (ExpandableListView) findViewById(R.id.balance_list);
		noText = (TextView) findViewById(R.id.no_detail);

		backButton.setOnClickListener(clickListener);

		detail();
	}

	private void detail() {
		Connection connection = new Connection();
		// When offline, no request is made and the list keeps its laid-out state.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			balanceDetail();
		} else {
			DisPlay("网络加载失败");
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.balance_finish:
				finish();
				break;
			default:
				break;
			}

		}
	};

	public void balanceDetail() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.DRAWINGS_INFO;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// The "flag" extra selects the record type: "more" sends type "1", anything else sends
		// "0".
		if (bundle("flag").equals("more")) {
			params.put("type", "1");
		} else {
			params.put("type", "0");
		}
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code = response.getInt("code");
					error = response.getString("error");
					// Both "code" and "error" must be present; a missing key throws before data is
					// read, and the exception is only logged.
					if (code == 0) {
						data = response.getJSONArray("data");
						json();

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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	private void json() {

		// An empty data array changes nothing on screen.
		if ((data.length() != 0)) {
			for (int i = 0; i < data.length(); i++) {
				try {
					object = (JSONObject) data.get(i);
					balanceUtil = new BalanceUtil();
					objects = new ArrayList<JSONObject>();
					// Example: an entry {"count":"2", "days":..., "0":{...}, "1":{...}} becomes
					// one group holding the objects under keys "0" and "1"; a count that is not a
					// number throws NumberFormatException, which this catch does not handle, so
					// parsing stops in onSuccess's generic catch.
					balanceUtil.setCount(object.getString("count"));
					balanceUtil.setDays(object.getString("days"));

					// each entry is stored under its index as the key
					for (int j = 0; j < Integer
							.parseInt(object.getString("count")); j++) {

						JSONObject info = object.getJSONObject(j + "");

						objects.add(info);

						// Gets the same list on each pass, so the group ends with all count
						// entries; with count "0" setData is never called.
						balanceUtil.setData(objects);

					}
					balanceUtils.add(balanceUtil);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			noText.setVisibility(View.GONE);
			balanceList.setVisibility(View.VISIBLE);
			adapter = new TopUpDetailAdapter(this, balanceUtils);
			adapter.notifyDataSetChanged();
			balanceList.setAdapter(adapter);

			// Expands every group so all records show without tapping.
			for (int i = 0; i < balanceUtils.size(); i++) {
				balanceList.expandGroup(i);
			}
		}

	}

}
