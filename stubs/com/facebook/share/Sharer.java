// Stand-in for the Facebook SDK's Sharer: holds the Result type of a finished share.
package com.facebook.share;

public interface Sharer {

    /** The outcome of a successful share. */
    class Result {
        /** Made by the share dialog stand-in. */
        public Result() {
        }
    }
}
