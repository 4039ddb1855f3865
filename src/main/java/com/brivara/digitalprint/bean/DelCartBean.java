/*
 * Pairs a cart item's ID with its list position. The ID starts as an empty string, and the
 * position starts at -1, which is not a valid list index, until setPosition is called.
 */
package com.brivara.digitalprint.bean;

/**
 * 待删除（或记住勾选）的购物车项：购物车 ID 与列表位置
 */
public class DelCartBean {

	private String shoppingCartID = "";
	private int position = -1;

	public String getShoppingCartID() {
		return shoppingCartID;
	}

	public void setShoppingCartID(String shoppingCartID) {
		this.shoppingCartID = shoppingCartID;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
