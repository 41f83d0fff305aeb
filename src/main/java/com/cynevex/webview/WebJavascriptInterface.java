/*
 * Exposes a JavaScript bridge to pages in the WebView. Each @JavascriptInterface method passes its
 * call on unchanged to the WebViewInterface given at construction, which the activity implements.
 */
package com.cynevex.webview;

import android.webkit.JavascriptInterface;

public class WebJavascriptInterface {

    private final WebViewInterface mWebviewInterface;

    WebJavascriptInterface(WebViewInterface webviewInterface) {
        this.mWebviewInterface = webviewInterface;
    }

    @JavascriptInterface
    public void openWindow(String url) {
        mWebviewInterface.openBrowser(url);
    }

    @JavascriptInterface
    public void logout(String s) {
        // The string argument is ignored, and only the logout action is passed on.
        mWebviewInterface.logOut();
    }

    @JavascriptInterface
    public void getDeviceDetails(String callbackFunction) {
        mWebviewInterface.getDeviceDetails(callbackFunction);
    }

    @JavascriptInterface
    public void provideApiKey(String key) {
        mWebviewInterface.provideApiKey(key);
    }

    @JavascriptInterface
    public void openShareSheet(String shareContentJson) {
        mWebviewInterface.openShareSheet(shareContentJson);
    }

}
