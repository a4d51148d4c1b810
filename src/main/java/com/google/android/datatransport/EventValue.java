/*
 * Immutable value holder for an event's code, payload and priority, with value-based equals,
 * hashCode and toString. The constructor rejects a null payload or priority but accepts a null
 * code, so only the code needs null checks in the methods below.
 */
package com.google.android.datatransport;

final class EventValue<T> extends Event<T> {

    private final Integer code;
    private final T payload;
    private final Priority priority;
    
    /**
     * Code is stored unchecked and may be null; payload and priority throw NullPointerException on
     * null, so later methods can call them directly.
     */
    EventValue(Integer code, T payload, Priority priority) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override public Integer getCode() {
        return code;
    }

    @Override public T getPayload() {
        return payload;
    }

    @Override public Priority getPriority() {
        return priority;
    }

    @Override public String toString() {
        return "Event{"
                + "code=" + code + ", "
                + "payload=" + payload + ", "
                + "priority=" + priority
                + "}";
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the Event getters, so it can equal any Event with the same three
        // values, not only another EventValue.
        if (o instanceof Event) {
            Event<?> that = (Event<?>) o;
            // Only code is compared null-aware; payload and priority were checked in the
            // constructor, so calling equals on them directly cannot fail here.
            return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
                    && (this.payload.equals(that.getPayload()))
                    && (this.priority.equals(that.getPriority()));
        }
        return false;
    }

    @Override public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, with a null
        // code counting as 0. This matches equals, which compares the same three fields.
        int h = 1;
        h *= 1000003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1000003;
        h ^= payload.hashCode();
        h *= 1000003;
        h ^= priority.hashCode();
        return h;
    }

}
