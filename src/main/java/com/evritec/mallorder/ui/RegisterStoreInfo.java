/*
 * Collects a new store's basic details as the second registration step and submits them as a shop
 * application. The phone and password are read through bundle(); the phone is shown read-only and
 * the password is sent unchanged. The category button opens ChooseCategory for a result, which
 * fills in the category label and the mid and sid ids sent with the request. A successful reply
 * opens ApplyShop with the returned order id.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 完成注册商家基本信息录入
 */
public class RegisterStoreInfo extends BaseActivity implements OnClickListener{

	private TextView phoneText;
	
	private EditText nameEdit,addressEdit,infoEdit;
	
	private Button categoryButton;
	
	private Intent intent;
	
	private Connection connection;
	
	private String error;
	
	private int code;
	
	/**
	 * Ids returned by ChooseCategory; they stay null until a result is accepted in
	 * onActivityResult.
	 */
	private String mid,sid;
	
	private String shopName,shopAdd,shopPhone,shopCategory,shopInfo;
	
	private CustomProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_store_info);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		phoneText = (TextView) findViewById(R.id.store_phone);
		nameEdit = (EditText) findViewById(R.id.store_name);
		addressEdit = (EditText) findViewById(R.id.store_address);
		infoEdit = (EditText) findViewById(R.id.store_info);
		categoryButton = (Button) findViewById(R.id.store_category);
		categoryButton.setOnClickListener(this);
		findViewById(R.id.store_info_back).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);
		setText();
	}
	
	/**
	 * 设置输入信息
	 */
	private void setText(){
		// The phone shown here is the "phone" value from the previous screen; getApplyInfo reads
		// it back from this view.
		phoneText.setText(bundle("phone"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_info_back:
			finish();
			break;
        case R.id.apply:
        	getApplyInfo();
			break;
        case R.id.store_category:
        	intent = new Intent(this,ChooseCategory.class);
        	startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取输入信息
	 */
	private void getApplyInfo(){
		// Every field is trimmed, so whitespace-only input counts as empty; the first empty field
		// stops submission with its own message.
		shopName = nameEdit.getText().toString().trim();
		shopAdd = addressEdit.getText().toString().trim();
		shopPhone = phoneText.getText().toString().trim();
		// The category is read from the button label that onActivityResult sets.
		shopCategory = categoryButton.getText().toString().trim();
		shopInfo = infoEdit.getText().toString().trim();
		if(shopName.length() == 0){
			DisPlay("请输入门店名称");
		}else if(shopAdd.length() == 0){
			DisPlay("请输联系人名称");
		}else if(shopPhone.length() == 0){
			DisPlay("请输入门店联系电话");
		}else if(shopCategory.length() == 0){
			DisPlay("请选择经营品类");
		}else if(shopInfo.length() == 0){
			DisPlay("请输入商家信息");
		}else{
		   apply();
		}
	} 
	
	private void apply(){
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show(); 
			applyShop();
		} else
			DisPlay("网络加载失败");
	}

    public void applyShop(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.APPLY_SHOP;
		RequestParams params = new RequestParams();
		params.put("name",shopName);
		// The address field's text is sent under the userName key.
		params.put("userName", shopAdd);
		params.put("phone", shopPhone);
		params.put("mid", mid);
		params.put("sid", sid);
		// The password is read again through bundle() rather than kept in a field.
		params.put("pwd", bundle("pwd"));
		params.put("comment", shopInfo);
		client.post(url, params, new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					
					if(code == 0){
						// data.orderId is passed on under the storeId key, the same key
						// RegisterActivity uses when it opens ApplyShop.
						JSONObject object = response.getJSONObject("data");
						Intent intent = new Intent(RegisterStoreInfo.this,ApplyShop.class);
						intent.putExtra("storeId",object.getString("orderId"));
						startActivity(intent);
						DisPlay("申请成功,等待审核");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with non-null data is applied; any other result leaves the previous
		// category, mid and sid in place.
		if(resultCode == 0 && data != null){
			categoryButton.setText(data.getStringExtra("category"));
			mid = data.getStringExtra("mid");
			sid = data.getStringExtra("sid");
		}
	}
}
