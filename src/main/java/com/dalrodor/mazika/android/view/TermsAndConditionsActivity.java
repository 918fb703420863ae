/*
 * Shows the terms and conditions held by UserManager as HTML in a WebView, with a back arrow that
 * closes the screen. doOnCreate looks up both views, then loads the content and sets the click
 * listener, and onDestroy releases drawables under the main container.
 */
package com.dalrodor.mazika.android.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.TermsAndConditions;

public class TermsAndConditionsActivity extends MazikaBaseActivity {

    public TermsAndConditionsActivity() {
        super(R.layout.terms_and_conditions, false);
    }

    WebView webViewTermsAndConditionsFormTermsAndConditions;
    ImageView imageViewTermsAndConditionsFormBackArrow;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Both views are looked up first because the two calls below dereference them.
        webViewTermsAndConditionsFormTermsAndConditions = (WebView) findViewById(R.id.webViewTermsAndConditionsFormTermsAndConditions);
        imageViewTermsAndConditionsFormBackArrow = (ImageView) findViewById(R.id.imageViewTermsAndConditionsFormBackArrow);
        readTermsAndConditionsInWebView();
        handleButtonsEvents();

    }

    private void handleButtonsEvents() {
        imageViewTermsAndConditionsFormBackArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void readTermsAndConditionsInWebView() {

        // The HTML comes from the UserManager singleton, not from the network, so tac must be
        // non-null by the time this screen opens.
        TermsAndConditions tac = UserManager.getInstance().getTermsAndConditions();

        String mimeType = "text/html";
        String encoding = "utf-8";
        // Overview mode with a wide viewport zooms out to fit the page width; the built-in zoom
        // controls then let the user zoom back in.
        webViewTermsAndConditionsFormTermsAndConditions.getSettings().setLoadWithOverviewMode(true);
        webViewTermsAndConditionsFormTermsAndConditions.getSettings().setUseWideViewPort(true);
        webViewTermsAndConditionsFormTermsAndConditions.getSettings().setJavaScriptEnabled(true);
        webViewTermsAndConditionsFormTermsAndConditions.getSettings().setBuiltInZoomControls(true);

        // With a null base URL the string is loaded as an inline UTF-8 HTML document, so relative
        // links in it have no real host to resolve against.
        webViewTermsAndConditionsFormTermsAndConditions.loadDataWithBaseURL(null, tac.getHtmlContent(), mimeType, encoding, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and walks the layout from its root container to release
        // drawables.
        unbindDrawables(findViewById(R.id.layoutMainContainerTerms));
    }
}
