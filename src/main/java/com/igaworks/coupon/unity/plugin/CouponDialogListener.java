/*
 * Forwards a coupon dialog result to the Unity scene the same way the check listener does, sending
 * the message string to a success or failure method on one game object. On success it first
 * dismisses the dialog the callback passes in.
 */
package com.igaworks.coupon.unity.plugin;

import android.app.Dialog;
import android.util.Log;

import com.igaworks.coupon.interfaces.CouponCallbackListener;
import com.unity3d.player.UnityPlayer;

class CouponDialogListener implements CouponCallbackListener{

	final CouponDialogTask task;
	
	CouponDialogListener(CouponDialogTask couponDialogTask) {		
		task = couponDialogTask;
	}

	@Override
	public void run(Dialog dialog, boolean isSuccess, String message) {
		if(isSuccess)
		{
			Log.d("Unity","call onSendCouponSucceedForUnity");
			dialog.dismiss();
			UnityPlayer.UnitySendMessage("IgaworksUnityPluginAOS", "onSendCouponSucceedForUnity", message);			
		}
		else
		{
			Log.d("Unity","call onSendCouponFailedForUnity");
			UnityPlayer.UnitySendMessage("IgaworksUnityPluginAOS", "onSendCouponFailedForUnity", message);
		}
	}
}
