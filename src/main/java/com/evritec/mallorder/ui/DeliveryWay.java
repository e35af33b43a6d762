/*
 * Records delivery details for an order. The courier text and a contact number must be non-empty
 * after trimming, and are then posted with the order id. On code 0 the activity broadcasts an
 * order refresh and calls ExitApplication's exit(); it registered itself with ExitApplication in
 * findViewById. Other codes show the server's error text, and no progress dialog is shown during
 * the request.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryWay extends BaseActivity implements View.OnClickListener {

	private EditText deliveryEdit;
	private EditText phoneEdit;

	private Connection connection;

	private String delivery;
	private String deliveryPhone;
	private int code;
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_way);
		findViewById();
	}

	@Override
	protected void findViewById() {
		deliveryEdit = (EditText) findViewById(R.id.input_delivery_text);
		phoneEdit = (EditText) findViewById(R.id.input_contact_mobile);

		findViewById(R.id.delivery_way_back).setOnClickListener(this);
		findViewById(R.id.delivery_way_sure).setOnClickListener(this);
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delivery_way_back:
			finish();
			break;
		case R.id.delivery_way_sure:
			// Trimmed, so input made only of spaces counts as empty.
			delivery = deliveryEdit.getText().toString().trim();
			deliveryPhone = phoneEdit.getText().toString().trim();
			// Checked in order; only the first empty field's message is shown and nothing is sent.
			if (delivery.length() == 0) {
				DisPlay("请填写配送信息");
				break;
			}
			if (deliveryPhone.length() == 0) {
				DisPlay("请填写联系电话");
				break;
			}
			delivery();
			break;
		}
	}

	private void delivery() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			deliveryWay();
		} else {
			DisPlay("网络加载失败");// 请确保连上网络
		}
	}

	public void deliveryWay() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.DELIVERY;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// The order id is read from the launch extras at send time rather than kept in a field.
		params.put("orderId", bundle("orderId"));
		params.put("deliveryName", delivery);
		params.put("deliveryNum", deliveryPhone);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// The refresh broadcast goes out before exit() runs.
						sendBroadcast("order", "refresh");
						// Uses ExitApplication's exit() instead of finish(), with this activity
						// among those registered there.
						ExitApplication.getInstance().exit();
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
