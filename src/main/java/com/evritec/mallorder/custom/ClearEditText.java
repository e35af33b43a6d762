package com.evritec.mallorder.custom;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
public class ClearEditText extends EditText {
	public ClearEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
