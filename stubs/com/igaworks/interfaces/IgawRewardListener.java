package com.igaworks.interfaces;

/** Stand-in for the ad SDK's reward callback: gets each reward's JSON. */
public interface IgawRewardListener {

	void onIgawRewardResponse(String jsonData);
}
