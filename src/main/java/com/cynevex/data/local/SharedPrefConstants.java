/*
 * Names the app-private preferences file and the keys that SharedPrefController uses for the
 * advertising ID, its flag, the API key, the referrer and the referral code.
 */
package com.cynevex.data.local;

class SharedPrefConstants {
    static final String SHARED_PREF_NAME = "LOOT_VALLEY_SHARED_PREF";
    static final String PREF_KEY_ADVERTISING_ID = "ADVERTISING_ID";
    static final String PREF_KEY_ADVERTISING_IS_ENABLED = "IS_ADVERTISING_ENABLED";
    static final String PREF_KEY_API_KEY = "API_KEY";
    static final String PREF_KEY_REFERRER = "REFERRER";
    static final String PREF_KEY_REFERRAL_CODE = "REFERRAL_CODE";
}
