/*
 * Lets the user edit the store's minimum order amount and post it to Urls.MODIFY_INFO as store_qs.
 * The editor is filled from bundle("send"), and one shared listener handles back and submit.
 * Submit rejects blank text, stores it in send, and modify checks the network and shows a progress
 * dialog before modifySend posts it. On code 0 exit is called on the ExitApplication singleton and
 * a success message is shown; other codes show the server's error text.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.ClearEditText;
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
 * 起送金额
 * 
 * @package com.evritec.mallorder.ui ModifySend.java
 */
public class ModifySend extends BaseActivity {
	private Button backButton, submitButton;
	private ClearEditText inputText;
	/**
	 * send is written by the submit click and read by modifySend.
	 */
	private String error, send;
	private CustomProgressDialog progressDialog;
	private int code;
	private Connection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_send);
		findViewById();
	}

	@Override
	protected void findViewById() {
		inputText = (ClearEditText) findViewById(R.id.input_send);
		backButton = (Button) findViewById(R.id.modify_send_back);
		submitButton = (Button) findViewById(R.id.send_submit);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		// Fills the editor with the value bundle returns for key send.
		inputText.setText(bundle("send"));
		ExitApplication.getInstance().addActivity(ModifySend.this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.modify_send_back:
				finish();
				break;
			// 提交
			case R.id.send_submit:
				send = inputText.getText().toString();
				// Only blank input is refused; the text is not parsed, so "12.5" or "abc" reaches
				// the server as typed.
				if (send.trim().length() == 0) {
					DisPlay("请输入起送金额");
				} else {
					modify();
				}
				break;
			default:
				break;
			}
		}
	};

	private void modify() {
		connection = new Connection();
		// Without a network no dialog is created and no request is sent.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifySend();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void modifySend() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_INFO;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// The amount goes as the store_qs string; any number check is left to the server, whose
		// error text is shown on a nonzero code.
		params.put("store_qs", send);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A response lacking the error key throws here, so code is never read and no
					// message appears.
					error = response.getString("error");
					code = response.getInt("code");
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so this dismissal covers both.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();

			}
		});
	}


}
