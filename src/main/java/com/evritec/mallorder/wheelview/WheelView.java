package com.evritec.mallorder.wheelview;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;
public class WheelView extends TosGallery {
	public WheelView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setAdapter(SpinnerAdapter adapter) {}
	public void setScrollCycle(boolean cycle) {}
	public int getSelectedItemPosition() { return 0; }
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {}
	public void setSelection(int position) {}
}
