package com.brivara.digitalprint.shopping;

import static org.junit.Assert.assertEquals;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;

import org.junit.Test;

public class CartTest extends CartBase {
	@Test
	public void explore() throws Exception {
		ShoppingCartActivity a = cart("u1001");
		waitFor(() -> { try { Thread.sleep(500);} catch (Exception e) {} return true; });
		System.out.println("NAMES " + col(a, NAME));
		System.out.println("PRICES " + col(a, PRICE));
		System.out.println("NUMS " + col(a, NUM));
		System.out.println("ALL " + col(a, R.id.textView_adapterShoppingCart_allPrice));
		System.out.println("ACT " + col(a, R.id.textView_adapterShoppingCart_ActivityContent));
		System.out.println("H1 " + text(a.getWindow().getDecorView(), R.id.textView_activityShoppingCart_h0001Activity));
		System.out.println("H2 " + text(a.getWindow().getDecorView(), R.id.textView_activityShoppingCart_h0002Activity));
		System.out.println("T " + text(a.getWindow().getDecorView(), R.id.textView_activityShoppingCart_activityPrice));
		System.out.println("N " + text(a.getWindow().getDecorView(), R.id.textView_activityShoppingCart_initPriceNotice));
		System.out.println("CHILDREN " + list(a).getChildCount());
	}
}
