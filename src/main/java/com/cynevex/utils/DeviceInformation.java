package com.cynevex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Static reads of the device for the sign-in request. None asks for a permission at run time: a
 * read that is not allowed gives null, which AuthenticateRequest sends as "".
 */
@SuppressLint("HardwareIds")
public class DeviceInformation {
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }

    /**
     * The first IPv4 address that is not a loopback one, over all network interfaces.
     */
    public static String getIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null unless READ_PHONE_STATE is granted; newer Android versions refuse it to ordinary apps
     * even then, which also gives null.
     */
    public static String getDeviceId(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager != null ? telephonyManager.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getSerialID() {
        return Build.SERIAL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * "1" when the screen layout size is large or more, else "0".
     */
    public static String isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "1" : "0";
    }

    /**
     * The package that installed this app, "" when none did.
     */
    public static String getS1(Context context) {
        return encode(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static String getS2() {
        return encode(Build.FINGERPRINT);
    }

    public static String getS3() {
        return encode(Build.HARDWARE);
    }

    public static String getS4() {
        return encode(Build.PRODUCT);
    }

    /**
     * Base64 DEFAULT ends in a line break, which AuthenticateRequest strips from s1 to s4.
     */
    private static String encode(String value) {
        return Base64.encodeToString((value != null ? value : "").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
