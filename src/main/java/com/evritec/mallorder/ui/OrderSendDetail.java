/*
 * Shows the goods of one order, taken from an OrderSendUtil in the "info" extra, without any
 * actions on the order. onCreate binds the list and init starts the load. detail checks the
 * network, shows the progress dialog and calls orderDetail. On a code 0 reply, orderJson turns the
 * "data" array into DetailUtil rows and shows them in an expandable list with every group
 * expanded.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.OrderSendDetailAdapter;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.DetailUtil;
import com.evritec.mallorder.util.OrderSendUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSendDetail extends BaseActivity{

    private ExpandableListView orderList;
    /**
     * Taken from the "info" extra; its goods id selects which goods the request returns.
     */
    private OrderSendUtil sendUtil;
    private DetailUtil detailUtil;
    private OrderSendDetailAdapter adapter;
    private JSONArray orderArray;
    /**
     * Appended to by orderJson and handed to a new adapter on each call.
     */
    private ArrayList<DetailUtil> detailUtils = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    private Connection connection;
    private String error;
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_handle_detail);
        findViewById();
    }

    @Override
    protected void findViewById() {
        // Only the list is bound here, so the buttons in the shared order_handle_detail layout get
        // no listeners from this class.
        orderList=(ExpandableListView)findViewById(R.id.order_list);
        init();
    }

    private void init(){
        // getExtras must not be null and "info" must hold an OrderSendUtil.
        sendUtil=(OrderSendUtil)getIntent().getExtras().getSerializable("info");
        ExitApplication.getInstance().addActivity(this);
        detail();
    }

    public void detailFinish(View view){
        finish();
    }

    private void detail(){
        connection=new Connection();
        // When offline, only the failure message is shown and no dialog is created.
        if (connection.isNetworkAvailable(this)){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            orderDetail();
        }else{
            DisPlay("网络加载失败");
        }
    }

    public void orderDetail(){
        AsyncHttpClient client=new AsyncHttpClient();
        String url=Urls.ORDER_DETAIL;
        RequestParams params=new RequestParams();
        params.put("idtoken", encode());
        // "ret" lists the fields to return; orderJson uses all of them except "id".
        params.put("list", sendUtil.getGoodId());
        params.put("ret", "good_name,price,good_listimg,id,norms");
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error=response.getString("error");
                    code=response.getInt("code");
                    // Code 0 means the "data" array is parsed; any other code shows the server's
                    // error text.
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

            // Runs after success or failure, so the dialog closes either way.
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
     * An entry missing any of the four keys is dropped whole, because add comes last in the try.
     * For example, 4 items with one lacking "price" give 3 rows.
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
        adapter=new OrderSendDetailAdapter(this, sendUtil, detailUtils);
        adapter.notifyDataSetChanged();
        orderList.setAdapter(adapter);
        // Every group is expanded so the goods show at once.
        for (int i=0;i<adapter.getGroupCount();i++){
            orderList.expandGroup(i);
        }
    }

}
