package com.google.android.datatransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EventValueTest {

    @Test
    public void equalsAnyEventWithTheSameValuesAndHashesAlike() {
        // Equal only if ofData gives DEFAULT priority, as the event below uses.
        Event<String> published = Event.ofData(7, "payload");
        EventValue<String> event = new EventValue<>(7, "payload", Priority.DEFAULT);

        assertEquals(event, published);
        // Checked both ways, since equality must be symmetric across the two classes.
        assertEquals(published, event);
        assertEquals(published.hashCode(), event.hashCode());
        assertNotEquals(event, new EventValue<>(7, "payload", Priority.HIGHEST));
        assertNotEquals(event, new EventValue<>(8, "payload", Priority.DEFAULT));
    }

    @Test
    public void nullCodeEqualsOnlyNullCode() {
        EventValue<String> event = new EventValue<>(null, "payload", Priority.DEFAULT);

        assertEquals(event, Event.ofData("payload"));
        assertEquals(new EventValue<>(null, "payload", Priority.DEFAULT).hashCode(), event.hashCode());
        // 0 is a code, not a missing one, so it does not match a null code.
        assertNotEquals(event, new EventValue<>(0, "payload", Priority.DEFAULT));
    }
}
