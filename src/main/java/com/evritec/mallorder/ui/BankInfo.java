/*
 * Asks for the login password before opening MyBank, forwarding the account extra this screen was
 * started with. The verify button rejects blank input, verify() checks the network and shows a
 * progress dialog, and verifyUser() posts idtoken and the password to Urls.VERIFY_USER, starting
 * MyBank on code 0.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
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
 * @info 银行卡编辑
 * */
public class BankInfo extends BaseActivity {

	private EditText inputText;
	private Button verifyButton;
	private Connection connection;
	private int code;
	private String pwd, error;
	private Intent intent;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info);
		findViewById();
	}

	@Override
	protected void findViewById() {
		inputText = (EditText) findViewById(R.id.input_bank_pwd);
		verifyButton = (Button) findViewById(R.id.bank_info_verify);

		verifyButton.setOnClickListener(clickListener);

		// Registers with the ExitApplication instance; this runs once per creation because
		// findViewById is called only from onCreate.
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bank_info_verify:
				pwd = inputText.getText().toString();
				// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
				if (pwd.trim().length() == 0) {
					DisPlay("请输入登录密码");
				} else {
					verify();
				}
				break;
			}
		}
	};

	/**
	 * 验证密码
	 * */
	public void verify() {
		connection = new Connection();
		// When offline, neither a dialog nor a request is made.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(BankInfo.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			verifyUser();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 验证登录密码
	 * */
	public void verifyUser() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.VERIFY_USER;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("pwd", pwd);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {// 操作成功
						intent = new Intent(BankInfo.this, MyBank.class);
						Bundle bundle = new Bundle();
						// Passes the "account" extra on unchanged, as AccountCenter.checkBank put
						// it there; if this activity was started without extras, getExtras()
						// returns null, and the resulting exception is caught below and only
						// printed.
						bundle.putSerializable("account", BankInfo.this
								.getIntent().getExtras()
								.getSerializable("account"));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// Any non-zero code shows the server error and keeps this screen open for
						// another try.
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
				// The dialog comes from verify(), the only place that starts this request.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
