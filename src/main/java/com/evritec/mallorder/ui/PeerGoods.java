/*
 * Lists the goods of the class named by the "classId" extra and keeps that list current.
 * findViewById attaches an adapter to the still-empty manageUtils list, then manage checks the
 * network and calls goodsManage. getData refills that same list in place and notifies the adapter.
 * status and goodsStatus post a status change for one item and, on code 0, reload the list through
 * manage. Returning from AddGoodsWeb reloads it as well. Each request shows a progress dialog
 * through the shared progressDialog field and dismisses it in onFinish.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.PeerManageAdapter;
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

public class PeerGoods extends BaseActivity {

    /**
     * The adapter holds this same list, so getData must change it in place rather than assign a
     * new one.
     */
    private ArrayList<GoodsManageUtil> manageUtils=new ArrayList<GoodsManageUtil>();
    private GoodsManageUtil manageUtil;
    private ListView manageList;
    private PeerManageAdapter manageAdapter;
    private JSONArray jsonArray;
    private String error;
    private int code;
    private CustomProgressDialog progressDialog;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peer_goods);
        findViewById();
    }

    @Override
    protected void findViewById() {
        // The adapter is attached while the list is still empty; rows appear once getData notifies
        // it.
        manageList=(ListView)findViewById(R.id.peer_goods_list);
        manageAdapter=new PeerManageAdapter(this, manageUtils);
        manageList.setAdapter(manageAdapter);
        manage();
    }

    /**
     * Opens AddGoodsWeb with request code 0, passing the value of encode() under "orderId", this
     * screen's "classId" and the flag "peer". The result is handled in onActivityResult.
     */
    public void peerGoodsAdd(View view){
        intent=new Intent(this, AddGoodsWeb.class);
        intent.putExtra("orderId", encode());
        intent.putExtra("classId", bundle("classId"));
        intent.putExtra("flag", "peer");
        startActivityForResult(intent, 0);
    }

    private void manage(){
        Connection connection=new Connection();
        if (connection.isNetworkAvailable(this)){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            goodsManage();
        }else{
            DisPlay("网络加载失败");
        }
    }

    /**
     * Public so that code holding this activity can change an item's status. It shows the dialog
     * that goodsStatus captures and later dismisses.
     */
    public void status(String status, String orderId){
        Connection connection=new Connection();
        if (connection.isNetworkAvailable(this)){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            goodsStatus(status, orderId);
        }else{
            DisPlay("网络加载失败");
        }
    }

    public void goodsManage(){
        AsyncHttpClient client=new AsyncHttpClient();
        String url=Urls.PEER_GOODS;
        RequestParams params=new RequestParams();
        params.put("idtoken", encode());
        // Only goods of the class given in the launching intent's "classId" extra are requested.
        params.put("classId", bundle("classId"));
        params.put("ret", "");
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error=response.getString("error");
                    code=response.getInt("code");
                    // Code 0 rebuilds the list from "data"; any other code shows the server's
                    // error text.
                    if (code==0){
                        jsonArray=response.getJSONArray("data");
                        getData();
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
     * Posts the new status for the given goods id to GOODS_OFF_LINE. On code 0 the whole list is
     * reloaded rather than updating one row.
     */
    public void goodsStatus(String status, String orderId){
        final CustomProgressDialog statusDialog=progressDialog;// manage() below shows its own dialog in the field
        AsyncHttpClient client=new AsyncHttpClient();
        String url=Urls.GOODS_OFF_LINE;
        RequestParams params=new RequestParams();
        params.put("idtoken", encode());
        params.put("status", status);
        params.put("id", orderId);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    error=response.getString("error");
                    code=response.getInt("code");
                    if (code==0){
                        manage();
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
                // If onFinish read progressDialog after manage() had replaced it, it would close
                // the reload's dialog and leave the status dialog showing.
                if (statusDialog!=null){
                    statusDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }

    /**
     * Clearing first means a reload replaces the rows instead of adding to them. An item missing
     * any of the sixteen keys is skipped, because add comes last in the try. For example, 5 items
     * with one lacking "up_time" give 4 rows.
     */
    private void getData(){
        manageUtils.clear();
        for (int i=0;i<jsonArray.length();i++) {
            try {
                JSONObject object=jsonArray.getJSONObject(i);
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
        // Needed because the adapter's list was changed in place.
        manageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals Activity.RESULT_CANCELED, so a return from AddGoodsWeb that leaves the default
        // result, including the back button, reloads the list. Any other result code leaves the
        // list as it is.
        if (resultCode==0){
            manage();
        }
    }

}
