package com.evritec.mallorder.custom;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) { super(context, attrs); }
}
