package com.brinoren.pompomrush;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.net.MobileLinkQualityInfo;
import android.util.Log;

import com.brinoren.pompomrush.billing.util.IabHelper;
import com.brinoren.pompomrush.billing.util.IabResult;
import com.brinoren.pompomrush.billing.util.Inventory;
import com.brinoren.pompomrush.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import dalvik.system.VMRuntime;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends UnityPlayerActivity {

	String payload;
	
	static final String TAG = "PomPomRush";
	static final int RC_REQUEST = 10001; // arbitrary code for request
											// intent

	IabHelper mHelper;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				sendConsumeResult(null, result);
				return;
			}

			for (String sku : inventory.getAllOwnedSkus("inapp")) {
				Purchase item = inventory.getPurchase(sku);
				Log.d(TAG, "Consuming " + sku);
				mHelper.consumeAsync(item, mConsumeFinishedListener);
			}

			Log.d(TAG, "Query inventory was successful.");

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			if (mHelper == null)
				return;
			sendConsumeResult(purchase, result);
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (mHelper == null)
				return;
			
			JSONObject json = new JSONObject(); 
			try {
				json.put("Result",result.getResponse());
				if(purchase!=null)
				{
					json.put("OrderId",purchase.getOrderId());
					json.put("Sku",purchase.getSku());
					json.put("developerPayload",purchase.getDeveloperPayload());
					json.put("purchaseData",purchase.getOriginalJson());
					json.put("signature",purchase.getSignature());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
						
			sendMessage("InAppManager","PurchaseResult", json.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		unnamed.Bootstrap.initialize(this);
		super.onCreate(savedInstanceState);
		
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			VMRuntime.getRuntime().setTargetHeapUtilization(0.9f); 
			VMRuntime.getRuntime().runFinalizationSync();
		}
		
		MobileLinkQualityInfo.iLLLLiiIIiIILLii(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	public void initInApp(String bp, boolean rcs)
	{
		Log.d(TAG, "Creating IAB helper.");
		
		mHelper = new IabHelper(this, bp);
		if (rcs)
		{
			mHelper.enableDebugLogging(rcs);
		}
		else
		{
			mHelper.enableDebugLogging(false);
		}
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				boolean success = result.isSuccess();
				if (!success) {
					Log.d(TAG,
							"Problem setting up in-app billing: "
									+ result.getMessage());
					 sendMessage("InAppManager","InAppInitResult",String.valueOf(success));
					return;
				}

				if (mHelper == null)
					return;

				if (success) {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
				
				sendMessage("InAppManager","InAppInitResult",String.valueOf(success));
			}
		});
	}
	
	public void purchaseItem(final String itemId, final String dPayload)
	{
		Log.d(TAG, "Purchase button clicked.");

		runOnUiThread(new Runnable() {
			public void run() {
				payload = dPayload;
				mHelper.launchPurchaseFlow(UnityPlayer.currentActivity,
						itemId, RC_REQUEST, mPurchaseFinishedListener,
						payload);
				Log.d(TAG, "purchaseItem " + itemId);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		if (requestCode == RC_REQUEST) {

			if (mHelper == null)
				return;

			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

	}
	
	boolean verifyDeveloperPayload(Purchase p) {
		return payload.equals(p.getDeveloperPayload());
	}
	
	 protected void sendConsumeResult(Purchase p, IabResult r)
	    {
		 JSONObject json = new JSONObject(); 
		 try {
			 json.put("Result",r.getResponse());
			 if(p!=null)
			 {
				json.put("Sku",p.getSku());
				json.put("DeveloperPayload",p.getDeveloperPayload());
			 }
		 } catch (JSONException e) {
				e.printStackTrace();
			 }
	    	
	    	sendMessage("InAppManager", "InAppConsumeResult", json.toString());
	    }
	    
	  public void consumeItem()
	  {
		  if (mHelper == null)
				return;
		  
		  runOnUiThread(new Runnable() {
				public void run() {
					  mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
	  }
	  
	   public void sendMessage(String objectName, String methodName, String args)
		{
		  UnityPlayer.UnitySendMessage(objectName, methodName, args);
		}

	
}
