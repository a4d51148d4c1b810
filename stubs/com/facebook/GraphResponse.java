// Stand-in for the Facebook SDK's GraphResponse: handed to graph callbacks; it carries nothing.
package com.facebook;

public class GraphResponse {
    /**
     * Unlike the real response, it has no error or JSON body.
     */
    GraphResponse() {
    }
}
