/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, with a progress
 * bar and a reload panel for failed loads. start builds that intent, and onCreate wires the views,
 * configures the WebView and loads the address. The WebViewClient records each started page in
 * currentUrl. When an error's failing URL contains currentUrl, it clears loadSuccess and shows the
 * failure layout. The chrome client hides that layout only when progress reaches 100 while
 * loadSuccess is still true, and the reload button resets the flag and reloads.
 */
package com.brivolix.client.jiaoyun.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.util.NetworkUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;

/**
 * 浏览器页面
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar = null;

    private WebView webView;

    private RelativeLayout loadFailLayout;

    private Button reloadButton;

    private String url;

    private String currentUrl;

    /**
     * Starts true and goes false when the current page errors. The reload button sets it back to
     * true before reloading, so a successful reload can hide the failure layout at progress 100.
     */
    private boolean loadSuccess = true;

    private void initWebSettings() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses the
        // network only when nothing is cached, so a page seen before may show stale content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * The "url" key here must match the one onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // With no network, only a toast is shown and the failure layout stays as it is.
                if (NetworkUtils.isNetworkAvailable()) {
                    // A tap reloads only after a failure; a page that loaded fine is left
                    // untouched.
                    if (!loadSuccess) {
                        loadSuccess = true;
                        webView.reload();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.toast_network_error));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);

        initWebSettings();

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        url = getIntent().getStringExtra("url");

        // For a null or empty extra nothing is loaded and only the toast appears.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            ToastUtils.showToast("链接为空，无法加载");
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Shows the bar again when a new load, such as a reload, reports under 100 while the
            // bar is hidden.
            if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);

                // 网页加载成功
                if (loadSuccess) {
                    // After an error, loadSuccess is false, so the failure layout stays visible
                    // even though progress reached 100.
                    loadFailLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are skipped, so the toolbar keeps its previous title.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

    }

    class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // contains throws if currentUrl is still null, because no page has started yet, or if
            // failingUrl is null. The catch then logs and shows nothing.
            try {
                if (failingUrl.contains(currentUrl)) {
                    loadSuccess = false;
                    loadFailLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(getString(R.string.toast_network_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The newer callback forwards to the older overload, so both report through the same
         * contains check and failure display.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            try {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Every certificate error cancels the request, so the page does not load and no
            // failure is signalled to the user here.
            handler.cancel();
        }
    }

}
