/*
 * Fills the order detail screen once from the OrderListBean passed in the starting intent; without
 * that extra the layout stays as inflated. Amounts are read leniently by parseMoney, null strings
 * print as empty through textOf, and getStatusLabel turns the status and process into the shown
 * label.
 */
package com.brivara.digitalprint.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.OrderProductListAdapter;
import com.brivara.digitalprint.bean.OrderListBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.StringUtils;

/**
 * 订单详情：显示我的订单列表传来的订单（extra "OrderInfo"，OrderListBean）。
 */
public class OrderInfoAcitvity extends BaseActivity {

	private OrderListBean orderInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_info);
		setTitle("订单详情");
		setBackRelativeLayoutVisibility(true);

		orderInfo = (OrderListBean) getIntent().getSerializableExtra("OrderInfo");
		if (orderInfo != null) {
			initOrderInfo();
		}
	}

	private void initOrderInfo() {
		String status = orderInfo.getStatus();
		// Amounts that are null or do not parse count as 0; for example price "12.5" with an empty
		// sendprice gives a total of 12.5.
		double price = parseMoney(orderInfo.getPirce());
		double sendPrice = parseMoney(orderInfo.getSendprice());
		// 应付/实付 = 商品金额 + 运费（同订单列表），不小于0
		double total = Math.max(price + sendPrice, 0);

		setText(R.id.tv_orderinfo_state, "订单状态：" + getStatusLabel(status, orderInfo.getOrderprocess()));
		// Unpaid and not-yet-shipped orders are labelled 应付; every other status is labelled 实付.
		setText(R.id.tv_orderinfo_price, ("待付款".equals(status) || "待发货".equals(status) ? "应付：" : "实付：")
				+ Global.SYMBOL + StringUtils.getFinalPrice(total + ""));
		setText(R.id.tv_orderinfo_freight, "(含运费" + Global.SYMBOL + StringUtils.getFinalPrice(sendPrice + "") + ")");

		// 物流：有运单号时显示
		View logistics = findViewById(R.id.rl_orderinfo_Logistics_info);
		// The company name may still print blank when only the waybill number is present.
		if (!TextUtils.isEmpty(orderInfo.getSendcode())) {
			logistics.setVisibility(View.VISIBLE);
			setText(R.id.tv_orderinfo_logistics, "物流公司：" + textOf(orderInfo.getSendcompany()));
			setText(R.id.tv_orderinfo_logistics_no, "运单号：" + orderInfo.getSendcode());
		} else {
			logistics.setVisibility(View.GONE);
		}

		setText(R.id.tv_orderinfo_customer, "收货人：" + textOf(orderInfo.getSenduser()));
		setText(R.id.tv_orderinfo_tel, textOf(orderInfo.getSenduserphone()));
		setText(R.id.tv_orderinfo_address, "收货地址：" + textOf(orderInfo.getProvincename())
				+ textOf(orderInfo.getCityname()) + textOf(orderInfo.getCountyname())
				+ textOf(orderInfo.getSendaddr()));

		ListView productList = (ListView) findViewById(R.id.mlv_orderinfo_productlist);
		productList.setAdapter(new OrderProductListAdapter(this, orderInfo.getProductList()));

		setText(R.id.tv_orderinfo_price_bottom, "商品金额：" + Global.SYMBOL + StringUtils.getFinalPrice(price + ""));
		setText(R.id.tv_orderinfo_freight_bottom, "运费：" + Global.SYMBOL + StringUtils.getFinalPrice(sendPrice + ""));
		// The memo view is found by its tag in the window's view tree rather than by id.
		TextView memo = (TextView) getWindow().getDecorView().findViewWithTag("orderinfo_memo");
		memo.setText("备注：" + (TextUtils.isEmpty(orderInfo.getMemo()) ? "无" : orderInfo.getMemo()));

		setText(R.id.tv_orderinfo_pptakeno, "订单号：" + textOf(orderInfo.getOrderno()));
		setText(R.id.tv_orderinfo_time, "下单时间：" + textOf(orderInfo.getCreatetime()));
	}

	/** 状态文字（同订单列表）：待付款->待支付，待发货按进度细分，待收货->已发货，其余原样。 */
	private String getStatusLabel(String status, String process) {
		if ("待付款".equals(status)) {
			return "待支付";
		} else if ("待发货".equals(status)) {
			// Only 待发货 is refined by process, and an unknown process keeps the 待发货 label.
			if ("下单".equals(process)) {
				return "已下单";
			} else if ("受理".equals(process)) {
				return "已受理";
			} else if ("生产".equals(process)) {
				return "生产中";
			}
			return "待发货";
		} else if ("待收货".equals(status)) {
			return "已发货";
		}
		// Any other status shows as sent, and a null status shows as empty.
		return textOf(status);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private static String textOf(String text) {
		return text == null ? "" : text;
	}

	private static double parseMoney(String money) {
		try {
			// Catching Exception covers both a null argument and a non-numeric string.
			return Double.valueOf(money);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
