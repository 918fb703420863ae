/*
 * A single ringback-tone offer made of a code, a value and a price, all kept as strings. It is
 * valid only when the code and value are both present and non-empty.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;

public class RBTInfo implements Serializable {
	private static final long serialVersionUID = -7990526974548370081L;
	
	private String rbtValue ;
	private String rbtPrice ;
	private String rbtCode ;
	/**
	 * Argument order is code, value, price. Content.addRBTInfo passes its arguments in that order.
	 */
	public RBTInfo(String rbtCode , String rbtValue , String rbtPrice) {
		this.rbtCode = rbtCode ;
		this.rbtValue = rbtValue ;
		this.rbtPrice = rbtPrice ;
	}
	public String getRbtValue() {
		return rbtValue;
	}
	public void setRbtValue(String rbtValue) {
		this.rbtValue = rbtValue;
	}
	public String getRbtPrice() {
		return rbtPrice;
	}
	
	public void setRbtPrice(String rbtPrice) {
		this.rbtPrice = rbtPrice;
	}
	public void setRbtCode(String rbtCode) {
		this.rbtCode = rbtCode;
	}
	public String getRbtCode() {
		return rbtCode;
	}
	
	/**
	 * Checks if current RBTInfo has non null valid RBT data or not
	 * @return {@link Boolean}
	 */
	public boolean isValidRbt() {
		// The price is not checked, so code "12" with value "x" and a null price is still valid,
		// while an empty value such as "" makes the check fail.
		return  getRbtCode() != null && getRbtCode().length() > 0 && getRbtValue() != null && getRbtValue().length() > 0 ;  
	}
}
