/*
 * Lets a shop enter or edit its bank card and Alipay account. The form is prefilled from an
 * optional "account" extra, and the submit click checks the three required card fields. save
 * checks the network and shows a progress dialog, then addBank posts every field to Urls.ADD_BANK.
 * The code in the JSON reply decides the message, and the dialog is closed in onFinish whatever
 * the outcome.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.evritec.mallorder.util.AccountUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 我的银行卡: 添加或修改银行卡、支付宝账号
 * */
public class MyBank extends BaseActivity {

	private Spinner nameSpinner;
	private EditText numText, kaihuText, userText, alipayText;
	private Button submitButton;
	private Connection connection;
	private int code;
	private String error;
	private AccountUtil accountUtil;
	private CustomProgressDialog progressDialog;

	/**
	 * The spinner order comes from this array, and the chosen entry's text is what gets posted as
	 * bank_name.
	 */
	private String[] bankNames = { "中国银行", "招商银行", "农业银行", "邮政储蓄", "建设银行", "广发银行", "交通银行", "深圳银行", "浦发银行", "工商银行" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank);
		findViewById();
	}

	@Override
	protected void findViewById() {
		nameSpinner = (Spinner) findViewById(R.id.my_bank_name);
		numText = (EditText) findViewById(R.id.my_bank_num);
		kaihuText = (EditText) findViewById(R.id.bank_small_name);
		userText = (EditText) findViewById(R.id.user_name);
		alipayText = (EditText) findViewById(R.id.my_alipay);
		submitButton = (Button) findViewById(R.id.submit);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nameSpinner.setAdapter(adapter);

		// Null when no account is passed, which leaves the form empty for a new entry.
		accountUtil = (AccountUtil) getIntent().getSerializableExtra("account");
		if (accountUtil != null) {
			// Matched by equal text; a saved bank name that is not in the list leaves the spinner
			// on its first entry.
			for (int i = 0; i < bankNames.length; i++) {
				if (bankNames[i].equals(accountUtil.getBankName())) {
					nameSpinner.setSelection(i);
				}
			}
			numText.setText(accountUtil.getBankId());
			kaihuText.setText(accountUtil.getKaihu());
			userText.setText(accountUtil.getBankUser());
			alipayText.setText(accountUtil.getAlipay());
		}

		submitButton.setOnClickListener(clickListener);

		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				// Checked in order and only the first empty field is reported; trim makes
				// whitespace-only input count as empty. The Alipay field is not checked and may be
				// posted empty.
				if (numText.getText().toString().trim().length() == 0) {
					DisPlay("请输入银行卡号");
				} else if (kaihuText.getText().toString().trim().length() == 0) {
					DisPlay("请输入开户行");
				} else if (userText.getText().toString().trim().length() == 0) {
					DisPlay("请输入持卡人姓名");
				} else {
					save();
				}
				break;
			}
		}
	};

	/**
	 * 保存银行卡
	 * */
	public void save() {
		connection = new Connection();
		// The network is checked before the dialog is shown, so no dialog is left open when no
		// request is sent.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(MyBank.this);
			progressDialog.setMessage("正在提交");
			progressDialog.show();
			addBank();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void addBank() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.ADD_BANK;
		RequestParams params = new RequestParams();
		// Parameter names are the server's field names; every text value is trimmed, and the bank
		// name is the spinner's current item.
		params.put("idtoken", encode());
		params.put("bank_name", (String) nameSpinner.getSelectedItem());
		params.put("bank_id", numText.getText().toString().trim());
		params.put("kaihuhang", kaihuText.getText().toString().trim());
		params.put("bank_user", userText.getText().toString().trim());
		params.put("zhifubao", alipayText.getText().toString().trim());
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A reply missing "error" or "code" throws JSONException, which is only
					// printed, so no message appears; the dialog still closes in onFinish.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {// 操作成功
						DisPlay("保存成功");
						// On success this calls ExitApplication's exit(); this screen added itself
						// there in findViewById.
						ExitApplication.getInstance().exit();
					} else if (code == 10002) {// 登陆效验失败
						DisPlay("您的账号在其他设备登录,请重新登录");
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failures reported with a JSON body end here and show the generic network
				// message.
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after either callback, so the progress dialog closes on success
				// and on failure alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
