// Stand-in for the Alipay SDK's PayTask (vendor-hosted, not served): there is no Alipay client or
// payment service here, so every payment ends unpaid, reported as the user leaving the pay page.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The Alipay result string for an order that was not paid (resultStatus 6001: cancelled). */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
