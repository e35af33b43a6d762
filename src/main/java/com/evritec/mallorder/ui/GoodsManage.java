/*
 * Shows the merchant's goods list, filtered by a status code chosen from a radio group, and lets
 * the user add goods or change one item's status. Each load goes through manage(), which checks
 * the network and calls goodsManage(). Its JSON response lands in jsonArray, and getData()
 * rebuilds the shared manageUtils list that the adapter displays. status() shows a progress
 * dialog, then goodsStatus() posts the change and, on success, reloads the list with the same
 * filter. The status field is shared state: it must be set before manage() runs, because
 * goodsManage() and the empty-state text both read it.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.GoodsManageAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.GoodsManageUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManage extends BaseActivity{

	private TextView noText;
	private RadioGroup typeGroup;
	private LinearLayout noLayout;
	private JSONArray jsonArray;
	private CustomProgressDialog progressDialog;
	private GoodsManageUtil manageUtil;
	private GoodsManageAdapter manageAdapter;
	private ListView manageList;
	private int code;
	/**
	 * status holds the filter sent to the server: "0" all, "1" online, "2" waiting to go online,
	 * "3" offline, matching the radio buttons in changeListener. It starts at "0", so the first
	 * load shows all goods.
	 */
	private String error,status="0";
	private Intent intent;
	/**
	 * The adapter is given this same list object, so getData() clears and refills it in place.
	 * Replacing the list would leave the adapter showing stale rows.
	 */
	private ArrayList<GoodsManageUtil> manageUtils=new ArrayList<GoodsManageUtil>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_manage);
		findViewById();
	}

	@Override
	protected void findViewById() {

		noLayout=(LinearLayout)findViewById(R.id.goods_manage_no_lay);
		noText=(TextView)findViewById(R.id.goods_manage_no);
		manageList=(ListView)findViewById(R.id.goods_manage_list);
		typeGroup=(RadioGroup)findViewById(R.id.type_group);
		// changeListener is a field initializer, so it is already built when onCreate reaches this
		// line.
		typeGroup.setOnCheckedChangeListener(changeListener);
		manageAdapter =new GoodsManageAdapter(GoodsManage.this,manageUtils);
		manageList.setAdapter(manageAdapter);
		
		noText.setText("暂时没有商品");
		
		manage();	
	}
	/**
	 * Opens the add-goods web page with request code 0, passing the encoded token as "orderId" and
	 * "flag" set to "idToken". onActivityResult reloads the list when that page closes.
	 */
	public void addGoods(View view){
		intent =new Intent(GoodsManage.this, AddGoodsWeb.class);
		intent.putExtra("orderId", encode());
		intent.putExtra("flag", "idToken");
		startActivityForResult(intent, 0);	
	}
	private void  manage(){
		Connection connection=new Connection();
		if (connection.isNetworkAvailable(this)==true)
		{
			goodsManage();
		}
		else
		{
			DisPlay("网络加载失败");
		}
	}
	/**
	 * Public entry for a status change on the item with this id, where s is the new status. The
	 * dialog it shows is dismissed by goodsStatus' onFinish, and again by goodsManage' onFinish if
	 * the reload follows.
	 */
	public void  status(String s,String id){
		Connection connection=new Connection();
		if (connection.isNetworkAvailable(this)==true)
		{
			progressDialog = CustomProgressDialog.createDialog(GoodsManage.this); 
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			goodsStatus(s,id);
		}
		else
		{
			DisPlay("网络加载失败");
		}
	}
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown id does nothing, so status keeps its last value and no reload happens.
			switch (checkedId) {
			case R.id.all_goods:
				status = "0";
				manage();
				break;
			case R.id.already_online:
				status = "1";
				manage();
				break;
			case R.id.wait_online:
				status = "2";
				manage();
				break;
			case R.id.already_offline:
				status = "3";
				manage();
				break;
			}
		}
	};
	public void goodsManage(){    
		AsyncHttpClient client = new AsyncHttpClient();	
		String url = Urls.GOODS_MANAGE;
		RequestParams params = new RequestParams();
		params.put("idtoken",encode());					
		params.put("status", status);
		// ret is always sent empty.
		params.put("ret","");
		client.post(url,params,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 means success. Any other code shows the server's error text and
					// leaves the list as it was.
					if(code==0) {
						jsonArray = response.getJSONArray("data");
						getData();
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
				// progressDialog is null on loads made before any status change, because only
				// status() creates it.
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
	public void goodsStatus(String s,String id){    
		AsyncHttpClient client = new AsyncHttpClient();	
		String url = Urls.GOODS_OFF_LINE;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());					
		params.put("status",s);
		// When the new status is "1", the same value is also sent as "del".
		if (s.equals("1")) {
			params.put("del",s);
		}
		params.put("id", id);
		client.post(url,params,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if(code==0) {
						// Reloads with the current filter, so the changed item may drop out of
						// view; for example, taking an item offline while the filter is "1"
						// removes it from the shown list.
						manage();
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
	private void getData(){
		// Each array element becomes one GoodsManageUtil. A missing key makes getString throw,
		// which skips that element while the rest are still added.
		manageUtils.clear();
			for(int j=0;j<jsonArray.length();j++){
				try {
					JSONObject object=jsonArray.getJSONObject(j);			
						manageUtil =new GoodsManageUtil();
						manageUtil.setGoodsImage(object.getString("good_listimg"));
						manageUtil.setImage1(object.getString("good_img1"));
						manageUtil.setImage2(object.getString("good_img2"));
						manageUtil.setImage3(object.getString("good_img3"));
						manageUtil.setImage4(object.getString("good_img4"));
						manageUtil.setImage5(object.getString("good_img5"));
						manageUtil.setOrderId(object.getString("id"));
						manageUtil.setClassId(object.getString("good_classId"));
						manageUtil.setGoodsName(object.getString("good_name"));
						manageUtil.setGoodsTitle(object.getString("good_title"));
						manageUtil.setGoodsNorms(object.getString("norms"));
						manageUtil.setGoodsPrice(object.getString("price"));
						manageUtil.setGoodPoint(object.getString("price_point"));
						manageUtil.setStatus(object.getString("status"));
						manageUtil.setAddTime(object.getString("add_time"));
						manageUtil.setUpTime(object.getString("up_time"));
						manageUtils.add(manageUtil);
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		// An empty result shows a message naming the current filter and hides the list. The
		// adapter is only notified when there are rows.
		if (manageUtils.size()==0) {
			if (status.equals("0")) {noText.setText("暂时没有商品");}
			else if (status.equals("1")){noText.setText("暂时没有已上线商品");}
			else if (status.equals("2")){noText.setText("暂时没有待上线商品");}
			else if (status.equals("3")){noText.setText("暂时没有已下线商品");}
			noLayout.setVisibility(View.VISIBLE);
			manageList.setVisibility(View.GONE);
		}else {
			noLayout.setVisibility(View.GONE);
			manageList.setVisibility(View.VISIBLE);
			manageAdapter.notifyDataSetChanged();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
			// 0 equals Activity.RESULT_CANCELED, so the list reloads whenever the add page closes
			// without setting a result, such as after the back key.
			if (resultCode==0) {
				manage();	
			}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to TabHostActivity.repeat(), so this screen does not close
		// itself on back.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			TabHostActivity.repeat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
