package com.evritec.mallorder.wheelview;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
public class TosGallery extends TosAdapterView<BaseAdapter> {
	public static class LayoutParams extends ViewGroup.LayoutParams { public LayoutParams(int w, int h) { super(w, h); } }
	public TosGallery(Context context, AttributeSet attrs) { super(context, attrs); }
}
