/*
 * Eagerly created singleton that takes the EventStore singleton when constructed and declares a
 * callback interface extending EventStore.Callback.
 */
package com.game.sdk.billing;

public class Session {

    private static final Session instance = new Session();
    private EventStore store = EventStore.getInstance();
    boolean connected = false;
    private Session() {
    }

    public interface SessionCallback extends EventStore.Callback {
    }
}
