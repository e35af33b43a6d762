/*
 * A serializable refund-request row holding order id and amounts, goods id and count, buyer name,
 * phone and address, invoice fields, pay and send types, trade number, delivery contact, and
 * cancel text and times. MyOrderCancel receives a list of these in the "cancel" extra of a
 * broadcast and passes one to OrderCancelDetail under "info", both as Serializable, so the class
 * and its fields must stay serializable. Every field is a String with a plain getter and setter,
 * and nothing here checks or converts values.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;

public class OrderCancelUtil implements Serializable {
	/**
	 * With a fixed id, fields added later are read as null from older streams, but changing a
	 * field's type breaks reading them.
	 */
	private static final long serialVersionUID = 1L;
	private String addTime;
	private String address;
	/**
	 * Holds the text given with the cancellation. It stays null until set.
	 */
	private String cancelText;
	private String cancelTime;
	private String deliveryPrice;
	private String goodId;
	/**
	 * Money and counts are kept as text, and callers parse them before any arithmetic.
	 */
	private String goodMoney;
	private String goodcount;
	private String invoice;
	private String invoiceTitle;
	private String name;
	private String orderId;
	private String orderMoney;
	private String payType;
	private String phone;
	private String remark;
	private String sendType;
	/**
	 * Keeps the underscore form, and its accessors are getTrade_no and setTrade_no.
	 */
	private String trade_no;
	private String yufu;
	private String deliveryName;
	private String deliveryPhone;
	private String payTime;
	private String type;

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getDeliveryPrice() {
		return deliveryPrice;
	}

	public void setDeliveryPrice(String deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodMoney() {
		return goodMoney;
	}

	public void setGoodMoney(String goodMoney) {
		this.goodMoney = goodMoney;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public void setGoodcount(String goodcount) {
		this.goodcount = goodcount;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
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

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getYufu() {
		return yufu;
	}

	public void setYufu(String yufu) {
		this.yufu = yufu;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
