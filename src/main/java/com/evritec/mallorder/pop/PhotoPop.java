package com.evritec.mallorder.pop;
// SKELETON: compiles only; to be written for real
import android.app.Activity;
import android.widget.PopupWindow;
import java.util.ArrayList;
public class PhotoPop extends PopupWindow {
	public PhotoPop(Activity context, ArrayList<String> images) { super(context); }
}
