/*
 * Shows a URL in a full-screen WebView under a custom toolbar: the title comes from the intent,
 * and the subtitle shows the current URL. Before the first load, cookies are enabled and the
 * user's token, if one is stored, is written as a BTSESSION cookie for the base URL; with no
 * token, all cookies are removed. The nested WebViewClient keeps each navigation inside the
 * WebView, refreshing the subtitle and the progress bar, and reports load, HTTP and SSL errors to
 * DiagnosisManager. The back key steps back through the WebView history before it closes the
 * screen.
 */
package com.meltelin.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.R;
import com.midenex.utils.SharedPreferencesUtil;

public class BTWebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    public static final String URL = "URL";
    public static final String TITLE = "Title";
    private String urlToLoad;
    private String toolbarTitle;

    /**
     * Puts the URL and title under the URL and TITLE keys that onCreate reads back.
     */
    public static void load(Context context, String url, String title) {
        Intent intent = new Intent(context, BTWebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because the window features are fixed once the
            // content is set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_blweb_view);
            urlToLoad = getIntent().getStringExtra(URL);
            toolbarTitle = getIntent().getStringExtra(TITLE);
            CookieManager.getInstance().setAcceptCookie(true);
            // Called after urlToLoad is read, so the null subtitle falls back to the initial URL.
            customToolbarTitle(null, toolbarTitle);
            // The session cookie is set before loadUrl, so the first request already carries it.
            this.setCookiesToWebView();
            webView = (WebView) findViewById(R.id.btWebView);
            ProgressBar snippetProgress = (ProgressBar) findViewById(R.id.progressBar);
            // JavaScript is turned on here and turned off again in onDestroy.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new BLChromeClient());
            // The client's constructor shows the progress bar at 70 at once, before any page event
            // arrives.
            webView.setWebViewClient(new BLWebViewClient(snippetProgress));
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.loadUrl(urlToLoad);
        } catch (Exception e) {
            finish();
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onCreate", e, this);
        }
    }

    /**
     * With a stored token such as "abc", the cookie "BTSESSION=abc" is set for the base_url string
     * resource; without a token, every cookie is cleared.
     */
    private void setCookiesToWebView() {

        if (SharedPreferencesUtil.getUserToken() != null) {
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append("BTSESSION=");
            sbCookie.append(SharedPreferencesUtil.getUserToken());
            CookieManager.getInstance().setCookie(getString(R.string.base_url), sbCookie.toString());

        } else
            CookieManager.getInstance().removeAllCookie();
    }

    /**
     * A null subtitle is replaced by the initial URL. The toolbar's own title is blanked so that
     * only the custom TextViews show, and the done button listener is set again on each call.
     */
    public Toolbar customToolbarTitle(String subTitlString, String titleString) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.btWebViewToolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        TextView subTitle = (TextView) findViewById(R.id.toolbar_sub_title);
        title.setText(titleString);
        if (subTitlString == null) {
            subTitlString = urlToLoad;
        }
        subTitle.setText(subTitlString);
        toolbar.setTitle("");
        Button doneButton = (Button) findViewById(R.id.toolbar_done);
        doneButton.setOnClickListener(this);
        return toolbar;
    }

    public class BLChromeClient extends WebChromeClient {

        /**
         * Returning false leaves console messages to the WebView's default handling.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onCloseWindow(WebView window) {
        }

    }

    private class BLWebViewClient extends WebViewClient {

        private ProgressBar snippetProgress;

        public BLWebViewClient(ProgressBar progressBar) {
            snippetProgress = progressBar;
            snippetProgress.setVisibility(View.VISIBLE);
            snippetProgress.setProgress(70);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlToLoad) {
            try {
                customToolbarTitle(urlToLoad, toolbarTitle);
                snippetProgress.setVisibility(View.VISIBLE);
                snippetProgress.setProgress(70);
                view.loadUrl(urlToLoad);
            } catch (Exception e) {
                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::shouldOverrideUrlLoading", e, getApplicationContext());
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String urlToLoad) {
            try {
                super.onPageFinished(view, urlToLoad);
                // This setProgress is the enclosing Activity's window progress call, not the
                // progress bar's; the bar itself is hidden on the next line.
                setProgress(100);
                snippetProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onPageFinished", e, getApplicationContext());
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors are reported without an exception, and the message is built from the error's
            // toString.
            super.onReceivedError(view, request, error);
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onReceivedError::WebResourceError-" + error.toString(), null, getApplicationContext());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onReceivedError::WebResourceResponse-" + errorResponse.toString(), null, getApplicationContext());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base handling cancels the load, so the page does not continue after an SSL
            // error; the error is only reported.
            super.onReceivedSslError(view, handler, error);
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onReceivedSslError::SslError-" + error.toString(), null, getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // webView is still null if onCreate failed before findViewById, hence the check.
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onDestroy", e, this);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.toolbar_done) {
                finish();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onClick", e, this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            // The back key is consumed: it goes back in the WebView history, or finishes the
            // screen when there is none. Other keys fall through to the default handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onKeyDown", e, this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
