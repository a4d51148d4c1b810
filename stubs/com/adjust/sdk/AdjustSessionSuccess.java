// Stand-in for the Adjust SDK's AdjustSessionSuccess: an accepted session; never made here (no attribution server).
package com.adjust.sdk;

public class AdjustSessionSuccess {

    AdjustSessionSuccess() {
    }
}
