/*
 * First step of password recovery: sends a verification code to the entered phone number and
 * checks the code the user types. On success it opens FindNewPassword with the phone number. Each
 * network action checks the network and shows a progress dialog before its async request, and
 * every response handler dismisses the dialog when it finishes. A successful send starts a
 * 60-second countdown. A java.util.Timer task decrements count on a background thread and posts to
 * a Handler, which updates the button on the main thread. The flag field blocks another send until
 * the countdown ends.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPassword extends BaseActivity {

	private Button backButton;

	private Button codeButton;

	private Button verifyButton;

	private EditText phoneText;

	private EditText codeText;

	private String phone;

	private String testCode;

	/**
	 * 倒计时秒数
	 */
	private int count;

	/**
	 * 返回错误信息
	 */
	private String error;

	private int code;

	/**
	 * True when a new code may be requested. It is cleared after a successful send and set again
	 * by dataHandler when count reaches 0.
	 */
	private boolean flag = true;

	// 加载提示框
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_password);

		findViewById();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more ticks are posted to the handler after the activity is
		// gone.
		countTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.find_pwd_back);
		codeButton = (Button) findViewById(R.id.find_code);
		verifyButton = (Button) findViewById(R.id.verify);
		phoneText = (EditText) findViewById(R.id.input_find_phone);
		codeText = (EditText) findViewById(R.id.input_find_code);

		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		verifyButton.setOnClickListener(clickListener);

		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.find_pwd_back:
				finish();
				break;

			case R.id.find_code:
				// While a countdown is running, a tap only shows the wait message and sends
				// nothing.
				if (flag) {
					phone = phoneText.getText().toString();
					if (phone.trim().length() == 0) {
						DisPlay("手机号码不能为空");
						break;
					} else {
						// 发验证码
						code();
					}
				} else {
					DisPlay("一分钟之内只能发送一次验证码");
				}
				break;

			case R.id.verify:
				// The phone is read again here, so the check uses whatever number is in the field
				// when the user taps.
				phone = phoneText.getText().toString();
				testCode = codeText.getText().toString();

				if (phone.trim().length() == 0) {
					DisPlay("手机号码不能为空");
					break;
				} else if (testCode.trim().length() == 0) {
					DisPlay("验证码不能为空");
					break;
				} else {
					test();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 开始获取验证码
	 */
	private void code() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(FindPassword.this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendCode();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 开始校验验证码
	 */
	private void test() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(FindPassword.this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			testCode();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 获取验证码
	 */
	public void sendCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();

		params.put("phone", phone);
		// The type value "2" here matches codetype "2" in testCode.
		params.put("type", "2");

		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {

						// 60秒后才能再次获取验证码
						codeButton.setText("60s");
						count = 60;
						// A cancelled java.util.Timer cannot schedule again, so the old timer is
						// cancelled and replaced. This also stops any earlier countdown.
						countTimer.cancel();
						countTimer = new Timer(); // 开启倒计时
						// The first tick comes one second after sending, then one every second.
						// With count at 60 the button reads 59s after the first tick, and the 60th
						// tick brings count to 0.
						countTimer.schedule(new DataTask(), 1000, 1000);
						flag = false;
						DisPlay("验证码已发送,请注意查收");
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

	/**
	 * 校验验证码
	 */
	public void testCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.FIND_PWD_CHECK;
		RequestParams params = new RequestParams();

		params.put("phone", phone);
		params.put("code", testCode);
		params.put("codetype", "2");

		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {
						Intent intent = new Intent();
						intent.setClass(FindPassword.this, FindNewPassword.class);
						intent.putExtra("phone", phone);
						// This screen is not finished, so pressing back on the next screen returns
						// here.
						startActivity(intent);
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

	/**
	 * Field initializers run at construction, so this timer exists before onCreate and onDestroy
	 * can cancel it even when no code was sent.
	 */
	Timer countTimer = new Timer();

	class DataTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so it does not touch views. It cancels its own timer at 0
			// and passes every tick, including the last, to dataHandler.
			count--;
			if (count == 0) {
				if (countTimer != null) {
					countTimer.cancel();
					countTimer.purge();
				}
			}
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A count of 0 marks the end of the countdown: the button shows the resend label
				// and sending is allowed again.
				if (count != 0) {
					codeButton.setText(count + "" + "s");
				} else {
					codeButton.setText("重新发送");
					flag = true;
				}
			}
			super.handleMessage(msg);
		}
	};
}
