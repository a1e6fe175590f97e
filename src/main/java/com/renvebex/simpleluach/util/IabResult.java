/*
 * The outcome of a billing operation: the store's response code and a message that also names
 * the code, e.g. "Purchase failed (response: 6)".
 */
package com.renvebex.simpleluach.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = (message == null ? "" : message + " ") + "(response: " + response + ")";
	}

	public String getMessage() { return mMessage; }
}
