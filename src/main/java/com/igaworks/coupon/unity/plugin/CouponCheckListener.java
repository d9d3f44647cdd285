/*
 * Relays the result of a coupon check to the Unity scene: the success flag picks which of two
 * methods on the same receiving game object gets the callback's message string, and the dialog
 * argument is not used.
 */
package com.igaworks.coupon.unity.plugin;

import android.app.Dialog;
import android.util.Log;

import com.igaworks.coupon.interfaces.CouponCallbackListener;
import com.unity3d.player.UnityPlayer;

class CouponCheckListener implements CouponCallbackListener{

	final CouponCheckTask task;
	
	CouponCheckListener(CouponCheckTask couponCheckTask) {		
		task = couponCheckTask;
	}

	@Override
	public void run(Dialog dialog, boolean isSuccess, String message) {
		if(isSuccess)
		{
			Log.d("Unity","call onSendCouponSucceedForUnity");
			UnityPlayer.UnitySendMessage("IgaworksUnityPluginAOS", "onSendCouponSucceedForUnity", message);			
		}
		else
		{
			Log.d("Unity","call onSendCouponFailedForUnity");
			UnityPlayer.UnitySendMessage("IgaworksUnityPluginAOS", "onSendCouponFailedForUnity", message);
		}
	}
}
