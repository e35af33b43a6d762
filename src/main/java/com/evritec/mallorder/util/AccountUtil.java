/*
 * A serializable holder of account and bank fields. Each field is a String with a plain getter and
 * setter, and nothing is validated or converted.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;

public class AccountUtil implements Serializable {
	/**
	 * Fixing the version at 1L stops Java serialization from deriving one from the fields. Adding
	 * a field therefore keeps older streams readable, with the new field read as null.
	 */
	private static final long serialVersionUID = 1L;
	private String alipay;
	private String bankId;
	/**
	 * Amounts like this are stored as text, and any parsing into numbers is left to callers.
	 */
	private String bankMoney;
	private String bankName;
	private String margin;
	private String send2;
	private String bankUser;
	private String kaihu;
	private String send1;
	private String send4;

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankMoney() {
		return bankMoney;
	}

	public void setBankMoney(String bankMoney) {
		this.bankMoney = bankMoney;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getMargin() {
		return margin;
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public String getSend2() {
		return send2;
	}

	public void setSend2(String send2) {
		this.send2 = send2;
	}

	public String getBankUser() {
		return bankUser;
	}

	public void setBankUser(String bankUser) {
		this.bankUser = bankUser;
	}

	public String getKaihu() {
		return kaihu;
	}

	public void setKaihu(String kaihu) {
		this.kaihu = kaihu;
	}

	public String getSend1() {
		return send1;
	}

	public void setSend1(String send1) {
		this.send1 = send1;
	}

	public String getSend4() {
		return send4;
	}

	public void setSend4(String send4) {
		this.send4 = send4;
	}
}
