/*
 * Holds a count, a days value and a list of raw JSON objects. The class is not Serializable, and
 * neither is org.json's JSONObject.
 */
package com.evritec.mallorder.util;

import java.util.ArrayList;
import org.json.JSONObject;

public class BalanceUtil {
	private String count;
	private ArrayList<JSONObject> data;
	private String days;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<JSONObject> getData() {
		return data;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through getData.
	 */
	public void setData(ArrayList<JSONObject> data) {
		this.data = data;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
}
