/*
 * Builds a signed JSON payment request, posts it with HttpPostTask, and shows the page the server
 * answers with. Callers set the request fields and denominations first; createView then sends the
 * request and returns a WebView. The reply comes back to onResponse, which loads the returned URL
 * into that WebView or passes the reply to the UniBoxListener. The same listener also receives
 * messages that page scripts send through the JavaScript bridge.
 */
package com.draneza.android.unibox;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniBoxView implements ResponseCallback {
    private WebView webView = null;
    /**
     * Keyed by amount. The map keeps insertion order, so the signature and the JSON array list
     * denominations in the same order.
     */
    private LinkedHashMap<String, String> denominations = null;
    private UniBoxListener callback = null;
    private String url = "https://payment.draneza.co.id/unibox/new";
    private String guid = null;
    private String secret = null;
    private String reference = "";
    private String message = "";
    private String channel = "";
    private String urlAck = "";
    private String urlReturn = "";
    private String signatureSource = "";
    private String signature = "";

    public UniBoxView(final String myGuid,
                      final String mySecretKey,
                      final UniBoxListener widgetListener) {
        guid = myGuid;
        secret = mySecretKey;
        callback = widgetListener;
        denominations = new LinkedHashMap<>();
    }

    /**
     * The signature is the MD5 hex of guid, reference, message, urlAck and urlReturn, then each
     * amount followed by its description, then channel and the secret key, all joined with no
     * separators. For example, guid g with empty text fields, one denomination 100 "Top up" and
     * channel c signs the text "g100Top upc" followed by the key.
     */
    private JSONObject buildRequest() {
        StringBuffer buff = new StringBuffer();
        JSONObject jsonMerchantInfo = new JSONObject();
        JSONArray jsonDenominations = new JSONArray();
        JSONObject jsonBoxDetail = new JSONObject();

        try {
            buff.append(guid).append(reference).append(message).append(urlAck).append(urlReturn);

            jsonMerchantInfo.put("guid", guid);
            jsonMerchantInfo.put("reference", reference);
            jsonMerchantInfo.put("message", message);
            jsonMerchantInfo.put("urlAck", urlAck);
            jsonMerchantInfo.put("urlReturn", urlReturn);

            for(String amount : denominations.keySet()){
                JSONObject jsonDenomination = new JSONObject();
                jsonDenomination.put("amount", amount);
                jsonDenomination.put("description", denominations.get(amount));
                jsonDenominations.put(jsonDenomination);
                buff.append(amount).append(denominations.get(amount));
            }

            signatureSource = buff.append(channel).append(secret).toString();
            signature = md5(signatureSource);

            jsonBoxDetail.put("merchant", jsonMerchantInfo);
            jsonBoxDetail.put("denominations", jsonDenominations);
            jsonBoxDetail.put("channel", channel);
            jsonBoxDetail.put("signature", signature);

        }
        catch(JSONException e)
        {
            Log.d("UniBoxWidget", e.getMessage());
        }

        return jsonBoxDetail;
    }

    /**
     * Returns the lowercase hex MD5 of s in the platform default encoding, or an empty string if
     * MD5 is unavailable.
     */
    private static String md5(final String s)
    {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String, two digits per byte
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255. Byte -1 becomes "ff", and
                // byte 10 becomes "a", which is padded below to "0a".
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public View createView(Context itsContext) {
        // The task's result is delivered on the main thread, where this method runs from
        // onCreateView, so webView is assigned below before onResponse can use it.
        HttpPostTask posted = new HttpPostTask(this);
        posted.execute(url, buildRequest().toString());

        webView = new WebView(itsContext);
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Page scripts reach UniBoxJsInterface under the name jsInterface, and it reports to the
        // same listener as onResponse.
        webView.addJavascriptInterface(new UniBoxJsInterface(callback),
                "jsInterface");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSetting.setSavePassword(false);
        }
        return webView;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void onResponse(String response) {
        JSONObject jsonResponse = null;
        String status = null;
        String link = null;

        // getString throws when a key is missing, so a JSON reply without status or url is handed
        // to the listener as parsed.
        try {
            jsonResponse = new JSONObject(response);
            status = jsonResponse.getString("status");
            link = jsonResponse.getString("url");
        } catch (Exception ex) {
            // status is still null when parsing failed or the status key is missing, and only then
            // is the failure logged.
            if(null == status){
                Log.d("vHttpResponse", ex.getMessage());
            }
            // An answer that is no JSON, such as the task's error code, reaches the listener as its message.
            if(null != callback){
                callback.delUniBoxWidget(null != jsonResponse ? jsonResponse : new JSONObject(Collections.singletonMap("message", response)));
            }
            return;
        }

        webView.loadUrl(link);
    }

    /**
     * Adding an amount again replaces its description but keeps its first position in the order.
     */
    public void addDenomination(final String amount, final String description){
        denominations.put(amount, description);
    }

    public void setReference(String reference){
        this.reference = reference;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUrlAck(String urlAck) {
        this.urlAck = urlAck;
    }

    public void setUrlReturn(String urlReturn) {
        this.urlReturn = urlReturn;
    }

}
