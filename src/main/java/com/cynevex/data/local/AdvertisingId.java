/*
 * Reads the device advertising ID and its limit-ad-tracking state on a new thread and passes both
 * to SharedPrefController.setAdvertising. The method returns at once, so callers must read the
 * stored values later. If one of the caught exceptions is thrown, nothing is stored.
 */
package com.cynevex.data.local;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingId {
    public static void getAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks, which is why it runs on its own thread rather than the
                    // caller's.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    int isAdvertisingEnabled = 0;
                    String advertisingId = "";
                    if (adInfo != null) {
                        // The flag is 1 when tracking is not limited and 0 when it is. A null
                        // adInfo stores an empty string and 0.
                        isAdvertisingEnabled = (!adInfo.isLimitAdTrackingEnabled()) ? 1 : 0;
                        advertisingId = adInfo.getId();
                    }
                    SharedPrefController.setAdvertising(context, advertisingId, isAdvertisingEnabled);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
