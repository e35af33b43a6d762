/*
 * Keeps one process-wide list of activities registered through addActivity, so that exit can
 * finish them all at once and then empty the list. getInstance creates the single instance lazily
 * under the class lock.
 */
package com.evritec.mallorder.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录一个流程中打开的界面, 流程结束时一起关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing lets a later flow register from an empty list.
		activities.clear();
	}
}
