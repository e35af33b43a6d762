/*
 * Shows the store profile passed in the "info" extra: name and image at the top, a DataAdapter
 * list of six values, and a footer with opening time, minimum delivery amount and logout. Row and
 * footer clicks open the matching editor screens, with the current value passed in a Bundle.
 * Choosing a new store image opens an image picker, copies the picked content into a cache file,
 * previews it and hands the file to UploadFileTask.
 */
package com.evritec.mallorder.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.adapter.DataAdapter;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.base.UploadFileTask;
import com.evritec.mallorder.http.Urls;
import com.evritec.mallorder.image.Constants;
import com.evritec.mallorder.util.MyInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 我的资料: 店铺图片、名称、评分、电话、地址、备注、营业时间、起送金额, 退出登录
 * 
 * @package com.evritec.mallorder.ui MyInfo.java
 */
public class MyInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int PICK_IMAGE = 1;
	private Button backButton, imageButton, exitButton;
	private ImageView headImage;
	private TextView nameText, timeText, sendText;
	private ListView dataList;
	private View footer;
	private DataAdapter dataAdapter;
	private MyInfoUtil infoUtil;
	/**
	 * Filled by show() in a fixed order: name, phone, location, remark, score, score count.
	 */
	private ArrayList<String> userInfo = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data);
		// Read before findViewById, which checks it for null and closes the screen when it is
		// missing.
		infoUtil = (MyInfoUtil) getIntent().getSerializableExtra("info");
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.data_back);
		headImage = (ImageView) findViewById(R.id.user_head);
		nameText = (TextView) findViewById(R.id.user_name);
		imageButton = (Button) findViewById(R.id.goto_user_image);
		dataList = (ListView) findViewById(R.id.data_list);
		footer = LayoutInflater.from(this).inflate(R.layout.my_data_foot, null);
		timeText = (TextView) footer.findViewById(R.id.detail_time);
		sendText = (TextView) footer.findViewById(R.id.detail_money);
		exitButton = (Button) footer.findViewById(R.id.exit_login);
		backButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		timeText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);
		// 店铺信息还没有加载完时没有资料可显示
		if (infoUtil == null) {
			DisPlay("网络加载失败");
			finish();
			return;
		}
		show();
	}

	private void show() {
		nameText.setText(infoUtil.getStoreName());
		ImageLoader.getInstance().displayImage(infoUtil.getStoreImage(), headImage, Constants.IM_IMAGE_OPTIONS);
		userInfo.add(infoUtil.getStoreName());
		userInfo.add(infoUtil.getPhone());
		userInfo.add(infoUtil.getStoreLocation());
		userInfo.add(infoUtil.getRemark());
		userInfo.add(infoUtil.getScore());
		userInfo.add(infoUtil.getScoreCount());
		timeText.setText(getString(R.string.store_time) + "    " + infoUtil.getOpenTime());
		sendText.setText(getString(R.string.modify_send) + "    " + infoUtil.getSendMoney() + "元");
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		dataList.addFooterView(footer);
		dataAdapter = new DataAdapter(this, userInfo);
		dataList.setAdapter(dataAdapter);
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Positions 2, 3 and 4 open the phone, address and remark editors with the current
				// value; any other position does nothing.
				switch (position) {
				case 2:
					bundle.putString("phone", infoUtil.getPhone());
					openActivity(ModifyPhone.class, bundle);
					break;
				case 3:
					bundle.putString("address", infoUtil.getStoreLocation());
					openActivity(ModifyAddress.class, bundle);
					break;
				case 4:
					bundle.putString("remark", infoUtil.getRemark());
					openActivity(ModifyRemark.class, bundle);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_back:
			finish();
			break;
		// 选一张图片作为店铺图片
		case R.id.goto_user_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		case R.id.detail_time:
			openActivity(ModifyTime.class);
			break;
		case R.id.detail_money:
			Bundle bundle = new Bundle();
			bundle.putString("send", infoUtil.getSendMoney());
			openActivity(ModifySend.class, bundle);
			break;
		// 退出登录
		case R.id.exit_login:
			// Logout passes "order" to clear(), the same preferences name JpushAlias reads idToken
			// from, closes the tab host if one is open, then opens the login screen and closes
			// this one.
			clear("order");
			if (TabHostActivity.tabActivity != null) {
				TabHostActivity.tabActivity.finish();
			}
			openActivity(InputLoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick comes back without RESULT_OK or without a data URI, and nothing is
		// uploaded.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			upload(data.getData());
		}
	}

	/** 把选中的图片复制到缓存文件, 显示出来并上传 */
	private void upload(Uri uri) {
		// Each pick overwrites the same cache file, so only the latest image is kept on disk.
		File file = new File(getCacheDir(), "store_image.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			// Copied in 4096-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			// If the file is not a decodable image the preview is skipped, but the upload below
			// still runs.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				headImage.setImageBitmap(bitmap);
			}
			// idtoken is URL-encoded because it goes into the query string.
			String url = Urls.UP_LOAD2 + "?idtoken=" + URLEncoder.encode(encode(), "UTF-8");
			new UploadFileTask(this, file, url, file.getName()).execute();
		} catch (Exception e) {
			e.printStackTrace();
			DisPlay("上传失败!");
		}
	}
}
