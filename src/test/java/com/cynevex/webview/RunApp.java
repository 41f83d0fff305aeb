package com.cynevex.webview;

import android.os.Looper;
import android.webkit.WebView;

import com.cynevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, under Robolectric: the LAUNCHER activity, against the sign-in
 * stand-in (java stubs/ApiServer.java), then prints the URL that the WebView loads. Not one of the
 * tests: run it by name, mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws InterruptedException {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        for (int i = 0; i < 400 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
