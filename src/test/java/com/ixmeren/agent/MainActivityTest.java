/*
 * Robolectric tests for the activity's page loading, error screen, push handling and update flow.
 * setUp starts one shared local HttpServer that serves bodies from the static files map by path,
 * answering 404 otherwise, points Global.url at it and creates a fresh activity. checkUpdate
 * publishes a version manifest and an APK body, runs RefreshApp, then polls the main looper until
 * a condition holds, since the download runs on a background thread. Several tests change the
 * default Locale to check localized text.
 */
package com.ixmeren.agent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Request path to response body; static because the one server handler serves every test, and
     * cleared in each setUp.
     */
    static final Map<String, String> files = new HashMap<>();
    /**
     * Created once and kept for all tests; port 0 lets the system pick a free port, read back into
     * site.
     */
    static HttpServer server;

    MainActivity activity;
    WebView webView;
    WebViewClient client;
    String site;
    File apk;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                String body = files.get(exchange.getRequestURI().getPath());
                // Length 0 sends a body of any length in chunks; -1 sends no body, used for the
                // 404.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : 0);
                exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                exchange.close();
            });
            server.start();
        }
        files.clear();
        // FileProvider keeps the first test's files folder for its authority; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        site = "http://localhost:" + server.getAddress().getPort();
        Global.url = site + "/start";
        // Reset so no site recorded by an earlier test carries over.
        Global.urlFinal = "";
        // setupActivity runs onCreate, so the first page load starts here against the local
        // server.
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        apk = RefreshApp.getRefreshApkFile(activity);
    }

    @Test
    public void startLoadsStartPageUnderSplash() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(Global.url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashView).getVisibility());
    }

    @Test
    public void linkLoadsInSameWebView() {
        // true means the client loaded the link itself in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, site + "/link"));
        assertEquals(site + "/link", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageFinishedHidesSplashAndKeepsFirstSite() {
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(Global.url);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.GONE, activity.notConnectView.getVisibility());
        assertEquals("http://localhost", Global.urlFinal);

        // A later page on another host must not replace the recorded site.
        webView.loadUrl("https://other.example/page");
        shadowOf(getMainLooper()).idle();
        assertEquals("http://localhost", Global.urlFinal);
    }

    @Test
    public void errorScreenIsLocalizedAndTryAgainReloads() {
        // "pt" selects Portuguese text; German, set later, has no translation and falls back to
        // "Try again".
        Locale.setDefault(new Locale("pt"));
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", Global.url);
        Button button = activity.findViewById(R.id.notConnectButton);
        assertEquals("Tentar novamente", button.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.notConnectText2)).getText().toString().endsWith("help@support.example."));
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());

        // After an error, a finished page keeps the error screen visible and records no site.
        client.onPageFinished(webView, Global.url);
        assertEquals(View.VISIBLE, activity.notConnectView.getVisibility());
        assertEquals("", Global.urlFinal);

        Locale.setDefault(Locale.GERMAN);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", Global.url);
        assertEquals("Try again", button.getText().toString());
        button.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void pushReachesRegisteredHandler() throws Exception {
        // Simulates a push carrying a url field; the registered handler is expected to log
        // "notificationReceived" under MYLOG.
        OneSignal.receive(new JSONObject("{\"url\": \"/news\"}"));
        assertTrue(ShadowLog.getLogsForTag("MYLOG").stream().anyMatch(log -> log.msg.equals("notificationReceived")));
    }

    /**
     * The manifest gives a version, a relative APK path and update messages keyed by language with
     * a "default" entry; the tests show "2.0" counts as newer and "1.0" as the installed version.
     */
    void checkUpdate(String version, BooleanSupplier done) throws InterruptedException {
        files.put("/apk.json", "{\"version\": \"" + version + "\", \"url\": \"/new.apk\","
                + " \"update_message\": [{\"default\": \"New version\", \"ru\": \"Новая версия\"}]}");
        files.put("/new.apk", "APK");
        // Points the update requests at the local server.
        Global.urlFinal = site;
        RefreshApp.run(activity);
        // Up to 200 polls of 25 ms, about 5 s; each idle runs queued main-thread work such as
        // onPostExecute.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerVersionDownloadsAndAsksToInstall() throws Exception {
        Locale.setDefault(new Locale("ru"));
        checkUpdate("2.0", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With locale "ru" the "ru" entry of update_message is used.
        assertEquals("Новая версия", shadowOf(dialog).getMessage().toString());
        assertEquals("APK", Files.readString(apk.toPath()));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI is the provider authority, the provider's "download" path and the APK file name.
        assertEquals("content://com.ixmeren.agent.provider/download/lottoagent.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateMessageFallsBackToDefault() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        checkUpdate("2.0", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadedApkGoesStraightToInstaller() throws Exception {
        // An APK already on disk with a newer version starts the installer directly, with no
        // dialog.
        Files.writeString(apk.toPath(), "APK");
        checkUpdate("2.0", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionDeletesLeftApk() throws Exception {
        Files.writeString(apk.toPath(), "APK");
        // A version equal to the installed one deletes the leftover APK.
        checkUpdate("1.0", () -> !apk.exists());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoDialog() throws Exception {
        // Runs the task directly against a path the server answers with 404.
        RefreshAppATask task = new RefreshAppATask();
        task.init(activity, "New version");
        // get() waits for doInBackground; the idle then runs onPostExecute.
        task.execute(site + "/missing.apk").get();
        shadowOf(getMainLooper()).idle();
        // Neither the APK nor the ".part" file is left in the download folder.
        assertEquals(0, apk.getParentFile().list().length);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
