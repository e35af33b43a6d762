/*
 * Login screen where the user enters phone, verification code and password, and can request a code
 * for the phone. It also opens registration and password recovery, and offers a dialog to call the
 * service phone. A successful login decrypts the returned idtoken with DES and stores it, with the
 * phone, in the "order" preferences, then opens TabHostActivity. LoadingActivity reads those
 * preferences on the next start. Back must be pressed twice within two seconds to exit, and the
 * static flags for this are reset in onDestroy.
 */
package com.evritec.mallorder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavoto.common.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InputLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit,pwdEdit,codeEdit;
	private String error,userPhone,userPwd,userCode,idToken;
	/**
	 * These flags are static, so they outlive this instance; onDestroy resets them so a new login
	 * screen starts fresh.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private int code;
	private JSONObject data;
	private TextView emsText,copyrightText;
	private Button phoneButton;
	private AlertDialog.Builder builder;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Each instance gets its own Timer. It is cancelled in onDestroy, after which it can schedule
	 * nothing more.
	 */
	Timer tExit = new Timer();
	private CustomProgressDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_login);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		nameEdit=(EditText) findViewById(R.id.input_name_text);
		pwdEdit=(EditText) findViewById(R.id.input_pwd_text);
		codeEdit=(EditText) findViewById(R.id.input_code_text);	
		emsText=(TextView)findViewById(R.id.app_ems_cnpl);
		copyrightText=(TextView)findViewById(R.id.copyright_ownership);
		phoneButton=(Button)findViewById(R.id.service_phone);
		phoneButton.setOnClickListener(this);
		findViewById(R.id.apply_store).setOnClickListener(this);
		findViewById(R.id.find_pwd).setOnClickListener(this);
		findViewById(R.id.get_login_code).setOnClickListener(this);
		setText();
	}
	private void setText() {
		phoneButton.setText("客服电话: 01000000000");
		emsText.setText("微信公众号: example_shop");
		SpannableString copyString = new SpannableString(getResources().getString(R.string.copyright_ownership));
		copyString.setSpan(new AbsoluteSizeSpan(16, true), 0, 17,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		copyrightText.setText(copyString);
	}

	/**
	 * 登录
	 */
	public void login(View view){
		// Checks phone, then code, then password, each after trimming, and reports only the first
		// blank one. For example, "  " as the phone shows the phone prompt even if the other
		// fields are empty too. The values are stored untrimmed and sent as typed.
		userPhone=nameEdit.getText().toString();
		userCode=codeEdit.getText().toString();
		userPwd=pwdEdit.getText().toString();
		if(userPhone.trim().length()==0){DisPlay("请输入手机号码");}
		else if(userCode.trim().length()==0){DisPlay("请输入验证码");}	
		else if(userPwd.trim().length()==0){DisPlay("请输入登录密码");}	
		else {
			login();
		}
	}
	/**
	 * code() and login() follow one pattern: network check, progress dialog, then the request. The
	 * dialog is dismissed in that request's onFinish.
	 */
	private void code(){
		Connection connection=new Connection();
		if (connection.isNetworkAvailable(this)==true)
		{
			progressDialog = CustomProgressDialog.createDialog(InputLoginActivity.this); 
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			getCode();
		}
		else
		{
			DisPlay("网络加载失败");
		}
	}
	private void login(){
		Connection connection=new Connection();
		if (connection.isNetworkAvailable(this)==true)
		{
			progressDialog = CustomProgressDialog.createDialog(InputLoginActivity.this); 
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			inputLogin();
		}
		else
		{
			DisPlay("网络加载失败");
		}
	}
	public void getCode(){    
		
		AsyncHttpClient client = new AsyncHttpClient();	
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone",userPhone);					
		// type "3" is sent with every code request from this screen.
		params.put("type", "3");
		client.get(url,params,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if(code==0) {
						DisPlay("验证码已发送,请注意查收");
					}else {
						DisPlay(error);
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				if(progressDialog!=null)progressDialog.dismiss();
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}
		});
	}
	public void inputLogin(){    
		
		AsyncHttpClient client = new AsyncHttpClient();	
		String url = Urls.LOGIN;
		RequestParams params = new RequestParams();
		params.put("user_phone",userPhone);					
		params.put("password", userPwd);
		params.put("code",userCode);
		client.post(url,params,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On success the steps run in this order: message, resume push, decrypt the
					// token, persist it, then finish and open the tab host.
					if(code==0) {
						DisPlay("登录成功");
						JPushInterface.resumePush(getApplicationContext());
						DES des=new DES("YOUR_KEY");
						data=response.getJSONObject("data");
						 idToken=des.decrypt(data.getString("idtoken"));
						// The decrypted token is stored under "idToken" in the private "order"
						// file. LoadingActivity reads that key to skip login on the next start.
						preferences=getSharedPreferences("order", Context.MODE_PRIVATE);
						editor=preferences.edit();
						editor.putString("idToken",idToken);
						editor.putString("phone",userPhone);
						// commit() writes synchronously, before the screen finishes.
						editor.commit();
						finish();
						openActivity(TabHostActivity.class);
					}else {
						DisPlay(error);
					}		
				} catch (JSONException e) {
					// A failure at any step only prints the stack trace. The dialog still closes
					// in onFinish.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				if(progressDialog!=null)progressDialog.dismiss();
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e("onFailure", statusCode+"");
				DisPlay("网络加载失败");
			}
		});
	}
	/**
	 * Asks for confirmation before calling. The call button hands the number to takePhone, and
	 * cancel just dismisses the dialog.
	 */
	private void call(){
		builder=new AlertDialog.Builder(InputLoginActivity.this);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {      
		    @Override
		     public void onClick(DialogInterface dialog, int which) {   
		    	takePhone("01000000000") ;
		     }   
		}); 
		builder.setTitle("01000000000");
		builder.create().show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_login_code:
			// The phone is read here because userPhone is otherwise set only by login(View), and
			// getCode() sends this field.
			userPhone=nameEdit.getText().toString();
			if(userPhone.trim().length()==0){DisPlay("请输入手机号码");}
			else {
				code();
			}	
			break;
		case R.id.apply_store:
			openActivity(RegisterActivity.class);
			break;
		case R.id.find_pwd:
			openActivity(FindPassword.class);
			break;
		case R.id.service_phone:
			call();
			break;
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// The first press sets isExit and starts a 2000 ms reset task. A second press
	        	// before that task runs finishes the screen and ends the process. hasTask stops
	        	// repeated presses from scheduling more than one reset task.
	        	if (isExit == false) {
	        		isExit = true; //准备退出
	        		DisPlay("再按一次退出程序");
	        		if (!hasTask) {
	        			hasTask = true;
	        			tExit.schedule(new TimerTask() {
	        				@Override
	        				public void run() {
	        					// This runs on the Timer's thread, not the UI thread.
	        					isExit = false;
	        					hasTask = false;
	        				}
	        			}, 2000);//两秒后重置退出标记
	        			} 
	        		} else {
	        			finish(); 
								System.exit(0);
								}
	        	return true; 
	        } 
	        return super.onKeyDown(keyCode, event); 
	    }

	@Override
	protected void onDestroy() {
		// Cancels any pending reset task and clears the statics. Once the task is cancelled it
		// never runs, so without this reset isExit could stay true for the next instance.
		tExit.cancel();
		isExit = false;
		hasTask = false;
		super.onDestroy();
	}
	
}
