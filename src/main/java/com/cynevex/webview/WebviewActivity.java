/*
 * Hosts a WebView that loads a web app after sending device details to an API. onStart checks
 * connectivity and calls authenticateDeviceInformation, whose observer hands either the returned
 * redirect or the default URL to loadUrl. The activity also implements WebViewInterface, so page
 * JavaScript reaching it as "Android" can open the browser, store or clear the API key, ask for
 * signed device details and open a share sheet. onStart, loadUrl and the connectivity receiver
 * each show the same non-cancelable "Try Again" dialog, which retries only once a connection
 * exists. A progress bar blocks touches from creation until a page finishes loading or the
 * activity pauses.
 */
package com.cynevex.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cynevex.R;
import com.cynevex.data.local.AdvertisingId;
import com.cynevex.data.local.SharedPrefController;
import com.cynevex.data.models.AuthResponse;
import com.cynevex.data.models.AuthenticateRequest;
import com.cynevex.data.models.ShareContent;
import com.cynevex.data.network.NetworkCall;
import com.cynevex.utils.CustomConnectivityManager;
import com.cynevex.utils.DeviceInformation;
import com.cynevex.utils.WebviewHelper;
import com.cynevex.utils.WebviewValuesConfig;

import java.util.Observable;
import java.util.Observer;

public class WebviewActivity extends AppCompatActivity implements WebViewInterface {
    WebView mWebView;
    View overlayBackground;
    ImageView overlay;
    private ProgressBar bar;
    /**
     * Stays false until the first onPause, so onResume fetches the advertising ID again only on
     * resumes that follow a pause; onCreate fetches it for the first start.
     */
    private boolean processResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdvertisingId.getAdvertisingId(getApplicationContext());
        setContentView(R.layout.activity_webview);
        overlayBackground = findViewById(R.id.overlay_background);
        overlay = findViewById(R.id.overlay);
        mWebView = findViewById(R.id.webview);
        // The bar shown here also makes the window ignore touches until onPageFinished or onPause
        // calls hideProgressBar.
        showProgressBar();
        // Must come after findViewById, because setupWebview dereferences mWebView.
        setupWebview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Authentication, and with it the page load, runs in onStart, so it repeats each time the
        // activity becomes visible again.
        if (CustomConnectivityManager.isConnected(this)) {
            authenticateDeviceInformation();
        } else {
            if (mWebView != null) {
                mWebView.stopLoading();
            }

            final AlertDialog alertDialog = getAlertDialog();
            alertDialog.show();

            // getButton returns the button only after show(). Replacing its click listener also
            // drops the dialog's automatic dismiss, so the dialog stays open while the device is
            // still offline.
            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CustomConnectivityManager.isConnected(getApplicationContext())) {
                        authenticateDeviceInformation();
                        if (mWebView != null && mWebView.getVisibility() != View.VISIBLE) {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Added again on every resume because onPause removes it; setupWebview adds it on
            // first creation.
            mWebView.addJavascriptInterface(new WebJavascriptInterface(this), "Android");
            // Any result other than the string "null" loads the default URL and clears the cache.
            // For example, a page function that returns false yields "false", which is not "null",
            // so it also triggers the reload.
            mWebView.evaluateJavascript("isMaintenance()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!value.equals("null")) {
                        loadUrl(WebviewValuesConfig.getDefaultUrl());
                        mWebView.clearCache(true);
                    }
                }
            });
            // appFocus and homeFocus are called only for their effect inside the page; their
            // results are ignored.
            mWebView.evaluateJavascript("appFocus()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
            mWebView.evaluateJavascript("homeFocus()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        // Registered here and unregistered in onPause, so loss of connection is reported only
        // while the activity is in the foreground.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (processResume) {
            AdvertisingId.getAdvertisingId(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        hideProgressBar();
        super.onPause();
        // Records that a pause happened, so the next onResume fetches the advertising ID again.
        processResume = true;
        // unregisterReceiver throws IllegalArgumentException when the receiver isn't registered.
        // It is caught so that onPause still goes on to remove the bridge.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        mWebView.removeJavascriptInterface("Android");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history. Only when there is no history does the
        // activity handle it.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebview() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebView.setWebContentsDebuggingEnabled(true);
        // Appends the configured suffix to the WebView's current user-agent string rather than
        // replacing it.
        settings.setUserAgentString(settings.getUserAgentString().concat(WebviewValuesConfig.getCustomUserAgent(getApplicationContext())));
        mWebView.setInitialScale(100);
        // CustomWebViewClient decides which links stay in the view and hides the overlays once
        // loading ends.
        mWebView.setWebViewClient(new CustomWebViewClient());

        // Makes this activity reachable from page JavaScript as window.Android.
        mWebView.addJavascriptInterface(new WebJavascriptInterface(this), "Android");

        mWebView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));

        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * Acts only on broadcasts where no available network exists, and then shows the Try Again
     * dialog. On retry with a connection, a WebView that already has a URL is reloaded; otherwise
     * it is set up again and the default URL is loaded.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network and a network that isn't available are both treated as
                // offline.
                boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();
                if (!isConnected) {
                    if (mWebView != null) {
                        mWebView.stopLoading();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog alertDialog = getAlertDialog();
                            alertDialog.show();

                            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (CustomConnectivityManager.isConnected(getApplicationContext())) {
                                        // A null or empty URL means no page was ever loaded, so a
                                        // reload would show nothing and the default URL is loaded
                                        // instead.
                                        if (mWebView != null && mWebView.getUrl() != null && !mWebView.getUrl().isEmpty()) {
                                            mWebView.reload();
                                            mWebView.setVisibility(View.VISIBLE);
                                        } else {
                                            setupWebview();
                                            loadUrl(WebviewValuesConfig.getDefaultUrl());
                                            mWebView.setVisibility(View.VISIBLE);
                                        }
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * Builds the request from device details, adds the stored API key if there is one, and sends
     * it as a GET to the URL that WebviewHelper builds from the API base. The observer then loads
     * either the redirect or the default URL.
     */
    private void authenticateDeviceInformation() {
        final Observer observer = new Observer() {
            @Override
            public void update(final Observable observable, Object o) {
                // The WebView must be used on the UI thread, so the response is handled inside
                // runOnUiThread whatever thread notifies the observer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthResponse response = ((NetworkCall.ObservableGetResponse) observable).getResponse();

                        // The redirect is used only when all three flags equal 1 and the redirect
                        // is non-empty. For example, apiSuccess 1, actionSuccess 1 and hasData 0
                        // fall back to the default URL.
                        if (response.getApiSuccess() == 1 && response.getActionSuccess() == 1 &&
                                response.getHasData() == 1 && response.getRedirect() != null && !response.getRedirect().isEmpty()) {
                            loadUrl(response.getRedirect());
                        } else {
                            loadUrl(WebviewValuesConfig.getDefaultUrl());
                        }
                    }
                });
            }
        };

        AuthenticateRequest request = new AuthenticateRequest("signup", DeviceInformation.getMacAddress(this),
                SharedPrefController.getAdvertisingId(this),
                String.valueOf(SharedPrefController.getAdvertisingIsEnabled(this)),
                String.valueOf(DeviceInformation.getSdkVersion()),
                "1.1", "2",
                "1.0",
                DeviceInformation.getIP(),
                DeviceInformation.getAUDID(this),
                DeviceInformation.getDeviceVersion(),
                DeviceInformation.getDeviceId(this),
                DeviceInformation.getDeviceType(),
                "0",
                DeviceInformation.getSerialID(),
                "APP_KEY_PLACEHOLDER",
                DeviceInformation.getS1(this),
                DeviceInformation.getS2(),
                DeviceInformation.getS3(),
                DeviceInformation.getS4(),
                DeviceInformation.getDeviceModel(), DeviceInformation.isTablet(getApplicationContext()),
                "",
                "");

        // The key stored by provideApiKey is sent when present. logOut clears it, so requests
        // after a logout go without it.
        String apiKey = SharedPrefController.getApiKey(this);
        if (apiKey != null) {
            request.setApiKey(apiKey);
        }

        NetworkCall.getCall(WebviewHelper.generateUrl(WebviewValuesConfig.getApiUrl(), request)).addObserver(observer);
    }

    /**
     * Loads a specific url in the webview.
     *
     * @param url Url to load in the webview
     */
    private void loadUrl(String url) {
        if (mWebView == null) {
            setupWebview();
        }

        // When a referrer is stored, the referral code is appended as the r parameter. For
        // example, /home becomes /home?r= followed by the code, and /home?a=1 becomes /home?a=1&r=
        // followed by the code. Strings containing "javascript", such as the callbacks from
        // getDeviceDetails, pass through unchanged.
        if (!SharedPrefController.getReferrer(this).isEmpty() && !url.contains("javascript")) {
            url = url.contains("?") ?
                    url.concat("&r=") : url.concat("?r=");

            url = url.concat(SharedPrefController.getReferralCode(this));
        }

        if (CustomConnectivityManager.isConnected(this)) {
            // Nothing is loaded once the activity is finishing or has no window.
            if (!isFinishing() && getWindow() != null) {
                mWebView.loadUrl(url);
            }
        } else {
            mWebView.stopLoading();

            final AlertDialog alertDialog = getAlertDialog();
            alertDialog.show();
            // The anonymous listener can capture only an effectively final local, and url was
            // reassigned above.
            final String finalUrl = url;
            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CustomConnectivityManager.isConnected(getApplicationContext())) {
                        // The retry goes through loadUrl again, so losing the connection again
                        // shows another dialog.
                        loadUrl(finalUrl);
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns an alert dialog with a "Try Again" button
     *
     * @return AlertDialog
     */
    private AlertDialog getAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Back and outside taps can't close the dialog; it is dismissed only by the Try Again
        // handlers that callers install, and only once a connection exists.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.are_you_connected));
        alertDialog.setMessage(getString(R.string.check_your_connection_to_the_internet_and_try_again));
        // A listener is passed here so that the button exists. Callers replace the button's click
        // handler after show().
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        return alertDialog;
    }

    /**
     * Logs navigations, keeps links to other hosts than the web app's out of the view (they would
     * get the bridge) by opening them in the browser, and hides the loading overlays once a page
     * has finished loading
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Logs each navigation URL at error level under LOADWEBVIEW, then defers to the string
            // overload so both callback paths apply the same host rule.
            Log.e("LOADWEBVIEW", request.getUrl().toString());
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps URLs on the default URL's host inside the WebView. Any other
            // host, or a URI with no host such as a tel: link, is sent to openBrowser, and the
            // WebView's own load is cancelled.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(Uri.parse(WebviewValuesConfig.getDefaultUrl()).getHost())) {
                return false;
            }
            openBrowser(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The overlays are hidden on the first finished page; later finishes only hide the
            // progress bar.
            if (overlay.getVisibility() == View.VISIBLE ||
                    overlayBackground.getVisibility() == View.VISIBLE) {
                overlayBackground.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }

            // This also turns touches back on after showProgressBar blocked them.
            hideProgressBar();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only delegates to the base class. Offline handling lives in the dialogs, not here.
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Shows a progress bar
     */
    private void showProgressBar() {
        // The first call creates the bar and adds it over the content; later calls only make the
        // existing bar visible again.
        if (bar == null) {
            bar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            bar.setLayoutParams(params);
            addContentView(bar, params);

            // Context.getColor exists only from API 23 (M); older versions use Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bar.getIndeterminateDrawable().setColorFilter(getColor(R.color.purple), PorterDuff.Mode.SRC_IN);
            } else {
                bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.purple), PorterDuff.Mode.SRC_IN);
            }
        } else {
            bar.setVisibility(View.VISIBLE);
        }

        bar.bringToFront();
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideProgressBar clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Hides the progress bar
     */
    private void hideProgressBar() {
        if (bar != null) {

            try {
                // If the sleep is interrupted, the stack trace is printed and the bar is still
                // hidden.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bar.setVisibility(View.GONE);
        }

        // Runs even when no bar was ever created, so touches are turned back on in every case.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Open the url in a browser
     *
     * @param url Url to open
     */
    @Override
    public void openBrowser(String url) {
        // If no app can handle the URI, ActivityNotFoundException is swallowed and nothing is
        // shown to the user.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
        } catch (NullPointerException | ActivityNotFoundException e) {
            //do nothing
        }
    }

    @Override
    public void logOut() {
        // Bridge methods are called off the main thread. Posting to the UI thread first means the
        // Handler created inside binds to the main looper, which clears the API key 250 ms later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SharedPrefController.clearApiKey(getApplicationContext());
                    }
                }, 250);
            }
        });

    }

    /**
     * Builds the same request as authenticateDeviceInformation but without the API key, encodes
     * and signs it, and puts both into the callback template. For example, the template
     * javascript:cb({data},{signature}) becomes javascript:cb('E',"S"), with the data in single
     * quotes and the signature in double quotes.
     */
    @Override
    public void getDeviceDetails(final String callbackFunction) {

        AuthenticateRequest request = new AuthenticateRequest("signup", DeviceInformation.getMacAddress(this),
                SharedPrefController.getAdvertisingId(this),
                String.valueOf(SharedPrefController.getAdvertisingIsEnabled(this)),
                String.valueOf(DeviceInformation.getSdkVersion()),
                "1.1", "2",
                "1.0",
                DeviceInformation.getIP(),
                DeviceInformation.getAUDID(this),
                DeviceInformation.getDeviceVersion(),
                DeviceInformation.getDeviceId(this),
                DeviceInformation.getDeviceType(),
                "0",
                DeviceInformation.getSerialID(),
                "APP_KEY_PLACEHOLDER",
                DeviceInformation.getS1(this),
                DeviceInformation.getS2(),
                DeviceInformation.getS3(),
                DeviceInformation.getS4(),
                DeviceInformation.getDeviceModel(), DeviceInformation.isTablet(getApplicationContext()),
                "",
                "");

        final String encodedRequest = WebviewHelper.generateEncodedCall(request);
        // The signature is computed over the encoded string, so the page receives exactly the
        // string that was signed.
        final String signature = WebviewHelper.generateSignature(encodedRequest);

        // loadUrl uses the WebView, which must happen on the UI thread, while this method is
        // called on the bridge's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String modifiedCallback = callbackFunction.replace("{data}", "'".concat(encodedRequest).concat("'"))
                        .replace("{signature}", "\"".concat(signature).concat("\""));
                // Because the callback contains "javascript", loadUrl adds no referral parameter
                // to it.
                loadUrl(modifiedCallback);
            }
        });
    }

    @Override
    public void provideApiKey(String key) {
        // Later authenticateDeviceInformation calls send the stored key.
        SharedPrefController.setApiKey(this, key);
    }

    @Override
    public void openShareSheet(String shareContentJson) {
        try {
            // If the JSON is malformed, Gson throws JsonSyntaxException and a toast is shown
            // instead of the share sheet.
            ShareContent shareContent = new Gson().fromJson(shareContentJson, ShareContent.class);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent.text);

            // A non-empty url is attached as EXTRA_STREAM while the type stays text/plain. For
            // example, {"text":"Hi","url":""} shares only the text.
            if (!shareContent.url.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareContent.url));
            }

            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } catch (JsonSyntaxException exception) {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.something_wrong),Toast.LENGTH_SHORT).show();
        }
    }
}
