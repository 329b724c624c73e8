/*
 * Shows the app's web content in a WebView with JavaScript on, registers a push handler at
 * startup, and hands a downloaded APK to the system installer. onCreate passes the loader and
 * splash views to the WebView client, loads Global.url, and makes the retry button reload the
 * page. startRefreshActivity is called from the OK button of RefreshAppATask's dialog, once the
 * APK file exists.
 */
package com.ixmeren.agent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.onesignal.OneSignal;

public class MainActivity extends Activity {
    WebView webView;
    View notConnectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init() is what makes the handler active; the builder alone only holds it.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .init();

        notConnectView = findViewById(R.id.notConnectView);
        FrameLayout loaderView = findViewById(R.id.loaderView);
        FrameLayout splashView = findViewById(R.id.splashView);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client gets the loader and splash views and this activity, so page events can show
        // or hide them and the not-connected screen.
        webView.setWebViewClient(new MyWebViewClient(loaderView, splashView, this));
        webView.loadUrl(Global.url);

        findViewById(R.id.notConnectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the last requested page after the not-connected screen has been shown
                // for a load error.
                webView.reload();
            }
        });
    }

    public void startRefreshActivity() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", RefreshApp.getRefreshApkFile(this));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without this read grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
