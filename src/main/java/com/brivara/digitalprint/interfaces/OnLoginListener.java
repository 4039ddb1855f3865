/*
 * One-method callback; implementers must parse userInfo themselves, since it arrives as JSON text.
 */
package com.brivara.digitalprint.interfaces;

/**
 * 登录完成回调：userInfo 为用户信息的 JSON 文本（UserID, UserName, UserPhoto, LoginType）
 */
public interface OnLoginListener {
	void loginComplete(String userInfo);
}
