/*
 * Receives the reply text of an HttpPostTask once the request ends.
 */
package com.draneza.android.unibox;

public interface ResponseCallback {
	public void onResponse(String s);
}
