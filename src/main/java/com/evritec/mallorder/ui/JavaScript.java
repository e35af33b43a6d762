/*
 * Bridge object for a WebView's JavaScript: each annotated method forwards its call to the
 * ApplyShop given at construction.
 */
package com.evritec.mallorder.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JavaScript extends Activity
{
	private ApplyShop context;
 
	public JavaScript(ApplyShop context)
	{
		this.context = context;
	}
	
	@JavascriptInterface
	public void fun1FromAndroid(String s)
	{
		context.showDialog(s);
	}
	@JavascriptInterface
	public void gh(){
		context.applyFinish();
	}
}
