/*
 * A serializable record holding a comment, grade, id, image list, store reply, time and name,
 * exposed through plain getters and setters.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The field is spelled commnet, and its accessors follow that spelling.
	 */
	private String commnet;
	private String grade;
	private String id;
	/**
	 * Starts as an empty list, so getImages returns a usable list until setImages is given null.
	 * The field itself is returned, so callers that add to it change this object.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private String storeReply;
	private String time;
	private String name;

	public String getCommnet() {
		return commnet;
	}

	public void setCommnet(String commnet) {
		this.commnet = commnet;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getStoreReply() {
		return storeReply;
	}

	public void setStoreReply(String storeReply) {
		this.storeReply = storeReply;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
