/*
 * Value wrapper around a single non-null list of zzv objects, exposed through zza. Equality
 * accepts any zzo whose zza() returns an equal list, and hashCode and toString are derived from
 * that list alone.
 */
package com.google.android.datatransport.cct.a;

import java.util.List;

final class BatchedLogRequestValue extends zzo {
    
    private final List<zzv> logRequests;
    
    BatchedLogRequestValue(List<zzv> logRequests) {
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        // The caller's list reference is kept as is, so later changes to that list show up in zza,
        // equals and hashCode.
        this.logRequests = logRequests;
    }
    
    @Override public List<zzv> zza() {
        return logRequests;
    }
    
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzo) {
            zzo that = (zzo) o;
            return (this.logRequests.equals(that.zza()));
        }
        return false;
    }

    @Override public int hashCode() {
        // Gives (1 * 1000003) XOR the list's hash, so the result depends only on the list's
        // elements and their order.
        int h = 1;
        h *= 1000003;
        h ^= logRequests.hashCode();
        return h;
    }

    @Override public String toString() {
        return "BatchedLogRequest{"
                + "logRequests=" + logRequests
                + "}";
    }
    
}
