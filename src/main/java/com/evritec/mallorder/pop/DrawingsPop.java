package com.evritec.mallorder.pop;
// SKELETON: compiles only; to be written for real
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
public class DrawingsPop extends PopupWindow {
	public DrawingsPop(Activity context, View.OnClickListener listener) { super(context); }
	public void setText(String text) {}
	public String getMoney() { return ""; }
	public String getPwd() { return ""; }
}
