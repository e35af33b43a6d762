package com.evritec.mallorder.adapter;
// SKELETON: compiles only; to be written for real
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.ArrayList;
import com.evritec.mallorder.ui.GoodsComment;
public class CommentGridAdapter extends BaseAdapter {
	public CommentGridAdapter(GoodsComment context, ArrayList<String> list) {}
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return convertView; }

}
