/*
 * Sends one add-to-cart request per addShoppingCart call through PPtakeCallService and, as that
 * service's listener, receives the reply in callFinish. The request is built from shared Global
 * state (the logged-in user and the selected product) plus template text that
 * setTemplateInfoDetail must supply beforehand. Only the reply whose id matches the latest request
 * is handled. That reply closes the progress dialog, then either opens the cart or shows the error
 * in a dialog or toast.
 */
package com.brivara.digitalprint.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入购物车
 * Sends AddShoppingCartReq (the product of Global.selectedPrintProduct, one piece, the filled
 * template); on success opens the cart and closes the editing screen, otherwise shows the error.
 */
public class AddShoppingCartManager implements CallService.CallServiceListener {
	public static final String TAG = AddShoppingCartManager.class.getSimpleName();

	private final Activity activity;
	/**
	 * Starts as "" and the setter maps null to "", so the request always carries a TemplateInfo
	 * string.
	 */
	private String templateInfoDetail = "";
	/**
	 * Holds the service while a request is in flight; cleared when the matching reply arrives.
	 */
	private PPtakeCallService addCaller = null;
	/**
	 * Stays -1 until the first call; each call overwrites it, so the reply to an earlier request
	 * is then ignored as stale.
	 */
	private int addCallId = -1;

	public AddShoppingCartManager(Activity activity) {
		this.activity = activity;
	}

	/** 模板信息（JSON 文本，含用户照片的 photoid） */
	public void setTemplateInfoDetail(String templateInfoDetail) {
		this.templateInfoDetail = templateInfoDetail == null ? "" : templateInfoDetail;
	}

	/**
	 * @param productType 产品类型，礼品为 6
	 */
	public void addShoppingCart(int productType) {
		JSONObject content = new JSONObject();
		try {
			// Without a logged-in user or a selected product, the request goes out with "" for
			// these ids instead of failing here.
			content.put("UserID", Global.userInfo == null ? "" : Global.userInfo.optString("UserID", ""));
			content.put("ProductID", Global.selectedPrintProduct == null ? ""
					: Global.selectedPrintProduct.getProductID());
			// Sent as text, e.g. a gift's 6 becomes "6"; the piece count is always one.
			content.put("ProductType", String.valueOf(productType));
			content.put("ProductNum", "1");
			content.put("TemplateInfo", templateInfoDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PPtakeLog.e(TAG, "AddShoppingCartReq : ProductID " + content.optString("ProductID"));
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showProgressDialog();
		}
		addCaller = new PPtakeCallService(this);
		addCallId = addCaller.callOAService("", "AddShoppingCartReq", content);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Replies to other calls return here without touching the dialog.
		if (callData.id != addCallId) {
			return;
		}
		addCaller = null;
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).dismissProgressDialog();
		}
		// The dialog is dismissed before this check so that it never outlives a closing screen;
		// nothing further is shown on a finishing activity.
		if (activity.isFinishing()) {
			return;
		}
		// A transport failure shows the service's errorMsg, or a fixed text when that is null or
		// empty.
		if (callData.responseCode != 200) {
			showMessage(callData.errorMsg == null || callData.errorMsg.length() == 0
					? "加入购物车失败" : callData.errorMsg);
			return;
		}
		// A body that cannot be parsed leaves status 0 and the generic errorMsg, so it falls into
		// the error branch below.
		CommonResponseBean response = new CommonResponseBean(new String(callData.responseBody));
		if (response.status == 1) {
			// 进入购物车，编辑界面关闭
			Intent intent = new Intent(activity, ShoppingCartActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			showMessage(response.errorMsg);
		}
	}

	/**
	 * Uses a toast when the activity is not a BaseActivity; in that case the progress dialog calls
	 * above also do nothing.
	 */
	private void showMessage(String msg) {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showSingleButtonMessageAlert("提示", msg, "确定");
		} else {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
