/*
 * Loads a two-level store category tree from the server and lets the user pick a main category in
 * the left list and secondary entries in the right list. The flow runs from findViewById through
 * init and send to storeCategory. The async response is kept in jsonObject and parsed by
 * jsonCategory into categoryUtils, then initData builds both adapters and mainItemClick wires the
 * list taps. Both adapters share the same categoryUtils list, and the right list follows the main
 * selection through setChangePosition. Submitting returns result code 0 with category, sid and mid
 * extras; backing out returns 5.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.MainCategoryAdapter;
import com.evritec.mallorder.adapter.SecondaryCategoryAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.custom.CustomProgressDialog;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.StoreCategoryUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCategory extends BaseActivity implements View.OnClickListener {

	private Connection connection;
	private CustomProgressDialog progressDialog;

	private JSONObject jsonObject;
	private JSONArray jsonArray;

	private MainCategoryAdapter mainAdapter;
	private SecondaryCategoryAdapter secondaryAdapter;

	private ListView mainList;
	private ListView secondaryList;

	/**
	 * Shared by both adapters, so a position in the left list is also an index into this list.
	 */
	private ArrayList<StoreCategoryUtil> categoryUtils;
	/**
	 * Scratch references rebuilt for each main entry during parsing; each StoreCategoryUtil ends
	 * up holding its own pair of lists.
	 */
	private StoreCategoryUtil categoryUtil;

	private ArrayList<String> secondaryIds;
	private ArrayList<String> secondaryNames;

	private Intent intent;

	/**
	 * The selected main id with a trailing comma, e.g. "12,"; it is set to the first entry after
	 * loading and then follows taps on the left list.
	 */
	private String mid;

	public ChooseCategory() {
		categoryUtils = new ArrayList<StoreCategoryUtil>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_category);

		findViewById();
	}

	@Override
	protected void findViewById() {
		mainList = (ListView) findViewById(R.id.category_left);
		secondaryList = (ListView) findViewById(R.id.category_right);

		findViewById(R.id.submit_category).setOnClickListener(this);
		findViewById(R.id.category_back).setOnClickListener(this);

		init();
	}

	private void init() {
		send();
	}

	private void send() {
		connection = new Connection();
		// When offline no request is made, so both lists stay empty and submit does nothing.
		if (connection.isNetworkAvailable(this)) {
			storeCategory();
		} else {
			DisPlay("网络加载失败");// 请确保连上网络
		}
	}

	public void storeCategory() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.STORE_CATEGORY;
		RequestParams params = new RequestParams();
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Kept in a field because jsonCategory reads the response from there rather than
				// taking it as an argument.
				jsonObject = response;
				jsonCategory();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

	private void jsonCategory() {
		try {
			// Expects data to be an array of main entries, each with id, Chinese and a to_class
			// array whose entries carry the same keys; any missing key throws, the catch logs it
			// and no adapter is built.
			jsonArray = jsonObject.getJSONArray("data");
			// Cleared before refilling so a repeated load does not duplicate entries.
			categoryUtils.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				JSONArray array = json.getJSONArray("to_class");
				categoryUtil = new StoreCategoryUtil();
				secondaryIds = new ArrayList<String>();
				secondaryNames = new ArrayList<String>();
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = array.getJSONObject(j);
					secondaryIds.add(object.getString("id"));
					secondaryNames.add(object.getString("Chinese"));
				}
				categoryUtil.setMainId(json.getString("id"));
				categoryUtil.setMainName(json.getString("Chinese"));
				categoryUtil.setSecondaryIds(secondaryIds);
				categoryUtil.setSecondaryNames(secondaryNames);
				categoryUtils.add(categoryUtil);
			}
			// Reached only if the whole response parsed without error.
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		mainAdapter = new MainCategoryAdapter(this, categoryUtils);
		mainList.setAdapter(mainAdapter);

		secondaryAdapter = new SecondaryCategoryAdapter(this, categoryUtils);
		secondaryList.setAdapter(secondaryAdapter);
		secondaryAdapter.setArray();
		// An empty data array makes get(0) throw here; otherwise the first main category is the
		// default choice.
		mid = categoryUtils.get(0).getMainId() + ",";
		mainItemClick();
	}

	private void mainItemClick() {
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both adapters are told the new position before the refresh, and mid is updated
				// to the tapped main entry so that submit sends the matching id.
				mainAdapter.setSelectedPosition(position);
				secondaryAdapter.setChangePosition(position);
				secondaryAdapter.setArray();
				mainAdapter.notifyDataSetChanged();
				mid = categoryUtils.get(position).getMainId() + ",";
			}
		});
		secondaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The secondary selection is kept inside the adapter and read back through
				// getCategory and getSecondary on submit.
				secondaryAdapter.handleArray(position);
			}
		});
	}

	public void onBackPressed() {
		setResult(5);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_back:
			setResult(5);
			finish();
			break;

		case R.id.submit_category:
			// Before the data has loaded there is no adapter, so submit is ignored and the screen
			// stays open.
			if (secondaryAdapter == null) {
				break;
			}
			intent = new Intent();
			intent.putExtra("category", secondaryAdapter.getCategory());
			intent.putExtra("sid", secondaryAdapter.getSecondary());
			intent.putExtra("mid", mid);
			setResult(0, intent);
			finish();
			break;
		}
	}

}
