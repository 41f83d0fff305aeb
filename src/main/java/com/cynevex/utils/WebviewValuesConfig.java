package com.cynevex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cynevex.R;

/**
 * The app's settings. The service's own hosts are not known here, so both URLs point at this
 * machine, where the sign-in stand-in (stubs/ApiServer.java) listens.
 */
public class WebviewValuesConfig {
    private static final String DEFAULT_URL = "http://localhost:8080/";
    private static final String API_URL = "http://localhost:8080/api/authenticate";

    /**
     * The web app's home page, loaded whenever sign-in gives no redirect.
     */
    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }

    /**
     * The sign-in endpoint.
     */
    public static String getApiUrl() {
        return API_URL;
    }

    /**
     * Appended as it is to the WebView's own user agent, so it starts with a space:
     * " name/versionName", or " name" when the package info cannot be read.
     */
    public static String getCustomUserAgent(Context context) {
        String userAgent = " ".concat(context.getString(R.string.app_name));
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return userAgent.concat("/").concat(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return userAgent;
        }
    }
}
