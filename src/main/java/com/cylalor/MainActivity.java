/*
 * Shows the site named by the siteUrl string resource in a single WebView, with a progress dialog
 * that cannot be cancelled while pages load. onCreate calls loadSite, which creates the dialog and
 * a shared AlertDialog.Builder before installing SiteWebViewClient. The client uses both fields to
 * show and hide progress and to offer a retry or an exit when the start page fails. Back presses
 * step through the WebView history before leaving the activity.
 */
package com.cylalor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private WebView mWebView;
    private ProgressDialog progress;
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadSite();
    }

    public void loadSite() {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.s_waiting));
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.loadUrl(getString(R.string.siteUrl));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // The builder is created before the client is installed because onReceivedError uses this
        // field.
        builder = new AlertDialog.Builder(this);
        mWebView.setWebViewClient(new SiteWebViewClient());
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when no earlier page is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving its window when the activity is
        // destroyed.
        progress.dismiss();
        Toast.makeText(this, getString(R.string.s_goodBye), Toast.LENGTH_LONG).show();
        super.onDestroy();
    }

    private class SiteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps every clicked link inside this WebView, and the dialog stays up
            // until onPageFinished.
            progress.show();
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.dismiss();

            // The welcome toast needs an exact string match with siteUrl.
            if(url.equals(getString(R.string.siteUrl))) {
                Toast.makeText(MainActivity.this, getString(R.string.s_welcome), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Uri url = request.getUrl();
            // only errors on the start page (with or without trailing slash) show the dialog
            if (!getString(R.string.siteUrl).equals(url.toString())
                    && !((getString(R.string.siteUrl)) + "/").equals(url.toString())) {
                return;
            }
            // Each error sets up the same builder again, and create() makes a new dialog from it.
            builder.setMessage(getString(R.string.s_error));
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.s_try_again), (dialog, id) -> {
                mWebView.reload();
                dialog.cancel();
            });

            builder.setNegativeButton(getString(R.string.s_i_will_head_later), (dialog, id) -> {
                // Choosing to leave finishes the activity, which runs onDestroy.
                finish();
                dialog.cancel();
            });
            builder.create().show();
            super.onReceivedError(view, request, error);
        }

    }
}
