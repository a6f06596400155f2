// Stand-in for the Play services advertising-id client: the stand-in device has no Play services, so no id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * getAdvertisingIdInfo always throws GooglePlayServicesNotAvailableException, unlike real Play
 * services, which returns the advertising id.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        System.out.println("[AdvertisingIdClient] getAdvertisingIdInfo: no Play services");
        throw new GooglePlayServicesNotAvailableException("Google Play services not available");
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
