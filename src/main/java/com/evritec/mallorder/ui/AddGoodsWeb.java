/*
 * Opens a product form page in a JavaScript-enabled WebView and exposes a JavaScriptObject to the
 * page as "android". The title and URL are chosen from the "flag" extra. The public methods post a
 * dialog or a finish onto the UI thread, and back steps through the page history before closing
 * the screen.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 添加/修改商品(网页), 网页通过JavaScriptObject回调
 * flag: "idToken" 添加商品, "id" 修改商品(orderId为已加密的商品id), "peer" 添加同类商品(classId)
 */
public class AddGoodsWeb extends BaseActivity {

	private WebView webView;
	private TextView titleText;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_goods_web);
		findViewById();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.add_goods_web);
		titleText = (TextView) findViewById(R.id.add_good_title);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new JavaScriptObject(this), "android");
		// Only "id" and "peer" are matched, and any other flag builds the add URL; "id" takes its
		// idtoken from encode(), the others from the orderId extra.
		if (bundle("flag").equals("id")) {
			titleText.setText("修改商品");
			url = Urls.GOODS_MODIFY + "idtoken=" + urlEncode(encode()) + "&id=" + bundle("orderId");
		} else if (bundle("flag").equals("peer")) {
			titleText.setText("添加同类商品");
			url = Urls.PEER_ADD + "idtoken=" + urlEncode(bundle("orderId")) + "&classId=" + urlEncode(bundle("classId"));
		} else {
			titleText.setText("添加商品");
			url = Urls.GOODS_ADD + "idtoken=" + urlEncode(bundle("orderId"));
		}
		webView.loadUrl(url);
	}

	private String urlEncode(String text) {
		try {
			// Java requires every platform to support UTF-8, so the fallback of returning the text
			// unchanged is not expected to run.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 网页提示信息
	 */
	public void showDialog(final String s) {
		// Posted with runOnUiThread because a dialog must be built on the UI thread, while calls
		// from a WebView JavaScript bridge come in on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AddGoodsWeb.this).setMessage(s).setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * 商品已提交, 返回列表(列表在onActivityResult中刷新)
	 */
	public void addGoodsFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisPlay("提交成功,等待审核");
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history, so a multi-page form can be stepped back; the
		// activity closes only when there is no page to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
