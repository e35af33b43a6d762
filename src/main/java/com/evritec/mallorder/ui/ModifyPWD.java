/*
 * Collects the current password and a new one typed twice, checks them locally, then posts them to
 * Urls.MODIFY_PWD. Submit copies the three fields into the activity's string fields, which
 * modifyPWD reads later. netWork checks connectivity and shows a ProgressDialog before the
 * request, and onFinish dismisses it. On response code 0 the activity shows a success message and
 * finishes itself; otherwise it shows the server's error text.
 */
package com.evritec.mallorder.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 * @package com.evritec.mallorder.ui ModifyPWD.java
 */
public class ModifyPWD extends BaseActivity {

	private EditText oldText, newText, againText;
	private Button backButton, submitButton;
	private ProgressDialog progressDialog;
	/**
	 * oldPwd and newPwd are filled by the submit click and sent by modifyPWD; againPwd serves only
	 * the local match check.
	 */
	private String oldPwd, newPwd, againPwd, error;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
	}

	@Override
	protected void findViewById() {
		oldText = (EditText) findViewById(R.id.oldPWD);
		newText = (EditText) findViewById(R.id.newPWD);
		againText = (EditText) findViewById(R.id.againPWD);
		backButton = (Button) findViewById(R.id.modify_password_back);
		submitButton = (Button) findViewById(R.id.password_modify);
		// Each button gets its own PasswordClick; the class has no fields, so the two instances
		// act alike.
		backButton.setOnClickListener(new PasswordClick());
		submitButton.setOnClickListener(new PasswordClick());
	}

	// 按钮监听器
	private class PasswordClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.password_modify:
				oldPwd = oldText.getText().toString();
				newPwd = newText.getText().toString();
				againPwd = againText.getText().toString();
				// Checks run in order and only the first failing one shows a message; equals("")
				// does not trim, so a password of spaces passes.
				if (oldPwd.equals("")) {
					DisPlay("当前密码不能为空");
				} else if (newPwd.equals("")) {
					DisPlay("新密码不能为空");
				} else if (againPwd.equals("")) {
					DisPlay("重复新密码不能为空");
				} else if (oldPwd.equals(newPwd)) {
					DisPlay("新密码与原始密码不能相同");
				} else if (!newPwd.equals(againPwd)) {
					DisPlay("两次输入密码不相同");
				} else {
					netWork();
				}
				break;

			}
		}

	}

	public void netWork() {
		Connection connection = new Connection();
		// With no network the request is skipped and the fields keep their input.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在修改请稍后");
			progressDialog.show();
			modifyPWD();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void modifyPWD() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_PWD;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// newpwd carries the new password and pwd the current one, both as captured at the moment
		// submit was tapped.
		params.put("newpwd", newPwd);
		params.put("pwd", oldPwd);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("修改成功");
						// finish runs only on code 0, so after a server rejection the screen stays
						// open with the fields filled for another try.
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
				// onFinish follows both success and failure, so the dialog shown in netWork is
				// closed on every answered request.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();

			}
		});
	}
}
