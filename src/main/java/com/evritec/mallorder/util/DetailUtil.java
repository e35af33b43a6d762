/*
 * A serializable holder of an item's image, name, norms and price, all kept as Strings.
 */
package com.evritec.mallorder.util;

import java.io.Serializable;

public class DetailUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private String name;
	private String norms;
	/**
	 * Price is text, so any formatting or arithmetic needs parsing by the caller.
	 */
	private String price;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNorms() {
		return norms;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
