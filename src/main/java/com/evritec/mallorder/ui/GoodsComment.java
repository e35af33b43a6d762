/*
 * Shows the comments for goods. On creation it requests comments, parses each entry into a
 * FriendUtil, and binds the list to a GoodsCommentAdapter. commentInfo posts the request and
 * stores the response's commentData array in the array field. json then reads that field into
 * friendUtils, which the adapter, the item click handler and pop all index by position. Tapping a
 * comment opens ClickReply only when the store has replied, and pop shows a comment's images in a
 * PhotoPop.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.GoodsCommentAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.pop.PhotoPop;
import com.evritec.mallorder.util.FriendUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论界面
 */
public class GoodsComment extends BaseActivity {

    private ListView friendList;

    /**
     * Holds the object being built in json; each loop pass replaces it with a new instance.
     */
    private FriendUtil friendUtil;

    private Intent intent;

    private GoodsCommentAdapter commentAdapter;

    private PhotoPop photoPop;

    /**
     * 评论列表数据集合
     */
    private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();

    /**
     * Set by commentInfo's success handler and read by json, which must run after it.
     */
    private JSONArray array;

    /**
     * 网络判断
     */
    private Connection connection;

    /**
     * 返回错误信息
     */
    private String error;

    private int code;

    /**
     * 加载提示框
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goods_commnet);

        findViewById();
    }

    @Override
    protected void findViewById() {
        friendList = (ListView) findViewById(R.id.friend_list);

        friendList.setOnItemClickListener(itemClickListener);

        /**
         * 加载评论
         */
        comment();
    }

    public void goodsCommentBack(View v) {
        finish();
    }

    /**
     * 开始查询且网络判断
     */
    private void comment() {
        connection = new Connection();
        if (connection.isNetworkAvailable(GoodsComment.this)) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            commentInfo();
        } else {
            DisPlay("网络加载失败");
        }
    }

    /**
     * 获取评论
     */
    public void commentInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Urls.SHOP_COMMENT;
        RequestParams params = new RequestParams();

        /**
         * 分别为idtoken 当前登陆数据集合
         *       type
         *       limitCount 每页展示几条数据
         *       pageNum   当前展示页数第一页等于1
         */

        params.put("idtoken", encode());
        // One request fetches page 1 with a limit of 100; no further pages are requested.
        params.put("type", "1");
        params.put("limitCount", "100");
        params.put("pageNum", "1");

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // 返回错误信息
                    error = response.getString("error");
                    // 返回码
                    code = response.getInt("code");

                    // Only code 0 leads to parsing; any other code shows the server's error text.
                    // A missing data or commentData key throws, is only logged, and leaves the
                    // list empty.
                    if (code == 0) {

                        /**
                         * 处理数据
                         */
                        JSONObject object = response.getJSONObject("data");

                        array = object.getJSONArray("commentData");

                        json();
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
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }

        });
    }

    /**
     * 处理数据
     */
    private void json() {

        for (int i = 0; i < array.length(); i++) {
            friendUtil = new FriendUtil();
            try {
                /**
                 * 评论的图片集合, 没有图片时可能没有或不是对象
                 */
                JSONObject info = ((JSONObject) array.get(i)).optJSONObject(
                        "img_array");
                // If any field below is missing, JSONException is thrown. That skips only this
                // comment, and the loop goes on to the next one.
                JSONObject object = (JSONObject) array.get(i);

                friendUtil.setId(object.getString("id"));//评论id
                friendUtil.setName(object.getString("user_name"));
                friendUtil.setGrade(object.getString("grade"));
                friendUtil.setTime(object.getString("add_time"));
                friendUtil.setCommnet(object.getString("comment"));
                friendUtil.setStoreReply(object.getString("store_comment"));

                /**
                 * 不确定有多少个对象开始循环获取
                 */
                for (int j = 1; info != null && j <= info.length(); j++) {
                    friendUtil.getImages().add(info.getString("img" + j));
                }

                friendUtils.add(friendUtil);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each call to json builds a new adapter over friendUtils.
        commentAdapter = new GoodsCommentAdapter(this, friendUtils);

        commentAdapter.notifyDataSetChanged();

        friendList.setAdapter(commentAdapter);
    }

    /**
     * 评论列表点击处理事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            /**
             * 判断商家是否回复,没有就不跳到查看界面
             */
            if (friendUtils.get(position).getStoreReply().length() != 0) {
                intent = new Intent(GoodsComment.this, ClickReply.class);
                intent.putExtra("orderId", friendUtils.get(position).getId());
                startActivity(intent);
            }
        }
    };

    /**
     * 在底部居中弹出图片popWindow
     */
    public void pop(int id) {
        // id is a position in friendUtils, not the comment's id field. The popup is anchored to
        // the list view at the bottom centre.
        photoPop = new PhotoPop(GoodsComment.this, friendUtils.get(id).getImages());
        photoPop.showAtLocation(findViewById(R.id.friend_list),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
