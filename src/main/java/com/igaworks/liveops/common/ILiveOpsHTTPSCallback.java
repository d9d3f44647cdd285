package com.igaworks.liveops.common;

/** Hears how a LiveOps request ended: the server's answer, or null and the exception. */
public interface ILiveOpsHTTPSCallback {

	/**
	 * Called on the main thread, which LiveOpsTest's listener asserts.
	 */
	void callback(String response, Exception e);
}
