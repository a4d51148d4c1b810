// Stand-in for the Adjust SDK's AdjustSessionFailure: a refused session; never made here (no attribution server).
package com.adjust.sdk;

public class AdjustSessionFailure {

    AdjustSessionFailure() {
    }
}
