/*
 * Base for the app's activities. onCreate initializes the shared ImageLoader with default settings
 * if it isn't yet initialized. The helpers wrap toasts, activity starts, string SharedPreferences,
 * intent extras and DES with the shared Key. Subclasses implement findViewById() to look up their
 * views and set listeners. encode() joins storage and encryption by encrypting the idToken saved
 * in the order preferences file.
 */
package com.evritec.mallorder.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evritec.mallorder.http.Key;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavoto.common.DES;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 所有界面的基类: 提示、跳转、本地存储、加密
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created initializes the loader; later ones reuse its
		// configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/** 查找控件并设置监听 */
	protected abstract void findViewById();

	/** A plain View: the class path's hidden PopupWindow.showAtLocation(IBinder, ...) would make a generic one ambiguous */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void DisPlay(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	public void rightDisPlay(String content) {
		Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		// The toast is pinned to the top right corner with no offset.
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		toast.show();
	}

	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** 读取本地存储, 没有时返回"" */
	public String preferences(String file, String key) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void inputString(String file, String key, String value) {
		// commit writes on the calling thread and returns once the change is stored.
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void clear(String file) {
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** 读取传入的参数, 没有时返回"" */
	public String bundle(String key) {
		String value = getIntent().getStringExtra(key);
		// A missing extra becomes "", so callers can check length instead of null.
		return value == null ? "" : value;
	}

	/** 加密后的idToken */
	public String encode() {
		return encode(preferences("order", "idToken"));
	}

	public String encode(String text) {
		try {
			return new DES(Key.KEY).encrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String decode(String text) {
		try {
			return new DES(Key.KEY).decrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 拨打电话 */
	public void takePhone(String phone) {
		// ACTION_CALL places the call at once instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/** 保留两位小数 */
	public double changeDouble(double dou) {
		// Locale.US gives a dot separator that parseDouble can read back: 3.14159 formats as
		// "3.14" and 2.5 as "2.50", which parses as 2.5.
		return Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(dou));
	}

	public void sendBroadcast(String action, String value) {
		Intent intent = new Intent(action);
		// Receivers read the value from the "broadcast" extra.
		intent.putExtra("broadcast", value);
		sendBroadcast(intent);
	}
}
