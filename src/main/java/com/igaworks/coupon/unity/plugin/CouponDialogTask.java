package com.igaworks.coupon.unity.plugin;

import com.igaworks.coupon.IgawCoupon;
import com.unity3d.player.UnityPlayer;

/** Shows the coupon SDK's dialog; CouponDialogListener reports each typed code's result to Unity. */
class CouponDialogTask implements Runnable {

	final boolean isCombine;

	CouponDialogTask(boolean isCombine) {
		this.isCombine = isCombine;
	}

	@Override
	public void run() {
		// isCombine goes straight to the SDK's dialog, which is shown over Unity's current
		// activity.
		IgawCoupon.showCouponDialog(UnityPlayer.currentActivity, isCombine, new CouponDialogListener(this));
	}
}
