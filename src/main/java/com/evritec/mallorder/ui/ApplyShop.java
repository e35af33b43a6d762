/*
 * Hosts the shop application form page for the "storeId" extra in a JavaScript-enabled WebView,
 * with a JavaScript object exposed to the page as "android". The screen registers itself with
 * ExitApplication. applyFinish shows a message and then calls that object's exit(), and showDialog
 * shows the page's messages.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evritec.mallorder.R;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Urls;

/**
 * 店铺申请资料填写(网页), 网页通过JavaScript回调
 */
public class ApplyShop extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_shop_web);
		findViewById();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.apply_web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new JavaScript(this), "android");
		webView.loadUrl(Urls.BASE + "admin_market/store_apply_android.php?storeId=" + bundle("storeId"));
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 网页提示信息
	 */
	public void showDialog(final String s) {
		// Posted to the UI thread because dialogs must be created there, while WebView JavaScript
		// bridge calls come in on a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ApplyShop.this).setMessage(s).setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * 资料提交完成, 关闭注册流程
	 */
	public void applyFinish() {
		// The message is shown before exit() so it is queued while this screen still exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisPlay("提交成功,请等待审核");
				ExitApplication.getInstance().exit();
			}
		});
	}
}
