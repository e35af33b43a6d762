/*
 * Lets the user type a reply to the comment on one order and submits it. The order id is read
 * through bundle() when the views are bound, the reply text must be non-blank, and a network check
 * gates the POST. The request carries the idtoken from encode(), the order id and the reply text,
 * and the server's code decides whether to report success or show its error.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 手动回复评论列表
 */
public class ReplyInfo extends BaseActivity{
	
	private ClearEditText inputText;
	
	private Button backButton,replyButton;
	
	/**
	 * orderId is set once in findViewById; reply is refreshed from the input on each submit.
	 */
	private String reply,orderId;
	
    private String error;
    
    private Connection connection;
	
	private CustomProgressDialog progressDialog;
	
	private int code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_info);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		inputText = (ClearEditText) findViewById(R.id.input_reply_info);
		backButton = (Button) findViewById(R.id.reply_back);
		replyButton = (Button) findViewById(R.id.reply_submit);
		backButton.setOnClickListener(clickListener);
		replyButton.setOnClickListener(clickListener);
		orderId = bundle("orderId");
		ExitApplication.getInstance().addActivity(this);
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_back:
				finish();
				break;
			case R.id.reply_submit:
				reply = inputText.getText().toString();
				// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
				if(reply.trim().length() == 0){
					DisPlay("请输入回复内容");
				}else{
					reply();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void reply(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The dialog is shown before the request starts and dismissed in onFinish, which runs
			// after either success or failure.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show(); 
			replyComment();
		} else
			DisPlay("网络加载失败");
	}
	
	public void replyComment(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.REPLY_COMMENT;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId",orderId);
		params.put("comment", reply);
		client.post(url, params, new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					
					if(code == 0){
						// On code 0, ExitApplication's exit() is called before the success message
						// is shown.
						ExitApplication.getInstance().exit();
						DisPlay("回复成功");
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
}
