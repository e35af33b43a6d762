/*
 * Shows one image, which the shared ImageLoader loads from the value passed under the "image" key;
 * RemitFinish closes the screen.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;
import com.evritec.mallorder.image.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RemitDetail extends BaseActivity{

	private ImageView remitImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remit_detail);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		remitImage = (ImageView) findViewById(R.id.remit_image);
		ImageLoader.getInstance().displayImage(bundle("image"), remitImage,Constants.IM_IMAGE_OPTIONS);
	}
	
	/**
	 * Public with a View parameter so that a layout android:onClick attribute can call it.
	 */
	public void RemitFinish(View view){
		finish();
	}
}
