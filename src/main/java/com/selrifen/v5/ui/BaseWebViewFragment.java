package com.selrifen.v5.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrifen.v5.callback.PopupCallback;
import com.selrifen.v5.commons.Util;

/**
 * Base of the screens that show a web page: subclasses set mWebView, mProgressBar and btnBack
 * (the title bar's text) from their layout, then call initWebView.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected TextView btnBack;

    public abstract String initTag();

    /**
     * Loads the page with JavaScript on; the progress bar shows while a page loads. With type
     * "fullscreen", a link the user follows once the page has loaded is reported to the callback
     * and opened in the default browser instead of the web view.
     *
     * @param isHtml true when url holds the page's HTML rather than its address
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(boolean isHtml, String url, final String type, final PopupCallback callback) {
        if (mWebView == null) {
            return;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            private boolean loaded;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loaded = true;
                showProgress(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("fullscreen".equals(type) && loaded) {
                    if (callback != null) {
                        callback.onClickFullscreen(true);
                    }
                    Util.openDefaultBrowser(getActivity(), url);
                    return true;
                }
                return false;
            }
        });
        showProgress(true);
        if (isHtml) {
            mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void showProgress(boolean show) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroyView();
    }
}
