package com.cynevex.webview;

public interface WebViewInterface {

    /**
     * Opens a webpage in the browser
     *
     * @param url Link to open
     */
    void openBrowser(String url);

    /**
     * Logs the user out
     */
    void logOut();

    /**
     * Returns the device information
     *
     * @param callbackFunction callback script with {data} and {signature} placeholders
     */
    void getDeviceDetails(String callbackFunction);

    /**
     * Sets the user's api key
     *
     * @param key api key
     */
    void provideApiKey(String key);

    /**
     * Opens a share sheet in the app
     * @param shareContentJson Json string containing the message and URL
     */
    void openShareSheet(String shareContentJson);
}
