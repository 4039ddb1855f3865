/*
 * Shows the user's print orders in a list with four tabs; each tab sends a type code from "0" to
 * "3" with the request. onCreate takes an optional "orderType" extra, builds the tabs and their
 * sliding cursor, and requests that type through getMyOrderList. callFinish tells the list
 * response from the close-order response by their stored call ids and rewrites orderListBeans, the
 * list the adapter displays. orderListItemOperate gets a clicked view id and a row index and
 * stores the index in currSelect. The close dialog and getProductInfo later read that index.
 * Payment results arrive in payComplete, pass through the Handler to paserPayResult, and end in a
 * result dialog; on success that dialog reloads the list.
 */
package com.brivara.digitalprint.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.adapter.OrderListAdapter;
import com.brivara.digitalprint.bean.OrderListBean;
import com.brivara.digitalprint.bean.OrderProductListBean;
import com.brivara.digitalprint.bean.response.CloseOrderResponseBean;
import com.brivara.digitalprint.bean.response.OrderResponseBean;
import com.brivara.digitalprint.interfaces.OnPayListener;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity implements CallService.CallServiceListener, OnPayListener {

    public static final String TAG = MyOrderListActivity.class.getSimpleName();
    /**
     * Message code that payComplete sets and handleMessage checks; a message with any other code
     * is ignored.
     */
    public static final int PAY_COMPLETE = 21;
    private ListView orderlist = null;
    /**
     * The same list object is passed to the adapter in onCreate, so it is cleared and refilled in
     * place and never reassigned; replacing it would detach the adapter.
     */
    private List<OrderListBean> orderListBeans = new ArrayList<OrderListBean>();
    private OrderListAdapter orderListAdapter;
    private PPtakeCallService getOrderListCallService;
    /**
     * Id returned by the latest list request; each new request overwrites it, so callFinish
     * applies only the newest list response.
     */
    private int getOrderListcallID;
    private PPtakeCallService closeOrderCallService = null;
    private LinearLayout emptyLayout;
    private RadioButton tab_all;
    private RadioButton tab_payment;
    private RadioButton tab_deliver;
    private RadioButton tab_receive = null;
    private int closeOrdercallID = -1;

    private RadioGroup tabGroup;
    private TextView empty_back;

    private ImageView cursorImageView = null;
    private LinearLayout cursorLayout = null;

    /**
     * Tab code sent as OrderType; it is also parsed as an int to position the cursor, so it must
     * stay one of "0" to "3".
     */
    private String orderType = "0";
    /**
     * Stays -1 until orderListItemOperate runs; the close dialog and getProductInfo index
     * orderListBeans with it, so they must only run after an item action.
     */
    private int currSelect = -1; // 选中的条目
    private int width = 0;
    private int tabStyleResID; // 标签样式文件
    private int tabBgResID; // 标签背景颜色选择器
    private CustomDialog.Builder builder = null;
    private CustomDialog.Builder closeBuilder = null; // 关闭订单对话框
    /**
     * Set by showBuilder; 0 means payment succeeded, and only then does the result dialog's
     * confirm button reload the list.
     */
    private int pay_state = -1; // 支付状态

    /**
     * Built lazily from builder on the first payment result and then reused; showBuilder dismisses
     * it if it is still showing before showing it again.
     */
    private CustomDialog alertDialog = null;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PAY_COMPLETE) {
                // Each result is parsed into three slots, and the first slot is taken as the state
                // code; Integer.valueOf throws if that slot is null or not numeric.
                String[] res = paserPayResult((String) msg.obj);
                showBuilder(Integer.valueOf(res[0]));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_order_list);
        setBackRelativeLayoutVisibility(true);
        // Registers this activity with SDKTools so that payments started from the list report back
        // through payComplete.
        SDKTools.setOnPayListener(this);

        setTitle("我的订单");
        if (Global.SDK_FOR.equals(Global.WO_YUN)) {
            tabStyleResID = R.style.woyun_orderlist_tab_textView_style;
            tabBgResID = R.drawable.woyun_orderlist_tab_bg_selecter;
        } else {
            tabStyleResID = R.style.baidu_orderlist_tab_textView_style;
            tabBgResID = R.drawable.baidu_orderlist_tab_bg_selecter;
        }

        Intent intent = getIntent();
        // Without the extra the list opens on "0", the all-orders tab.
        if (intent.hasExtra("orderType")) {
            orderType = intent.getStringExtra("orderType");
        }

        Log.e(TAG, "orderType : " + orderType);

        initBuilder();
        initCloseBuilder();

        // A quarter of the width that getWidth returns, shared by the four tabs and the cursor so
        // they line up; for example, 1080 gives 270 each.
        width = this.getWidth() / 4;


        empty_back = (TextView) findViewById(R.id.tv_myroderlist_empty_back);
        empty_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CLEAR_TOP takes the user back to an existing main screen, removing the screens
                // above it, instead of stacking a new copy.
                Intent main = new Intent(MyOrderListActivity.this, PPtakeMainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                MyOrderListActivity.this.finish();
            }
        });
        // 标签控件
        tab_all = (RadioButton) findViewById(R.id.rb_myorder_list_tab_all);
        tab_payment = (RadioButton) findViewById(R.id.rb_myorder_list_tab_payment);
        tab_deliver = (RadioButton) findViewById(R.id.rb_myorder_list_tab_deliver);
        tab_receive = (RadioButton) findViewById(R.id.rb_myorder_list_tab_receive);
        // 设置宽度相等
        tab_all.getLayoutParams().width = width;
        tab_payment.getLayoutParams().width = width;
        tab_deliver.getLayoutParams().width = width;
        tab_receive.getLayoutParams().width = width;
        // 设置背景选择器
        tab_all.setBackgroundResource(tabBgResID);
        tab_payment.setBackgroundResource(tabBgResID);
        tab_deliver.setBackgroundResource(tabBgResID);
        tab_receive.setBackgroundResource(tabBgResID);

        // 光标部分
        cursorImageView = (ImageView) findViewById(R.id.iv_myorderlist_cursor);
        cursorImageView.getLayoutParams().width = width;
        cursorImageView.setBackgroundResource(Global.SDK_FOR.equals(Global.BAI_DU) ? R.color.baidu_background
                : R.color.woyun_background);

        // 设置样式
        tab_all.setTextAppearance(this, tabStyleResID);
        tab_payment.setTextAppearance(this, tabStyleResID);
        tab_deliver.setTextAppearance(this, tabStyleResID);
        tab_receive.setTextAppearance(this, tabStyleResID);

        // 布局部分
        cursorLayout = (LinearLayout) findViewById(R.id.ll_myorderlist_cursor_layout);

        emptyLayout = (LinearLayout) findViewById(R.id.include_empty_orderlist);

        orderlist = (ListView) findViewById(R.id.lv_myorder_list);

        orderListAdapter = new OrderListAdapter(this, orderListBeans);

        // The inflated header takes a row in the ListView above the adapter's rows.
        View headerView = getLayoutInflater().inflate(R.layout.include_list_myorderlist_header, null);
        orderlist.addHeaderView(headerView);
        orderlist.setAdapter(orderListAdapter);

        tabGroup = (RadioGroup) findViewById(R.id.rg_myorder_list_tab);

        // The checked tab sets orderType, moves the cursor, and reloads the list for that tab.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_myorder_list_tab_all) {
                    orderType = "0";
                } else if (checkedId == R.id.rb_myorder_list_tab_payment) {
                    orderType = "1";
                } else if (checkedId == R.id.rb_myorder_list_tab_deliver) {
                    orderType = "2";
                } else if (checkedId == R.id.rb_myorder_list_tab_receive) {
                    orderType = "3";
                }

                // Left padding of tab index times the tab width puts the cursor under the checked
                // tab; with width 270 and orderType "2" it becomes 540 px, under the third tab.
                cursorLayout.setPadding(width * Integer.valueOf(orderType), 0, 0, 0);
                getMyOrderList(orderType);
            }
        });
        // Marks the tab that matches the incoming orderType; any value outside "0"–"3" leaves no
        // tab checked.
        if (orderType.equals("0")) {
            tabGroup.check(R.id.rb_myorder_list_tab_all);
        } else if (orderType.equals("1")) {
            tabGroup.check(R.id.rb_myorder_list_tab_payment);
        } else if (orderType.equals("2")) {
            tabGroup.check(R.id.rb_myorder_list_tab_deliver);
        } else if (orderType.equals("3")) {
            tabGroup.check(R.id.rb_myorder_list_tab_receive);
        }

        // Puts the cursor under the starting tab even when check() did not fire the listener.
        cursorLayout.setPadding(width * Integer.valueOf(orderType), 0, 0, 0);

        getMyOrderList(orderType);
    }

    private void initBuilder() {
        builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other state just closes the dialog and keeps the current list.
                if (pay_state == 0) {
                    getMyOrderList(orderType);
                }
            }
        });

    }

    /**
     * Stores the state for the confirm button, sets the success or failure message on the shared
     * builder, then shows the single reused dialog.
     */
    private void showBuilder(int state) {
        pay_state = state;
        builder.setMessage(state == 0 ? "支付成功" : "未支付成功");
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    private void initCloseBuilder() {
        closeBuilder = new CustomDialog.Builder(this);
        closeBuilder.setTitle("提示");
        closeBuilder.setMessage("确认要关闭订单吗？");
        closeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the order in the row whose index orderListItemOperate stored just before
                // it showed this dialog.
                closeOrder(orderListBeans.get(currSelect).getOrderno());
            }
        });
        closeBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; at density
        // 2.0, 10.2 dp gives 20.4 + 0.5 = 20.9 and returns 20.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onRestart() {
        // Makes this activity the pay listener again and reloads the current tab, so the list
        // shows changes made while another screen was in front.
        super.onRestart();
        SDKTools.setOnPayListener(this);
        getMyOrderList(orderType);
    }

    @Override
    public void backToParent(View view) {
        backToNewPage();
    }

    private void backToNewPage() {
        PPtakeLog.e(TAG, "backToNewPage");
        PPtakeLog.e(TAG, Global.SDK_FOR + "－" + PPtakeManager.getInstance().getProductType());
        // For WO_YUN, the user goes back to the parent context's activity when the product type is
        // not "main" and to the main screen when it is; other builds just close this screen.
        if (Global.SDK_FOR.equals(Global.WO_YUN)) {
            if (!PPtakeManager.getInstance().getProductType().equals("main")) {
                Intent intent = new Intent(this, PPtakeManager.getInstance().getParentContext().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PPtakeMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            finish();
        }
        finish();
    }

    private void getMyOrderList(String type) {

        // The progress dialog stays up until callFinish dismisses it at the start of handling the
        // response.
        showProgressDialog();

        getOrderListCallService = new PPtakeCallService(this);
        JSONObject sendObject = new JSONObject();
        try {
            // The user id comes from the shared Global.userInfo map; Ofor sends the SDK_FOR value
            // so the request carries which build is asking.
            sendObject.put("UserID", Global.userInfo.get("UserID"));
            sendObject.put("OrderType", type);
            // 区分百度和沃云

            sendObject.put("Ofor", Global.SDK_FOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getMyOrderList", sendObject.toString());
        getOrderListcallID = getOrderListCallService.callOAService("", "GetMyOrdersReq", sendObject);
    }

    /**
     * 条目点击操作
     *
     * @param index
     */
    public void orderListItemOperate(int id, int index) {
        // Stored before any branch runs, so the close dialog and the pay map both use this row.
        currSelect = index;
        if (id == R.id.tv_adapter_myorderlist_close) {
            closeBuilder.create().show();
        } else if (id == R.id.tv_adapter_myorderlist_logistics) {
            Intent intent = new Intent(this, ProductInfoActivity.class);
            intent.putExtra("productTitle", "物流跟踪");
            // The detail screen opens the built tracking URL, titled "物流跟踪".
            intent.putExtra("productUrl", getLogisticsUrl(orderListBeans.get(index)));
            startActivity(intent);
        } else if (id == R.id.tv_adapter_myorderlist_continue) {
            // Payment goes through SDKTools with this row's details; its result returns later
            // through payComplete.
            SDKTools.payForPPTakeProduct(this, getProductInfo());
        } else if (id == R.id.tv_adapter_myorderlist_info) {
            Intent intent = new Intent(this, OrderInfoAcitvity.class);
            // The whole bean goes in as an extra, so the detail screen gets its own copy through
            // the Intent.
            intent.putExtra("OrderInfo", orderListBeans.get(index));
            startActivity(intent);
        }
    }

    private String getLogisticsUrl(OrderListBean bean) {
        StringBuffer stringBuffer = new StringBuffer();
        String url = Global.SERVER_URL;
        // Keeps SERVER_URL only up to its last slash; a URL ending in "/svc/api" becomes one
        // ending in "/svc", and "/kdinfo" is appended to that.
        url = url.substring(0, url.lastIndexOf("/"));

        try {
            // The company name and the first product's picture are URL-encoded but the send code
            // is not; only the first product's picture is used, so an order with no products
            // throws here.
            stringBuffer.append(url).append("/kdinfo?no=").append(bean.getSendcode()).append("&com=")
                    .append(URLEncoder.encode(bean.getSendcompany(), "UTF-8")).append("&oimg=")
                    .append(URLEncoder.encode(bean.getProductList().get(0).getProductpicture(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, whatever was appended before the exception is returned.
        return stringBuffer.toString();
    }

    /**
     * 关闭订单，列表在callFinish中做处理
     *
     * @param orderNo
     */
    private void closeOrder(String orderNo) {
        Log.e("closeOrder", orderNo);
        closeOrderCallService = new PPtakeCallService(this);
        JSONObject orderNoObject = new JSONObject();
        try {
            orderNoObject.put("OrderNo", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned id lets callFinish spot this response; the row is removed only after the
        // server reports success.
        closeOrdercallID = closeOrderCallService.callOAService("", "CloseOrderReq", orderNoObject);
        showProgressDialog();
    }

    /**
     * 解析支付结果
     *
     * @return
     */
    private String[] paserPayResult(String data) {
        String[] values = new String[3];
        // All "@" characters are removed before splitting, wherever they appear.
        if (data.contains("@")) {
            data = data.replace("@", "");
        }
        if (data.endsWith(";")) { // 判断最后是否有分号，有分号则把分号去掉
            data = data.substring(0, data.length() - 1);
        }

        // Exactly three segments are read; fewer than three throws ArrayIndexOutOfBoundsException.
        // Slots follow the order of the segments in the string, not the keys. For
        // "statecode={0};order_no={A1};notify={x};" the result is "0", "A1", "x".
        String[] temp = data.split(";");
        for (int i = 0; i < 3; i++) {
            String str = temp[i];
            if (str.contains("statecode={")) {
                // The value runs to the first "}" in the segment; a segment with none of the three
                // keys leaves its slot null.
                values[i] = str.substring(str.indexOf("statecode={") + "statecode={".length(), str.indexOf("}"));
            } else if (str.contains("order_no={")) {
                values[i] = str.substring(str.indexOf("order_no={") + "order_no={".length(), str.indexOf("}"));
            } else if (str.contains("notify={")) {
                values[i] = str.substring(str.indexOf("notify={") + "notify={".length(), str.indexOf("}"));
            }
        }
        return values;
    }

    @Override
    public void payComplete(String result) {
        PPtakeLog.e(TAG, "payComplete : " + System.currentTimeMillis());
        PPtakeLog.e(TAG, "payComplete : " + result);
        // Message.obtain reuses a pooled message; the raw result travels in obj, and the Handler
        // parses it.
        Message message = Message.obtain();
        message.what = PAY_COMPLETE;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Builds the argument map for SDKTools.payForPPTakeProduct from the row at currSelect, so it
     * must run after orderListItemOperate sets that index.
     */
    private Map<Object, Object> getProductInfo() {
        OrderListBean orderListBean = orderListBeans.get(currSelect);
        Map<Object, Object> map = new HashMap<Object, Object>();

        List<OrderProductListBean> list = orderListBean.getProductList();
        JSONArray array = new JSONArray();
        // Each product becomes a {name, num} object, and the JSON array is sent as a string under
        // print_info.
        for (OrderProductListBean productListBean : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", productListBean.getProductname());
                object.put("num", productListBean.getNum());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        Log.e("orderListBean", orderListBean.toJSONObject().toString());

        // StringUtils.getPriceByFen must return digits only, or Integer.valueOf throws
        // NumberFormatException.
        String sendString = StringUtils.getPriceByFen(orderListBean.getSendprice());
        int sendInt = Integer.valueOf(sendString);
        map.put("send_fee", sendInt + "");
        map.put("accept_user", orderListBean.getSenduser());
        map.put("accept_phone", orderListBean.getSenduserphone());
        map.put("province", orderListBean.getProvincename());
        map.put("city", orderListBean.getCityname());
        map.put("county", orderListBean.getCountyname());

        map.put("address", orderListBean.getSendaddr()); // 订单的配送地址
        map.put("ordertime", orderListBean.getCreatetime()); // 订单创建的时间
        map.put("coupons", ""); // 订单使用的优惠券
        map.put("print_no", orderListBean.getOrderno()); // 订单的号码
        map.put("print_info", array.toString()); // 打印的信息
        map.put("print_type", orderListBean.getOrderType());
        map.put("total_num", orderListBean.getCount()); // 打印的文件数量
        String priceString = StringUtils.getPriceByFen(orderListBean.getPirce());
        int priceInt = Integer.valueOf(priceString);
        // The total is the item price plus the delivery fee as integers; for example, 1200 and 800
        // give "2000".
        map.put("total_pay", (priceInt + sendInt) + ""); // 打印的价格
        map.put("remarks", orderListBean.getMemo());

        Set<Object> set = map.keySet();
        // Logs every entry; toString is called on each value, so a getter that returns null makes
        // this loop throw.
        for (Object key : set) {
            Log.e(key.toString(), map.get(key).toString());
        }

        return map;
    }

    @Override
    public void callFinish(CallService.CallData callData) {
        // The progress dialog is dismissed for any finished call, including ones that match
        // neither stored id.
        dismissProgressDialog();
        // A response whose id matches neither stored id is ignored, except that the progress
        // dialog has already been dismissed.
        if (getOrderListcallID == callData.id) {

            getOrderListCallService = null;
            // A non-200 HTTP code shows the transport error and leaves the current list and empty
            // view as they are.
            if (callData.responseCode != 200) {
                showErrorMsgAlert(callData.errorMsg);
            } else {
                OrderResponseBean orderResponseBean = new OrderResponseBean(new String(callData.responseBody));
                JSONArray array = orderResponseBean.orderList;
                // The old list is cleared before the status is checked; both branches notify the adapter.
                orderListBeans.clear();
                if (orderResponseBean.status == 1) {
                    Log.e("OrderResponseBean", array.length() + "---");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // Items that fail to parse are skipped, and the rest still load.
                            JSONObject object = array.getJSONObject(i);
                            OrderListBean orderListBean = new OrderListBean(object);
                            orderListBeans.add(orderListBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With no orders, the empty layout is shown over the emptied list.
                    orderListAdapter.notifyDataSetChanged();
                    if (orderListBeans.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyLayout.setVisibility(View.GONE);

                } else {
                    orderListAdapter.notifyDataSetChanged();
                    showErrorMsgAlert(orderResponseBean.errorMsg);
                }
            }
        } else if (closeOrdercallID == callData.id) {
            closeOrderCallService = null;
            if (callData.responseCode != 200) {
                showErrorMsgAlert(callData.errorMsg);
            } else {
                CloseOrderResponseBean bean = new CloseOrderResponseBean(new String(callData.responseBody));
                if (1 == bean.status) {
                    Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                    // The row is removed locally at currSelect instead of reloading the list, so
                    // currSelect must still point at the row whose close was confirmed.
                    orderListBeans.remove(currSelect);
                    orderListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds a new one-button dialog on each call, so errors that come in quickly can stack.
     */
    private void showErrorMsgAlert(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reference to the list call service but does not cancel its request.
        if (getOrderListCallService != null) {
            getOrderListCallService = null;
        }
        // Dismisses the progress dialog so it is not left showing after the activity is destroyed.
        dismissProgressDialog();
    }
}
