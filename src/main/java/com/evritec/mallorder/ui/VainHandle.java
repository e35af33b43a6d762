/*
 * Cancels an order with a reason built from ticked preset reasons plus free text, posting it to
 * the order-cancel endpoint. The confirm click requires at least one reason, resets content and
 * fills it in getValues; cancel then checks the network and shows a progress dialog before
 * cancelOrder sends it. On success it broadcasts a refresh and calls exit on the shared
 * ExitApplication, with which findViewById registers this activity.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VainHandle extends BaseActivity {
	private Button backButton;
	private Button sureButton;
	private EditText demandText;
	private CheckBox noBox;
	private CheckBox busyBox;
	private CheckBox lackBox;
	private String error;
	private String content;
	private int code;
	private CustomProgressDialog progressDialog=null;
	/**
	 * Position i in this list pairs with reason[i], so the order of the adds in findViewById
	 * decides which text each box contributes.
	 */
	private ArrayList<CheckBox> checkBoxs=new ArrayList<CheckBox>();
	private String[] reason = new String[] { "商铺没货了", "太忙,无法送货", "暂缺人手,无法送货" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vain_handle);
		findViewById();
	}

	@Override
	protected void findViewById() {
		demandText = (EditText) findViewById(R.id.demand);
		noBox = (CheckBox) findViewById(R.id.good_out);
		busyBox = (CheckBox) findViewById(R.id.busy);
		lackBox = (CheckBox) findViewById(R.id.lack_manpower);
		backButton = (Button) findViewById(R.id.vain_back);
		sureButton = (Button) findViewById(R.id.sure_handle);

		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		
		checkBoxs.add(noBox);
		checkBoxs.add(busyBox);
		checkBoxs.add(lackBox);
		
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vain_back:
				finish();
				break;
			case R.id.sure_handle:
				// Passes when the text has non-blank content or any box is ticked.
				if ((demandText.getText().toString().trim().length() == 0 && !noBox.isChecked() && !busyBox.isChecked() && !lackBox.isChecked())) {
					DisPlay("取消总要给个理由吧");
					break;
				}
				// Reset here because getValues only appends; without it a second attempt would
				// resend the earlier reasons.
				content="";
				getValues();
				cancel();
				break;
			default:
				break;
			}

		}
	};
	public void getValues(){
		for(int i=0;i<checkBoxs.size();i++){
			if(checkBoxs.get(i).isChecked()){
				// Example: first and third boxes ticked plus text "x" gives reason[0] + " " +
				// reason[2] + " " + "x".
				content+=reason[i]+" ";
			}
		} 
		
		// Appended untrimmed; this length check counts whitespace, unlike the trimmed check in
		// onClick.
		if(demandText.getText().toString().length()!=0){
			content+=demandText.getText().toString();
		}
	}
		private void cancel() {
			Connection connection = new Connection();
			if (connection.isNetworkAvailable(this)) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
				cancelOrder();
			} else {
				DisPlay("网络加载失败");
			}

		}

		public void cancelOrder() {
			
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Urls.ORDER_CANCEL;
			RequestParams params = new RequestParams();
			params.put("idtoken", encode());
			// The order id comes from the starting extra "orderId".
			params.put("orderId", bundle("orderId"));
			params.put("cancelText", content);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// Both keys must be present; a missing one throws, and the exception is
						// only logged, so nothing is shown.
						error = response.getString("error");
						code = response.getInt("code");
						if (code == 0) {
							DisPlay("操作成功");
							sendBroadcast("order", "refresh");
							
							// Calls exit on ExitApplication rather than finish on this activity
							// alone.
							ExitApplication.getInstance().exit();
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
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					super.onFinish();
				}

			});
		}



}
