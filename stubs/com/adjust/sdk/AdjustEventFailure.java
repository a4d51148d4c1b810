// Stand-in for the Adjust SDK's AdjustEventFailure: why an event could not be tracked.
package com.adjust.sdk;

/** Handed to the event-failure listener: the event's token and the reason. */
public class AdjustEventFailure {
    final String eventToken;
    final String message;

    AdjustEventFailure(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Event Failure eventToken:" + eventToken + " message:" + message;
    }
}
