package com.google.android.datatransport.cct.a;

/**
 * Both fields may be null. equals, hashCode and toString all accept null.
 */
final class ClientInfoValue extends zzq {

    private final zzb clientType;
    private final com.google.android.datatransport.cct.a.zza androidClientInfo;
    
    ClientInfoValue(zzb clientType, com.google.android.datatransport.cct.a.zza androidClientInfo) {
        // Neither argument is checked, so the builder can pass unset fields as null.
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }
  
    public zzb clientType() {
        return clientType;
    }
    
    public com.google.android.datatransport.cct.a.zza androidClientInfo() {
        return androidClientInfo;
    }
    
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzq) {
            // Each field is compared null-safely, so two nulls count as equal.
            ClientInfoValue that = (ClientInfoValue) o;
            return ((this.clientType == null) ? (that.clientType == null) : this.clientType.equals(that.clientType))
                    && ((this.androidClientInfo == null) ? (that.androidClientInfo == null) : this.androidClientInfo.equals(that.androidClientInfo));
        }
        return false;
    }
    
    @Override public int hashCode() {
        // With both fields null, h is 1 * 1000003 * 1000003, which wraps in int arithmetic to
        // -721379959.
        int h = 1;
        h *= 1000003;
        // A null field adds 0 after the multiply, matching equals, where two nulls count as equal.
        h ^= (clientType == null) ? 0 : clientType.hashCode();
        h *= 1000003;
        h ^= (androidClientInfo == null) ? 0 : androidClientInfo.hashCode();
        return h;
    }

    @Override public String toString() {
        // An unset field prints as "null".
        return "ClientInfo{"
                + "clientType=" + clientType + ", "
                + "androidClientInfo=" + androidClientInfo
                + "}";
    }
    
    /**
     * Builder whose setters return itself for chaining. A field never set stays null, and zza()
     * still builds, because the constructor takes nulls.
     */
    static final class Builder extends zza {
        private zzb clientType;
        private com.google.android.datatransport.cct.a.zza androidClientInfo;
        
        /**
         * The two setters share a name and differ only in parameter type. The argument's static
         * type picks which field is set.
         */
        @Override public zza zza(zzb clientType) {
            this.clientType = clientType;
            return this;
        }

        @Override public zza zza(com.google.android.datatransport.cct.a.zza androidClientInfo) {
            this.androidClientInfo = androidClientInfo;
            return this;
        }
        
        /**
         * Every call creates a new instance from the current fields, so the builder can be changed
         * and used again.
         */
        @Override public zzq zza() {
            return new ClientInfoValue(clientType, androidClientInfo);
        }
    }
   
}
