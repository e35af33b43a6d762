package com.evritec.mallorder.alipay;
// SKELETON: compiles only; to be written for real
import android.app.Activity;
public class Pay {
	public Pay(Activity activity) {}
	public void pay(String idToken, String money) {}
}
