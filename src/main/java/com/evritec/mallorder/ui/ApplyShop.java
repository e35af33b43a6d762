package com.evritec.mallorder.ui;
// SKELETON: compiles only; to be written for real
import com.evritec.mallorder.base.BaseActivity;
public class ApplyShop extends BaseActivity {
	@Override
	protected void findViewById() {}
	public void showDialog(String s) {}
	public void applyFinish() {}
}
