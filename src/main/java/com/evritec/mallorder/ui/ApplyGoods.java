/*
 * Activity shell that only calls the base onCreate; it sets no layout and binds no views.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;

import com.evritec.mallorder.base.BaseActivity;

public class ApplyGoods extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
	}

}
