/*
 * Implementers take a URL string through one setter that returns nothing.
 */
package com.renvebex.simpleluach.fragments;

public interface AbstractFragment {
	void setCurrentURL(String URL);
}
