/*
 * Hosts five activities in a TabHost and switches between them from a radio group, starting on the
 * order-handling tab. onCreate inflates the layout, then findViewById looks up the views,
 * publishes this instance and the home radio button through static fields, builds the tabs and
 * registers the push alias. repeat lets other code re-check the home button; when that button was
 * not already checked, the change fires the listener and returns to the first tab.
 */
package com.evritec.mallorder.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.mallorder.R;
import com.evritec.mallorder.jpush.JpushAlias;

/**
 * 入口Activity
 */
public class TabHostActivity extends TabActivity {
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private JpushAlias alias;
	/**
	 * Static so repeat can reach it without an instance; it is assigned in findViewById, so repeat
	 * before onCreate finds it null.
	 */
	private static RadioButton homeButton;

	/**
	 * Set to the running instance in findViewById so other classes can reach this activity.
	 */
	public static Activity tabActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		findViewById();
	}

	private void findViewById() {
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		homeButton=(RadioButton) findViewById(R.id.order_handle_tab);
		tabActivity=this;
		
		// initTab must run after radioGroup is assigned above, because it attaches the listener to
		// it.
		initTab();
		setAlias();

	}

	/**
	 * 设置极光推送设备别名
	 */
	private void setAlias() {
		alias = new JpushAlias(TabHostActivity.this);
		alias.setAlias();
	}

	private void initTab() {

		tabHost = getTabHost();

		// Each tag is the key that setCurrentTabByTag uses below and in the listener, so the
		// strings must match exactly or the tab is not found.
		tabHost.addTab(tabHost.newTabSpec("订单操作")
				.setIndicator("tab1")
				.setContent(new Intent(this, OrderHandle.class)));

		tabHost.addTab(tabHost.newTabSpec("完成订单")
				.setIndicator("tab2")
				.setContent(new Intent(this, OrderFinish.class)));

		tabHost.addTab(tabHost.newTabSpec("商品管理")
				.setIndicator("tab3")
				.setContent(new Intent(this, GoodsManage.class)));

		tabHost.addTab(tabHost.newTabSpec("财务中心")
				.setIndicator("tab4")
				.setContent(new Intent(this, AccountCenter.class)));

		tabHost.addTab(tabHost.newTabSpec("更多")
				.setIndicator("tab5")
				.setContent(new Intent(this, MoreActivity.class)));

		tabHost.setCurrentTabByTag("订单操作");

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to its tab tag; any other id leaves the current tab
				// unchanged.
				switch (checkedId) {
				case R.id.order_handle_tab:
					tabHost.setCurrentTabByTag("订单操作");
					break;
				case R.id.order_finish_tab:
					tabHost.setCurrentTabByTag("完成订单");

					break;
				case R.id.order_goods_manage:
					tabHost.setCurrentTabByTag("商品管理");

					break;
				case R.id.my_account_tab:
					tabHost.setCurrentTabByTag("财务中心");

					break;
				case R.id.more_tab:
					tabHost.setCurrentTabByTag("更多");

					break;
				default:
					break;
				}

			}
		});
	}
	public static void repeat() {
		homeButton.setChecked(true);
	}

}
