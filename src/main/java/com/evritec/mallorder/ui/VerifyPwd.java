/*
 * Checks an order number and password against the server and, once both requests succeed, opens
 * the order detail screen. Input comes from the two text fields through the verify button, or is
 * pre-filled from an "orderInfo" value at start; both paths go through verify(). Control runs
 * verify, verifyOrder, getVerify, getVerifyOrder and getOrder, and each request starts only after
 * the previous response reports code 0. The fields orderNum and orderPwd feed the first request,
 * orderId carries its id into the second, and verifyArray carries the returned rows into getOrder.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.OrderProcessUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPwd extends BaseActivity implements View.OnClickListener {

	private EditText numEdit, pwdEdit;
	private String orderNum, orderPwd;
	private String orderId;
	/**
	 * Both are overwritten by every response handler, so they only hold the latest response's
	 * values.
	 */
	private String error;
	private int code;

	private Connection connection;
	private Intent intent;
	private Bundle bundle;

	private OrderProcessUtil processUtil;
	private JSONArray verifyArray;
	/**
	 * Comma-separated column names sent as the "ret" parameter of the second request; getOrder
	 * reads many of these same keys from each returned row.
	 */
	private String ret = "id,member_phone,pay_type,add_time,shipping_time,pay_time,trade_no,goods_id,goods_count,u_name,address,u_mobile,peisong_type,type,remark,pay_money,order_amount,delivery_price,delivery_txt,delivery_no,cancel_time,rebate_content,yufu,fapiao_price,fapiaotaitou";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_pwd);
		findViewById();
	}

	@Override
	protected void findViewById() {
		numEdit = (EditText) findViewById(R.id.input_order_number);
		pwdEdit = (EditText) findViewById(R.id.input_order_pwd);
		findViewById(R.id.verify_pwd_back).setOnClickListener(this);
		findViewById(R.id.verify_pwd_verify).setOnClickListener(this);
		setData();
	}

	// 订单信息格式为 "订单号_加密密码"
	private void setData() {
		// bundle(...) is a method call, separate from the bundle field; with an empty value or no
		// underscore, the screen just waits for manual input.
		if (bundle("orderInfo").length() == 0
				|| bundle("orderInfo").indexOf("_") == -1) {
			return;
		} else {
			numEdit.setText(bundle("orderInfo").split("_")[0]);
			// The -1 limit keeps trailing empty parts, so "123_" gives index 1 as "" instead of
			// throwing; with more underscores only the second segment is decoded.
			pwdEdit.setText(decode(bundle("orderInfo").split("_", -1)[1]));
		}
		// Unlike onClick, this automatic path sends the request without checking for empty fields.
		orderNum = numEdit.getText().toString().trim();
		orderPwd = pwdEdit.getText().toString().trim();
		verify();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_pwd_back:
			finish();
			break;
		case R.id.verify_pwd_verify:
			// Trimmed values are checked number first, so only one prompt appears per tap.
			orderNum = numEdit.getText().toString().trim();
			orderPwd = pwdEdit.getText().toString().trim();
			if (orderNum.length() == 0) {
				DisPlay("请输入订单号");
				break;
			} else if (orderPwd.length() == 0) {
				DisPlay("请输入订单密码");
				break;
			} else {
				verify();
			}
			break;
		default:
			break;
		}
	}

	// 判断网络连接情况
	private void verify() {
		// A new Connection is created per call, and the request is sent only when
		// isNetworkAvailable returns true.
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			verifyOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Reached only from verifyOrder's code 0 branch, after orderId has been set.
	 */
	private void getVerify() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			getVerifyOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	// 验证订单号密码
	public void verifyOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.VERIFY_ORDER;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderNum);
		params.put("orderPwd", orderPwd);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only the first element of data is used. An empty array throws JSONException
					// here, which is printed but shows no message.
					if (code == 0) {
						JSONObject jsonObject = response.getJSONArray("data")
								.getJSONObject(0);
						orderId = jsonObject.getString("id");
						getVerify();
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
				super.onFinish();
			}
		});

	}

	// 得到验证的订单信息
	public void getVerifyOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.GET_VERIFY_ORDER;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		params.put("ret", ret);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// The whole data array is kept so getOrder can read every row.
						verifyArray = response.getJSONArray("data");
						getOrder();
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
				super.onFinish();
			}
		});

	}

	private void getOrder() {
		// Each iteration replaces processUtil, so only the last row reaches the next screen. With
		// an empty array it keeps its earlier value, null on first use. A missing key skips that
		// row's remaining setters, but the loop goes on.
		for (int i = 0; i < verifyArray.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = verifyArray.getJSONObject(i);
				processUtil = new OrderProcessUtil();
				processUtil.setName(jsonObject.getString("u_name"));
				processUtil.setPhone(jsonObject.getString("u_mobile"));
				processUtil.setAddress(jsonObject.getString("address"));
				processUtil.setAddTime(jsonObject.getString("add_time"));
				processUtil.setGoodcount(jsonObject.getString("goods_count"));
				processUtil.setGoodMoney(jsonObject.getString("pay_money"));
				processUtil.setOrderId(jsonObject.getString("id"));
				processUtil
						.setOrderMoney(jsonObject.getString("order_amount"));
				processUtil.setGoodId(jsonObject.getString("goods_id"));
				processUtil.setPayTime(jsonObject.getString("pay_time"));
				processUtil.setPayType(jsonObject.getString("pay_type"));
				processUtil.setRemark(jsonObject.getString("remark"));
				processUtil.setTrade_no(jsonObject.getString("trade_no"));
				processUtil.setSendType(jsonObject.getString("peisong_type"));
				processUtil.setType(jsonObject.getString("type"));
				processUtil.setYufu(jsonObject.getString("yufu"));
				processUtil
						.setDeliveryName(jsonObject.getString("delivery_txt"));
				processUtil
						.setDeliveryPhone(jsonObject.getString("delivery_no"));
				processUtil.setDeliveryPrice(jsonObject
						.getString("delivery_price"));
				processUtil.setInvoice(jsonObject.getString("fapiao_price"));
				processUtil.setInvoiceTitle(jsonObject
						.getString("fapiaotaitou"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The detail screen gets the object under "info" with "mark" set to "verify". This screen
		// then finishes, so going back skips it.
		intent = new Intent(VerifyPwd.this, OrderProcessDetail.class);
		bundle = new Bundle();
		bundle.putSerializable("info", processUtil);
		intent.putExtras(bundle);
		intent.putExtra("mark", "verify");
		startActivity(intent);
		VerifyPwd.this.finish();
	}

}
