/*
 * Runs the first step of account registration. The get-code button sends the phone number to the
 * send-code endpoint. On success it starts a 60-second countdown: a Timer task lowers the shared
 * count off the main thread and posts to dataHandler, which updates the button and re-enables
 * sending through flag. The register button validates the form and posts phone, password and code,
 * and the server's code picks the next screen. Both requests share the progressDialog, error and
 * code fields, and each dismisses the dialog when it finishes.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity{
	
	private EditText phoneText,codeText,pwdText,confirmText;

	private Button backButton,codeButton,registerButton,agreementButton;
	
	private CheckBox agreeBox;

	private Intent intent;
	
	/**
	 * Filled from the form on each click; the async requests read these fields, so they carry the
	 * values seen at click time.
	 */
	private String hphone,userpwd,confirmpwd,testCode;
	
    private String error;
    
    private Connection connection;
	
	private CustomProgressDialog progressDialog;
	
	private int code;
	
	/**
	 * Seconds left in the resend countdown; set to 60 on a successful send and lowered by DataTask
	 * on the timer thread.
	 */
	private int count;
	
	/**
	 * True while a new code may be requested; cleared after a successful send and set again when
	 * the countdown reaches zero.
	 */
	private boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown thread so no more ticks post to the handler after the activity is
		// gone.
		countTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void findViewById() {
		phoneText = (EditText) findViewById(R.id.input_phone);
		codeText = (EditText) findViewById(R.id.input_code);
		pwdText = (EditText) findViewById(R.id.set_pwd);
		confirmText = (EditText) findViewById(R.id.confirm_pwd);
		backButton = (Button) findViewById(R.id.register_back);
		codeButton = (Button) findViewById(R.id.get_code);
		registerButton = (Button) findViewById(R.id.register_button);
		agreementButton = (Button) findViewById(R.id.agreement);
		agreeBox = (CheckBox) findViewById(R.id.agree);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		agreementButton.setOnClickListener(clickListener);
		ExitApplication.getInstance().addActivity(this);
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_back:
				finish();
				break;
			case R.id.get_code:
				// While the countdown runs, flag is false and the request is refused with a
				// message instead of being sent.
				if(flag){
					hphone = phoneText.getText().toString();
					if(hphone.trim().length() == 0){
						DisPlay("请输入要注册的手机号");
					}else{
						send();
					}
				}else {
					DisPlay("一分钟之内只能发送一次验证码");
				}
				break;
			case R.id.register_button:
				hphone = phoneText.getText().toString();
				userpwd = pwdText.getText().toString();
				testCode = codeText.getText().toString();
				confirmpwd = confirmText.getText().toString();
				// Checks run in order and only the first failure is shown. Equality is tested on
				// the raw passwords but length on the trimmed one, so "12345 " typed twice passes
				// the match check, then fails the 6-character check with a trimmed length of 5.
				if(hphone.trim().length() == 0){
					DisPlay("电话号码不能为空");
				}else if(testCode.trim().length() == 0){
					DisPlay("验证码不能为空");
				}else if(userpwd.trim().length() == 0){
					DisPlay("密码不能为空");
				}else if(!userpwd.equals(confirmpwd)){
					DisPlay("两次输入密码不一致");
				}else if(userpwd.trim().length() < 6){
					DisPlay("密码需要6为及以上长度");
				}else if(!agreeBox.isChecked()){
					DisPlay("请同意本地通用户协议");
				}else{
					register();
				}
				break;
			case R.id.agreement:
				openActivity(Agreement.class);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Replaced in sendCode because a cancelled java.util.Timer can't take new tasks.
	 */
	Timer countTimer = new Timer();
	
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// After a send, count goes 59, 58 … 1 and the button shows that many seconds; on
				// the tick where count reaches 0 it shows the resend label and sending is allowed
				// again.
				if (count != 0) {
					codeButton.setText(count+"s");
				} else {
					codeButton.setText("重新发送");
					flag = true;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void send(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show(); 
			sendCode();
		} else
			DisPlay("网络加载失败");
	}
	
	private void register(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			userRegister();
		} else
			DisPlay("网络加载失败");
	}
	
	/**
	 * 处理注册请求
	 */
	public void userRegister(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.APPLY_VERIFY;
		RequestParams params = new RequestParams();
		params.put("phone",hphone);
		params.put("pwd", userpwd);
		params.put("code", testCode);
		client.post(url, params, new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					
					// Code 0 moves on to store-info entry with the phone and password as extras;
					// 10001 opens ApplyShop with data.storeId; any other code shows the server's
					// error text.
					if(code == 0){
						intent = new Intent(RegisterActivity.this,RegisterStoreInfo.class);
						intent.putExtra("phone", hphone);
						intent.putExtra("pwd", userpwd);
						startActivity(intent);
					}else if(code == 10001){
						JSONObject object = response.getJSONObject("data");
						Intent intent = new Intent(RegisterActivity.this,ApplyShop.class);
						intent.putExtra("storeId",object.getString("storeId"));
						startActivity(intent);
					}else{
						DisPlay(error);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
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
	
	public void sendCode(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone",hphone);
		params.put("type", 1);
		client.get(url, params, new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					
					if(code == 0){
						// The button shows 60s at once; the first tick comes after 1000 ms and
						// then every 1000 ms, so the label counts down once a second.
						codeButton.setText("60s");
						count = 60;
						// The old timer is cancelled first so a second successful send can't leave
						// two tasks lowering count.
						countTimer.cancel();
						countTimer = new Timer();
						countTimer.schedule(new DataTask(), 1000, 1000);
						flag = false;
						DisPlay("验证码已发送,请注意查收");
					}else{
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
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
	
	class DataTask extends TimerTask {
		@Override
		public void run() {
			count = count - 1;
			// On the 60th tick count reaches 0 and the timer stops itself; the message is still
			// sent so the handler can show the resend label.
			if (count == 0 && countTimer != null) {
				countTimer.cancel();
				countTimer.purge();
			}
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}
	
}
