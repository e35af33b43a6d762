/*
 * Starts an Alipay recharge. pay builds an order string, runs the blocking PayTask on a new thread
 * and posts the raw result to a Handler on the main looper. The handler reads the resultStatus
 * code from that result, shows a toast and finishes the activity only on success. The order body
 * carries the idToken encrypted with DES and the shared Key.
 */
package com.evritec.mallorder.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evritec.mallorder.http.Key;
import com.quavoto.common.DES;

/**
 * @info 支付宝充值: 生成订单, 调用支付宝, 提示支付结果
 * */
public class Pay {
	/** 商户PID */
	public static final String PARTNER = "YOUR_PARTNER";
	/** 商户收款账号 */
	public static final String SELLER = "YOUR_SELLER";

	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;

	/**
	 * Bound to the main looper, so the toasts and finish run on the UI thread even though the pay
	 * thread sends the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String resultStatus = resultStatus((String) msg.obj);
				if (resultStatus.equals("9000")) {// 支付成功
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (resultStatus.equals("8000")) {// 等待支付结果确认
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public Pay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 充值: 支付宝的调用会阻塞, 在子线程中进行
	 * */
	public void pay(String idToken, String money) {
		final String orderInfo = getOrderInfo(idToken, money);
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息, body为加密的idToken(到账的店铺)
	 * */
	private String getOrderInfo(String idToken, String money) {
		String body;
		try {
			body = new DES(Key.KEY).encrypt(idToken);
		} catch (Exception e) {
			// If encryption fails, an order is still built with an empty body.
			body = "";
		}
		String orderInfo = "partner=\"" + PARTNER + "\"";
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		// Joins the first |-separated field of idToken and the current millis: "12|abc" at 1000 ms
		// gives 12_1000, so repeated recharges get different numbers.
		orderInfo += "&out_trade_no=\"" + idToken.split("\\|")[0] + "_" + System.currentTimeMillis() + "\"";
		orderInfo += "&subject=\"预存款充值\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + money + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 支付结果 resultStatus={9000};memo={};result={} 中的状态码
	 * */
	private String resultStatus(String result) {
		if (result == null) {
			// A null result gives "", which the handler treats as failure.
			return "";
		}
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// The part resultStatus={8000} returns 8000.
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}
}
