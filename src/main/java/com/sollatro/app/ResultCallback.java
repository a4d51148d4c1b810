/*
 * Callback taking a result string together with the request code it answers.
 */
package com.sollatro.app;

interface ResultCallback {
	public void onResult(final int requestCode, final String result);
}
