/*
 * Robolectric tests of WebviewActivity against the AuthServer rule, which answers each sign-in
 * GET. ShadowPage replaces the WebView's script evaluation. Each test launches the activity
 * through create, start and resume, then drives it as the system or the page would. Network
 * changes go through the shadow ConnectivityManager and a broadcast, and page calls go through the
 * bridge registered as "Android". Page answers go through the captured callbacks. The waiting
 * loops sleep and idle the main looper, since the sign-in answer comes back on NetworkCall's own
 * thread.
 */
package com.cynevex.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cynevex.AuthServer;
import com.cynevex.R;
import com.cynevex.data.local.SharedPrefController;
import com.cynevex.utils.WebviewHelper;
import com.cynevex.utils.WebviewValuesConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebviewActivityTest.ShadowPage.class)
public class WebviewActivityTest {
    /**
     * The page: keeps every script the activity asks it to run, so a test can answer each one.
     */
    @Implements(WebView.class)
    public static class ShadowPage extends ShadowWebView {
        /**
         * Insertion order is kept so a test can check the order in which scripts were asked. A
         * script asked twice keeps its first place and its last callback.
         */
        final Map<String, ValueCallback<String>> scripts = new LinkedHashMap<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.put(script, callback);
        }
    }

    @Rule
    public final AuthServer server = new AuthServer();
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;
    private WebView webView;

    private void launch() {
        // A second launch in one test builds a new activity and replaces all three fields.
        controller = Robolectric.buildActivity(WebviewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each idle runs whatever other threads
        // posted to the main looper meanwhile.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String awaitLoad() throws InterruptedException {
        // A new WebView has loaded nothing, so the first non-null URL is where sign-in sent it.
        await(() -> page().getLastLoadedUrl() != null);
        return page().getLastLoadedUrl();
    }

    private ShadowPage page() {
        return Shadow.extract(webView);
    }

    private WebJavascriptInterface bridge() {
        // Null while no bridge is registered under that name, as after pause.
        return (WebJavascriptInterface) page().getJavascriptInterface("Android");
    }

    private ProgressBar progressBar() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The progress bar is expected as the last child of the content view, added over the
        // layout.
        return (ProgressBar) content.getChildAt(content.getChildCount() - 1);
    }

    private boolean touchBlocked() {
        // The window takes no touch while this flag is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes CustomConnectivityManager.isConnected false; a connected
        // Wi-Fi network makes it true.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void loseConnection() {
        setOnline(false);
        // The broadcast reaches the activity's receiver, and idling runs that receiver before the
        // test looks for a dialog.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tryAgain(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void launchShowsLayoutProgressBarAndSetsUpWebView() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_background).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, progressBar().getVisibility());
        assertTrue(touchBlocked());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // getCustomUserAgent starts with a space, so the expected value is the WebView's own agent
        // with it appended.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(WebviewValuesConfig.getCustomUserAgent(activity)));
        assertNotNull(bridge());
    }

    @Test
    public void signInSendsSignedDeviceRequestAndLoadsRedirect() throws Exception {
        launch();
        assertEquals(AuthServer.REDIRECT, awaitLoad());
        Map<String, String> query = server.queries.get(0);
        // AuthServer checks nothing, so the signature is recomputed here from the data it
        // received.
        assertEquals(WebviewHelper.generateSignature(query.get("data")), query.get("signature"));
        String request = server.lastRequest();
        assertTrue(request, request.contains("\"action\":\"signup\"") && request.contains("\"appVersion\":\"1.0\""));
        // No key is stored yet, so the first sign-in sends none.
        assertFalse(request.contains("api_key"));
    }

    @Test
    public void signInFallsBackToDefaultUrlWhenRefusedOrUnreachable() throws Exception {
        // With action_success and has_data at 0, the redirect must be ignored in favour of the
        // default URL.
        server.answer = "{\"api_success\":1,\"action_success\":0,\"has_data\":0,\"redirect\":\"" + AuthServer.REDIRECT + "\"}";
        launch();
        assertEquals(WebviewValuesConfig.getDefaultUrl(), awaitLoad());

        // Stopping the server makes the GET fail, so NetworkCall returns its failure response and
        // the default URL loads again.
        server.after();
        launch();
        assertEquals(WebviewValuesConfig.getDefaultUrl(), awaitLoad());
    }

    @Test
    public void referralCodeIsAppendedExceptToJavascript() throws Exception {
        SharedPrefController.setReferrer(RuntimeEnvironment.getApplication(), "friend");
        SharedPrefController.setReferralCode(RuntimeEnvironment.getApplication(), "CODE");
        launch();
        // REDIRECT already has a query, so the code follows '&'; the default URL has none, so
        // below it follows '?'. The referrer never appears in the URL.
        assertEquals(AuthServer.REDIRECT + "&r=CODE", awaitLoad());

        // An empty object carries no flags, so sign-in falls back to the default URL.
        server.answer = "{}";
        launch();
        assertEquals(WebviewValuesConfig.getDefaultUrl() + "?r=CODE", awaitLoad());

        bridge().getDeviceDetails("javascript:done()");
        // A javascript: URL is loaded as given, with no referral code added.
        assertEquals("javascript:done()", page().getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsDialogAndTryAgainSignsInOnceOnline() throws Exception {
        setOnline(false);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.try_again), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Pressing try again while still offline keeps the dialog up and sends no request.
        tryAgain(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(server.queries.isEmpty());

        setOnline(true);
        // Once online, try again closes the dialog and signs in.
        tryAgain(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(AuthServer.REDIRECT, awaitLoad());
    }

    @Test
    public void lostConnectionShowsDialogAndTryAgainReloads() throws Exception {
        launch();
        awaitLoad();
        loseConnection();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        setOnline(true);
        tryAgain(dialog);
        // After a lost connection, try again reloads the current page once.
        assertEquals(1, page().getReloadInvocations());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resumeAsksThePageAndLoadsDefaultUrlInMaintenance() throws Exception {
        launch();
        assertEquals(AuthServer.REDIRECT, awaitLoad());
        // Once the redirect is loaded, exactly these three scripts have been asked, in this order.
        assertEquals("[isMaintenance(), appFocus(), homeFocus()]", page().scripts.keySet().toString());

        // The page's "null" answer leaves the URL alone; "true" loads the default URL and clears
        // the cache.
        page().scripts.get("isMaintenance()").onReceiveValue("null");
        assertEquals(AuthServer.REDIRECT, page().getLastLoadedUrl());
        page().scripts.get("isMaintenance()").onReceiveValue("true");
        assertEquals(WebviewValuesConfig.getDefaultUrl(), page().getLastLoadedUrl());
        assertTrue(page().wasClearCacheCalled());
    }

    @Test
    public void pauseHidesBarRemovesBridgeAndStopsListeningUntilResume() {
        launch();
        controller.pause();
        assertEquals(View.GONE, progressBar().getVisibility());
        assertFalse(touchBlocked());
        assertNull(bridge());
        // While paused, a lost connection must show no dialog; after resume it must show one
        // again.
        loseConnection();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.resume();
        assertNotNull(bridge());
        loseConnection();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        launch();
        // The shadow's flag decides what canGoBack answers to the activity.
        page().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageFinishedHidesOverlaysAndProgressBar() {
        launch();
        // Calling the client directly plays a finished load without a real page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AuthServer.REDIRECT);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_background).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.GONE, progressBar().getVisibility());
        assertFalse(touchBlocked());
    }

    @Test
    public void openWindowOpensTheBrowser() {
        launch();
        bridge().openWindow("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());

        // A link in the page to another host opens in the browser, away from the bridge.
        Function<String, WebResourceRequest> link = url -> (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // The proxy answers every method with the link's Uri, so getUrl gives it. The redirect's
        // own host returns false and stays in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.apply("https://other.example/")));
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.apply(AuthServer.REDIRECT)));
    }

    @Test
    public void logoutClearsApiKey250MillisLater() {
        launch();
        SharedPrefController.setApiKey(activity, "key");
        bridge().logout("");
        // idleFor moves the looper's clock: at 200 ms the key is still there, and at 250 ms it is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("key", SharedPrefController.getApiKey(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNull(SharedPrefController.getApiKey(activity));
    }

    @Test
    public void getDeviceDetailsRunsCallbackWithEncodedRequestAndSignature() {
        launch();
        // The regex expects {data} replaced by the encoded request in single quotes and
        // {signature} by the signature in double quotes. The data may hold no line break.
        bridge().getDeviceDetails("javascript:receive({data}, {signature})");
        Matcher call = Pattern.compile("javascript:receive\\('([^'\\n]+)', \"([0-9a-f]{64})\"\\)").matcher(page().getLastLoadedUrl());
        assertTrue(page().getLastLoadedUrl(), call.matches());
        assertEquals(WebviewHelper.generateSignature(call.group(1)), call.group(2));
        String request = new String(android.util.Base64.decode(call.group(1), android.util.Base64.DEFAULT));
        assertTrue(request, request.contains("\"action\":\"signup\""));
    }

    @Test
    public void providedApiKeyIsSentOnNextSignIn() throws Exception {
        launch();
        awaitLoad();
        bridge().provideApiKey("key-1");
        // Restarting brings the activity back through start and resume. The test expects a second
        // sign-in that carries the provided key.
        controller.pause().stop().restart();
        await(() -> server.queries.size() == 2);
        assertTrue(server.lastRequest(), server.lastRequest().contains("\"api_key\":\"key-1\""));
    }

    @Test
    public void openShareSheetSendsTextAndUrl() {
        launch();
        bridge().openShareSheet("{\"text\":\"Join me\",\"url\":\"https://example.com/i.png\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Join me", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The url field is sent as an EXTRA_STREAM Uri beside the text.
        assertEquals(Uri.parse("https://example.com/i.png"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSheetLeavesOutEmptyUrlAndToastsOnBadJson() {
        launch();
        bridge().openShareSheet("{\"text\":\"Join me\",\"url\":\"\"}");
        // An empty url adds no stream extra.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));

        bridge().openShareSheet("not json");
        // Bad JSON starts no activity and shows the something_wrong toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }
}
