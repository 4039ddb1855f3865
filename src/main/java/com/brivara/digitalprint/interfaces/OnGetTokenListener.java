/*
 * One-method callback through which an asynchronous token fetch reports its result.
 */
package com.brivara.digitalprint.interfaces;

/**
 * 沃云 token 获取回调（token 获取失败时为 null）
 */
public interface OnGetTokenListener {
	void getToken(String token);
}
