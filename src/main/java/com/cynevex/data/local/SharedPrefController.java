/*
 * Static helpers that read, write and remove single values in one SharedPreferences file, using
 * the keys from SharedPrefConstants. Every write goes through an Editor and apply(), so the
 * in-memory value changes at once while the disk write happens in the background. The getters
 * differ in what they return when a key is absent: null for the advertising ID and API key, an
 * empty string for the referrer and referral code, and 0 for the advertising flag.
 */
package com.cynevex.data.local;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefController {
    /**
     * Opens the file by name in MODE_PRIVATE. Each public method calls this again rather than
     * keeping a reference.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SharedPrefConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the ID and the flag in one editor, so both change together in a single apply instead of
     * in two separate writes.
     */
    public static void setAdvertising(Context context, String advertisingId, int isAdvertisingEnabled) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SharedPrefConstants.PREF_KEY_ADVERTISING_ID, advertisingId).
                putInt(SharedPrefConstants.PREF_KEY_ADVERTISING_IS_ENABLED, isAdvertisingEnabled).apply();
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SharedPrefConstants.PREF_KEY_ADVERTISING_ID, advertisingId).apply();
    }

    public static String getAdvertisingId(Context context) {
        return getSharedPreferences(context).getString(SharedPrefConstants.PREF_KEY_ADVERTISING_ID, null);
    }

    public static void setAdvertisingIsEnabled(Context context, int isAdvertisingEnabled) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(SharedPrefConstants.PREF_KEY_ADVERTISING_IS_ENABLED, isAdvertisingEnabled).apply();
    }

    public static int getAdvertisingIsEnabled(Context context) {
        // Returns 0 when nothing has been stored yet, which is the same value written when ad
        // tracking is limited.
        return getSharedPreferences(context).getInt(SharedPrefConstants.PREF_KEY_ADVERTISING_IS_ENABLED, 0);
    }

    public static void setApiKey(Context context, String apiKey) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SharedPrefConstants.PREF_KEY_API_KEY, apiKey).apply();
    }

    public static String getApiKey(Context context) {
        return getSharedPreferences(context).getString(SharedPrefConstants.PREF_KEY_API_KEY, null);
    }

    public static void clearApiKey(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Removes the key, so getApiKey returns null afterwards rather than an empty string.
        editor.remove(SharedPrefConstants.PREF_KEY_API_KEY).apply();
    }

    public static void setReferrer(Context context, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SharedPrefConstants.PREF_KEY_REFERRER, value).apply();
    }

    public static String getReferrer(Context context) {
        // Returns an empty string when absent, unlike getApiKey, which returns null.
        return getSharedPreferences(context).getString(SharedPrefConstants.PREF_KEY_REFERRER, "");
    }

    public static void clearReferrer(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(SharedPrefConstants.PREF_KEY_REFERRER).apply();
    }

    public static void setReferralCode(Context context, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SharedPrefConstants.PREF_KEY_REFERRAL_CODE, value).apply();
    }

    public static String getReferralCode(Context context) {
        return getSharedPreferences(context).getString(SharedPrefConstants.PREF_KEY_REFERRAL_CODE, "");
    }

    public static void clearReferralCode(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(SharedPrefConstants.PREF_KEY_REFERRAL_CODE).apply();
    }
}
