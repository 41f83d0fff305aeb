/*
 * Request body for authentication calls, holding an action, an API key, an optional Account, a VPN
 * flag and many device descriptors. Device fields are set either by the long constructor or by
 * setDeviceInformation, which normalize them in the same way. resetDeviceInformation clears them
 * again and keeps the action, key, account and VPN flag. Gson writes apiKey as api_key and
 * isTablet as istablet, and every other field under its Java name.
 */
package com.cynevex.data.models;

import com.google.gson.annotations.SerializedName;

public class AuthenticateRequest {
    private String action;
    @SerializedName("api_key")
    private String apiKey;
    private String mac;
    private String advertisingIdentifier;
    /**
     * Kept as a String, unlike the int that SharedPrefController stores, and copied as passed by
     * the constructor and setDeviceInformation.
     */
    private String isAdvertisingEnabled;
    private String sdkVersion;
    private String serverVersion;
    private String osType;
    private String appVersion;
    private String ip;
    private String audid;
    private String deviceVersion;
    private String deviceId;
    private String deviceType;
    private String redirect;
    private String serialNumber;
    private String appKey;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String model;
    @SerializedName("istablet")
    private String isTablet;
    private String teleID;
    private String al;

    /**
     * Null until setAccount is called, since no constructor sets it.
     */
    private Account account;
    /**
     * Holds 0 or 1 instead of a boolean. It stays 0 until setVpn is called, and
     * resetDeviceInformation leaves it untouched.
     */
    private int isVPN;

    /**
     * The two short constructors leave every device field null, so getServerVersion returns its
     * fallback until device data is set.
     */
    public AuthenticateRequest(String apiKey, String action) {
        this.action = action;
        this.apiKey = apiKey;
    }

    public AuthenticateRequest(String action) {
        this.action = action;
    }

    /**
     * Turns null strings into empty ones and trims the rest, for example " abc " becomes "abc".
     * isAdvertisingEnabled, osType, redirect and isTablet are stored exactly as passed and may
     * stay null.
     */
    public AuthenticateRequest(String action, String mac, String advertisingIdentifier,
                               String isAdvertisingEnabled, String sdkVersion,
                               String serverVersion, String osType, String appVersion, String ip,
                               String audid, String deviceVersion, String deviceId,
                               String deviceType, String redirect, String serialNumber,
                               String appKey, String s1, String s2, String s3, String s4,
                               String model, String isTablet, String teleID, String al) {
        this.action = action;
        this.mac = mac != null ? mac.trim() : "";
        this.advertisingIdentifier = advertisingIdentifier != null ? advertisingIdentifier.trim() : "";
        this.isAdvertisingEnabled = isAdvertisingEnabled;
        this.sdkVersion = sdkVersion != null ? sdkVersion.trim() : "";
        this.serverVersion = serverVersion != null ? serverVersion.trim() : "";
        this.osType = osType;
        this.appVersion = appVersion != null ? appVersion.trim() : "";
        this.ip = ip != null ? ip.trim() : "";
        this.audid = audid != null ? audid.trim() : "";
        this.deviceVersion = deviceVersion != null ? deviceVersion.trim() : "";
        this.deviceId = deviceId != null ? deviceId.trim() : "";
        this.deviceType = deviceType != null ? deviceType.trim() : "";
        this.redirect = redirect;
        this.serialNumber = serialNumber != null ? serialNumber.trim() : "";
        this.appKey = appKey != null ? appKey.trim() : "";
        // s1 to s4 also lose every line feed left after trimming, because the pattern \n matches
        // that character. For example, " a<line feed>b " trims to "a<line feed>b" and ends as
        // "ab".
        this.s1 = s1 != null ? s1.trim().replaceAll("\\n", "") : "";
        this.s2 = s2 != null ? s2.trim().replaceAll("\\n", "") : "";
        this.s3 = s3 != null ? s3.trim().replaceAll("\\n", "") : "";
        this.s4 = s4 != null ? s4.trim().replaceAll("\\n", "") : "";
        this.model = model != null ? model.trim() : "";
        this.isTablet = isTablet;
        this.teleID = teleID != null ? teleID.trim() : "";
        this.al = al != null ? al.trim() : "";
    }

    /**
     * Applies the same rules as the long constructor, field by field, but does not touch action. A
     * change to one rule has to be made in both places to keep them in step.
     */
    public void setDeviceInformation(String mac, String advertisingIdentifier,
                               String isAdvertisingEnabled, String sdkVersion,
                               String serverVersion, String osType, String appVersion, String ip,
                               String audid, String deviceVersion, String deviceId,
                               String deviceType, String redirect, String serialNumber,
                               String appKey, String s1, String s2, String s3, String s4,
                               String model, String isTablet, String teleID, String al) {
        this.mac = mac != null ? mac.trim() : "";
        this.advertisingIdentifier = advertisingIdentifier != null ? advertisingIdentifier.trim() : "";
        this.isAdvertisingEnabled = isAdvertisingEnabled;
        this.sdkVersion = sdkVersion != null ? sdkVersion.trim() : "";
        this.serverVersion = serverVersion != null ? serverVersion.trim() : "";
        this.osType = osType;
        this.appVersion = appVersion != null ? appVersion.trim() : "";
        this.ip = ip != null ? ip.trim() : "";
        this.audid = audid != null ? audid.trim() : "";
        this.deviceVersion = deviceVersion != null ? deviceVersion.trim() : "";
        this.deviceId = deviceId != null ? deviceId.trim() : "";
        this.deviceType = deviceType != null ? deviceType.trim() : "";
        this.redirect = redirect;
        this.serialNumber = serialNumber != null ? serialNumber.trim() : "";
        this.appKey = appKey != null ? appKey.trim() : "";
        this.s1 = s1 != null ? s1.trim().replaceAll("\\n", "") : "";
        this.s2 = s2 != null ? s2.trim().replaceAll("\\n", "") : "";
        this.s3 = s3 != null ? s3.trim().replaceAll("\\n", "") : "";
        this.s4 = s4 != null ? s4.trim().replaceAll("\\n", "") : "";
        this.model = model != null ? model.trim() : "";
        this.isTablet = isTablet;
        this.teleID = teleID != null ? teleID.trim() : "";
        this.al = al != null ? al.trim() : "";
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMac() {
        return mac;
    }

    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    public String getIsAdvertisingEnabled() {
        return isAdvertisingEnabled;
    }

    public void setIsAdvertisingEnabled(String isAdvertisingEnabled) {
        this.isAdvertisingEnabled = isAdvertisingEnabled;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getServerVersion() {
        // Returns "1.1" when the field is null or empty, but the field itself does not change.
        // Gson, which reads fields rather than getters, still sends the stored value.
        return serverVersion != null && !serverVersion.isEmpty() ? serverVersion : "1.1";
    }

    public String getOsType() {
        return osType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getIp() {
        return ip;
    }

    public String getAudid() {
        return audid;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }

    public String getModel() {
        return model;
    }

    public String getIsTablet() {
        return isTablet;
    }

    public String getTeleID() {
        return teleID;
    }

    public String getAl() {
        return al;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isVpn() {
        // True only for 1; any other stored value reads as false.
        return isVPN == 1;
    }

    public void setVpn(boolean vpn) {
        if (vpn) {
            isVPN = 1;
        } else {
            isVPN = 0;
        }
    }

    /**
     * Sets every device field back to null, including those that setDeviceInformation would have
     * made empty strings. The action, apiKey, account and isVPN are kept.
     */
    public void resetDeviceInformation() {
        mac = null;
        advertisingIdentifier = null;
        isAdvertisingEnabled = null;
        sdkVersion = null;
        serverVersion = null;
        osType = null;
        appVersion = null;
        ip = null;
        audid = null;
        deviceVersion = null;
        deviceId = null;
        deviceType = null;
        redirect = null;
        serialNumber = null;
        appKey = null;
        s1 = null;
        s2 = null;
        s3 = null;
        s4 = null;
        model = null;
        isTablet = null;
        teleID = null;
        al = null;
    }
}
