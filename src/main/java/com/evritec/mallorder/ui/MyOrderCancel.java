/*
 * Shows refund requests that arrive by broadcast and lets the user approve one. onCreate inflates
 * the layout and calls findViewById, which wires the list, its adapter and the click handler, then
 * registers the receiver. onDestroy unregisters it. Each broadcast with the shared action replaces
 * the contents of cancelUtils, which backs both the adapter and the click handler, and switches
 * between the list and the empty layout. refund posts an order id to the server and, when the code
 * is zero, passes "order" and "refresh" to the base class's sendBroadcast.
 */
package com.evritec.mallorder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.OrderCancelAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.evritec.mallorder.util.OrderCancelUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the list of refund requests
 * 
 */
public class MyOrderCancel extends BaseActivity {
	
	private OrderCancelAdapter adapter;
	private ListView orderList;
	private LinearLayout noLayout;
	/**
	 * Shared by the adapter and the click handler. The receiver clears and refills this same
	 * object rather than replacing it, so the object handed to the adapter keeps holding the
	 * current rows.
	 */
	private ArrayList<OrderCancelUtil> cancelUtils=new ArrayList<OrderCancelUtil>();
	private Bundle bundle;
	private Intent intent;
	/**
	 * Created with the activity so that the instance registered in filter is the one unregistered
	 * in onDestroy.
	 */
	private MyBroadcastReciver receiver=new MyBroadcastReciver();
	/**
	 * error and code are overwritten by each server response in refund.
	 */
	private String error;
	private int code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_cancel);
		findViewById();
	}

	@Override
	protected void findViewById() {
		noLayout=(LinearLayout) findViewById(R.id.no_cancel_order);
		orderList=(ListView) findViewById(R.id.my_cancel_order);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent=new Intent(MyOrderCancel.this, OrderCancelDetail.class);
				bundle=new Bundle();
				// position indexes cancelUtils directly, so the list must match what the adapter
				// shows. The row is passed as a Serializable extra under "info", which needs
				// OrderCancelUtil to be Serializable.
				bundle.putSerializable("info", cancelUtils.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//refund request adapter
		adapter=new OrderCancelAdapter(MyOrderCancel.this, cancelUtils);
		orderList.setAdapter(adapter);
		// Registration comes last because the receiver uses noLayout, orderList and adapter, which
		// must already be assigned.
		filter();
	}
	
	/**
	 * register a receiver for the order list action
	 */
	private void filter(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.evritec.mallorder");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a runtime receiver must state whether other apps can reach it.
			// RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made from onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}
	
	/**
	 * BroadcastReceiver that receives the refund request list
	 *
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// MyOrderProcess registers the same action string, so one broadcast can carry lists
			// for both screens under different extras. This screen reads only "cancel".
			if (intent.getAction().equals("com.evritec.mallorder")) {
				cancelUtils.clear();
				cancelUtils.addAll((ArrayList<OrderCancelUtil>)intent.getSerializableExtra("cancel"));
				// An empty list shows the empty layout, hides the list and skips notifying the
				// adapter. The next non-empty broadcast notifies it.
				if (cancelUtils.size()==0) {
					noLayout.setVisibility(View.VISIBLE);
					orderList.setVisibility(View.GONE);
				}else {
					noLayout.setVisibility(View.GONE);
					orderList.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * agree to the refund of an order, then refresh the orders
	 */
	public void refund(String orderId){
		Connection connection=new Connection();
		// Without a network a message is shown and no request is made.
		if (!connection.isNetworkAvailable(this)) {
			DisPlay("网络加载失败");
			return;
		}
		AsyncHttpClient client=new AsyncHttpClient();
		String url=Urls.SURE_REFUND;
		RequestParams params=new RequestParams();
		// The value from the base class's encode() is sent as "idtoken" along with the order id.
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error=response.getString("error");
					code=response.getInt("code");
					// Only a code of 0 counts as success. Any other code shows the server's error
					// text. A missing key throws JSONException, which is only printed, so no
					// message appears.
					if (code==0) {
						DisPlay("操作成功");
						sendBroadcast("order", "refresh");
					}else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failed request shows the same message as the no-network case.
				DisPlay("网络加载失败");
			}
		});
	}

}
