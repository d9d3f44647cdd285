/*
 * Static entry points called from Unity: each wraps its argument in a coupon task and runs that
 * task on the current activity's UI thread.
 */
package com.igaworks.coupon.unity.plugin;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CouponUnityPlugin extends UnityPlayerActivity{
	
	public static void checkCoupon(String couponNo){	
		UnityPlayer.currentActivity.runOnUiThread(new CouponCheckTask(couponNo));
	}
	
	public static void showCouponDialog(boolean isCombine){		
		UnityPlayer.currentActivity.runOnUiThread(new CouponDialogTask(isCombine));		
	}	
}
