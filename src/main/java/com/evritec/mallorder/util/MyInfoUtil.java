/*
 * A serializable store profile holding contact phones, margin, opening state and time, remark,
 * score and score count, send money, image, location and name. Each value is a String behind a
 * plain getter and setter.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;

public class MyInfoUtil implements Serializable {
	/**
	 * A fixed id keeps older serialized profiles readable when fields are added, with the new ones
	 * read as null.
	 */
	private static final long serialVersionUID = 1L;
	private String agencyPhone;
	private String margin;
	/**
	 * The opening state is text, so callers do any comparison on it themselves.
	 */
	private String open;
	private String openTime;
	private String phone;
	private String remark;
	/**
	 * Score and its count are separate strings, and nothing here computes one from the other.
	 */
	private String score;
	private String scoreCount;
	/**
	 * Money values are kept as text, with no rounding or parsing.
	 */
	private String sendMoney;
	private String storeImage;
	private String storeLocation;
	private String storeName;

	public String getAgencyPhone() {
		return agencyPhone;
	}

	public void setAgencyPhone(String agencyPhone) {
		this.agencyPhone = agencyPhone;
	}

	public String getMargin() {
		return margin;
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}

	public String getSendMoney() {
		return sendMoney;
	}

	public void setSendMoney(String sendMoney) {
		this.sendMoney = sendMoney;
	}

	public String getStoreImage() {
		return storeImage;
	}

	public void setStoreImage(String storeImage) {
		this.storeImage = storeImage;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
