/*
 * Loads and shows the goods of one order passed in the "info" extra, and lets the user act on that
 * order. The startup chain runs onCreate, findViewById, init, detail and orderDetail, and
 * orderJson then turns the response into DetailUtil rows for an expandable list. The "mark" extra
 * picks the mode. In "process" mode the send button opens DeliveryWay; in any other mode it asks
 * for confirmation and then posts to SURE_ORDER, closing the screen when the reply has code 0. The
 * cancel button opens VainHandle. Every network call replaces the shared progressDialog field, and
 * that request's onFinish dismisses it.
 */
package com.evritec.mallorder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.OrderProcessDetailAdapter;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.DetailUtil;
import com.evritec.mallorder.util.OrderProcessUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProcessDetail extends BaseActivity {

    private ExpandableListView orderList;
    /**
     * Taken from the "info" extra. It supplies the order id, goods id and pay type used by every
     * request and branch below.
     */
    private OrderProcessUtil processUtil;
    private DetailUtil detailUtil;
    private OrderProcessDetailAdapter adapter;
    private JSONArray orderArray;
    /**
     * Rows built by orderJson. Each call appends to this list and then builds a new adapter over
     * it.
     */
    private ArrayList<DetailUtil> detailUtils = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    private Connection connection;
    /**
     * Hold the "error" text and "code" value of the latest response. Code 0 means success; any
     * other code makes error the message shown.
     */
    private String error;
    private int code;
    private Button cancelButton, sendButton;
    private AlertDialog.Builder builder;
    /**
     * Reused for whichever screen a button opens.
     */
    private Intent intent;
    private LinearLayout handleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_handle_detail);
        findViewById();
    }

    @Override
    protected void findViewById() {
        orderList=(ExpandableListView)findViewById(R.id.order_list);
        handleLayout=(LinearLayout)findViewById(R.id.handle_button);
        sendButton=(Button)findViewById(R.id.sending);
        cancelButton=(Button)findViewById(R.id.cancel_order);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // init runs only after the views are bound, because it sets visibility and text on the
        // button bar and the send button.
        init();
    }

    private void init(){
        // getExtras must not be null and "info" must hold an OrderProcessUtil, or the screen fails
        // before anything loads.
        processUtil=(OrderProcessUtil)getIntent().getExtras().getSerializable("info");
        // With "process", the bar is hidden unless pay type is "0"; when it is "0", the bar shows
        // with the send button relabelled. With "verify", the same button is relabelled for order
        // confirmation. Any other mark leaves the bar as the layout defines it.
        if (bundle("mark").equals("process")){
            if (!processUtil.getPayType().equals("0")){
                handleLayout.setVisibility(View.GONE);
            }else {
                handleLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setText("进行配送");
            }
        }else if (bundle("mark").equals("verify")){
            handleLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText("确认订单");
        }
        ExitApplication.getInstance().addActivity(this);
        detail();
    }

    /**
     * Only the positive button reaches orderSure. The negative button has no listener, so it just
     * closes the dialog.
     */
    private void sure(){
        builder=new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                orderSure();
            }
        });
        builder.setTitle("提示");
        builder.setMessage("进行确认订单？");
        builder.create().show();
    }

    /**
     * Its single View parameter matches the signature Android requires for an onClick handler
     * named in a layout.
     */
    public void detailFinish(View view){
        finish();
    }

    /**
     * Connectivity is checked before the dialog is shown, so no dialog is left open when offline.
     * The new dialog replaces the field that sureOrder's onFinish dismisses.
     */
    private void orderSure(){
        connection=new Connection();
        if (connection.isNetworkAvailable(this)){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            sureOrder();
        }else{
            DisPlay("网络加载失败");
        }
    }

    private void detail(){
        connection=new Connection();
        if (connection.isNetworkAvailable(this)){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            orderDetail();
        }else{
            DisPlay("网络加载失败");
        }
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // In "process" mode the order id goes to DeliveryWay. In every other mode the
                // action goes through the confirmation dialog first.
                case R.id.sending:
                    if (bundle("mark").equals("process")) {
                        intent = new Intent(OrderProcessDetail.this, DeliveryWay.class);
                        intent.putExtra("orderId", processUtil.getOrderId());
                        startActivity(intent);
                    }else {
                        sure();
                    }
                    break;
                // The cancel button opens VainHandle with the order id, whatever the mode.
                case R.id.cancel_order:
                    intent =new Intent(OrderProcessDetail.this, VainHandle.class);
                    intent.putExtra("orderId", processUtil.getOrderId());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Posts the order id to SURE_ORDER. Code 0 shows a success message and closes this screen; any
     * other code shows the server's error text.
     */
    public void sureOrder(){
        AsyncHttpClient client=new AsyncHttpClient();
        String url=Urls.SURE_ORDER;
        RequestParams params=new RequestParams();
        params.put("idtoken", encode());
        params.put("orderId", processUtil.getOrderId());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Both keys are required. If either is missing, the JSONException is only
                    // printed and no message is shown.
                    error=response.getString("error");
                    code=response.getInt("code");
                    if (code==0){
                        DisPlay("操作成功");
                        finish();
                    }else {
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }

            // onFinish runs after either success or failure, so the progress dialog closes on both
            // paths.
            @Override
            public void onFinish() {
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }

    public void orderDetail(){
        AsyncHttpClient client=new AsyncHttpClient();
        String url=Urls.ORDER_DETAIL;
        RequestParams params=new RequestParams();
        params.put("idtoken", encode());
        // "list" carries the goods id from processUtil. "ret" names the fields to return, and
        // orderJson reads four of them but not "id".
        params.put("list", processUtil.getGoodId());
        params.put("ret", "good_name,price,good_listimg,id,norms");
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error=response.getString("error");
                    code=response.getInt("code");
                    if (code==0){
                        orderArray=response.getJSONArray("data");
                        orderJson();
                    }else{
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }

            @Override
            public void onFinish() {
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }

    /**
     * Each object in orderArray becomes one DetailUtil. Because add comes last in the try, an
     * entry missing any of the four keys is skipped whole. For example, a 3-item array whose
     * second item lacks "norms" yields 2 rows.
     */
    private void orderJson(){
        for (int i=0;i<orderArray.length();i++) {
            try {
                JSONObject jsonObject = orderArray.getJSONObject(i);
                detailUtil = new DetailUtil();
                detailUtil.setImage(jsonObject.getString("good_listimg"));
                detailUtil.setNorms(jsonObject.getString("norms"));
                detailUtil.setName(jsonObject.getString("good_name"));
                detailUtil.setPrice(jsonObject.getString("price"));
                detailUtils.add(detailUtil);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter receives processUtil together with the goods rows.
        adapter=new OrderProcessDetailAdapter(this, processUtil, detailUtils);
        adapter.notifyDataSetChanged();
        orderList.setAdapter(adapter);
        // Expands every group so the goods rows show without a tap.
        for (int i=0;i<adapter.getGroupCount();i++){
            orderList.expandGroup(i);
        }
    }

}
