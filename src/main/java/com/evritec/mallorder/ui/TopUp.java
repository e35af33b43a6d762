/*
 * Reads a top-up amount and a payment choice, and hands the amount to Pay. The radio group
 * listener stores the choice in status, and the confirm click reads it: "0" starts Pay with the
 * value from preferences("order", "idToken") and the entered amount, and any other value only
 * shows a notice.
 */
package com.evritec.mallorder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evritec.mallorder.R;
import com.evritec.mallorder.alipay.Pay;
import com.evritec.mallorder.application.ExitApplication;
import com.evritec.mallorder.base.BaseActivity;

public class TopUp extends BaseActivity {
	private Button backButton;
	private Button sureButton;
	private EditText moneyText;
	private RadioGroup payGroup;
	private String money;
	/**
	 * "0" for alipay_pay_btn, "1" for weixin_pay_btn; it starts at "0", so confirm uses the first
	 * option before any choice is made.
	 */
	private String status="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up);
		findViewById();
	}

	@Override
	protected void findViewById() {
		moneyText = (EditText) findViewById(R.id.input_money);
		backButton = (Button) findViewById(R.id.top_up_back);
		sureButton = (Button) findViewById(R.id.top_up_sure);
		payGroup=(RadioGroup) findViewById(R.id.top_up_group);

		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		payGroup.setOnCheckedChangeListener(changeListener);

		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_up_back:
				finish();
				break;
			case R.id.top_up_sure:
				money = moneyText.getText().toString();
				// Whitespace-only input counts as empty, but the untrimmed text is what gets
				// passed to Pay.
				if (money.trim().length() == 0) {
					DisPlay("请输入充值金额");
					break;
				}
				if(status.equals("0")){
					Pay pay=new Pay(TopUp.this);
					pay.pay(preferences("order", "idToken"), money);
				}else{
					DisPlay("敬请期待");
					return;
				}
				break;
			default:
				break;
			}

		}
	};
	
	RadioGroup.OnCheckedChangeListener changeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.alipay_pay_btn:
				status="0";
				break;
			case R.id.weixin_pay_btn:
				status="1";
				break;
			default:
				break;
			}
		}
	};
}
