/*
 * Shows the user agreement page from the server in a WebView, with a back button that closes the
 * screen.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.http.Urls;

/**
 * 用户协议
 */
public class Agreement extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuai_agreement);
		findViewById();
	}

	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.agreement_webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// A plain WebViewClient keeps links opening inside this WebView instead of an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Urls.BASE + "agreement.php");
		findViewById(R.id.agreement_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
