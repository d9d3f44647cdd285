/*
 * Receives GCM broadcasts and decides whether this library handles them or lets them continue to
 * other receivers. Handled messages go to the app's GCMIntentService and the ordered broadcast is
 * aborted; others get RESULT_OK and pass on. The first handled message in a process also registers
 * this class as the retry receiver.
 */
package com.igaworks.liveops.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igaworks.liveops.common.LiveOpsLogger;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Tags its output "GCMBroadcastReceiver" and prefixes each line with the runtime class name,
	 * so subclasses are identified.
	 */
	private final GCMLogger mLogger = new GCMLogger("GCMBroadcastReceiver", "[" + getClass().getName() + "]: ");

    // Whether the user's custom BroadcastReceiver class has already been set.
    private static boolean mReceiverSet = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		try {
			
			
			// Defaults to "false"; parseBoolean yields true only for "true" in any letter case.
			String isIgaworksSendMessage = "false";
			// An intent without extras makes getExtras() return null; the resulting exception
			// sends it to the catch path below.
			if(intent.getExtras().getString("com.igaworks.liveops.sender.id") != null){
				isIgaworksSendMessage = intent.getExtras().getString("com.igaworks.liveops.sender.id");
			}
			
			boolean igawSignature = Boolean.parseBoolean(isIgaworksSendMessage);
			
			LiveOpsLogger.logging(context, "LiveOps", "GCMBroadcastReceiver >> onReceive() igawSignature = " + igawSignature, LiveOpsLogger.LOG_I);
			
			if(igawSignature) {
		        mLogger.log(Log.VERBOSE, "onReceive: %s", intent.getAction());
		        // Static, so the retry receiver name is registered once per process, not on every
		        // broadcast.
		        if (!mReceiverSet) {
		            mReceiverSet = true;
		            GCMRegistrar.setRetryReceiverClassName(context,
		                    getClass().getName());
		        }
		        
		        String receiver = getGCMIntentServiceClassName(context);
		        mLogger.log(Log.VERBOSE, "GCM IntentService class: %s", receiver);
		        
		        //Start service
		        GCMBaseIntentService.runIntentInService(context, intent, receiver);
		        LiveOpsLogger.logging(context, "LiveOps", "GCMBroadcastReceiver: Process GCM broadcast message", LiveOpsLogger.LOG_I);
		        // Cancelling and aborting stops this ordered broadcast from reaching
		        // lower-priority receivers.
		        setResultCode(Activity.RESULT_CANCELED);
		        abortBroadcast();
		        
			} else { 
				
				String gcmFromKey = intent.getExtras().getString("from");  
				if(gcmFromKey != null) {
					LiveOpsLogger.logging(context, "LiveOps", "GCM Sender ID: " +gcmFromKey , LiveOpsLogger.LOG_I);
				}
				
				// A null "from" extra throws here and ends up in the catch path; only a sender
				// equal to this literal is handled locally.
				if(gcmFromKey.equals("YOUR_GCM_SENDER_ID")) {
					
					mLogger.log(Log.VERBOSE, "onReceive: %s", intent.getAction());
					if (!mReceiverSet) {
						mReceiverSet = true;
						GCMRegistrar.setRetryReceiverClassName(context,
								getClass().getName());
					}
					
					String receiver = getGCMIntentServiceClassName(context);
					mLogger.log(Log.VERBOSE, "GCM IntentService class: %s", receiver);
					
					//Start service
					GCMBaseIntentService.runIntentInService(context, intent, receiver);
					LiveOpsLogger.logging(context, "LiveOps", "GCMBroadcastReceiver: Stop forwarding GCM broadcast message", LiveOpsLogger.LOG_I);
					setResultCode(Activity.RESULT_CANCELED);
					abortBroadcast();			
				} else {
					// Leaves the broadcast running so other receivers can get the message.
					setResultCode(Activity.RESULT_OK);
					LiveOpsLogger.logging(context, "LiveOps", "GCMBroadcastReceiver: Forward GCM broadcast message", LiveOpsLogger.LOG_I);				
				}
			}
	        
		} catch (Exception e) {  
			// Any exception above, such as missing extras, still forwards the intent to the
			// service but sets RESULT_OK without aborting, so other receivers also get it.
			LiveOpsLogger.logging(context, "LiveOps", "GCMBroadcastReceiver >> GCM Registration", LiveOpsLogger.LOG_I);
	        mLogger.log(Log.VERBOSE, "onReceive: %s", intent.getAction());
	        if (!mReceiverSet) {
	            mReceiverSet = true;
	            GCMRegistrar.setRetryReceiverClassName(context,
	                    getClass().getName());
	        }
	        
	        String receiver = getGCMIntentServiceClassName(context);
	        mLogger.log(Log.VERBOSE, "GCM IntentService class: %s", receiver);
	        
	        //Start service
	        GCMBaseIntentService.runIntentInService(context, intent, receiver);
	        setResultCode(Activity.RESULT_OK);
			
		}	
    }
	
    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        // Subclasses can override this to route messages to a different service.
        return getDefaultIntentServiceClassName(context);
    }

    /**
     * Gets the default class name of the intent service that will handle GCM
     * messages.
     */
    static final String getDefaultIntentServiceClassName(Context context) {
        // Derives the name from the app package; for package com.example.app it gives
        // com.example.app.GCMIntentService.
        String className = context.getPackageName() +
                ".GCMIntentService";
        return className;
    }
}
