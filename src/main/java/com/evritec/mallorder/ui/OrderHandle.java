/*
 * Hosts three order lists as swipeable pages in a ViewPager with a TabHost strip above them, and
 * keeps the lists current by polling an order endpoint. Each page is the window of a child
 * activity started through a LocalActivityManager. Pages and tabs follow each other through two
 * listeners. A successful response is split into three groups of order beans, the tab labels are
 * rewritten with their counts, and the groups are broadcast to the child pages. A static Timer
 * repeats the request every ten seconds until an auth code or code 10000 stops it. A receiver
 * allows on-demand refreshes, and the back key needs a second press within two seconds to exit.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.image.Constants;
import com.evritec.mallorder.util.DetailUtil;
import com.evritec.mallorder.util.OrderCancelUtil;
import com.evritec.mallorder.util.OrderProcessUtil;
import com.evritec.mallorder.util.OrderSendUtil;
import com.evritec.mallorder.http.Urls;
import com.code.activity.CaptureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHandle extends BaseActivity {

	private TextView tvTab1,tvTab2,tvTab3;
	/**
	 * Static, so the double-back state is shared by every instance of this activity; onDestroy
	 * resets it to false.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Static poll timer shared across instances. While it is non-null, no further timer is
	 * created.
	 */
	static Timer timer = null;
	
	Context context = null;
	LocalActivityManager manager = null;
	TabHost tabHost = null;
	private ViewPager pager = null;
	private String error;
	private int code;
	Intent processIntent;
	
	private Intent intent;
	private ImageView image1,image2,image3;
	
	private Connection connection;
	
	private JSONArray processOrder;
	private JSONArray sendOrder;
	private JSONArray cancelOrder;
	private JSONArray goodDetail;
	private OrderProcessUtil processUtil;
	private OrderSendUtil sendUtil;
	private OrderCancelUtil cancelUtil;
	DetailUtil detailUtil;
	
	/**
	 * Comma-separated list of order fields sent as the ret parameter. getOrder reads its values by
	 * these same keys.
	 */
	private String ret ="id,member_phone,pay_type,add_time,shipping_time,pay_time,trade_no,goods_id,goods_count,u_name,address,u_mobile,peisong_type,type,remark,pay_money,order_amount,delivery_price,delivery_txt,delivery_no,cancel_time,rebate_content,yufu,fapiao_price,fapiaotaitou";
	/**
	 * Poll period in milliseconds, used together with a one-second first delay.
	 */
	private final static int TIME = 10000;
	private ArrayList<OrderProcessUtil> processUtils = new ArrayList<OrderProcessUtil>();
	private ArrayList<OrderSendUtil> sendUtils = new ArrayList<OrderSendUtil>();
	private ArrayList<OrderCancelUtil> cancelUtils = new ArrayList<OrderCancelUtil>();
	private ArrayList<DetailUtil> detailUtils = new ArrayList<DetailUtil>();
	
	List<View> listViews;  
	private MyBroadcastReciver receiver = new MyBroadcastReciver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById() here also starts the first order request. The tab TextViews that setText
		// writes are assigned further down in this method.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		findViewById();
		context = this;

		pager = (ViewPager) findViewById(R.id.viewpager);  
        listViews = new ArrayList<View>();
		// The manager must receive dispatchCreate before any child activity is started through
		// getView; onDestroy undoes this with dispatchDestroy.
		manager =new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		// Page order 0, 1, 2 has to match tab order A, B, C, because the two listeners map tab IDs
		// and positions onto each other.
		processIntent=new Intent(context,MyOrderProcess.class);
		listViews.add(getView("A", processIntent));
		Intent sendIntent=new Intent(context,MyOrderSend.class);
		listViews.add(getView("B", sendIntent));
		Intent cancelIntent=new Intent(context,MyOrderCancel.class);
		listViews.add(getView("C", cancelIntent));
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.setup(manager);
		RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget,null); 
		image1 = (ImageView) tab1.findViewById(R.id.iv_mark);
		tvTab1 = (TextView) tab1.findViewById(R.id.tv_title);
		image1.setBackgroundColor(getResources().getColor(R.color.firebrick));
		tvTab1.setText("进行中");  
		tvTab1.setTextSize(15);
		
		RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget,null); 
		image2 = (ImageView) tab2.findViewById(R.id.iv_mark);
		tvTab2 = (TextView) tab2.findViewById(R.id.tv_title); 
		tvTab2.setText("配送中订单"); 
		tvTab2.setTextSize(15);
		
		RelativeLayout tab3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget,null); 
		image3 = (ImageView) tab3.findViewById(R.id.iv_mark);
		tvTab3 = (TextView) tab3.findViewById(R.id.tv_title); 
		tvTab3.setText("申请退款");   
		tvTab3.setTextSize(15);
		// Every tab gets the same placeholder activity as content. The visible pages come from the
		// ViewPager, and the tabs only serve as indicators.
		Intent intent=new Intent(context,EmptyActivity.class);
		//tabspec->tab的标识符，indicator->tab的标签
		tabHost.addTab(tabHost.newTabSpec("A").setIndicator(tab1).setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("B").setIndicator(tab2).setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("C").setIndicator(tab3).setContent(intent));
		
		pager.setAdapter(new MyPageAdapter(listViews)); 
		
		// Swiping to a page selects the matching tab, and that tab's listener then moves the pager
		// and recolors the marker strips.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
			public void onPageScrolled(int position, float offset, int num) {}
			public void onPageScrollStateChanged(int state) {}
		});

		// Exactly one of the three markers is colored firebrick and the other two are white, so
		// the selected tab's marker is always the highlighted one.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {   
			public void onTabChanged(String tabId) {
				if ("A".equals(tabId)){ 
					pager.setCurrentItem(0);
					image1.setBackgroundColor(getResources().getColor(R.color.firebrick));
					image2.setBackgroundColor(getResources().getColor(R.color.white));
					image3.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if ("B".equals(tabId)){
					pager.setCurrentItem(1);
					image1.setBackgroundColor(getResources().getColor(R.color.white));
					image2.setBackgroundColor(getResources().getColor(R.color.firebrick));
					image3.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if ("C".equals(tabId)){
					pager.setCurrentItem(2);
					image1.setBackgroundColor(getResources().getColor(R.color.white));
					image2.setBackgroundColor(getResources().getColor(R.color.white));
					image3.setBackgroundColor(getResources().getColor(R.color.firebrick));
				}
			}
		}); 
		filter();
	}
	
	/**
	 * Listens for action "order". onDestroy unregisters this receiver.
	 */
	private void filter() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("order");
		registerReceiver(receiver, intentFilter);
	}
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("order"))
			{
				// Only the extra "broadcast" equal to "refresh" triggers a new request. Any other
				// action or value is ignored.
				String refresh=intent.getExtras().getString("broadcast");
				if(refresh.equals("refresh"))
				{
					netWork();
				}
			}
		}
	}
	//将一个activity转化为view  
	private View getView(String id, Intent intent){  
	        // Starts, or reuses, the child activity under the given ID and returns its decor view,
	        // which becomes a pager page.
	        return manager.startActivity(id, intent).getDecorView();  
	}  
	/**
	 * Pages are a fixed list of views built once in onCreate. Instantiating a page adds its view
	 * to the pager, and destroying it removes that view again.
	 */
	private class MyPageAdapter extends PagerAdapter{  
        private List<View> list;  
  
        private MyPageAdapter(List<View> list){  
            this.list = list;  
        }  
  
        @Override  
        public void destroyItem(View view, int position, Object arg2) {  
            ViewPager pViewPager = ((ViewPager) view);  
            pViewPager.removeView(list.get(position));   
        }  
  
        @Override  
        public void finishUpdate(View view) {}  
  
        @Override  
        public int getCount() {  
            return list.size();  
        }  
  
        @Override  
        public Object instantiateItem(View view, int position) {  
            ViewPager pViewPager = ((ViewPager) view);  
            pViewPager.addView(list.get(position));  
            return list.get(position);  
        }  
       
        
        @Override  
        public boolean isViewFromObject(View view, Object arg1) {  
            // A page object is the view itself, so identity comparison is enough here.
            return view == arg1;  
        }  
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}  
  
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
  
        @Override  
        public void startUpdate(View view) {}  
    }
	@Override
	protected void findViewById() {
		// Starts the order request, then registers the update check. The update callback shows a
		// dialog only when the remote integer version code is greater than Constants.versionCode.
		netWork();
		PgyUpdateManager.register(this,
				new UpdateManagerListener() {
			@Override
			public void onUpdateAvailable(final String updateInfo) {
				final AppBean appBean = getAppBeanFromString(updateInfo);
				if(Integer.parseInt(appBean.getVersionCode())>Constants.versionCode){
					final AlertDialog.Builder dialog=new AlertDialog.Builder(OrderHandle.this, AlertDialog.THEME_HOLO_LIGHT);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout layout = (LinearLayout) inflater
							.inflate(R.layout.dialog_two_text, null);
					dialog.setView(layout);
					TextView tvTip=(TextView) layout.findViewById(R.id.tv_tip);
					tvTip.setText(appBean.getReleaseNote());
					
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dia, int witch) {
									
									// Confirming starts the download from the update's URL.
									// Cancelling only closes the dialog.
									startDownloadTask(OrderHandle.this, appBean.getDownloadURL());
									dia.dismiss();
								}
							});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dia, int witch) {
							
							dia.dismiss();
						}
					});
					dialog.show();
				
				}
			}
			@Override
			public void onNoUpdateAvailable() {
			}
		});
	}
	
	//得到订单信息
	private void netWork() {
		// When there is no network, only the failure message is shown. The poll timer keeps
		// running, so the next tick tries again.
		connection = new Connection();
		if(connection.isNetworkAvailable(OrderHandle.this))
		{
			myOrder();
		}else
		{
			DisPlay("网络加载失败");
		}
	}
	public void myOrder()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.GET_NEW_ORDER;
		RequestParams params = new RequestParams();
		// The token comes from encode() in BaseActivity, and ret tells the server which order
		// fields to return.
		params.put("idtoken", encode());
		params.put("ret", ret);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// The data array is positional: index 0 holds in-delivery orders, index 1
						// orders in progress, and index 2 refund requests. Note that send comes
						// before process.
						JSONArray obj = response.getJSONArray("data");
							sendOrder = (JSONArray) obj.get(0);
							processOrder = (JSONArray) obj.get(1);
							cancelOrder = (JSONArray) obj.get(2);
							getOrder();
							// A timer is created only on the first success when none exists and
							// the activity is not destroyed. The first tick comes after 1000 ms
							// and later ones every TIME ms. Later successes reuse the running
							// timer.
							if(timer == null && !isDestroyed()){
								timer = new Timer();
								timer.schedule(new MyTask(), 1000, TIME);
							}
					}else if(code==10001||code==10002||code==10003||code==10004){
						cancelTimer();
						clear("order");
						TabHostActivity.tabActivity.finish();
						openActivity(InputLoginActivity.class);
						DisPlay(error);
					}
					else if(code == 10000){
						cancelTimer();
					}
					else{
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}
		});
	}
	//解析订单并显示在界面上
	private void getOrder() {
		// Each list is cleared before it is rebuilt, so after every response the tabs show only
		// what that response contained.
		processUtils.clear();
		for (int i = 0; i < processOrder.length(); i++) {
			try {
				
				final JSONObject listObj = processOrder.getJSONObject(i);
				processUtil = new OrderProcessUtil();
				// An in-progress order is kept when it is pay_type "0", or when it has some other
				// pay_type and a non-empty trade_no. Example: pay_type "1" with trade_no "" is
				// skipped, while pay_type "1" with any trade_no is kept.
				if((!(listObj.getString("pay_type").equals("0"))&&listObj.getString("trade_no").length()!=0)||(listObj.getString("pay_type").equals("0")))
				{
				processUtil.setName(listObj.getString("u_name"));
				processUtil.setPhone(listObj.getString("u_mobile"));
				processUtil.setAddress(listObj.getString("address"));
				processUtil.setAddTime(listObj.getString("add_time"));
				processUtil.setGoodcount(listObj.getString("goods_count"));
				processUtil.setGoodMoney(listObj.getString("pay_money"));
				processUtil.setOrderId(listObj.getString("id"));
				processUtil.setOrderMoney(listObj.getString("order_amount"));
				processUtil.setGoodId(listObj.getString("goods_id"));
				processUtil.setPayTime(listObj.getString("pay_time"));
				processUtil.setPayType(listObj.getString("pay_type"));
				processUtil.setRemark(listObj.getString("remark"));
				processUtil.setTrade_no(listObj.getString("trade_no"));
				processUtil.setSendType(listObj.getString("peisong_type"));
				processUtil.setType(listObj.getString("type"));
				processUtil.setYufu(listObj.getString("yufu"));
				
				processUtil.setDeliveryName(listObj.getString("delivery_txt"));
				processUtil.setDeliveryPhone(listObj.getString("delivery_no"));
				processUtil.setDeliveryPrice(listObj.getString("delivery_price"));
				processUtil.setInvoice(listObj.getString("fapiao_price"));
				processUtil.setInvoiceTitle(listObj.getString("fapiaotaitou"));
				
				processUtils.add(processUtil);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sendUtils.clear();
		// Send and cancel orders are not filtered. The cancel loop also reads yufu, rebate_content
		// and cancel_time, which the send loop does not read.
		for (int i = 0; i < sendOrder.length(); i++) {
			try {
				final JSONObject listObj = sendOrder.getJSONObject(i);
				sendUtil = new OrderSendUtil();
				sendUtil.setName(listObj.getString("u_name"));
				sendUtil.setPhone(listObj.getString("u_mobile"));
				sendUtil.setAddress(listObj.getString("address"));
				sendUtil.setAddTime(listObj.getString("add_time"));
				sendUtil.setGoodcount(listObj.getString("goods_count"));
				sendUtil.setGoodMoney(listObj.getString("pay_money"));
				sendUtil.setOrderId(listObj.getString("id"));
				sendUtil.setOrderMoney(listObj.getString("order_amount"));
				sendUtil.setGoodId(listObj.getString("goods_id"));
				sendUtil.setPayTime(listObj.getString("pay_time"));
				sendUtil.setPayType(listObj.getString("pay_type"));
				sendUtil.setRemark(listObj.getString("remark"));
				sendUtil.setTrade_no(listObj.getString("trade_no"));
				sendUtil.setSendType(listObj.getString("peisong_type"));
				sendUtil.setType(listObj.getString("type"));
				
				sendUtil.setDeliveryName(listObj.getString("delivery_txt"));
				sendUtil.setDeliveryPhone(listObj.getString("delivery_no"));
				sendUtil.setDeliveryPrice(listObj.getString("delivery_price"));
				sendUtil.setInvoice(listObj.getString("fapiao_price"));
				sendUtil.setInvoiceTitle(listObj.getString("fapiaotaitou"));
				
				sendUtils.add(sendUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cancelUtils.clear();
		for (int i = 0; i < cancelOrder.length(); i++) {
			try {
				final JSONObject listObj = cancelOrder.getJSONObject(i);
				cancelUtil = new OrderCancelUtil();
				cancelUtil.setName(listObj.getString("u_name"));
				cancelUtil.setPhone(listObj.getString("u_mobile"));
				cancelUtil.setAddress(listObj.getString("address"));
				cancelUtil.setAddTime(listObj.getString("add_time"));
				cancelUtil.setGoodcount(listObj.getString("goods_count"));
				cancelUtil.setGoodMoney(listObj.getString("pay_money"));
				cancelUtil.setOrderId(listObj.getString("id"));
				cancelUtil.setOrderMoney(listObj.getString("order_amount"));
				cancelUtil.setGoodId(listObj.getString("goods_id"));
				cancelUtil.setPayTime(listObj.getString("pay_time"));
				cancelUtil.setPayType(listObj.getString("pay_type"));
				cancelUtil.setRemark(listObj.getString("remark"));
				cancelUtil.setTrade_no(listObj.getString("trade_no"));
				cancelUtil.setSendType(listObj.getString("peisong_type"));
				cancelUtil.setType(listObj.getString("type"));
				
				cancelUtil.setYufu(listObj.getString("yufu"));
				cancelUtil.setCancelText(listObj.getString("rebate_content"));
				cancelUtil.setCancelTime(listObj.getString("cancel_time"));
				
				cancelUtil.setDeliveryName(listObj.getString("delivery_txt"));
				cancelUtil.setDeliveryPhone(listObj.getString("delivery_no"));
				cancelUtil.setDeliveryPrice(listObj.getString("delivery_price"));
				cancelUtil.setInvoice(listObj.getString("fapiao_price"));
				cancelUtil.setInvoiceTitle(listObj.getString("fapiaotaitou"));
				
				cancelUtils.add(cancelUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setText();
		// The broadcast is limited to this app's package and carries all three lists as
		// serializable extras under process, send and cancel.
		intent = new Intent();
		intent.setAction("com.evritec.mallorder");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("process",processUtils);
		bundle.putSerializable("send", sendUtils);
		bundle.putSerializable("cancel", cancelUtils);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	/**
	 * Each label is the count, a line break, and a caption. The span colors characters 0 to 4, so
	 * with 3 orders it covers all of "(3单)", but with 12 orders it covers "(12单" without the
	 * closing parenthesis.
	 */
	private void setText() {
		SpannableString ss = new SpannableString("("+processUtils.size()+"单)"+"\n"+"新订单");
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableString ss1 = new SpannableString("("+sendUtils.size()+"单)"+"\n"+"配送中订单");
		ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableString ss2 = new SpannableString("("+cancelUtils.size()+"单)"+"\n"+"退款申请");
		ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTab1.setText(ss);
		tvTab2.setText(ss1);
		tvTab3.setText(ss2);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling, removes the receiver, destroys the child activities, cancels the exit
		// timer, and resets the static back-key flags for the next instance.
		cancelTimer();
		unregisterReceiver(receiver);
		manager.dispatchDestroy(isFinishing());
		tExit.cancel();
		isExit = false;
		hasTask = false;
	}
	
	public void inputPwd(View v){
		
		intent=new Intent(OrderHandle.this,VerifyPwd.class);
		// An empty orderInfo opens VerifyPwd for manual entry. onActivityResult passes a scanned
		// value to it instead.
		intent.putExtra("orderInfo","");
		startActivity(intent);
		
	}
	public void QRCode(View v){
		
		Intent openCameraIntent = new Intent(OrderHandle.this,CaptureActivity.class);
		// Request code 0. onActivityResult checks only the result code, not the request code.
		startActivityForResult(openCameraIntent, 0);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The scanned text is read from the "result" extra of the returned intent.
			String scanResult = bundle.getString("result");
			intent=new Intent(OrderHandle.this,VerifyPwd.class);
			intent.putExtra("orderInfo", scanResult);
			startActivity(intent);
		}
	}
	private void cancelTimer(){
		if(timer!=null){
			// purge drops cancelled tasks and null lets the next successful response create a
			// fresh timer.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	class MyTask extends TimerTask
	{
		@Override
		public void run() {
			// This runs on the Timer thread and only posts message 1, so netWork runs on the
			// thread that owns dataHandler.
			Message msg = dataHandler.obtainMessage();
			msg.what = 1;
			dataHandler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak") Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// Message 1 is the only message that triggers a refresh.
			if (msg.what == 1) {
				netWork();
			}

			super.handleMessage(msg);
		}
	};
	 @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            // The first back press arms isExit and shows a prompt. A second press while it is
            // armed finishes the activity and ends the process.
            if(!isExit){
        		isExit = true;
            	DisPlay("再按一次退出程序");
            	// hasTask makes sure only one reset is pending, even if back is pressed again
            	// before it runs.
            	if (!hasTask) {  
                    hasTask = true;
                    // After 2000 ms both flags are cleared, so a later back press counts as a
                    // first press again.
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                            hasTask = false;
                        }
                    }, 2000);  
                }  
            }else{  
                finish();  
                System.exit(0);  
            }  
            return true;  
        }
        return super.onKeyDown(keyCode, event);  
    	
    }
	/**
	 * Timer for the two-second back-key reset. onDestroy cancels it.
	 */
	Timer tExit = new Timer();  
}
