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
        b_2 batch = new b_2(requests);
        zzv request = new zzv() {};
        requests.add(request);

        assertEquals(Collections.singletonList(request), batch.zza());
        assertEquals(zzo.zza(new ArrayList<>(requests)), batch);
        assertEquals(new b_2(new ArrayList<>(requests)).hashCode(), batch.hashCode());
        assertNotEquals(zzo.zza(new ArrayList<zzv>()), batch);
    }

    @Test
    public void clientInfoBuilderBuildsNewInstancesWithUnsetFieldsNull() {
        c_2.b_2 builder = new c_2.b_2();
        c_2 empty = (c_2) builder.zza();

        assertNull(empty.a());
        assertNull(empty.b());

        zza androidInfo = new zza() {};
        builder.zza(zzq.zzb.zzb).zza(androidInfo);
        c_2 first = (c_2) builder.zza();
        c_2 second = (c_2) builder.zza();

        assertNotSame(first, second);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(empty, new c_2(null, null));
        assertEquals(empty.hashCode(), new c_2(null, null).hashCode());
        assertNotEquals(first, new c_2(zzq.zzb.zza, androidInfo));
    }
}
