// Stand-in for the Adjust SDK's AdjustAttribution: the install's attribution; never made here (no attribution server).
package com.adjust.sdk;

public class AdjustAttribution {

    AdjustAttribution() {
    }
}
