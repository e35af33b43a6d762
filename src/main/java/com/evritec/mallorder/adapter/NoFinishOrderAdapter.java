/*
 * Gives an expandable list a single group with no children, whose view is the no_finish_order_list
 * layout. That view is inflated once and then reused. The group and child accessors return null,
 * and children are never selectable, so the adapter only shows that one layout.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.evritec.mallorder.R;

/**
 * What the finished orders' expandable list shows when there are none: one group, the "no orders"
 * view, with no children.
 */
public class NoFinishOrderAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	public NoFinishOrderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// One group gives the list exactly one row to show.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent but not attached, so the layout's own layout params
			// apply.
			convertView = inflater.inflate(R.layout.no_finish_order_list, parent, false);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// With zero children the list has no child rows to ask for.
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
