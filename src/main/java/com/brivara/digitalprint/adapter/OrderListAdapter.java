/*
 * Fills one row per order with the order number, a nested list of its products, an amount line, a
 * status label and the action links that fit the status. Every action link (logistics, close,
 * continue, details) sends its view id and the row position to
 * MyOrderListActivity.orderListItemOperate, so the Context passed in must be that activity. The
 * activity tells the actions apart by the view id. Child views are found once per row view and
 * then cached in a SparseArray kept in the row's tag by the nested ViewHolder.get.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.order.MyOrderListActivity;
import com.brivara.digitalprint.bean.OrderListBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.MyListView;

import java.util.List;

/**
 * @Description: 订单列表
 */
public class OrderListAdapter extends BaseAdapter {	
	public final static String TAG = OrderListAdapter.class.getSimpleName();

	public final static int REFRESH_COUNT = 2000000;
		
	private List<OrderListBean> orderListBeans = null;			// 订单列表
	protected LayoutInflater mInflater = null;			
	private Context context = null;
	
	
	/**
	 * @param cx	context
	 * @param orderListBeans	订单列表
	 */
	public OrderListAdapter(Context cx, List<OrderListBean> orderListBeans) {
		super();
		mInflater = LayoutInflater.from(cx);
		this.orderListBeans = orderListBeans;
		this.context = cx;	
	}
	
	@Override
	public int getCount() {
		if (orderListBeans == null)
			return 0;
		return orderListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return orderListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_myorder_list, null);
		}		
		
		// 获取对象
		OrderListBean orderListBean = orderListBeans.get(position);
		// The first bind of a row view runs findViewById for each id. Later binds of the same
		// recycled view get the cached child from the tag.
		TextView tvLogistics = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_logistics);				
		TextView tvOrderno = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_orderno);
		TextView tvPrice = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_price);
		TextView tvOrderState = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_orderstate);
		TextView tvClose = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_close);
		
		// 物流
		tvLogistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	((MyOrderListActivity)context).orderListItemOperate(view.getId(), position);
            }
        });
		
        // 关闭订单
		tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	((MyOrderListActivity)context).orderListItemOperate(view.getId(), position);
            }
        });
		
        // 完成支付、继续支付			
		TextView tvContinue = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_continue);
		tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	((MyOrderListActivity)context).orderListItemOperate(view.getId(), position);
            }
        });
		
        // 详情	
		TextView tvInfo = (TextView) ViewHolder.get(convertView, R.id.tv_adapter_myorderlist_info);
		tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	((MyOrderListActivity)context).orderListItemOperate(view.getId(), position);
            }
        });
		
		// 更新订单商品
		MyListView lvProType = (MyListView) ViewHolder.get(convertView, R.id.mylist_orderproductlist);
		// A new product adapter is built on every bind, so the nested list always matches this
		// row's order even when the row view is reused.
		lvProType.setAdapter(new OrderProductListAdapter(context, orderListBean.getProductList()));
		
		// 更新订单号
		tvOrderno.setText("订单号:" + orderListBean.getOrderno());
		
		// 更新支付金额
		double sprice = Double.valueOf(orderListBean.getPirce()) + Double.valueOf(orderListBean.getSendprice());
		// A negative total is shown as 0, e.g. -3.0 becomes 0.0.
		if (sprice < 0) { 
			sprice = 0.0; 
		}
		
		// 更新订单状态
		String sTmp = null;
		// This raw status is only temporary; it is replaced by the mapped label at the end of
		// getView.
		tvOrderState.setText(orderListBean.getStatus());
		// Status "待付款" shows the close and continue links and an "应付" amount. "待发货" hides both
		// links. Any other status shows logistics instead and labels the amount "实付".
		if ("待付款".equals(orderListBean.getStatus())) {				
			tvClose.setVisibility(View.VISIBLE);		// 关闭订单
			tvContinue.setVisibility(View.VISIBLE);		// 完成支付
			tvInfo.setVisibility(View.VISIBLE);		// 查看详情
			tvLogistics.setVisibility(View.GONE);	// 物流信息 不显示
			sTmp = "应付:" + Global.SYMBOL + StringUtils.getFinalPrice(sprice + "");	
		} else if ("待发货".equals(orderListBean.getStatus())) {
			tvClose.setVisibility(View.GONE);	// 关闭订单
			tvContinue.setVisibility(View.GONE);// 完成支付
			tvInfo.setVisibility(View.VISIBLE);	// 查看详情
			tvLogistics.setVisibility(View.GONE);		// 物流信息 不显示
			sTmp = "应付:" + Global.SYMBOL + StringUtils.getFinalPrice(sprice + "");	
		} else {
			tvClose.setVisibility(View.GONE);			// 关闭订单
			tvContinue.setVisibility(View.GONE);		// 完成支付
			tvInfo.setVisibility(View.VISIBLE);	// 查看详情
			tvLogistics.setVisibility(View.VISIBLE);		// 物流信息 显示	
			sTmp = "实付:" + Global.SYMBOL + StringUtils.getFinalPrice(sprice + "");	
		}
		// 更新支付金额
		SpannableString ss = new SpannableString(sTmp);	
		// Greys the first three characters, which are always the two-character label plus its
		// colon. The currency symbol and amount keep the text view's own colour.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPrice.setText(ss);
		
		// 更新订单状态		
		sTmp = orderListBean.getStatus();
		// Status "待付款" displays as "待支付". For "待发货" the order process refines the label: "下单",
		// "受理" and "生产" each get their own label, and "发货" or any other process keeps "待发货". "待收货"
		// shows "已发货", and any other status is shown as it is.
		if ("待付款".equals(orderListBean.getStatus())) {
			sTmp = "待支付";
		} else if ("待发货".equals(orderListBean.getStatus())) {
			sTmp = "待发货";
			if ("下单".equals(orderListBean.getOrderprocess())) {
				sTmp = "已下单";
			}  else if ("受理".equals(orderListBean.getOrderprocess())) {
				sTmp = "已受理";
			}  else if ("生产".equals(orderListBean.getOrderprocess())) {
				sTmp = "生产中";
			}  else if ("发货".equals(orderListBean.getOrderprocess())) {
				// 仍显示为待发货
			}
		} else if ("待收货".equals(orderListBean.getStatus())) {
			sTmp = "已发货";
		}
		
		tvOrderState.setText(sTmp);
		
		return convertView;
	}
	
	/**
	 * ViewHolder 优化
     * 
     * 每次传入该itemView，和想要获取的对象即可
     */
	private static class ViewHolder 
	{
		@SuppressWarnings("unchecked")
		public static View get(View view, int id) 
		{
			// 得到这个list， 如果没有就设置这个list
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) 
			{
				viewHolder = new SparseArray<View>();				
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// 找某个view
			if (childView == null) 
			{
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return childView;
		}
	}
}
