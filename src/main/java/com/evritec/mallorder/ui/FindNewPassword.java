/*
 * Second step of password recovery: checks the two password entries and posts the new password
 * with the phone number to the password-change endpoint. The confirm click runs the checks. modify
 * then checks the network and shows a progress dialog, and modifyPwd sends the request. The async
 * handler reports the server result and dismisses the dialog when the request ends.
 */
package com.evritec.mallorder.ui;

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

public class FindNewPassword extends BaseActivity {

	private EditText pwdText;

	private EditText newPwdText;

	private Button backButton;

	private Button sureButton;

	/**
	 * Raw text of both fields. The checks compare trimmed copies, but newPwd is sent as typed.
	 */
	private String pwd;

	private String newPwd;

	/**
	 * 返回错误信息
	 */
	private String error;

	private int code;

	/**
	 * 网络判断
	 */
	private Connection connection;

	// 加载提示框
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_password_new);

		findViewById();
	}

	@Override
	protected void findViewById() {
		pwdText = (EditText) findViewById(R.id.input_new_pwd);
		newPwdText = (EditText) findViewById(R.id.input_new_again);
		backButton = (Button) findViewById(R.id.find_new_back);
		sureButton = (Button) findViewById(R.id.find_new_pwd);

		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);

		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.find_new_back:
				finish();
				break;

			case R.id.find_new_pwd:
				pwd = pwdText.getText().toString();
				newPwd = newPwdText.getText().toString();

				// The checks run in order, and the first one that fails shows its message and
				// stops. For example, "abc12" in both fields passes the empty and match checks,
				// then fails the length check at 5 characters. The trimmed values are equal by
				// that point, so the length rule covers both entries.
				if (pwd.trim().equals("")) {
					DisPlay("新密码不能为空");
					break;
				}else if (newPwd.trim().equals("")) {
					DisPlay("确认新密码不能为空");
					break;
				}else if (!pwd.trim().equals(newPwd.trim())) {
					DisPlay("两次输入密码不相同");
					break;
				}else if (newPwd.trim().length() < 6) {
					DisPlay("密码需要六位及以上长度");
					break;
				} else {
					modify();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 开始修改查询且网络判断
	 */
	private void modify() {
		connection = new Connection();
		if (connection.isNetworkAvailable(FindNewPassword.this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			// 开始修改
			modifyPwd();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 修改密码
	 */
	public void modifyPwd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_PWD;
		RequestParams params = new RequestParams();

		// The phone comes from bundle("phone"). FindPassword puts the verified number under the
		// "phone" extra before it starts this screen.
		params.put("hphone", bundle("phone"));
		params.put("pwd", newPwd);

		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {
						DisPlay("修改成功");
						ExitApplication.getInstance().exit();
					} else {
						DisPlay(error);
					}

				} catch (JSONException e) {
					// On a JSON parse error the user sees nothing; only the stack trace is
					// printed.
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
				// onFinish runs after both success and failure, so the dialog is dismissed either
				// way.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

}
