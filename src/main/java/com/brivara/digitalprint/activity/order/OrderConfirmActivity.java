/*
 * Runs the checkout screen for a print order. It reads the cart, the promotion activities, the raw
 * total and the delivery address from intent extras, and applies automatic per-product and
 * spend-threshold savings to get couponMoney and shoppingMoney. It then asks the network service
 * for postage modes and for the user's coupon cards and red packets. Replies come back through
 * callFinish and are matched by call ID; coupon choices come back from CouponCodeListAcitiviy
 * through onActivityResult. Each change recomputes couponMoney, the postage waiver (isPostage) and
 * the shown totals. Submitting creates the order and hands it to SDKTools for payment, whose
 * result arrives in payComplete and is shown in a dialog that leads to the order list.
 */
package com.brivara.digitalprint.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.addr.SelectAddrActivity;
import com.brivara.digitalprint.adapter.OrderConfirmAdapter;
import com.brivara.digitalprint.adapter.SaveListAdapter;
import com.brivara.digitalprint.adapter.SendPriceListAdapter;
import com.brivara.digitalprint.bean.ActivityBean;
import com.brivara.digitalprint.bean.BaseCouponBean;
import com.brivara.digitalprint.bean.OrderResultInfoBean;
import com.brivara.digitalprint.bean.OrderResultProductListBean;
import com.brivara.digitalprint.bean.SendPriceBean;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.bean.UserAddrBean;
import com.brivara.digitalprint.bean.UserCouponCodeBean;
import com.brivara.digitalprint.bean.response.CouponCodeListResponseBean;
import com.brivara.digitalprint.bean.response.OrderResultResponseBean;
import com.brivara.digitalprint.bean.response.SendPriceResponseBean;
import com.brivara.digitalprint.interfaces.OnPayListener;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页面(结算中心界面)
 *
 */
public class OrderConfirmActivity extends BaseActivity implements CallService.CallServiceListener, OnPayListener {

    public static final String TAG = OrderConfirmActivity.class.getSimpleName();
    /**
     * Request code for SelectAddrActivity; onActivityResult reads the "UserAddr" extra when it
     * sees this code.
     */
    public static final int SELECT_ACCEPT_ADDR_CODE = 17;// 设置收货地址请求码
    /**
     * When this request code comes back, onActivityResult reads the "SelectPosition" extra as the
     * new postage mode index.
     */
    public static final int SELECT_SEND_PRICE_CODE = 18;// 设置邮寄方式请求码

    /**
     * Values 19, 20 and 22 to 24 are the display states that getCouponState returns and
     * setCouponTextView draws.
     */
    public static final int USABLE_COUPON = 19;// 可用(默认值)
    public static final int USABLE_COUPON_POST = 20;// 包邮
    /**
     * Also used as Message.what for the payment result; the handler compares msg.what with the
     * literal 21, which equals this value.
     */
    public static final int PAY_COMPLETE = 21;// 支付完成
    public static final int UNUSABLE_COUPON = 22;// 无优惠
    public static final int UNUSABLE = 23;// 不可用（不使用）
    public static final int USABLE_COUPON_NO_POST = 24;// 不包邮
    /**
     * TYPE_COUPON_CARD and TYPE_BRIBERY_MONEY also act as request codes for CouponCodeListAcitiviy
     * and as the opt argument of getUserCouponCodeList. They differ from 17 and 18, so
     * onActivityResult can tell every return apart.
     */
    public static final int TYPE_COUPON_CARD = 25;// 优惠卡
    public static final int TYPE_BRIBERY_MONEY = 32;// 红包

    private ScrollView scrollView = null;

    private TextView personTextView; // 收件人
    private TextView mobileTextView; // 收件人手机号码
    private TextView addressTextView;// 收件地址
    private TextView rawTotalTextView;// 合计
    private TextView couponTotalTextView;// 合计(实际支付金额)
    private TextView lineTextView;// 虚线
    private RelativeLayout userInfoRelativeLayout;// 收货地址栏
    private RelativeLayout postModeRelativeLayout;// 邮寄方式栏
    private RelativeLayout couponCardRelativeLayout;// 优惠卡布局
    private RelativeLayout briberyMoneyRelativeLayout;// 红包布局
    private EditText remarkEditText;
    private TextView countTextView; // 商品件数
    private TextView moneyTextView; // 结算金额（总计）
    private TextView modeContentTextView;// 物流内容
    private Button sureBtn;
    private TextView briberyMoney_is_use;// 红包
    private TextView couponCard_is_use;// 优惠卡

    private PopupWindow choosePostModePopupWindow; // 选择邮寄方式的PopupWindow
    private ListView postModeListView; // 邮寄方式列表
    private SendPriceListAdapter sendPriceListAdapter;
    private SaveListAdapter saveListAdapter;
    private ListView saveListView;

    private OrderConfirmAdapter orderConfirmAdapter;
    private ListView confirmCartListView;

    /**
     * Filled in place by initSendPriceBeanList, which clears and refills this same list object
     * that sendPriceListAdapter was built with; sendPriceSelection indexes it.
     */
    private List<SendPriceBean> sendPriceList = new ArrayList<SendPriceBean>();

    /**
     * onCreate inserts each h0001 activity at the front, so this list runs in reverse of the
     * intent order; setSaveListView applies only the first one whose threshold is met.
     */
    private List<ActivityBean> h0001ActivityList = new ArrayList<ActivityBean>();// 满多少赠多少活动
    /**
     * getUsableActivityH0002 picks at most one entry from this list as h0002CouponCodeBean.
     */
    private List<ActivityBean> h0002ActivityList = new ArrayList<ActivityBean>();// 邮费减免活动
    /**
     * Per-product activities; each is checked against every cart item in setSaveListView.
     */
    private List<ActivityBean> h0004ActivityList = new ArrayList<ActivityBean>();// 印多少免一的活动

    private ArrayList<ShoppingCartBean> orderCartList = new ArrayList<ShoppingCartBean>();// 购物车列表

    private ArrayList<BaseCouponBean> couponCardList = new ArrayList<BaseCouponBean>();// 优惠卡列表
    private ArrayList<BaseCouponBean> briberyMoneyList = new ArrayList<BaseCouponBean>();// 红包列表
    /**
     * The activities applied automatically; shown in saveListView and joined into the order's
     * Acontent field by getCouponCodeAndDesc.
     */
    private ArrayList<BaseCouponBean> saveList = new ArrayList<BaseCouponBean>();// 优惠列表
    /**
     * Stays null when no h0002 activity meets its threshold; containsCityCode and isUseH0002 then
     * rely only on a h0002 coupon card.
     */
    private ActivityBean h0002CouponCodeBean = null;// 满多少邮费减免优惠列

    private OrderResultInfoBean orderResultInfoBean = null;
    /**
     * Set once in onCreate from the TotalPrice extra and not changed afterwards.
     */
    private double allMoney;// 原价（合计）
    /**
     * Starts at allMoney and is lowered by the automatic activities, then recomputed by
     * showCondition each time a coupon view is refreshed; postage is added on top only when it is
     * shown.
     */
    private double couponMoney;// 优惠后价格
    /**
     * The price after the automatic activities only; h0004CurrentCouponMoney starts from it, so
     * the coupon card's saving never builds on an earlier card.
     */
    private double shoppingMoney;// 订单总金额(包括优惠卡优惠)

    private UserCouponCodeBean briberyMoney = null;// 选中的红包
    private UserCouponCodeBean couponCard;// 选中的优惠卡
    private UserAddrBean userAddrInfo = null;

    private PPtakeCallService getSendPriceCaller; // 获取邮寄方式接口调用对象
    /**
     * Each call ID is what callOAService returned for the latest request of that kind; callFinish
     * compares the reply's id with these to route it.
     */
    private int getSendPriceCallId = 0; // 获取邮寄方式接口调用ID
    private int sendPriceSelection = 0; // 记录选择的邮寄方式在列表中的下标

    private PPtakeCallService createOrderCaller; // 创建订单接口调用对象
    private int createOrderCallId = 0; // 创建订单接口调用ID

    private PPtakeCallService getUserCouponCodeListCaller;// 获取优惠卡接口调用对象
    private int getUserCouponCodeListCallID = 0;// 获取优惠卡接口调用ID

    private CustomDialog.Builder builder;
    private CustomDialog alertDialog;

    /**
     * Set true once the user has returned from the red packet or coupon card list; callFinish then
     * leaves that view alone, so a late list reply does not override the user's choice.
     */
    private boolean return_briberymoney = false;
    private boolean return_couponcard = false;
    /**
     * Hold the "isuse" extra from the list screen; true means the user chose not to use that kind
     * of coupon, which getCouponState turns into UNUSABLE.
     */
    private boolean is_unusable_briberymoney = false;
    private boolean is_unusable_couponcard = false;
    /**
     * Last postage fee parsed from sendPriceList; refreshMoneyTextView keeps the old value when
     * the list is empty.
     */
    private double sendFee = 0;

    /**
     * Tells callFinish which list a coupon reply belongs to; getUserCouponCodeList overwrites it,
     * so only the latest request's type is known.
     */
    private int curr_coupon_type = 1;// 当前优惠类型

    @Override
    public void backToParent(View view) {
        // Leaves the screen without creating an order.
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if (clickID == R.id.rl_activityOrderConfirm_userInfo) {
                // 选择收货地址
                Intent acceptAddr = new Intent(OrderConfirmActivity.this, SelectAddrActivity.class);
                // The string "null" stands for no address and matches the "null" value that
                // onActivityResult accepts back in the UserAddr extra.
                if (userAddrInfo != null) {
                    acceptAddr.putExtra("selectedAddrID", userAddrInfo.getAddrID());
                } else {
                    acceptAddr.putExtra("selectedAddrID", "null");
                }
                startActivityForResult(acceptAddr, SELECT_ACCEPT_ADDR_CODE);

            } else if (clickID == R.id.rl_activityOrderConfirm_psMode) {
                // 设置邮寄方式
                WindowManager.LayoutParams lp = OrderConfirmActivity.this.getWindow().getAttributes();
                lp.alpha = 0.5f;
                OrderConfirmActivity.this.getWindow().setAttributes(lp);
                choosePostModePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

            } else if (clickID == R.id.button_activityOrderConfirm_sure) {
                // 确定
                createOrder();

            } else if (clickID == R.id.rl_activityOrderConfirm_bribery_money_layout) {
                // 红包
                jumpType = TYPE_BRIBERY_MONEY;
                toCouponCodeList(jumpType);
            } else if (clickID == R.id.rl_activityOrderConfirm_couponcard_layout) {
                // 优惠卡
                jumpType = TYPE_COUPON_CARD;
                toCouponCodeList(jumpType);
            }
        }
    };

    private int jumpType = 0;
    private String shoppingcarListString = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 21 is PAY_COMPLETE, posted by payComplete with the raw payment result string.
            if (21 == msg.what) {
                // Element 0 is the value from the first segment of the result string; showBuilder
                // treats 0 as paid and anything else as not paid.
                String[] res = paserPayResult((String) msg.obj);
                showBuilder(Integer.valueOf(res[0]));
            }
        }
    };

    private void toCouponCodeList(int type) {
        // The TotalPrice sent depends on the type: a coupon card is judged against shoppingMoney,
        // the price after automatic activities, while a red packet is judged against that price
        // minus the chosen card's h0004 saving. The list screen returns its choice under the same
        // request code, which onActivityResult routes to refreshCodeListInfo.
        Intent intent = new Intent(OrderConfirmActivity.this, CouponCodeListAcitiviy.class);
        intent.putExtra("type", type);
        // h0004CurrentCouponMoney also writes the card's save_money as a side effect, so the card
        // shows an up-to-date saving afterwards.
        intent.putExtra("TotalPrice", type == TYPE_COUPON_CARD ? shoppingMoney : h0004CurrentCouponMoney(couponCard));
        intent.putExtra("selectData", type == TYPE_COUPON_CARD ? couponCard : briberyMoney);
        intent.putExtra("couponlist", type == TYPE_COUPON_CARD ? couponCardList : briberyMoneyList);
        intent.putExtra("CartList", shoppingcarListString);
        startActivityForResult(intent, type);
    }

    /**
     * 获取优惠卡列表信息
     */
    private void getUserCouponCodeList(int opt) {
        // Must be set before the request, because callFinish reads it when the reply arrives to
        // decide which list to fill.
        curr_coupon_type = opt;
        getUserCouponCodeListCaller = new PPtakeCallService(this);
        JSONObject sendObject = new JSONObject();
        try {
            sendObject.put("UserID", Global.userInfo.get("UserID"));
            // The server's Type is "1" for coupon cards and "2" for everything else, which here
            // means red packets.
            sendObject.put("Type", opt == TYPE_COUPON_CARD ? "1" : "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getUserCouponCodeListCallID = getUserCouponCodeListCaller.callOAService("", "GetUserCouponCodeListReq", sendObject);
    }

    /**
     * 设置获取产品信息
     */
    private Map<Object, Object> getProductInfo(OrderResultInfoBean bean) {
        // Builds the field map handed to SDKTools.payForPPTakeProduct from the server's order info
        // plus the recipient and remark held here; returns an empty map when bean is null.
        Map<Object, Object> map = new HashMap<Object, Object>();
        if (bean != null) {
            List<OrderResultProductListBean> list = bean.getProductList();
            JSONArray array = new JSONArray();
            // Each product becomes a JSON object {name, num}; the whole array is sent as a string
            // in print_info.
            for (OrderResultProductListBean productListBean : list) {
                JSONObject object = new JSONObject();
                try {
                    object.put("name", productListBean.getSizename());
                    object.put("num", productListBean.getPnumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }

            // The send fee and order fee are both run through StringUtils.getPriceByFen and parsed
            // as int, so total_pay is their integer sum in that unit.
            int sendInt = Integer.valueOf(StringUtils.getPriceByFen(bean.getSendfee()));
            map.put("send_fee", sendInt + "");
            // Recipient name and phone come from the local address, not the order info;
            // createOrder only sends a request while userAddrInfo is set.
            map.put("accept_user", userAddrInfo.getAcceptPerson());
            map.put("accept_phone", userAddrInfo.getMobile());
            map.put("province", bean.getProvincename());
            map.put("city", bean.getCityname());
            map.put("county", bean.getCountyname());
            map.put("address", bean.getSendaddr());
            map.put("ordertime", bean.getCretime());
            map.put("coupons", getCouponCode());

            map.put("print_no", bean.getOrderno());
            map.put("print_info", array.toString());
            map.put("print_type", bean.getProducttype());
            map.put("total_num", bean.getPnumber());

            int priceInt = Integer.valueOf(StringUtils.getPriceByFen(bean.getFee()));
            // Worked example: if getPriceByFen gives "1250" for the fee and "800" for postage,
            // total_pay is "2050".
            map.put("total_pay", (priceInt + sendInt) + "");
            map.put("remarks", remarkEditText.getText().toString());

            Set<Object> set = map.keySet();
            // Logs every field sent to payment.
            for (Object key : set) {
                Log.e(key.toString(), map.get(key).toString());
            }
        }
        return map;
    }

    private String getCouponCode() {
        // Joins the couponcodeid values card first, then red packet, comma-separated, such as
        // "C1,R1"; returns "" when neither is chosen.
        StringBuffer stringBuffer = new StringBuffer();
        if (couponCard != null && briberyMoney != null) {
            stringBuffer.append(couponCard.getCouponcodeid() + "," + briberyMoney.getCouponcodeid());
        } else if (couponCard == null && briberyMoney != null) {
            stringBuffer.append(briberyMoney.getCouponcodeid());
        } else if (couponCard != null && briberyMoney == null) {
            stringBuffer.append(couponCard.getCouponcodeid());
        }
        return stringBuffer.toString();
    }

    /** 是否有可用优惠 */
    private boolean isHaveUsableCoupon(int type) {
        if (type == TYPE_BRIBERY_MONEY && !briberyMoneyList.isEmpty()) {
            for (int i = 0; i < briberyMoneyList.size(); i++) {
                UserCouponCodeBean bean = (UserCouponCodeBean) briberyMoneyList.get(i);
                double coupon_amount = Double.valueOf(bean.getX());
                if (couponMoney >= coupon_amount && "1".equals(bean.getStatus())) {
                    return true;
                }
            }
        } else if (type == TYPE_COUPON_CARD && !couponCardList.isEmpty()) {
            for (int i = 0; i < couponCardList.size(); i++) {
                UserCouponCodeBean bean = (UserCouponCodeBean) couponCardList.get(i);
                if ("h0002".equals(bean.getCouponCode()) && "1".equals(bean.getStatus())) {
                    double coupon_amount = Double.valueOf(bean.getX());
                    if (couponMoney >= coupon_amount) {
                        return true;
                    }
                }
                /** 这种优惠券的规则是单品 */
                for (int j = 0; j < orderCartList.size(); j++) {
                    ShoppingCartBean cartBean = orderCartList.get(j);
                    if ("h0004".equals(bean.getCouponCode()) && "1".equals(bean.getStatus())) {
                        /**
                         * 优惠券里的产品ID等于某张印刷产品的ProductID时候，即证明有可用优惠券，反之不符合
                         */
                        if (bean.getProductid().equals(cartBean.getProductID())) {
                            /** 该类型优惠券的最低/起用 印刷数量，大于等于起用数量时候 */
                            if (Double.valueOf(cartBean.getCountAll()) >= Double.valueOf(bean.getX())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // 获取优惠
    private int getCouponState(BaseCouponBean bean, boolean isuse, int type) {
        int result = USABLE_COUPON;
        if (isuse) {
            result = UNUSABLE;
        } else {
            if (bean == null) {
                if (isHaveUsableCoupon(type)) {
                    result = USABLE_COUPON;// 有可用优惠
                } else {
                    result = UNUSABLE_COUPON;// 无可用优惠
                }
            } else if (bean != null) {
                if ("h0002".equals(bean.getCouponCode())) {
                    result = USABLE_COUPON_POST;// 优惠券  "包邮"
                } else {
                    result = USABLE_COUPON_NO_POST;// 优惠券"优惠金额"
                }
            }
        }
        return result;
    }

    // 设置优惠图标
    private void setCouponTextView(TextView view, BaseCouponBean bean, int type, int state) {
        // showCondition recomputes couponMoney for this type before drawing, so each refresh also
        // changes the price used by later postage and total calculations.
        showCondition(bean, type);
        if (UNUSABLE == state) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            view.setText(type == TYPE_COUPON_CARD ? "不使用优惠卡" : "不使用红包");
        } else if (USABLE_COUPON == state) {
            view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(type == TYPE_COUPON_CARD ? R.drawable.dscount_more : R.drawable.red_gift_more), null, null, null);
            view.setText("");
        } else if (UNUSABLE_COUPON == state) {
            view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(type == TYPE_COUPON_CARD ? R.drawable.dscount_none : R.drawable.red_gift_none), null, null, null);
            view.setText("");
        } else if (USABLE_COUPON_POST == state) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // A h0002 card shows its Ccontent text instead of an amount; a red packet in this
            // state shows its saved amount.
            view.setText(type == TYPE_COUPON_CARD ? ((UserCouponCodeBean) bean).getCcontent() : "-" + Global.SYMBOL + StringUtils.getFinalPrice(bean.getSave_money() + ""));
        } else if (USABLE_COUPON_NO_POST == state) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // save_money was just set by the h0004 or h0001 calculation inside showCondition.
            view.setText("-" + Global.SYMBOL + StringUtils.getFinalPrice(bean.getSave_money() + ""));
        }
    }

    // 刷新优惠显示
    private void refreshCouponView(TextView view, BaseCouponBean bean, boolean isuse, int type) {
        int state = getCouponState(bean, isuse, type);
        setCouponTextView(view, bean, type, state);
    }

    /* 自动选择红包， -->当用户更换优惠卡需要重新自动选择红包 */
    private void autoChooseBriberyMoney() {
        // Walks from the end of the list and keeps the first live red packet whose threshold X is
        // at most couponMoney, else leaves briberyMoney null; an empty list leaves briberyMoney
        // unchanged. Example: [A X=50, B X=100] with couponMoney 80 tries B (fails, null), then
        // picks A.
        for (int i = briberyMoneyList.size(); i > 0; i--) {
            UserCouponCodeBean bean = (UserCouponCodeBean) briberyMoneyList.get(i - 1);
            Log.e("--autoChooseBriberyMoney--", bean.toJSONObject().toString());
            double coupon_amount = Double.valueOf(bean.getX());
            if (couponMoney >= coupon_amount && "1".equals(bean.getStatus())) {
                briberyMoney = bean;
                break;
            } else {
                briberyMoney = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound by initOrderConfirmActivity before the intent is parsed, because
        // parsing writes straight into them.
        setView(R.layout.activity_orderconfirm);

        setTitle("结算中心");
        setBackRelativeLayoutVisibility(true);
        initOrderConfirmActivity();
        // Registers payComplete as the receiver of the payment result.
        SDKTools.setOnPayListener(this);
        initPopupWindow();
        initBuilder();

        Intent intent = getIntent();
        if (intent != null) {
            // A JSONException in any extra stops the rest of this block, leaving the cart, totals
            // and address at their defaults.
            try {
                String totalPrice = intent.getStringExtra("TotalPrice");
                JSONArray activityArray = new JSONArray(intent.getStringExtra("ActivityList"));

                /***
                 * 按类型分组活动
                 */
                for (int i = 0; i < activityArray.length(); i++) {
                    JSONObject object = activityArray.getJSONObject(i);
                    ActivityBean activityBean = new ActivityBean(object);
                    if (activityBean.getCouponCode().equals("h0001")) {
                        h0001ActivityList.add(0, activityBean);
                    } else if (activityBean.getCouponCode().equals("h0002")) {
                        h0002ActivityList.add(activityBean);
                    } else if (activityBean.getCouponCode().equals("h0004")) {
                        h0004ActivityList.add(activityBean);
                    }
                }
                /***
                 * 提交订单产品信息（购物车列表数据）
                 */
                shoppingcarListString = intent.getStringExtra("CartList");
                JSONArray cartArray = new JSONArray(shoppingcarListString);
                JSONObject object = new JSONObject(intent.getStringExtra("UserInfo"));
                Log.e("UserInfo--", object.toString());
                for (int i = 0; i < cartArray.length(); i++) {
                    ShoppingCartBean bean = new ShoppingCartBean(cartArray.getJSONObject(i));
                    orderCartList.add(bean);
                }

                // The raw total is shown from the string as given, before an empty value is
                // replaced.
                rawTotalTextView.setText(Global.SYMBOL + StringUtils.getFinalPrice(totalPrice));
                countTextView.setText("共计" + orderCartList.size() + "件商品");

                // An empty TotalPrice is treated as 0.0 so Double.valueOf can parse it.
                if (totalPrice.equals("")) {
                    totalPrice = "0.0";
                }
                allMoney = Double.valueOf(totalPrice);
                Log.e("----------", allMoney + "-------");
                // Both prices start from the raw total; setSaveListView then lowers them by the
                // automatic savings.
                couponMoney = allMoney;
                shoppingMoney = allMoney;
                // 获取可用优惠活动,找出邮费减免活动ID
                getUsableActivityH0002();
                setSaveListView();
                // Hides the divider when no automatic activity applies.
                lineTextView.setVisibility(saveList.isEmpty() ? View.GONE : View.VISIBLE);

                orderConfirmAdapter = new OrderConfirmAdapter(OrderConfirmActivity.this, orderCartList, confirmCartListView);
                confirmCartListView.setAdapter(orderConfirmAdapter);

                userAddrInfo = new UserAddrBean(object);
                refreshUserUInfoTextView(userAddrInfo);

                // Shows the price without postage; refreshMoneyTextView adds postage once the
                // postage reply has loaded the modes.
                moneyTextView.setText(StringUtils.getFinalPrice(couponMoney + ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        scrollView.smoothScrollTo(0, 0);
        // Postage needs userAddrInfo, so it is requested after the address is parsed. The coupon
        // card reply in callFinish then requests the red packet list, so the two coupon lists load
        // one after the other.
        getSendPrice();
        getUserCouponCodeList(TYPE_COUPON_CARD);
    }

    /**
     * 获取可用优惠活动 ，找出可用邮费减免活动ID
     */
    private void getUsableActivityH0002() {
        // Takes the first activity in list order whose X is at most couponMoney; leaves
        // h0002CouponCodeBean unchanged when none qualifies.
        if (!h0002ActivityList.isEmpty()) {
            for (ActivityBean bean : h0002ActivityList) {
                if (couponMoney >= Double.valueOf(bean.getX())) {
                    h0002CouponCodeBean = bean;
                    break;
                }
            }
        }
    }

    /**
     * 设置优惠列表
     */
    private void setSaveListView() {
        Log.e(TAG, "setSaveListView");
        // Subtracts from the current couponMoney without resetting it, so it relies on being run
        // once, right after couponMoney is set to allMoney.
        saveList.clear();
        /** 印多少免一 */
        for (ShoppingCartBean cartBean : orderCartList) {
            for (ActivityBean activityBean : h0004ActivityList) {
                // For an h0004 activity, save is Y when the cart line's SPrice is greater than Y,
                // otherwise SPrice minus Z. Example: SPrice 30, Y 12 saves 12; SPrice 10, Y 12, Z
                // 2 saves 8.
                if (cartBean.getProductID().equals(activityBean.getProductid()) && cartBean.getCountAll() >= Integer.valueOf(activityBean.getX())) {
                    if (Double.valueOf(cartBean.getSPrice()) > Double.valueOf(activityBean.getY())) {
                        activityBean.setSave_money(Double.valueOf(activityBean.getY()));// 该笔订单减免金额
                    } else {
                        activityBean.setSave_money(Double.valueOf(cartBean.getSPrice()) - Double.valueOf(activityBean.getZ()));
                    }
                    saveList.add(activityBean);
                    couponMoney -= activityBean.getSave_money();
                    // shoppingMoney follows couponMoney here so it keeps the price after automatic
                    // savings for later coupon card calculations.
                    shoppingMoney = couponMoney;
                }
            }
        }

        /** 满多少赠多少，最多一个活动 */
        for (ActivityBean activityBean : h0001ActivityList) {
            if (couponMoney >= Double.valueOf(activityBean.getX())) {
                activityBean.setSave_money(Double.valueOf(activityBean.getY()));
                saveList.add(activityBean);
                couponMoney -= Double.valueOf(activityBean.getY());
                shoppingMoney = couponMoney;
                break;
            }
        }

        saveListAdapter = new SaveListAdapter(OrderConfirmActivity.this, saveList);
        saveListView.setAdapter(saveListAdapter);
    }

    /** 是否包邮或不包邮 */
    private boolean isPostage() {
        // Postage is waived only when the province rule and the spending threshold both pass.
        return containsCityCode() && isUseH0002();
    }

    /** 是否包邮 */
    private boolean containsCityCode() {
        if (couponCard != null) {
            Log.e("--containsCityCode--", couponCard.toJSONObject().toString());
        }
        if (h0002CouponCodeBean != null) {
            Log.e("--h0002CouponCodeBean--", h0002CouponCodeBean.toActivityObject().toString());
        }
        // A h0002 coupon card waives postage without the province check; otherwise the h0002
        // activity's province check decides; with neither the answer is false.
        return (couponCard != null && "h0002".equals(couponCard.getCouponCode())) ? true : (h0002CouponCodeBean != null ? containsAddresCode(h0002CouponCodeBean) : false);
    }

    /** 收货省份是否不在活动所列的城市代号中 */
    private boolean containsAddresCode(BaseCouponBean bean) {
        // Y, Z, M, N and Q hold province IDs excluded from the activity; the result is true only
        // when an address is set and its ProVID is not one of them.
        List<String> array = new ArrayList<String>();
        array.add(bean.getY());
        array.add(bean.getZ());
        array.add(bean.getM());
        array.add(bean.getN());
        array.add(bean.getQ());
        return (userAddrInfo != null && !array.contains(userAddrInfo.getProVID()));
    }

    /** 判断指定的减免活动是否生效 */
    private boolean isUseH0002() {
        Log.e("isUseH0002", "couponMoney : " + couponMoney);
        Log.e("isUseH0002", "shoppingMoney : " + shoppingMoney);
        // A chosen h0002 card's threshold takes priority over the activity's; both compare with
        // the current couponMoney, so the result depends on the last showCondition run.
        if (couponCard != null && "h0002".equals(couponCard.getCouponCode())) {
            return (couponMoney >= Double.valueOf(couponCard.getX()));
        }
        if (h0002CouponCodeBean != null) {
            return (couponMoney >= Double.valueOf(h0002CouponCodeBean.getX()));
        }
        return false;
    }

    /**
     * 初始化邮寄方式选择列表的PopupWindow
     */
    private void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popwindow_choose_postmode, null);
        choosePostModePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The transparent background drawable is set along with focusable so that touching outside
        // the popup can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);

        choosePostModePopupWindow.setFocusable(true);// 设置是否焦点
        choosePostModePopupWindow.setTouchable(true);// 设置是否可触摸
        choosePostModePopupWindow.setBackgroundDrawable(dw);
        choosePostModePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画效果

        sendPriceListAdapter = new SendPriceListAdapter(OrderConfirmActivity.this, sendPriceList);
        postModeListView = (ListView) view.findViewById(R.id.lv_popwindow_postmode_list);
        postModeListView.setAdapter(sendPriceListAdapter);
        postModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the index first keeps createOrder and later refreshes on the mode the
                // user picked.
                sendPriceSelection = position;
                refreshModeContentTextView(position, isPostage());
                refreshMoneyTextView(sendPriceSelection, isPostage());
                choosePostModePopupWindow.dismiss();
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.tv_popwindow_postmode_cancel);

        // The cancel text colour follows the Global.SDK_FOR setting.
        if (Global.SDK_FOR.equals(Global.WO_YUN)) {
            cancel.setTextColor(getResources().getColor(R.color.woyun_text));
        } else {
            cancel.setTextColor(getResources().getColor(R.color.baidu_text));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePostModePopupWindow.dismiss();
            }
        });

        choosePostModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from an item click, cancel or an outside touch,
                // so the window opacity always goes back to 1.
                WindowManager.LayoutParams lp = OrderConfirmActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                OrderConfirmActivity.this.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 初始化Activity
     */
    private void initOrderConfirmActivity() {
        // Must run before any code writes to these views; onCreate calls it before reading the
        // intent.
        scrollView = (ScrollView) findViewById(R.id.sv_activity_orderconfirm_scrollview);
        personTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_acceptPerson);
        mobileTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_acceptMobile);
        addressTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_acceptAddress);
        rawTotalTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_raw_total);
        couponTotalTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_coupon_total);
        lineTextView = (TextView) findViewById(R.id.tv_orderconfirm_savelist_line);

        userInfoRelativeLayout = (RelativeLayout) findViewById(R.id.rl_activityOrderConfirm_userInfo);
        postModeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_activityOrderConfirm_psMode);
        couponCardRelativeLayout = (RelativeLayout) findViewById(R.id.rl_activityOrderConfirm_couponcard_layout);
        briberyMoneyRelativeLayout = (RelativeLayout) findViewById(R.id.rl_activityOrderConfirm_bribery_money_layout);
        confirmCartListView = (ListView) findViewById(R.id.listView_activityOrderConfirm);
        saveListView = (ListView) findViewById(R.id.mlv_orderconfirm_savelist);
        modeContentTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_psModeContent);

        userInfoRelativeLayout.setOnClickListener(clickListener);
        postModeRelativeLayout.setOnClickListener(clickListener);
        couponCardRelativeLayout.setOnClickListener(clickListener);
        briberyMoneyRelativeLayout.setOnClickListener(clickListener);

        remarkEditText = (EditText) findViewById(R.id.edittext_activityOrderConfirm_remark);
        countTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_count);
        moneyTextView = (TextView) findViewById(R.id.textView_activityOrderConfirm_money);
        briberyMoney_is_use = (TextView) findViewById(R.id.tv_activityOrderConfirm_bribery_money_isused);
        couponCard_is_use = (TextView) findViewById(R.id.tv_activityOrderConfirm_couponCard_isused);

        sureBtn = (Button) findViewById(R.id.button_activityOrderConfirm_sure);
        sureBtn.setOnClickListener(clickListener);
    }

    /** 判断当前红包是否能使用 */
    private boolean curr_briberyMoney_is_usable() {
        // Checks only the threshold X against couponMoney, not the status; false when no red
        // packet is chosen.
        return (briberyMoney != null && couponMoney >= Double.valueOf(briberyMoney.getX()));
    }

    /**
     * 获取邮费
     */
    private void getSendPrice() {
        Log.e(TAG, "getSendPrice");
        // No request is made while there is no address, so sendPriceList keeps whatever it last
        // held.
        if (userAddrInfo != null) {
            getSendPriceCaller = new PPtakeCallService(OrderConfirmActivity.this);
            JSONObject sendObject = new JSONObject();
            try {
                sendObject.put("ProvinceCode", userAddrInfo.getProCode());
                JSONArray array = new JSONArray();
                for (int i = 0; i < orderCartList.size(); i++) {
                    JSONObject productObject = new JSONObject();
                    productObject.put("ProductID", orderCartList.get(i).getProductID());
                    // Each cart line is sent with its ProductID and total print count; the whole
                    // product list goes as a JSON string, not a nested array.
                    productObject.put("ProductNum", String.valueOf(orderCartList.get(i).getCountAll()));
                    array.put(productObject);
                }
                sendObject.put("ProductList", array.toString());
                sendObject.put("CountyID", userAddrInfo.getCountyID());
                Log.e("sendObject", sendObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The reply goes to callFinish and, on success, to initSendPriceBeanList.
            getSendPriceCallId = getSendPriceCaller.callOAService("", "GetSendPriceReq", sendObject);
        }
    }

    // 红包，优惠卡，优惠ID组合成字符串 (String, String, String)
    private String[] getCouponCodeAndDesc() {
        // Returns card and red packet numbers, their Ccontent texts, and the applied activity
        // contents, each comma-joined. Example: card K1 with red packet R1 gives code "K1,R1"; a
        // red packet alone gives ",R1".
        String code = "";// 红包代码(优惠券码), 优惠卡代码，优惠ID(活动ID)
        String content = "";
        String activity = "";
        if (couponCard != null) {
            code = couponCard.getCardNo();
            content = couponCard.getCcontent();
        }
        if (briberyMoney != null) {
            code += "," + briberyMoney.getCardNo();
            content += "," + briberyMoney.getCcontent();
        }
        if (!saveList.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            for (BaseCouponBean bean : saveList) {
                stringBuffer.append(bean.getContent() + ",");
            }
            String temp = stringBuffer.toString();
            // Drops the trailing comma left by the loop, so two activities give "a,b".
            if (temp.endsWith(",")) {
                activity = temp.substring(0, temp.length() - 1);
            }
        }
        return new String[] { code, content, activity };
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        Log.e(TAG, "createOrder");
        // An order needs both an address and the postage modes from the postage reply, because the
        // mode and fee come from sendPriceList.
        if (userAddrInfo == null) {
            showSingleButtonMessageAlert("提示", "未填写收货地址", "知道了");
        } else {
            if (sendPriceList != null && !sendPriceList.isEmpty()) {
                // The progress dialog is closed in callFinish when the reply arrives.
                showProgressDialog();
                createOrderCaller = new PPtakeCallService(OrderConfirmActivity.this);
                JSONObject createObject = new JSONObject();
                try {
                    createObject.put("UserID", Global.userInfo.getString("UserID"));
                    createObject.put("Memo", remarkEditText.getText().toString());
                    // Formats with Locale.US so the decimal separator is always a dot, such as
                    // 85.5 giving "85.50"; postage is not part of OrderFee.
                    createObject.put("OrderFee", String.format(Locale.US, "%.2f", couponMoney));
                    createObject.put("AddrID", userAddrInfo.getAddrID());
                    String[] data = getCouponCodeAndDesc();
                    createObject.put("CouponCode", data[0]);
                    createObject.put("Ccontent", data[1]);
                    createObject.put("Acontent", data[2]);
                    String shoppingCartID = "";
                    // Joins cart IDs with commas, such as "A,B,C".
                    for (int i = 0; i < orderCartList.size(); i++) {
                        ShoppingCartBean bean = orderCartList.get(i);
                        if (shoppingCartID.equals("")) {
                            shoppingCartID = bean.getShoppingCartID();
                        } else {
                            shoppingCartID += ",";
                            shoppingCartID += bean.getShoppingCartID();
                        }
                    }
                    createObject.put("ShoppingCartID", shoppingCartID);
                    createObject.put("SendModenum", sendPriceList.get(sendPriceSelection).getModeID());
                    // SendFee is 0 when postage is waived, else the selected mode's fee string.
                    createObject.put("SendFee", !isPostage() ? sendPriceList.get(sendPriceSelection).getSendFee() : 0);
                    createObject.put("Domain", Global.SDK_FOR);
                    PPtakeLog.e("createObject", createObject.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The reply is routed by this ID in callFinish.
                createOrderCallId = createOrderCaller.callOAService("", "CreateOrderReq", createObject);
            } else {
                showSingleButtonMessageAlert("提示", "无法获取，相关数据", "知道了");
            }
        }
    }

    /**
     * 初始化SendPriceBeanList
     */
    private void initSendPriceBeanList(JSONArray array) {
        Log.e(TAG, "initSendPriceBeanList");
        // Clears and refills the list in place; an entry missing a field is skipped and logged
        // while the rest load.
        sendPriceList.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                SendPriceBean priceBean = new SendPriceBean();
                priceBean.setModeID(object.getString("ModeID"));
                priceBean.setModeName(object.getString("ModeName"));
                priceBean.setSendFee(object.getString("SendFee"));
                priceBean.setIsDeauft(object.getString("IsDeauft"));
                sendPriceList.add(priceBean);
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.e("initSendPriceBeanList", e1.getMessage());
            }
        }
        // Selects the first mode flagged IsDeauft "1" and shows its fee; if none is flagged,
        // sendPriceSelection keeps its previous value and the totals are not refreshed here.
        for (int i = 0; i < sendPriceList.size(); i++) {
            if (sendPriceList.get(i).getIsDeauft().equals("1")) {
                refreshMoneyTextView(i, isPostage());
                refreshModeContentTextView(i, isPostage());
                sendPriceSelection = i;
                break;
            }
        }
    }

    /**
     * 根据点击的内容，刷新总计（价格）
     */
    private void refreshMoneyTextView(int position, boolean isPost) {
        // position must index sendPriceList when it has modes. sendFee keeps the last parsed fee
        // (0 before any postage is quoted).
        if (!sendPriceList.isEmpty()) {
            sendFee = Double.valueOf(sendPriceList.get(position).getSendFee());
        }
        // Example: couponMoney 88.0 and a fee of "12" without waiver give 100.0, shown in both
        // total views through getFinalPrice.
        double temp_price = (couponMoney + (!isPost ? sendFee : 0));
        String sRmb = String.valueOf(temp_price);
        String moneyContent = "¥" + StringUtils.getFinalPrice(sRmb);
        moneyTextView.setText(moneyContent);
        couponTotalTextView.setText(moneyContent);
    }

    /**
     * 刷新物流内容
     */
    private void refreshModeContentTextView(int position, boolean isPost) {
        // Nothing to show until the postage reply has given the modes.
        if (sendPriceList.isEmpty()) {
            return;
        }
        SendPriceBean bean = sendPriceList.get(position);
        StringBuffer modeContent = new StringBuffer();
        // A waived mode shows ¥0 followed by the fee it saved in brackets.
        if (isPost) {
            modeContent.append(bean.getModeName()).append(": ¥").append("0").append("(已减免").append(Global.SYMBOL).append(bean.getSendFee()).append(")");
        } else {
            modeContent.append(bean.getModeName()).append(":").append("¥").append(bean.getSendFee());
        }
        modeContentTextView.setText(modeContent);
    }

    /**
     * 刷新收货信息
     */
    private void refreshUserUInfoTextView(UserAddrBean bean) {
        // A null address shows prompts asking the user to add one.
        if (bean != null) {
            personTextView.setText(bean.getAcceptPerson());
            mobileTextView.setText(bean.getMobile());
            addressTextView.setText(bean.getProVName() + bean.getCityName() + bean.getCountyName() + bean.getAddress());
        } else {
            personTextView.setText("您还没有填写收货地址");
            mobileTextView.setText("");
            addressTextView.setText("请点击进入收货地址管理页面，添加收货地址");
        }
    }

    @Override
    public void callFinish(CallService.CallData callData) {
        // Closes the progress dialog on every reply, including those that never showed it.
        dismissProgressDialog();
        if (getSendPriceCallId == callData.id) {// 获取邮寄方式
            // Each caller is dropped once its reply arrives; non-200 codes show a network error
            // toast and change no state.
            getSendPriceCaller = null;
            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                SendPriceResponseBean sendPriceResponseBean = new SendPriceResponseBean(new String(callData.responseBody));
                // status 1 means success; anything else shows the server's errorMsg.
                if (sendPriceResponseBean.status == 1) {
                    initSendPriceBeanList(sendPriceResponseBean.SendPriceList);
                } else {
                    showSingleButtonMessageAlert("提示", sendPriceResponseBean.errorMsg, "确定");
                }
            }
        } else if (createOrderCallId == callData.id) {// 创建订单
            createOrderCaller = null;

            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                OrderResultResponseBean responseBean = new OrderResultResponseBean(new String(callData.responseBody));
                if (responseBean.status == 1) {
                    // The created order's info is turned into the payment field map; the payment
                    // result later comes back through payComplete.
                    orderResultInfoBean = new OrderResultInfoBean(responseBean.orderinfo);
                    SDKTools.payForPPTakeProduct(this, getProductInfo(orderResultInfoBean));
                } else {
                    showSingleButtonMessageAlert("提示", responseBean.errorMsg, "确定");
                }
            }
        } else if (getUserCouponCodeListCallID == callData.id) {// 获取优惠列表
            getUserCouponCodeListCaller = null;
            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                CouponCodeListResponseBean couponListBean = new CouponCodeListResponseBean(new String(callData.responseBody));
                if (curr_coupon_type == TYPE_COUPON_CARD) {
                    // Fills the card list; unless the user has already picked from the card
                    // screen, it redraws the card view (which recomputes couponMoney) and then
                    // requests the red packet list, so cards are always evaluated before red
                    // packets.
                    initCouponList(couponListBean.couponList, couponCardList);
                    if (!return_couponcard) {
                        refreshCouponView(couponCard_is_use, couponCard, false, TYPE_COUPON_CARD);
                        return_couponcard = false;
                        getUserCouponCodeList(TYPE_BRIBERY_MONEY);
                    }
                } else if (curr_coupon_type == TYPE_BRIBERY_MONEY) {
                    initCouponList(couponListBean.couponList, briberyMoneyList);
                    // The red packet view is redrawn only if the user has not already picked on
                    // the red packet screen.
                    if (!return_briberymoney) {
                        return_briberymoney = false;
                        refreshCouponView(briberyMoney_is_use, briberyMoney, false, TYPE_BRIBERY_MONEY);
                    }
                }
            }
        }
    }

    // 初始化优惠列表
    private void initCouponList(JSONArray array, ArrayList<BaseCouponBean> list) {
        // Replaces the list contents; an entry that fails to parse is skipped. Entries are
        // UserCouponCodeBean, which other methods cast to.
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Log.e("initCouponList - " + i, object.toString());
                list.add(new UserCouponCodeBean(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a h0001 red packet to couponMoney. Below its threshold or for any other code the
     * price is unchanged. At or above X, Y is subtracted. Example: 50 with X=30, Y=10 returns 40
     * and saves 10. If the result would be zero or less, the saving is capped at the current price
     * and couponMoney is set to 0: 8 with X=5, Y=10 saves 8 and returns 0.
     */
    private double h0001CurrentCouponMoney(BaseCouponBean couponInfoBean) {
        double temp_money = 0;
        if (couponInfoBean == null) {
            temp_money = couponMoney;
        } else {
            if ("h0001".equals(couponInfoBean.getCouponCode())) {
                double coupon_amount = Double.valueOf(couponInfoBean.getX());
                double save_money = Double.valueOf(couponInfoBean.getY());
                if (couponMoney >= coupon_amount) {
                    temp_money = couponMoney - save_money;
                } else {
                    temp_money = couponMoney;
                }
                if (temp_money > 0) {
                    save_money = Double.valueOf(couponInfoBean.getY());
                } else {
                    save_money = couponMoney;
                    couponMoney = 0;
                    temp_money = 0;
                }
                couponInfoBean.setSave_money(save_money);
            } else {
                temp_money = couponMoney;
            }
        }
        return temp_money;
    }

    /**
     * 计算单品优惠价格合计(满多少免多少)
     *
     */
    private double h0004CurrentCouponMoney(BaseCouponBean couponInfoBean) {
        double temp_money = 0;
        if (couponInfoBean == null) {
            temp_money = shoppingMoney;
        } else {
            if ("h0004".equals(couponInfoBean.getCouponCode())) {
                double save_money = 0;
                for (ShoppingCartBean bean : orderCartList) {
                    if (bean.getProductID().equals(couponInfoBean.getProductid())) {
                        if (Double.valueOf(bean.getCountAll()) < Double.valueOf(couponInfoBean.getX())) {
                            continue;
                        }
                        double temp_sub_price = Double.valueOf(bean.getSPrice()) - Double.valueOf(couponInfoBean.getY());
                        save_money += temp_sub_price < 0 ? (Double.valueOf(bean.getSPrice()) - Double.valueOf(couponInfoBean.getZ())) : Double.valueOf(couponInfoBean.getY());
                    }
                }
                temp_money = shoppingMoney - save_money;
                couponInfoBean.setSave_money(save_money);
            } else {
                temp_money = shoppingMoney;
            }
        }
        return temp_money;
    }

    /**
     * A card recomputes couponMoney from shoppingMoney, dropping any red packet saving, while a
     * red packet subtracts from the current couponMoney. So the card must be applied before the
     * red packet to keep both savings.
     */
    private void showCondition(BaseCouponBean couponInfoBean, int type) {
        couponMoney = type == TYPE_COUPON_CARD ? h0004CurrentCouponMoney(couponInfoBean) : h0001CurrentCouponMoney(couponInfoBean);
    }

    // 刷新优惠码面板信息
    private void refreshCodeListInfo(int type, Intent intent) {
        // Sets the card-only price first, so the red packet refresh below subtracts from it
        // instead of from a price that already had a red packet taken off.
        if (type == TYPE_BRIBERY_MONEY) {
            return_briberymoney = true;
            briberyMoney = (UserCouponCodeBean) intent.getSerializableExtra("selectData");
            is_unusable_briberymoney = intent.getBooleanExtra("isuse", false);
            // The list comes back as a Serializable extra and replaces the local list.
            ArrayList<UserCouponCodeBean> couponCodeBeans = (ArrayList<UserCouponCodeBean>) intent.getSerializableExtra("couponlist");
            briberyMoneyList.clear();
            briberyMoneyList.addAll(couponCodeBeans);
            for (int i = 0; i < briberyMoneyList.size(); i++) {
                UserCouponCodeBean bean = (UserCouponCodeBean) briberyMoneyList.get(i);
                Log.e("--- " + i, bean.toJSONObject().toString());
            }
            showCondition(couponCard, TYPE_COUPON_CARD);
            refreshCouponView(briberyMoney_is_use, briberyMoney, is_unusable_briberymoney, TYPE_BRIBERY_MONEY);

            // couponMoney changed, so the waiver check, mode text and totals are redone.
            refreshModeContentTextView(sendPriceSelection, isPostage());
            refreshMoneyTextView(sendPriceSelection, isPostage());
        } else if (type == TYPE_COUPON_CARD) {
            return_couponcard = true;
            couponCard = (UserCouponCodeBean) intent.getSerializableExtra("selectData");
            is_unusable_couponcard = intent.getBooleanExtra("isuse", false);
            ArrayList<UserCouponCodeBean> couponCodeBeans = (ArrayList<UserCouponCodeBean>) intent.getSerializableExtra("couponlist");
            couponCardList.clear();
            couponCardList.addAll(couponCodeBeans);
            // Redrawing the card resets couponMoney to shoppingMoney minus the card saving; a red
            // packet whose threshold is no longer met is then swapped by autoChooseBriberyMoney,
            // unless the user opted out of red packets.
            refreshCouponView(couponCard_is_use, couponCard, is_unusable_couponcard, TYPE_COUPON_CARD);
            if (briberyMoney != null && !is_unusable_briberymoney && !curr_briberyMoney_is_usable()) {
                autoChooseBriberyMoney();
            }
            refreshCouponView(briberyMoney_is_use, briberyMoney, is_unusable_briberymoney, TYPE_BRIBERY_MONEY);
            /* 刷新邮寄方式 */
            refreshModeContentTextView(sendPriceSelection, isPostage());
            refreshMoneyTextView(sendPriceSelection, isPostage());
        }
        // The reply redraws the red packet view only while return_briberymoney is still false.
        getUserCouponCodeList(TYPE_BRIBERY_MONEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled returns change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_SEND_PRICE_CODE) {// 返回邮寄方式
                sendPriceSelection = intent.getIntExtra("SelectPosition", sendPriceSelection);
                refreshModeContentTextView(sendPriceSelection, isPostage());
                refreshMoneyTextView(sendPriceSelection, isPostage());

            } else if (requestCode == SELECT_ACCEPT_ADDR_CODE) {// 返回收货信息(地址)
                try {
                    String addrInfo = intent.getStringExtra("UserAddr");
                    // "null" means the address was cleared; getSendPrice then makes no request, so
                    // the old postage modes stay.
                    if (addrInfo.equals("null")) {
                        userAddrInfo = null;
                    } else {
                        JSONObject object = new JSONObject(addrInfo);
                        userAddrInfo = new UserAddrBean(object);
                    }
                    refreshUserUInfoTextView(userAddrInfo);
                    getSendPrice();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == TYPE_BRIBERY_MONEY) {
                // The list screen may send back a type; the request code is the default.
                int type = intent.getIntExtra("type", TYPE_BRIBERY_MONEY);
                refreshCodeListInfo(type, intent);
            } else if (requestCode == TYPE_COUPON_CARD) {
                int type = intent.getIntExtra("type", TYPE_COUPON_CARD);
                refreshCodeListInfo(type, intent);
            }
        }
    }

    /**
     * Removes every "@" and a trailing ";", splits on ";" and reads the first three segments,
     * which must exist. Each value is the text between "key={" and the first "}" of its segment,
     * stored by segment position. Example: "statecode={0};order_no={A1};notify={x};" gives
     * ["0","A1","x"].
     */
    private String[] paserPayResult(String data) {
        String values[] = new String[3];
        if (data.contains("@")) {
            data = data.replace("@", "");
        }
        data = data.endsWith(";") ? data.substring(0, data.length() - 1) : data;
        String[] temp = data.split(";");
        for (int i = 0; i < 3; i++) {
            String str = temp[i];
            if (str.contains("statecode={")) {
                values[i] = str.substring(str.indexOf("statecode={") + "statecode={".length(), str.indexOf("}"));
            } else if (str.contains("order_no={")) {
                values[i] = str.substring(str.indexOf("order_no={") + "order_no={".length(), str.indexOf("}"));
            } else if (str.contains("notify={")) {
                values[i] = str.substring(str.indexOf("notify={") + "notify={".length(), str.indexOf("}"));
            }
        }
        return values;
    }

    // 支付结果对话框
    private void initBuilder() {
        // The dialog's only button opens MyOrderListActivity and closes this screen, for both paid
        // and unpaid results.
        builder = new CustomDialog.Builder(OrderConfirmActivity.this);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(OrderConfirmActivity.this, MyOrderListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showBuilder(int state) {
        // State 0 reads as paid and any other value as not paid; the dialog is created on first
        // use and reused, and a visible one is dismissed before showing again.
        builder.setMessage(state == 0 ? "支付成功" : "未支付成功");
        if ((alertDialog != null && alertDialog.isShowing())) {
            alertDialog.dismiss();
        }
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    @Override
    public void payComplete(String result) {
        Log.e("--payComplete--", "++payComplete++");
        // The result may not arrive on the UI thread, so it is posted to the handler, which was
        // created with the activity and runs on the main looper.
        Message message = Message.obtain();
        message.what = PAY_COMPLETE;
        message.obj = result;
        handler.sendMessage(message);
    }
}
