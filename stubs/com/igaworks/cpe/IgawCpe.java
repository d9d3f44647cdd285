package com.igaworks.cpe;

import com.igaworks.interfaces.IgawRewardListener;

/**
 * Stand-in for the ad SDK's reward part: it keeps the listener, where the host (the example, a
 * test) hands it a reward as the ad server would.
 */
public class IgawCpe {

	public static IgawRewardListener rewardListener;

	public static void setIgawRewardListener(IgawRewardListener listener) {
		rewardListener = listener;
	}
}
