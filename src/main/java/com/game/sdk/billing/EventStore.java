/*
 * Eagerly created singleton that holds a static pendingCount and private formatter, callback,
 * item-list and active-flag fields. Besides pendingCount, its public members are getInstance and
 * the empty Callback interface.
 */
package com.game.sdk.billing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventStore {

    public static int pendingCount = 0;

    private static final EventStore instance = new EventStore();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    private Callback listener = null;
    private ArrayList<Object> items = null;
    private boolean active = false;

    private EventStore() { }

    public interface Callback {
    }

    public static EventStore getInstance() {
        return instance;
    }

}
