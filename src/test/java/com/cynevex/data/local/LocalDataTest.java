/*
 * Robolectric tests of the values SharedPrefController stores and of AdvertisingId's lookup. The
 * first test reads every value before anything is written, then writes, reads back and clears. The
 * second starts a lookup that fails and waits for any thread it started, then checks that the
 * stored advertising values are untouched.
 */
package com.cynevex.data.local;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesHaveTheirDefaultsAndClear() {
        // Nothing is written yet, so these are the defaults: null for the key and the advertising
        // id, but "" for the referrer and the referral code.
        assertNull(SharedPrefController.getApiKey(context));
        assertNull(SharedPrefController.getAdvertisingId(context));
        assertEquals("", SharedPrefController.getReferrer(context));
        assertEquals("", SharedPrefController.getReferralCode(context));
        assertEquals(0, SharedPrefController.getAdvertisingIsEnabled(context));

        SharedPrefController.setAdvertising(context, "ad-id", 1);
        SharedPrefController.setApiKey(context, "key");
        SharedPrefController.setReferrer(context, "friend");
        SharedPrefController.setReferralCode(context, "CODE");
        assertEquals("ad-id", SharedPrefController.getAdvertisingId(context));
        assertEquals(1, SharedPrefController.getAdvertisingIsEnabled(context));
        assertEquals("key", SharedPrefController.getApiKey(context));
        assertEquals("friend", SharedPrefController.getReferrer(context));
        assertEquals("CODE", SharedPrefController.getReferralCode(context));

        // Clearing brings each value back to its own default, so the key reads null again while
        // the referrer and the code read "".
        SharedPrefController.clearApiKey(context);
        SharedPrefController.clearReferrer(context);
        SharedPrefController.clearReferralCode(context);
        assertNull(SharedPrefController.getApiKey(context));
        assertEquals("", SharedPrefController.getReferrer(context));
        assertEquals("", SharedPrefController.getReferralCode(context));
    }

    /**
     * Under Robolectric the device has no Google Play services, so the lookup fails.
     */
    @Test
    public void failedAdvertisingLookupLeavesStoredValues() throws InterruptedException {
        SharedPrefController.setAdvertising(context, "ad-id", 1);
        // Threads alive before the lookup are set aside. Each new one is joined for up to 5
        // seconds so the checks run after the lookup's work; a thread still running then does not
        // stop them.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AdvertisingId.getAdvertisingId(context);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
        assertEquals("ad-id", SharedPrefController.getAdvertisingId(context));
        assertEquals(1, SharedPrefController.getAdvertisingIsEnabled(context));
    }
}
