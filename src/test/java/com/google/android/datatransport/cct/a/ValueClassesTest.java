package com.google.android.datatransport.cct.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ValueClassesTest {

    @Test
    public void batchShowsLaterChangesToTheCallersListAndEqualsAnyZzoWithAnEqualList() {
        List<zzv> requests = new ArrayList<>();
        BatchedLogRequestValue batch = new BatchedLogRequestValue(requests);
        zzv request = new zzv() {};
        // Added after construction, to show the batch holds the caller's list itself.
        requests.add(request);

        assertEquals(Collections.singletonList(request), batch.zza());
        // Equality crosses to any zzo built from a copy of the same elements.
        assertEquals(zzo.zza(new ArrayList<>(requests)), batch);
        assertEquals(new BatchedLogRequestValue(new ArrayList<>(requests)).hashCode(), batch.hashCode());
        assertNotEquals(zzo.zza(new ArrayList<zzv>()), batch);
    }

    @Test
    public void clientInfoBuilderBuildsNewInstancesWithUnsetFieldsNull() {
        ClientInfoValue.Builder builder = new ClientInfoValue.Builder();
        // Built before any setter is called.
        ClientInfoValue empty = (ClientInfoValue) builder.zza();

        assertNull(empty.clientType());
        assertNull(empty.androidClientInfo());

        zza androidInfo = new zza() {};
        // Each setter returns the builder, so the calls chain.
        builder.zza(zzq.zzb.zzb).zza(androidInfo);
        ClientInfoValue first = (ClientInfoValue) builder.zza();
        ClientInfoValue second = (ClientInfoValue) builder.zza();

        // Each build makes a new object, yet both are equal and hash alike.
        assertNotSame(first, second);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(empty, new ClientInfoValue(null, null));
        assertEquals(empty.hashCode(), new ClientInfoValue(null, null).hashCode());
        // A different clientType alone is enough to break equality.
        assertNotEquals(first, new ClientInfoValue(zzq.zzb.zza, androidInfo));
    }
}
