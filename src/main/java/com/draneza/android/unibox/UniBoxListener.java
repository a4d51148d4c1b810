package com.draneza.android.unibox;

import org.json.JSONObject;

/**
 * This interface will be the bridge to send JSONObject from WebView
 * to Activity that include the View.
 *
 */
public interface UniBoxListener {
    /**
     * Gets the object sent by the page, or the error object built by UniBoxView.onResponse.
     */
    public void delUniBoxWidget(JSONObject dataJson);
}
