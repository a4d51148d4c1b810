package com.google.android.datatransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EventValueTest {

    @Test
    public void equalsAnyEventWithTheSameValuesAndHashesAlike() {
        Event<String> published = Event.ofData(7, "payload");
        a_2<String> event = new a_2<>(7, "payload", Priority.DEFAULT);

        assertEquals(event, published);
        assertEquals(published, event);
        assertEquals(published.hashCode(), event.hashCode());
        assertNotEquals(event, new a_2<>(7, "payload", Priority.HIGHEST));
        assertNotEquals(event, new a_2<>(8, "payload", Priority.DEFAULT));
    }

    @Test
    public void nullCodeEqualsOnlyNullCode() {
        a_2<String> event = new a_2<>(null, "payload", Priority.DEFAULT);

        assertEquals(event, Event.ofData("payload"));
        assertEquals(new a_2<>(null, "payload", Priority.DEFAULT).hashCode(), event.hashCode());
        assertNotEquals(event, new a_2<>(0, "payload", Priority.DEFAULT));
    }
}
