/*
 * Sends the reason for refusing a refund on one order to the VAIN_REFUND endpoint. findViewById
 * wires the buttons and reads the order id once; submit requires non-blank text, then handle
 * checks the network, shows a progress dialog and calls RefundVain, whose onFinish dismisses it.
 * On code 0 it broadcasts a refresh and closes this screen; any other code shows the server's
 * error and keeps it open.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无效退单
 */
public class VainRefund extends BaseActivity {
	private Button backButton;
	private Button submitButton;
	private EditText demandText;
	/**
	 * Read once in findViewById from the "orderId" extra and reused for each submit.
	 */
	private String orderId;
	/**
	 * Holds the text from the last submit; RefundVain sends it unchanged, including surrounding
	 * whitespace.
	 */
	private String refuse;
	private String error;
	private int code;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_handle);
		findViewById();
	}

	@Override
	protected void findViewById() {
		demandText = (EditText) findViewById(R.id.refuse_demand);
		backButton = (Button) findViewById(R.id.refund_back);
		submitButton = (Button) findViewById(R.id.submit);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		orderId = bundle("orderId");

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refund_back:
				finish();
				break;
			case R.id.submit:
				refuse = demandText.getText().toString();
				// Blank or whitespace-only input shows a prompt and sends nothing.
				if (refuse.trim().length() == 0) {
					DisPlay("请输入拒绝退款的原因");
					break;
				}
				handle();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 处理退单
	 */
	private void handle() {

		Connection connection = new Connection();
		// When offline, no dialog is shown and nothing is sent.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			RefundVain();
		} else {
			DisPlay("网络加载失败");
		}

	}

	public void RefundVain() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.VAIN_REFUND;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		// The refusal reason is sent under the key "doc".
		params.put("doc", refuse);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// "error" is read before "code", so a response missing "error" throws and is
					// only logged, even when the code would be 0.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("操作成功");
						sendBroadcast("order", "refresh");
						finish();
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
				// handle creates the dialog before calling RefundVain, but the method is public,
				// so a direct call can arrive with the field still null.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

}
