/*
 * Runs the "more" tab screen: a MoreAdapter list with a footer that holds an on/off-duty toggle
 * and an about button. Each onResume posts for store info and parses the "data" object into
 * infoUtil. Item 0 passes infoUtil to MyInfo and item 3 uses it for the agency phone call. Turning
 * the toggle posts the working state. On success it plays a sound, saves the state in the "work"
 * preferences and resumes or stops JPush; on failure it flips duty and the toggle back. The duty
 * field mirrors the toggle, so programmatic setChecked calls send no request.
 */
package com.evritec.mallorder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.MoreAdapter;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Connection;
import com.evritec.mallorder.util.MyInfoUtil;
import com.evritec.mallorder.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private ListView moreList;
	private MoreAdapter moreAdapter;
	private ToggleButton tbButton;
	private Button aboutButton;
	private int code;
	private String error;
	private JSONObject jsonObject;
	private MyInfoUtil infoUtil;
	private AlertDialog.Builder builder;
	private View footer;
	private MediaPlayer player;
	/**
	 * True means on duty (toggle checked). It is always set before tbButton.setChecked, so the
	 * change listener sees the two equal and returns.
	 */
	boolean duty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		findViewById();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Store info is fetched again on every resume, not only on create, so infoUtil follows the
		// server.
		info();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Releases the player left over from the last on/off-duty sound.
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	
	@Override
	protected void findViewById() {
		
		
		moreList=(ListView) findViewById(R.id.more_list);
		
		footer=LayoutInflater.from(this).inflate(R.layout.more_list_item_button, null);
		tbButton=(ToggleButton) footer.findViewById(R.id.tb_shop);
		aboutButton=(Button) footer.findViewById(R.id.about_us);
		
		tbButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 显示已有的状态(打开界面、请求失败后复原)时不发请求
				if (isChecked == duty) {
					return;
				}
				// The new state is stored before the request so that every failure path can undo
				// it with duty = !duty.
				duty = isChecked;
				duty();	
			}
		});
		aboutButton.setOnClickListener(this);
		itemClick();
		userInfo();
		
	}
	private void itemClick(){
		
		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				
				// Positions follow the MoreAdapter rows. The footer sits after them and falls into
				// default.
				switch (position) {
				case 0:
					Bundle bundle = new Bundle();
					// infoUtil is still null here if no info response has been parsed yet.
					bundle.putSerializable("info", infoUtil);
					openActivity(MyInfo.class, bundle);
					break;
				case 1:
					openActivity(GoodsComment.class);
					break;
				case 2:
					openActivity(ModifyPWD.class);
					break;

				case 3:
					// 店铺信息还没有加载完时没有经理电话
					if (infoUtil == null) {
						DisPlay("网络加载失败");
						break;
					}
					builder = new AlertDialog.Builder(MoreActivity.this);
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL dials the number directly, unlike ACTION_DIAL,
									// which only opens the dialer.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+infoUtil.getAgencyPhone()));
									startActivity(intent);
								}
							});
					builder.setMessage(infoUtil.getAgencyPhone());

					builder.create().show();
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	public void userInfo(){
		// The footer is added before setAdapter, the order older ListView versions require.
		// userInfo runs once, from findViewById, so the footer is added once.
		moreList.addFooterView(footer);
		moreAdapter=new MoreAdapter(this);
		moreList.setAdapter(moreAdapter);
		// A saved "1" means off duty and any other value means on duty. This matches what offDuty
		// and onDuty write.
		if (preferences("work", "duty").equals("1")) {
			duty = false;
			tbButton.setChecked(false);
		}else{
			duty = true;
			tbButton.setChecked(true);
		}
	}
	
	private void duty() {
		
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			dutyOnOff();
		} else {
			DisPlay("网络加载失败");
			// Trace: the user checks the box, so duty becomes true. With no network, duty flips
			// back to false and setChecked(false) reaches the listener with isChecked == duty, so
			// no request is sent.
			duty = !duty;
			tbButton.setChecked(duty);
		}
	}
	
	private void info() {
		
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			myInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	public void myInfo() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MY_INFO;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
                try {
					
					error = response.getString("error");
					code = response.getInt("code");
					
					if (code == 0) {
						jsonObject = response.getJSONObject("data");
						json();
					}else if (code == 10001 || code == 10002 || code == 10003 || code == 10004) {
						clear("order");
						TabHostActivity.tabActivity.finish();
						openActivity(InputLoginActivity.class);
						DisPlay(error);
					}else{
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

			}
		});
	}
	
	public void dutyOnOff() {
        
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.DUTY_OFF;
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// The parameter uses the preference encoding: on duty sends "0" and off duty sends "1".
		if (duty) {
			params.put("working", "0");
		}else{
			params.put("working", "1");
		}
		client.post(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
                             
							error = response.getString("error");
							code = response.getInt("code");
							
							// On code 0 the local state is confirmed. Code 2 leaves the toggle in
							// its new state with no sound, preference write or push change. Other
							// codes show the error and undo the toggle.
							if (code == 0) {
								
								if (!duty) {
									offDuty();
								}else {
									onDuty();
								}
								
							}else if (code == 2) {
								
							}else {
								DisPlay(error);
								duty = !duty;
								tbButton.setChecked(duty);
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
						// A network failure undoes the toggle the same way the no-network path
						// does.
						DisPlay("网络加载失败");
						duty = !duty;
						tbButton.setChecked(duty);
					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	private void json(){
		// infoUtil is assigned before parsing. If a key is missing, the JSONException leaves it
		// non-null but with the fields after that key unset.
		infoUtil = new MyInfoUtil();
		try {
			
			infoUtil.setAgencyPhone(jsonObject.getString("agency_phone"));
			infoUtil.setPhone(jsonObject.getString("store_phone1"));
			infoUtil.setStoreName(jsonObject.getString("store_name"));
			infoUtil.setStoreImage(jsonObject.getString("store_img"));
			infoUtil.setStoreLocation(jsonObject.getString("store_location"));
			infoUtil.setRemark(jsonObject.getString("notice"));
			infoUtil.setOpen(jsonObject.getString("open"));
			infoUtil.setOpenTime(jsonObject.getString("store_open_time"));
			infoUtil.setMargin(jsonObject.getString("d_margin"));
			infoUtil.setSendMoney(jsonObject.getString("store_qs"));
			infoUtil.setScore(jsonObject.getString("score"));
			infoUtil.setScoreCount(jsonObject.getString("pinglunNum"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void onDuty() {
		// The previous sound's player is released before a new one is created, so at most one is
		// held.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(this, R.raw.shangban);
		player.start();
		duty = true;
		// Saves "0" so that userInfo shows the toggle checked at the next start.
		inputString("work", "duty", "0");
		tbButton.setChecked(true);
		rightDisPlay("上班了");
		// Push delivery resumes only while on duty, and offDuty stops it.
		JPushInterface.resumePush(getApplicationContext());
	}

	private void offDuty() {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(this, R.raw.xiaban);
		player.start();
		duty = false;
		inputString("work", "duty", "1");
		tbButton.setChecked(false);
		rightDisPlay("下班了");
		JPushInterface.stopPush(getApplicationContext());
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.about_us:
			openActivity(AboutUs.class);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back is consumed here and passed to TabHostActivity.repeat() instead of closing this
			// tab.
			TabHostActivity.repeat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
