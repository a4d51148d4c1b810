/*
 * Hosts a UniBoxView in a fragment. newInstance creates the view object with the merchant
 * identifiers and listener, and the setters forward request fields to it. onCreateView then asks
 * it to send the request and build its WebView.
 */
package com.draneza.android.unibox;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UniBoxFragment extends Fragment {
    private UniBoxView widget = null;

    public static UniBoxFragment newInstance(String myGuid,
                                             String mySecretKey,
                                             UniBoxListener widgetListener) {
        UniBoxFragment f = new UniBoxFragment();
        f.widget = new UniBoxView(myGuid, mySecretKey, widgetListener);
        // The widget lives only in this field, so the fragment is kept when its activity is recreated.
        f.setRetainInstance(true);
        return f;
    }

    public String getChannel() {
        return widget.getChannel();
    }

    /**
     * These setters only affect the request if they are called before onCreateView, because the
     * request is built and sent when the view is created.
     */
    public void setChannel(final String in) {
        widget.setChannel(in);
    }

    public void addDenomination(final String amount, final String description) {
        widget.addDenomination(amount, description);
    }

    public void setMessage(final String in) {
        widget.setMessage(in);
    }

    public void setReference(final String in) {
        widget.setReference(in);
    }

    public void setUrlAck(final String in) {
        widget.setUrlAck(in);
    }

    public void setUrlReturn(final String in) {
        widget.setUrlReturn(in);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The WebView is built on the application context, so it holds no reference to the
        // activity that the retained fragment outlives.
        Context context = getActivity().getApplicationContext();
        return widget.createView(context);
    }
}
