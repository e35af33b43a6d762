package com.evritec.mallorder.custom;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
public class RefreshableView extends LinearLayout {
	public interface PullToRefreshListener { void onRefresh(); }
	public RefreshableView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {}
	public void finishRefreshing() {}
}
