/*
 * Activity that only shows the mian_activity layout; it keeps no state and handles no input.
 */
package com.evritec.mallorder.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evritec.mallorder.R;

public class MianActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mian_activity);
	}

}
