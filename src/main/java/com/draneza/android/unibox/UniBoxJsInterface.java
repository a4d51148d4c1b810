/*
 * Exposed to page scripts as a JavaScript bridge: widgetCallback parses the string a page passes
 * in and forwards the resulting JSON object to the listener.
 */
package com.draneza.android.unibox;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class UniBoxJsInterface{
    private UniBoxListener listener = null;
    public UniBoxJsInterface(UniBoxListener widgetListener){
        listener = widgetListener;
    }

    @JavascriptInterface
    public void widgetCallback(String dataString){
        if(listener == null){
            return;
        }
        try {
            // Text that is not a JSON object throws here and is dropped without reaching the
            // listener.
            JSONObject jsonObject = new JSONObject(dataString);
            listener.delUniBoxWidget(jsonObject);
        }catch (JSONException e){
            //exception cannot convert to JSONObject
        }
    }
}
