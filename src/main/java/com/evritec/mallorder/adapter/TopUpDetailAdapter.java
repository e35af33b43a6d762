/*
 * Shows account balance records grouped by day in an expandable list. Each BalanceUtil is one
 * group, and its header shows the day and the group's count. The group's JSON records are its
 * children. A child shows the record's content, a signed amount in 元 and the time of add_time.
 * When a record has an img value, a button opens RemitDetail with that image. Groups and children
 * are found by position in the caller's list, which the adapter keeps rather than copies.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.ui.RemitDetail;
import com.evritec.mallorder.util.BalanceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @info 账户/预存款明细: 每天一组, 组内为当天的每一笔
 * */
public class TopUpDetailAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<BalanceUtil> balanceUtils;
	private LayoutInflater inflater;

	public TopUpDetailAdapter(Context context, ArrayList<BalanceUtil> balanceUtils) {
		this.context = context;
		this.balanceUtils = balanceUtils;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return balanceUtils.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<JSONObject> data = balanceUtils.get(groupPosition).getData();
		// A group with null data shows no children.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return balanceUtils.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return balanceUtils.get(groupPosition).getData().get(childPosition);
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
		// Ids are positions, which change when the list changes, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.balance_detail_group, null);
		}
		BalanceUtil balanceUtil = balanceUtils.get(groupPosition);
		((TextView) convertView.findViewById(R.id.balance_time)).setText(balanceUtil.getDays() + "  共" + balanceUtil.getCount() + "笔");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.balance_detail_child, null);
			holder = new ViewHolder();
			holder.directionText = (TextView) convertView.findViewById(R.id.balance_direction);
			holder.moneyText = (TextView) convertView.findViewById(R.id.balance_money);
			holder.timeText = (TextView) convertView.findViewById(R.id.balance_time);
			holder.handleButton = (Button) convertView.findViewById(R.id.balance_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject info = balanceUtils.get(groupPosition).getData().get(childPosition);
		// optString gives "" for a missing key, so a record without img hides the button below.
		String money = info.optString("money");
		final String image = info.optString("img");
		holder.directionText.setText(info.optString("content"));
		// A minus sign is kept as is and anything else gets a plus: "50" shows +50元 and "-20"
		// shows -20元.
		holder.moneyText.setText((money.startsWith("-") ? money : "+" + money) + "元");
		String time = info.optString("add_time");
		// Drops the first 11 characters, so a value of the form yyyy-MM-dd HH:mm:ss shows only
		// HH:mm:ss; values of 11 characters or fewer show whole.
		holder.timeText.setText(time.length() > 11 ? time.substring(11) : time);
		// Visibility and the listener are set on every bind because the row may be recycled from
		// one in the other state.
		if (image.length() == 0) {
			holder.handleButton.setVisibility(View.GONE);
		} else {
			holder.handleButton.setVisibility(View.VISIBLE);
			holder.handleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RemitDetail.class);
					// image is a final local, so each listener opens the image of the row it was
					// bound with.
					intent.putExtra("image", image);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		TextView directionText, moneyText, timeText;
		Button handleButton;
	}
}
