/*
 * A serializable category holding a main id and name plus two lists of secondary ids and names.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCategoryUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mainId;
	/**
	 * Both lists start as null until set. The setters keep the caller's list objects, so later
	 * changes to those lists show here. Serializing needs the list elements to be serializable,
	 * which holds for String.
	 */
	private ArrayList<String> secondaryIds;
	private ArrayList<String> secondaryNames;
	private String mainName;

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public ArrayList<String> getSecondaryIds() {
		return secondaryIds;
	}

	public void setSecondaryIds(ArrayList<String> secondaryIds) {
		this.secondaryIds = secondaryIds;
	}

	public ArrayList<String> getSecondaryNames() {
		return secondaryNames;
	}

	public void setSecondaryNames(ArrayList<String> secondaryNames) {
		this.secondaryNames = secondaryNames;
	}

	public String getMainName() {
		return mainName;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
}
