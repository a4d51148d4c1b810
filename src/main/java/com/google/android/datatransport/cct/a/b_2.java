package com.google.android.datatransport.cct.a;

import java.util.List;

/**
 * Holds a non-null list. The reference is stored as given, so later changes to the caller's list
 * show through here.
 */
final class b_2 extends zzo {
    
    private final List<zzv> a;
    
    b_2(List<zzv> logRequests) {
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.a = logRequests;
    }
    
    @Override public List<zzv> zza() {
        return a;
    }
    
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any zzo whose zza() returns an equal list.
        if (o instanceof zzo) {
            zzo that = (zzo) o;
            return (this.a.equals(that.zza()));
        }
        return false;
    }

    @Override public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= a.hashCode();
        return h$;
    }

    @Override public String toString() {
        return "BatchedLogRequest{"
                + "logRequests=" + a
                + "}";
    }
    
}
