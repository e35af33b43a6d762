package com.evritec.mallorder.ui;
// SKELETON: compiles only; to be written for real
import com.evritec.mallorder.base.BaseActivity;
public class MyInfo extends BaseActivity {
	@Override
	protected void findViewById() {}

}
