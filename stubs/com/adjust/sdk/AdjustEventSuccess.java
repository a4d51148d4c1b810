// Stand-in for the Adjust SDK's AdjustEventSuccess: an accepted event; never made here (no attribution server).
package com.adjust.sdk;

public class AdjustEventSuccess {

    AdjustEventSuccess() {
    }
}
