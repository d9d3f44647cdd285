package com.igaworks.liveops.core;

/** The signed-in LiveOps user; the library's caller sets the session id from its login answer. */
public class LiveOpsUser {

	/**
	 * Static, so one session id is shared across the process. It is null until set.
	 */
	private static String sessionId;

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}
}
