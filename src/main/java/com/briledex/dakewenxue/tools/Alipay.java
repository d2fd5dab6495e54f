package com.briledex.dakewenxue.tools;

import android.app.Activity;

/**
 * Billing stand-in: no payment service can be reached from this build, so every payment answers
 * unpaid (cancelled). Only a test may call {@link #setPaidForTest(boolean)} to make it answer paid.
 */
public class Alipay {
	public interface OnAlipayListener {
		void onSuccess(String result);

		void onCancel();

		void onWait();
	}

	private static boolean paid = false;
	private final Activity activity;
	private OnAlipayListener listener;

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void setListener(OnAlipayListener listener) {
		this.listener = listener;
	}

	public void pay(String subject, String body, String price, final String orderNo) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (paid) {
					listener.onSuccess("resultStatus=9000;out_trade_no=" + orderNo);
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
