package com.igaworks.coupon.interfaces;

import android.app.Dialog;

/** Stand-in for the coupon SDK's callback: the dialog (null for a direct check) and the result. */
public interface CouponCallbackListener {

	void run(Dialog dialog, boolean isSuccess, String message);
}
