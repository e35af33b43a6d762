/*
 * Shows finished, cancelled and refunded orders grouped by day. On every resume or
 * pull-to-refresh, order() checks the network and finishOrder() posts to the finish-order URL.
 * Each record in a successful response is inserted into or updated in the local storeorder table.
 * local_data() then reads every row back, and source() groups the rows by the date part of
 * add_time, keeping only the type picked in the radio group. The shared lists datelist,
 * orderUtils, orders and cloneData are filled in that order. orders and cloneData are the lists
 * FinishOrderAdapter was built on, so they are cleared and refilled in place, never replaced.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.FinishOrderAdapter;
import com.evritec.mallorder.adapter.NoFinishOrderAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.custom.RefreshableView;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.pop.CalendarSelectPop;
import com.evritec.mallorder.util.OrderProcessUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinish extends BaseActivity {
	private RadioGroup typeGroup;
	private ExpandableListView orderList;
	private RefreshableView refreshableView;
	private Button screenButton;
	private Intent intent;
	private Bundle bundle;
	private OrderProcessUtil orderUtil;

	private FinishOrderAdapter adapter;
	private NoFinishOrderAdapter noAdapter;
	private JSONArray info;
	private JSONObject object;
	private int code;
	private String error;
	/**
	 * Type code of the selected tab ("2", "4" or "6", set by the radio listener). Keeping it lets
	 * a reload regroup with the tab the user last chose.
	 */
	private String source = "2";
	private CustomProgressDialog progressDialog;
	private Connection connection;
	/**
	 * One inner list per entry of cloneData, at the same index, so group positions in the adapter
	 * match both lists.
	 */
	private ArrayList<ArrayList<OrderProcessUtil>> orders = new ArrayList<ArrayList<OrderProcessUtil>>();
	private ArrayList<OrderProcessUtil> orderUtils = new ArrayList<OrderProcessUtil>();
	private ArrayList<OrderProcessUtil> utils;
	/**
	 * Distinct days read from the table. cloneData is the copy of it cut down to days that have
	 * orders of the current type.
	 */
	private ArrayList<String> datelist = new ArrayList<String>();
	private DatabaseHelper database;
	private SQLiteDatabase db;
	private CalendarSelectPop selectPop;
	private String beginDate, endDate;
	ArrayList<String> cloneData = new ArrayList<>();

	LayoutInflater layoutInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manage);
		// The database stays open for the whole life of the activity and is closed through the
		// helper in onDestroy.
		database = new DatabaseHelper(this, null, null, 1);
		db = database.getReadableDatabase();
		findViewById();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means coming back from the detail or calendar screens fetches and
		// regroups again.
		order();
	}

	@Override
	protected void findViewById() {
		typeGroup = (RadioGroup) findViewById(R.id.type_group);
		refreshableView = (RefreshableView) findViewById(R.id.order_finish_refreshable);
		orderList = (ExpandableListView) findViewById(R.id.order_manage_list);
		screenButton = (Button) findViewById(R.id.screen);
		screenButton.setOnClickListener(clickListener);
		typeGroup.setOnCheckedChangeListener(changeListener);
		setData();
		childClick();
		
		
	}

	private void setData() {
		// Built once over cloneData and orders. noAdapter stays attached until source() finds at
		// least one matching order.
		adapter = new FinishOrderAdapter(this, cloneData, orders);

		noAdapter = new NoFinishOrderAdapter(this);
		orderList.setAdapter(noAdapter);
	}

	/**
	 * Example: datelist [D2, D1] with orders a and b of type "2" on D1 and c of type "4" on D2.
	 * Calling source("2") gives orders [[], [a, b]]. The backward pass then drops index 0 from
	 * both lists, leaving cloneData [D1] and orders [[a, b]].
	 */
	private void source(String type) {
		orders.clear();
		cloneData.clear();
		for (int i = 0; i < datelist.size(); i++) {
			utils = new ArrayList<OrderProcessUtil>();

			for (int j = 0; j < orderUtils.size(); j++) {
				// Only the text before the first space of add_time is compared with the day
				// string, and the order's type must equal the tab code.
				if (datelist.get(i)
						.equals(orderUtils.get(j).getAddTime().split(" ")[0])
						&& type.equals(orderUtils.get(j).getType())) {

					utils.add(orderUtils.get(j));

				}

			}
			orders.add(utils);

		}

		// A clone is copied so that removing entries from cloneData below leaves datelist whole
		// for the next tab switch.
		cloneData.addAll((Collection<? extends String>) datelist.clone());
		
		// Walking from the end keeps indices not yet visited from shifting. Removing the same
		// index from both lists keeps them aligned.
		for (int i = orders.size()-1; i>=0; i--) {
			if (orders.get(i).size()== 0) {
				cloneData.remove(i);
				orders.remove(i);
			}
		}

		if (orders.size() != 0) {
			adapter.notifyDataSetChanged();
			
			// setAdapter is called again on every regroup. Every group is then expanded so all
			// orders show without tapping.
			orderList.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				orderList.expandGroup(i);
			}
		} else {
			orderList.setAdapter(noAdapter);
		}
		// Registers the pull listener again on each regroup; the listener only posts a message.
		refresh();

	}

	private void refresh() {
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull posts message 1, which myHandler turns into a full reload through
				// order().
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		}, 1000);
	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switching tabs only regroups the rows already in orderUtils; no request is made.
			switch (checkedId) {
			case R.id.order_finish:
				source = "2";
				source("2");
				break;
			case R.id.order_cancel:
				source = "4";
				source("4");

				break;
			case R.id.order_refund:
				source = "6";
				source("6");
				break;
			}
		}
	};
	/**
	 * Handles only what == 1; other messages fall through to the default handling.
	 */
	@SuppressLint("HandlerLeak") Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				order();
				break;
			}
			super.handleMessage(msg);

		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The same listener is handed to CalendarSelectPop, so the begin and end date views in
			// the popup land here and open the calendar with a "from" tag.
			case R.id.begin_date:
				intent = new Intent(OrderFinish.this, CalendarActivity.class);
				intent.putExtra("from", "begin");
				startActivityForResult(intent, 0);
				break;

			case R.id.end_date:
				intent = new Intent(OrderFinish.this, CalendarActivity.class);
				intent.putExtra("from", "end");

				startActivityForResult(intent, 0);

				break;
			case R.id.screen:

				// The screen button toggles the popup. With none showing, it creates one below
				// finish_order_rll; otherwise it dismisses it and drops the reference so the next
				// tap builds a fresh one.
				if (selectPop == null) {

					selectPop = new CalendarSelectPop(OrderFinish.this,
							clickListener);
					selectPop
							.showAsDropDown(findViewById(R.id.finish_order_rll));
				} else {
					selectPop.dismiss();
					selectPop = null;

				}

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 0 && data != null) {// 0 without data: the calendar ended without a date

			// The "from" value returned by the calendar picks the end. Any value other than
			// "begin" is stored as the end date, and both are pushed into CalendarSelectPop's
			// static setters.
			if (data.getExtras().getString("from").equals("begin")) {
				beginDate = data.getExtras().getString("date");
				CalendarSelectPop.setBegin(beginDate);

			} else {
				endDate = data.getExtras().getString("date");
				CalendarSelectPop.setEnd(endDate);

			}

		}

	}

	/**
	 * groupPosition and childPosition index orders directly. This holds because the attached
	 * adapter was built on that same list.
	 */
	private void childClick() {
		orderList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The tapped OrderProcessUtil goes to the detail screen serialized under "info",
				// with mark "finish".
				intent = new Intent(OrderFinish.this, OrderProcessDetail.class);
				bundle = new Bundle();
				bundle.putSerializable("info",
						orders.get(groupPosition).get(childPosition));
				intent.putExtras(bundle);
				intent.putExtra("mark", "finish");
				startActivity(intent);

				return false;
			}
		});
	}

	private void order() {

		// Without a network only a message is shown; no dialog is created and no request is sent.
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			finishOrder();

		} else {
			DisPlay("网络加载失败");

		}

	}

	/**
	 * Sends the encoded token and the up_time saved in the "ont" preferences. data() overwrites
	 * up_time after each successful response, so the next request carries the update_time of the
	 * record at index 0 of the last reply.
	 */
	public void finishOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.FINISH_ORDER;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("up_time", preferences("ont", "up_time"));

		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					code = response.getInt("code");
					error = response.getString("error");
					// Code 0 carries the records at data.data. Any code other than 0 and
					// 10001–10004 just shows the server's error text.
					if (code == 0) {
						JSONObject data = response.getJSONObject("data");
						info = data.getJSONArray("data");
						
						data();

					} else if (code == 10001 || code == 10002
							|| code == 10003 || code == 10004) {
						// token no longer valid: log out and go back to the login screen
						clear("order");

						TabHostActivity.tabActivity.finish();
						openActivity(InputLoginActivity.class);
						DisPlay(error);

					} else {
						DisPlay(error);

					}

				} catch (JSONException e) {
					// A malformed body is only logged; the list keeps its earlier content.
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
				// onFinish runs after both success and failure, so the dialog and the pull
				// animation always end here.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				refreshableView.finishRefreshing();
				super.onFinish();
			}
		});
	}

	public static String sqliteEscape(String keyWord) {
		// Doubles each single quote, e.g. O'Neil becomes O''Neil.
		keyWord = keyWord.replace("'", "''");
		return keyWord;
	}

	private void data() {

		String user_order_id = null;
		String good_id = null;
		String add_time = null;
		String pay_type = null;
		String type = null;
		String s_name = null;
		String address = null;
		String mobile = null;
		String goods_amount = null;
		String send_type = null;
		String trade_no = null;
		String cancel_time = null;
		String cancel_text = null;
		String good_money = null;
		String order_money = null;
		String remark = null;
		String delivery_no = null;
		String delivery_price = null;
		String delivery_txt = null;
		String yufu = null;
		String invoice=null,invoice_title=null;
		
	
		SharedPreferences settings = getSharedPreferences("ont", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		
		// The array is walked from last to first, so index 0 is handled last. Its update_time is
		// committed synchronously as the new up_time.
		for (int i = info.length()-1; i >= 0; i--) {
			try {
				object = (JSONObject) info.get(i);
				// up_time is saved before the other fields are read, so it is stored even if
				// record 0 lacks a field.
				if(i == 0){
					editor.putString("up_time", object.getString("update_time"));
					editor.commit();
				}
				user_order_id = object.getString("id");
				good_id = object.getString("goods_id");
				add_time = object.getString("add_time");
				pay_type = object.getString("pay_type");
				type = object.getString("type");
				s_name = object.getString("u_name");
				address = object.getString("address");
				mobile = object.getString("u_mobile");
				goods_amount = object.getString("goods_count");
				send_type = object.getString("peisong_type");
				trade_no = object.getString("trade_no");
				cancel_time = object.getString("cancel_time");
				cancel_text = object.getString("cancel_text");
				good_money = object.getString("pay_money");
				order_money = object.getString("order_amount");
				yufu = object.getString("yufu");
				remark = object.getString("remark");
				delivery_txt = object.getString("delivery_txt");
				delivery_no = object.getString("delivery_no");
				delivery_price = object.getString("delivery_price");
				invoice = object.getString("fapiao_price");
				invoice_title = object.getString("fapiaotaitou");

				// A row with this user_order_id gets an update; otherwise a new row is inserted.
				// Values are bound through ? placeholders.
				Cursor c = db
						.rawQuery(
								"select * from storeorder where user_order_id=?",
								new String[] { user_order_id });
				if (c.moveToFirst()) {

					String sql = "update storeorder set add_time=?,good_id=?,pay_type=?,type=?,s_name=?,address=?,mobile=?,goods_amount=?,send_type=?,trade_no=?,cancel_time=?,cancel_text=?,good_money=?,order_money=?,remark=?,delivery_no=?,delivery_price=?,delivery_txt=?,yufu=?,invoice=?,invoice_title=?  where user_order_id=? ";
					db.execSQL(sql, new Object[] { add_time, good_id,
							pay_type, type, s_name, address, mobile,
							goods_amount, send_type, trade_no, cancel_time,
							cancel_text, good_money, order_money, remark,
							delivery_no, delivery_price, delivery_txt, yufu,
							invoice, invoice_title, user_order_id });
					

				} else {
					String sql = "insert into storeorder(user_order_id,good_id,add_time,pay_type,type,s_name,address,mobile,goods_amount,send_type,trade_no,cancel_time,cancel_text,good_money,order_money,remark,delivery_no,delivery_price,delivery_txt,yufu,invoice,invoice_title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sql, new Object[] { user_order_id, good_id,
							add_time, pay_type, type, s_name, address, mobile,
							goods_amount, send_type, trade_no, cancel_time,
							cancel_text, good_money, order_money, remark,
							delivery_no, delivery_price, delivery_txt, yufu,
							invoice, invoice_title });
				}
				if (c != null) {
					c.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The list is rebuilt from the table, so it shows rows from earlier syncs as well as this
		// one.
		local_data();

	}

	private void local_data() {
		
		Cursor c;
		
		// store_id is the text before the first "|" of idToken in the "order" preferences.
		String store_id = preferences("order", "idToken").split("\\|")[0];

		// With "or 2=2" the condition holds for every row, so every distinct day in the table is
		// returned whatever store_id is.
		c = db.rawQuery(
				"select date(add_time) as add_time  from storeorder where user_order_id=? or 2=2  group by date(add_time); ",
				new String[] { store_id });
		datelist.clear();
		while (c.moveToNext()) {
			datelist.add(c.getString(c.getColumnIndex("add_time")));
		}
		c.close();
		// Reverses the days from the order SQLite returned them; source() builds groups in this
		// order.
		Collections.reverse(datelist);
		
		// With "or 1=1" every row is selected, so the empty type argument does not narrow the
		// result.
		c = db.rawQuery("select * from storeorder where type=? or 1=1 ",
				new String[] { "" });
		orderUtils.clear();
		while (c.moveToNext()) {
			orderUtil = new OrderProcessUtil();
			orderUtil.setGoodId(c.getString(c.getColumnIndex("good_id")));
			orderUtil.setOrderId(c.getString(c.getColumnIndex("user_order_id")));
			orderUtil.setAddTime(c.getString(c.getColumnIndex("add_time")));
			orderUtil.setCancelTime(c.getString(c.getColumnIndex("cancel_time")));
			orderUtil.setCancelText(c.getString(c.getColumnIndex("cancel_text")));
			orderUtil.setType(c.getString(c.getColumnIndex("type")));
			orderUtil.setPayType(c.getString(c.getColumnIndex("pay_type")));
			orderUtil.setSendType(c.getString(c.getColumnIndex("send_type")));
			orderUtil.setName(c.getString(c.getColumnIndex("s_name")));
			orderUtil.setAddress(c.getString(c.getColumnIndex("address")));
			orderUtil.setPhone(c.getString(c.getColumnIndex("mobile")));
			orderUtil.setGoodcount(c.getString(c.getColumnIndex("goods_amount")));
			orderUtil.setGoodMoney(c.getString(c.getColumnIndex("good_money")));
			orderUtil.setOrderMoney(c.getString(c.getColumnIndex("order_money")));
			orderUtil.setTrade_no(c.getString(c.getColumnIndex("trade_no")));
			orderUtil.setRemark(c.getString(c.getColumnIndex("remark")));
			orderUtil.setDeliveryName(c.getString(c
					.getColumnIndex("delivery_txt")));
			orderUtil.setDeliveryPrice(c.getString(c
					.getColumnIndex("delivery_price")));
			orderUtil.setDeliveryPhone(c.getString(c
					.getColumnIndex("delivery_no")));
			orderUtil.setYufu(c.getString(c.getColumnIndex("yufu")));
			orderUtil.setInvoice(c.getString(c.getColumnIndex("invoice")));
			orderUtil.setInvoiceTitle(c.getString(c.getColumnIndex("invoice_title")));


			orderUtils.add(orderUtil);
		}
		// Reversed like datelist, so orders within each day come out in reverse of the row order
		// the query gave.
		Collections.reverse(orderUtils);
		if (c != null) {
			c.close();
		}
		// Regroups with the tab last chosen, so a refresh keeps the user on the same tab.
		source(source);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to TabHostActivity.repeat() and consumed, so it does not finish this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabHostActivity.repeat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closing the helper releases the database opened in onCreate, which data() and
		// local_data() use.
		database.close();
		super.onDestroy();
	}
}
