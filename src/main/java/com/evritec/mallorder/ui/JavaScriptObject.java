/*
 * Bridge object for a WebView's JavaScript: each annotated method forwards its call to the
 * AddGoodsWeb given at construction, for example fun1FromAndroid to showDialog.
 */
package com.evritec.mallorder.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JavaScriptObject extends Activity
{
	private AddGoodsWeb context;
 
	public JavaScriptObject(AddGoodsWeb context)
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
		context.addGoodsFinish();
	}
}
