package com.brivara.digitalprint.activity;

import android.os.Bundle;
import android.view.View;

import com.brivara.digitalprint.R;

/**
 * 启动页：标题栏带购物车和设置按钮；每次回到此页刷新优惠券数量。
 */
public class PPtakeMainActivity extends BaseActivity {

	public static final String TAG = PPtakeMainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.app_name));
		setTrolleyRelativeLayoutVisibility(true);
		setSettingRelativeLayoutVisibility(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing while signed out (BaseActivity checks Global.userInfo).
		getCouponNum();
	}

	@Override
	public void backToParent(View view) {
		finish();
	}
}
