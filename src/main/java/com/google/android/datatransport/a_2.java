package com.google.android.datatransport;

/**
 * Immutable event value. The code may be null, but payload and priority are rejected when null.
 */
final class a_2<T> extends Event<T> {

    private final Integer a;
    private final T b;
    private final Priority c;
    
    a_2(Integer code, T payload, Priority priority) {
        super();
        this.a = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.b = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.c = priority;
    }

    @Override public Integer getCode() {
        return a;
    }

    @Override public T getPayload() {
        return b;
    }

    @Override public Priority getPriority() {
        return c;
    }

    @Override public String toString() {
        return "Event{"
                + "code=" + a + ", "
                + "payload=" + b + ", "
                + "priority=" + c
                + "}";
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the Event getters, so it can equal any Event with the same three
        // values, not only another a_2.
        if (o instanceof Event) {
            Event<?> that = (Event<?>) o;
            return ((this.a == null) ? (that.getCode() == null) : this.a.equals(that.getCode()))
                    && (this.b.equals(that.getPayload()))
                    && (this.c.equals(that.getPriority()));
        }
        return false;
    }

    @Override public int hashCode() {
        // Each step multiplies by 1000003 and XORs in one field, in the same order equals checks
        // them. A null code adds 0, so equal events always hash alike.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (a == null) ? 0 : a.hashCode();
        h$ *= 1000003;
        h$ ^= b.hashCode();
        h$ *= 1000003;
        h$ ^= c.hashCode();
        return h$;
    }

}
