/*
 * Registers the part of the saved idToken before the first '|' as this device's push alias.
 */
package com.evritec.mallorder.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 以店铺id作为极光推送的设备别名
 */
public class JpushAlias {
	private final Context context;

	public JpushAlias(Context context) {
		this.context = context;
	}

	public void setAlias() {
		String idToken = context.getSharedPreferences("order", Context.MODE_PRIVATE).getString("idToken", "");
		// split takes a regex, so '|' is escaped; an idToken "12|abc" gives alias "12", and one
		// without '|' is used whole.
		JPushInterface.setAlias(context.getApplicationContext(), idToken.split("\\|")[0]);
	}
}
