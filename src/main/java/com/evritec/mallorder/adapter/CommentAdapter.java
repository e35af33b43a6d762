/*
 * Turns a JSONArray of per-day records into an expandable list. Each record's "days" text becomes
 * a group header, and its numbered child objects become that group's comment rows. The constructor
 * runs json() once to fill the parallel lists dates, counts and comments, and every getter then
 * indexes those lists by group and child position. A child row shows the commenter, time, text and
 * score. It also shows either the merchant reply or a reply control that opens ReplyInfo for that
 * comment's order.
 */
package com.evritec.mallorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mallorder.R;
import com.evritec.mallorder.ui.ReplyInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseExpandableListAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<String> counts = new ArrayList<String>();
	private ArrayList<String> dates = new ArrayList<String>();
	private ArrayList<JSONObject> objects;
	private ArrayList<ArrayList<JSONObject>> comments = new ArrayList<ArrayList<JSONObject>>();
	/**
	 * Shared cursor: json() points it at each record in turn, and a reply click later points it at
	 * the clicked comment before reading its orderId.
	 */
	private JSONObject object;
	private JSONArray data;
	Context context;
	private Intent intent;
	
	public CommentAdapter(Context context,JSONArray data){
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		json();
	}
	
	/**
	 * Runs only once, from the constructor, so later changes to data are not seen. A JSONException
	 * on one record is logged and that record gets no group, because neither dates nor comments is
	 * appended for it.
	 */
	private void json(){
		for(int i =0;i<data.length();i++){
			try {
				object = (JSONObject) data.get(i);
				counts.add(object.getString("orderCount"));
		        dates.add(object.getString("days"));
		        // A fresh list for each record, so each group owns its own children.
		        objects = new ArrayList<JSONObject>();
		        objects.clear();
		        // orderCount is parsed as an int, so "3" reads keys "0", "1" and "2"; a missing key is
		        // skipped, so the group keeps its place. A non-numeric count throws
		        // NumberFormatException, which is not a JSONException.
		        for(int j=0;j<Integer.parseInt(counts.get(i));j++){
		        	if(object.optJSONObject(String.valueOf(j)) != null){
		        		objects.add(object.getJSONObject(String.valueOf(j)));
		        	}
		        }
		        // Keeps comments index-aligned with dates, which getGroupCount, getChildrenCount
		        // and getChild rely on.
		        comments.add(objects);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return comments.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return comments.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeadHolder holder = null;
		if(convertView == null){
			holder = new HeadHolder();
			convertView = inflater.inflate(R.layout.comment_head_item, null);
			holder.titleText = (Button) convertView.findViewById(R.id.comment_date);
			convertView.setTag(holder);
		}else{
			holder = (HeadHolder) convertView.getTag();
		}
		// The group header shows the record's "days" text on a Button.
		holder.titleText.setText(dates.get(groupPosition));
		return convertView;
	}
	public static class HeadHolder{
		Button titleText;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		BodyHolder holder = null;
		if(convertView == null){
			holder = new BodyHolder();
			convertView = inflater.inflate(R.layout.comment_body_item, null);
			holder.commentImage = (ImageView) convertView.findViewById(R.id.comment_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment_content);
			holder.contentText = (TextView) convertView.findViewById(R.id.replay_content);
			holder.replayText = (TextView) convertView.findViewById(R.id.replay);
			holder.scoreBar = (RatingBar) convertView.findViewById(R.id.comment_rating);
			convertView.setTag(holder);
		}else{
			holder = (BodyHolder) convertView.getTag();
		}
		JSONObject object = comments.get(groupPosition).get(childPosition);
		try {
			holder.nameText.setText(object.getString("userName"));
			holder.timeText.setText(object.getString("time"));
			holder.commentText.setText(object.getString("comment"));
			// getString returns a JSON null as the text "null", which marks a comment with no
			// merchant reply yet. Each branch sets the visibility of both views because a recycled
			// row may still carry the other state.
			if(object.getString("comment_market_huifu").equals("null")){
				holder.replayText.setVisibility(View.VISIBLE);
				holder.contentText.setVisibility(View.GONE);
				// The listener captures this row's positions and looks the comment up again when
				// it is clicked.
				holder.replayText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentAdapter.this.object = comments.get(groupPosition).get(childPosition);
						intent = new Intent();
						intent.setClass(context, ReplyInfo.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
						// an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							// If orderId is missing, the error is logged and ReplyInfo still
							// starts, just without the extra.
							intent.putExtra("orderId", CommentAdapter.this.object.getString("orderId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			}else{
				holder.replayText.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(("回复:"+object.getString("comment_market_huifu")));
			}
			// comment_fen must be numeric text; for example "4" sets a rating of 4.0. Non-numeric
			// text throws NumberFormatException, which the JSONException catch does not handle.
			holder.scoreBar.setRating(Float.parseFloat(object.getString("comment_fen")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public static class BodyHolder{
		ImageView commentImage;
		TextView nameText;
		TextView timeText;
		TextView commentText;
		TextView contentText;
		TextView replayText;
		RatingBar scoreBar;
	}
	
	/**
	 * IDs are plain positions, and the lists behind them are built once in the constructor.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
