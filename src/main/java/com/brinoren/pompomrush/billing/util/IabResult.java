package com.brinoren.pompomrush.billing.util;

/**
 * The outcome of an in-app billing call: the billing service's response code (0 is success), or
 * one of IabHelper's negative codes for its own failures, with a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Only 0 is success. Every other code, including IabHelper's negative ones, is a failure.
	 */
	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
