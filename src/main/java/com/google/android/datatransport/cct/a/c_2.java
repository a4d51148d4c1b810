package com.google.android.datatransport.cct.a;

/**
 * Both fields may be null. equals, hashCode and toString all accept null.
 */
final class c_2 extends zzq {

    private final zzb a;
    private final com.google.android.datatransport.cct.a.zza b;
    
    c_2(zzb clientType, com.google.android.datatransport.cct.a.zza androidClientInfo) {
        this.a = clientType;
        this.b = androidClientInfo;
    }
  
    public zzb a() {
        return a;
    }
    
    public com.google.android.datatransport.cct.a.zza b() {
        return b;
    }
    
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzq) {
            c_2 that = (c_2) o;
            return ((this.a == null) ? (that.a == null) : this.a.equals(that.a))
                    && ((this.b == null) ? (that.b == null) : this.b.equals(that.b));
        }
        return false;
    }
    
    @Override public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // A null field adds 0 after the multiply, matching equals, where two nulls count as equal.
        h$ ^= (a == null) ? 0 : a.hashCode();
        h$ *= 1000003;
        h$ ^= (b == null) ? 0 : b.hashCode();
        return h$;
    }

    @Override public String toString() {
        return "ClientInfo{"
                + "clientType=" + a + ", "
                + "androidClientInfo=" + b
                + "}";
    }
    
    /**
     * Builder whose setters return itself for chaining. A field never set stays null, and zza()
     * still builds, because the constructor takes nulls.
     */
    static final class b_2 extends zza {
        private zzb a;
        private com.google.android.datatransport.cct.a.zza b;
        
        @Override public zza zza(zzb clientType) {
            this.a = clientType;
            return this;
        }

        @Override public zza zza(com.google.android.datatransport.cct.a.zza androidClientInfo) {
            this.b = androidClientInfo;
            return this;
        }
        
        /**
         * Every call creates a new instance from the current fields, so the builder can be changed
         * and used again.
         */
        @Override public zzq zza() {
            return new c_2(a, b);
        }
    }
   
}
