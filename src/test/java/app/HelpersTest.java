/*
 * Robolectric tests for three helpers: SequenceIterableHelper wrapping a sequence, HashCache's put
 * and remove rules, and IInstallReferrerService.Stub.asInterface choosing between a remote proxy
 * and a local object.
 */
package app;

import android.os.Bundle;
import android.os.IBinder;

import app.collections.ItemSequence;
import app.collections.SequenceIterableHelper;
import app.referrer.IInstallReferrerService;
import cache.HashCache;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import referrer.ReferrerServiceBinder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void asIterableAsksTheSequenceOnEachIterator() {
        int[] calls = {0};
        // Each iterator request bumps calls, so the first element shows how many times the
        // sequence was asked.
        ItemSequence<Integer> seq = () -> Arrays.asList(++calls[0], 10).iterator();
        Iterable<Integer> items = SequenceIterableHelper.asIterable(seq);
        List<Integer> seen = new ArrayList<>();
        for (int i : items) seen.add(i);
        for (int i : items) seen.add(i);
        // The two loops give 1,10 then 2,10: the iterable asks the sequence again for every
        // iteration instead of reusing the first iterator.
        assertEquals(Arrays.asList(1, 10, 2, 10), seen);
        // The null check happens when wrapping, not when iterating.
        assertThrows(NullPointerException.class, () -> SequenceIterableHelper.asIterable(null));
    }

    @Test
    public void hashCachePutNeverOverwritesAndRemoveForgets() {
        HashCache<String, Integer> cache = new HashCache<>();
        assertNull(cache.put("a", 1));
        assertNull(cache.put("b", 2));
        // put on an existing key returns the kept value 1 and leaves it in place; 9 is dropped, as
        // the next line shows.
        assertEquals(Integer.valueOf(1), cache.put("a", 9));
        assertEquals(Integer.valueOf(1), cache.getEntry("a").getValue());
        assertEquals(Integer.valueOf(1), cache.remove("a"));
        assertFalse(cache.contains("a"));
        assertNull(cache.getEntry("a"));
        // A second remove finds nothing and returns null, while other keys stay.
        assertNull(cache.remove("a"));
        assertTrue(cache.contains("b"));
    }

    @Test
    public void installReferrerThroughProxyAndLocally() throws Exception {
        assertNull(IInstallReferrerService.Stub.asInterface(null));
        Bundle request = new Bundle();
        request.putString("package_name", "com.example.game");
        // ReferrerServiceBinder is not a local Stub, so asInterface wraps it in a proxy and the
        // call goes through a binder transaction; the answer echoes the package name.
        Bundle answer = IInstallReferrerService.Stub.asInterface(new ReferrerServiceBinder()).getInstallReferrer(request);
        assertEquals("utm_source=com.example.game", answer.getString("install_referrer"));
        IInstallReferrerService.Stub local = new IInstallReferrerService.Stub() {
            {
                // Attaching under the service descriptor lets asInterface find this local object
                // and return it as is, with no proxy.
                attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            public Bundle getInstallReferrer(Bundle bundle) {
                return bundle;
            }

            public IBinder asBinder() {
                return this;
            }
        };
        assertSame(local, IInstallReferrerService.Stub.asInterface(local));
    }
}
