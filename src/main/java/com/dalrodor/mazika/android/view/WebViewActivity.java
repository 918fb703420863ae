/*
 * Shows a web page in an in-app WebView with back and forward arrows and a loading overlay.
 * doOnCreate reads the URL from the WEB_VIEW_URL extra, or falls back to a fixed page. It wires
 * the buttons and installs a WebViewClient that keeps navigation inside the view and a
 * WebChromeClient that toggles the overlay by progress. handleArrowsVisiblity is run again on page
 * start, on page finish and after each arrow click, so each arrow shows only when the history
 * allows that move.
 */
package com.dalrodor.mazika.android.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talravia.mazika.android.R;

public class WebViewActivity extends MazikaBaseActivity implements View.OnClickListener  {

    /**
     * The intent extra key under which callers put the URL to open.
     */
    public static final String WEB_VIEW_URL = "WEB_VIEW_URL";

    public WebViewActivity() {
        super(R.layout.web_view);
    }

    LinearLayout linearLayoutWebViewBack;
    RelativeLayout layoutLoadingWebView;
    WebView webViewWebView;
    
    ImageView imageViewForwardButton;
    ImageView imageViewBackButton;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        String url = null;
        // Without extras, url stays null and the else branch loads the fixed page.
        if(getIntent().getExtras()!=null){
            url = getIntent().getExtras().getString(WEB_VIEW_URL);
        }
        linearLayoutWebViewBack = (LinearLayout) findViewById(R.id.linearLayoutWebViewBack);
        webViewWebView = (WebView) findViewById(R.id.webViewWebView);
        layoutLoadingWebView = (RelativeLayout) findViewById(R.id.layoutLoadingWebView);
        imageViewBackButton = (ImageView) findViewById(R.id.imageViewBackButton);
        imageViewForwardButton = (ImageView) findViewById(R.id.imageViewForwardButton);
        imageViewBackButton.setOnClickListener(this);
        imageViewForwardButton.setOnClickListener(this);

        // Both branches apply the same settings; only the loaded URL differs.
        if (url != null) {
            webViewWebView.getSettings().setLoadWithOverviewMode(true);
            webViewWebView.getSettings().setUseWideViewPort(true);
            webViewWebView.getSettings().setJavaScriptEnabled(true);
            webViewWebView.getSettings().setBuiltInZoomControls(true);
            webViewWebView.loadUrl(url);
            
        } else {
            webViewWebView.getSettings().setLoadWithOverviewMode(true);
            webViewWebView.getSettings().setUseWideViewPort(true);
            webViewWebView.getSettings().setJavaScriptEnabled(true);
            webViewWebView.getSettings().setBuiltInZoomControls(true);
            webViewWebView.loadUrl("http://developer.android.com/reference/android/webkit/WebView.html");
        }
        // This back area closes the screen, while the arrow images move through page history.
        linearLayoutWebViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        webViewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handleArrowsVisiblity();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The arrows are rechecked on both start and finish, so they follow the history as
                // a navigation progresses.
                handleArrowsVisiblity();
            }
            
            
        });

        webViewWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The overlay shows while loading is under 100 percent, for example at 40, and is
                // hidden once progress reaches 100.
                if (progress < 100) {
                    layoutLoadingWebView.setVisibility(View.VISIBLE);
                } else {
                    layoutLoadingWebView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * INVISIBLE rather than GONE keeps each arrow's space, so the layout does not shift when an
     * arrow is hidden.
     */
    void handleArrowsVisiblity() {
        if (!webViewWebView.canGoBack()) {
            imageViewBackButton.setVisibility(View.INVISIBLE);
        } else {
            imageViewBackButton.setVisibility(View.VISIBLE);
        }

        if (!webViewWebView.canGoForward()) {
            imageViewForwardButton.setVisibility(View.INVISIBLE);
        } else {
            imageViewForwardButton.setVisibility(View.VISIBLE);
        }

    }

    
 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases drawables from the root container after super.onDestroy.
        unbindDrawables(findViewById(R.id.layoutMainContainerWeb));
    }

    void onClickBackButton() {
        // The arrows are rechecked right away, and the page callbacks check them again once the
        // move has loaded.
        webViewWebView.goBack();
        handleArrowsVisiblity();
    }

    void onClickForwardButton() {
        webViewWebView.goForward();
        handleArrowsVisiblity();
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow images are registered with this listener in doOnCreate; any other id
        // falls through to default and is ignored.
        switch (v.getId()) {
        case R.id.imageViewForwardButton:
            onClickForwardButton();
            break;
        case R.id.imageViewBackButton:
            onClickBackButton();
            break;

        default:
            break;
        }
    }

    
}
