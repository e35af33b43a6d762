/*
 * Collects reply text for one order, posts it to the reply endpoint and closes the screen once the
 * server reports success. The order id is read in findViewById through bundle("orderId"). A submit
 * tap checks that the text is not empty; reply then checks the network and shows a progress
 * dialog, and replyInfo sends idtoken, orderId and comment. The dialog is dismissed in onFinish on
 * success and on failure alike.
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

public class ClickReply extends BaseActivity {

	private Button backButton;
	private Button submitButton;
	private EditText inputEdit;

	private CustomProgressDialog progressDialog;
	private Connection connection;

	/**
	 * Holds the most recently submitted text; replyInfo reads it when building the request.
	 */
	private String reply = "";
	private int code;
	private String error;
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.click_reply);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.reply_back);
		submitButton = (Button) findViewById(R.id.reply_submit);
		inputEdit = (EditText) findViewById(R.id.input_click_reply);

		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);

		// Read once at setup and sent unchanged with every submit.
		orderId = bundle("orderId");
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_back:
				finish();
				break;
			case R.id.reply_submit:
				reply = inputEdit.getText().toString();
				// Only a zero-length entry is rejected; the text is not trimmed, so spaces alone
				// pass.
				if (reply.length() == 0) {
					DisPlay("请输入回复信息");
					break;
				}
				reply();
				break;
			}
		}
	};

	private void reply() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			replyInfo();
		} else {
			DisPlay("网络加载失败");// 请确保连上网络
		}
	}

	public void replyInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.REPLY_COMMENT;
		RequestParams params = new RequestParams();
		// The idtoken value comes from the base class's encode().
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		params.put("comment", reply);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Both error and code must be present; if either is missing the exception is
					// only logged and the screen stays open with no message.
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 means success; any other code shows the server's error text and keeps
					// the input for another try.
					if (code == 0) {
						DisPlay("回复成功");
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish follows both onSuccess and onFailure, so the dialog closes whatever the
				// outcome.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
