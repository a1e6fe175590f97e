/*
 * Wraps an IabResult in a checked exception; every constructor ends in the (IabResult, Exception)
 * one, which copies the result's message into the exception message and keeps the result for
 * getResult.
 */
package com.renvebex.simpleluach.util;

// Exception that carries the IabResult describing the failure.
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	// Returns the IAB Result (error) that this exception signals.
	public IabResult getResult() { return mResult; }
}
