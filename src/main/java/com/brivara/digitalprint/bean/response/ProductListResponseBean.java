/*
 * Parses a GetProductListRsp reply through BaseResponseBean. productList is filled from the
 * ProductList element's JSON text only when readContent reports status 1.
 */
package com.brivara.digitalprint.bean.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表 (GetProductListRsp): ProductList holds JSON array text.
 * On any status other than 1 the list is empty, never null.
 */
public class ProductListResponseBean extends BaseResponseBean {
	public static final String TAG = ProductListResponseBean.class.getSimpleName();

	public JSONArray productList = new JSONArray();

	public ProductListResponseBean(String response) {
		super(response);

		try {
			JSONObject content = readContent();
			// readContent has already set status here; ProductList text that is not valid JSON
			// then leaves status 1 with an empty list.
			if (this.status == 1) {
				this.productList = readArray(content, "ProductList");
			}
		} catch (JSONException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
