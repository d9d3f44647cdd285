package com.igaworks.coupon.unity.plugin;

import com.igaworks.coupon.IgawCoupon;
import com.unity3d.player.UnityPlayer;

/** Checks one coupon code with the coupon SDK; CouponCheckListener reports the result to Unity. */
class CouponCheckTask implements Runnable {

	final String couponNo;

	CouponCheckTask(String couponNo) {
		this.couponNo = couponNo;
	}

	@Override
	public void run() {
		// Runs against the activity Unity currently shows and gives the listener this task.
		IgawCoupon.checkCoupon(UnityPlayer.currentActivity, couponNo, new CouponCheckListener(this));
	}
}
