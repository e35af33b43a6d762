package com.evritec.mallorder.wheelview;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
public abstract class TosAdapterView<T> extends FrameLayout {
	public interface OnItemSelectedListener { void onItemSelected(TosAdapterView<?> parent, View view, int position, long id); void onNothingSelected(TosAdapterView<?> parent); }
	public TosAdapterView(Context context, AttributeSet attrs) { super(context, attrs); }
}
