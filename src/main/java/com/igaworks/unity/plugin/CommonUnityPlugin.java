package com.igaworks.unity.plugin;

import com.igaworks.IgawCommon;
import com.igaworks.core.IgawLogger;
import com.igaworks.cpe.IgawCpe;
import com.igaworks.interfaces.IgawRewardListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CommonUnityPlugin extends UnityPlayerActivity {

    public static boolean isLogging = false;

    public static void startApplication(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawCommon.startApplication(UnityPlayer.currentActivity);
            }
        });
    }

    public static void setUserId(final String userId){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawCommon.setUserId(userId);
            }
        });

    }

    public static void startSession(){

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawCommon.startSession(UnityPlayer.currentActivity);
            }
        });

    }

    public static void endSession(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawCommon.endSession();
            }
        });
    }

    public static void startLogging(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawLogger.Logging(UnityPlayer.currentActivity, "IGAW_QA", "UNITY > start Logging", 3, false);
                isLogging = true;
            }
        });
    }

    public static void setIgawRewardServerReceiver() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IgawRewardListener igawRewardListener = new IgawRewardListener() {
                    @Override
                    public void onIgawRewardResponse(String jsonData) {
                        // Forward the reward data to Unity, which grants the reward to the client
                        UnityPlayer.UnitySendMessage("OfferWallUIManager", "RewardReceiver", jsonData);
                    }
                };
                IgawCpe.setIgawRewardListener(igawRewardListener);
            }
        });
    }
}
