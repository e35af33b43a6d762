/*
 * A serializable goods record holding class id, name, price, title, norms, status, times and
 * images. Every value is a String with plain accessors and no checks.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;

public class GoodsManageUtil implements Serializable {
	/**
	 * With a fixed serialVersionUID, serialized instances stay readable after fields are added,
	 * and absent fields are read as null.
	 */
	private static final long serialVersionUID = 1L;
	private String classId;
	private String goodsImage;
	private String goodsName;
	private String goodsPrice;
	private String orderId;
	/**
	 * Status is free text. The class neither limits nor interprets its values.
	 */
	private String status;
	/**
	 * upTime and addTime are plain strings, and no date parsing happens here.
	 */
	private String upTime;
	private String addTime;
	private String goodPoint;
	private String goodsNorms;
	private String goodsTitle;
	/**
	 * Five numbered image fields sit beside goodsImage as separate properties rather than a list.
	 * Code that walks them must call each getter by name.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	private String image5;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getGoodPoint() {
		return goodPoint;
	}

	public void setGoodPoint(String goodPoint) {
		this.goodPoint = goodPoint;
	}

	public String getGoodsNorms() {
		return goodsNorms;
	}

	public void setGoodsNorms(String goodsNorms) {
		this.goodsNorms = goodsNorms;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public String getImage4() {
		return image4;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public String getImage5() {
		return image5;
	}

	public void setImage5(String image5) {
		this.image5 = image5;
	}
}
