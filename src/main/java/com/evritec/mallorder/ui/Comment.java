/*
 * Fetches the current user's order comments and shows them in an expandable list with every group
 * open. findViewById registers the activity with ExitApplication and starts getComment. getComment
 * checks the network, shows a progress dialog and calls getInfo, which posts the idtoken and, on
 * code 0, builds a CommentAdapter from data.commentList. Non-zero codes show the server's error
 * text, and the dialog is dismissed in onFinish.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.CommentAdapter;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseActivity {

	private Button backButton;
	private ExpandableListView commentList;

	private Connection connection;
	private CustomProgressDialog progressDialog;
	private CommentAdapter adapter;

	private String error;
	private int code;
	private JSONObject object;
	private JSONArray data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.comment_back);
		commentList = (ExpandableListView) findViewById(R.id.order_comment_list);

		backButton.setOnClickListener(clickListener);
		// Registers this screen with ExitApplication, the same registry whose exit() DeliveryWay
		// calls after a successful post.
		ExitApplication.getInstance().addActivity(this);
		getComment();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_back:
				finish();
				break;
			}
		}
	};

	private void getComment() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			getInfo();
		} else {
			DisPlay("网络加载失败");// 请确保连上网络
		}
	}

	public void getInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.GET_COMMENT;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Both keys must be present; a missing key is only logged and the list stays
					// empty.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Expects data to be an object holding a commentList array.
						object = response.getJSONObject("data");
						data = object.getJSONArray("commentList");
						adapter = new CommentAdapter(Comment.this, data);
						adapter.notifyDataSetChanged();
						commentList.setAdapter(adapter);
						// Every group the adapter reports is expanded, so all child rows show
						// without tapping; zero groups leaves the list blank.
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							commentList.expandGroup(i);
						}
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog is always dismissed
				// once it has been shown.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
