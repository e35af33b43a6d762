/*
 * Lists new orders that arrive by broadcast and opens the detail screen for a tapped row. onCreate
 * inflates the layout and calls findViewById, which sets up the list, adapter and click handler
 * and then registers the receiver. onDestroy unregisters it. Each broadcast with the shared action
 * replaces processUtils in place and switches between the list and the empty layout.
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
import com.evritec.mallorder.adapter.OrderProcessAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.util.OrderProcessUtil;

import java.util.ArrayList;

/**
 * This is the list of new orders
 * 
 */
public class MyOrderProcess extends BaseActivity {
	
	private OrderProcessAdapter adapter;
	private ListView orderList;
	private LinearLayout noLayout;
	/**
	 * Backs both the adapter and the click handler. The receiver clears and refills this same
	 * object rather than replacing it.
	 */
	private ArrayList<OrderProcessUtil> processUtils=new ArrayList<OrderProcessUtil>();
	private Bundle bundle;
	private Intent intent;
	private MyBroadcastReciver receiver=new MyBroadcastReciver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_process);
		findViewById();
	}

	@Override
	protected void findViewById() {
		noLayout=(LinearLayout) findViewById(R.id.no_process_order);
		orderList=(ListView) findViewById(R.id.process_order);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent=new Intent(MyOrderProcess.this, OrderProcessDetail.class);
				bundle=new Bundle();
				bundle.putSerializable("info", processUtils.get(position));
				intent.putExtras(bundle);
				// Besides the serialized row under "info", the detail screen also receives "mark"
				// set to "process".
				intent.putExtra("mark", "process");
				startActivity(intent);
			}
		});
		//new order adapter
		adapter=new OrderProcessAdapter(MyOrderProcess.this, processUtils);
		orderList.setAdapter(adapter);
		// Registered only after noLayout, orderList and adapter are assigned, since onReceive uses
		// all three.
		filter();
	}
	
	/**
	 * register a receiver for the order list action
	 */
	private void filter(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.evritec.mallorder");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED, which runtime receivers must state from Android 13, keeps
			// this receiver to the app's own broadcasts.
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration done from onCreate.
		unregisterReceiver(receiver);
	}
	
	/**
	 * BroadcastReceiver that receives the new order list
	 *
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.evritec.mallorder")) {
				processUtils.clear();
				// Reads the "process" extra. The same action is handled by MyOrderCancel, which
				// reads "cancel" instead.
				processUtils.addAll((ArrayList<OrderProcessUtil>)intent.getSerializableExtra("process"));
				// An empty list shows the empty layout, hides the list and skips notifying the
				// adapter.
				if (processUtils.size()==0) {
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

}
