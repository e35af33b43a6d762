/*
 * Screen that shows the installed version name and closes on its back button.
 */
package com.evritec.mallorder.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;

/**
 * 关于我们: 应用名称、版本和版权
 * 
 * @package com.evritec.mallorder.ui AboutUs.java
 */
public class AboutUs extends BaseActivity {
	private Button backButton;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.about_back);
		versionText = (TextView) findViewById(R.id.app_version);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The version comes from the package manager for this app's own package; if the lookup
		// throws, the trace is printed and the layout's text stays.
		try {
			versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
