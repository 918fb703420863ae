/*
 * Runs a billing registration page inside a WebView and turns its final redirect into an outcome.
 * doOnCreate reads the PremiumBundle extra, locks the menu and installs the listeners. It then
 * loads an HTML wrapper whose iframe points at a URL carrying an encrypted token. The
 * WebViewClient watches each navigation for the success and failure addresses embedded in that
 * token. Success shows a toast and restarts at the home screen; failure shows a dialog and then
 * opens the silver billing screen with the same bundle.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.DataEncryption;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;

import java.net.URLEncoder;

import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class DirectBillingGoldenActivity extends MazikaBaseActivity implements View.OnClickListener{

	LinearLayout 				linearLayoutWebViewBack;
	WebView webViewWebView;
	/**
	 * Sentinel addresses sent to the billing page inside the token. Navigations are compared with
	 * these by exact string equality, so both uses must stay identical.
	 */
	public String SUCCESS_URL = "http://localhost/success";
	public String FAIL_URL = "http://localhost/fail";

	RelativeLayout                      layoutLoadingWebView;

	ImageView 						imageViewBackButton;
	ImageView 						imageViewForwardButton;

	public DirectBillingGoldenActivity(){
		super(R.layout.direct_billing_golden);
	}

	PremiumBundle bundle;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		linearLayoutWebViewBack				= (LinearLayout) findViewById(R.id.linearLayoutWebViewBack);
		webViewWebView						= (WebView) findViewById(R.id.webViewWebView);
		layoutLoadingWebView 				= (RelativeLayout) findViewById(R.id.layoutLoadingWebView);

		imageViewBackButton					= (ImageView)findViewById(R.id.imageViewBackButton);	
		imageViewForwardButton				= (ImageView)findViewById(R.id.imageViewForwardButton);	


		// The bundle extra is required, because getURL reads its payment transaction id.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bundle = (PremiumBundle) extras.getSerializable("bundleKeyBundle");
		}


		lockMenu();
		
		handleButtonsEvents();
		loadURL();


	}

	private void loadURL() {
		// JavaScript is enabled and the page is fitted to the screen width, with zoom controls
		// off.
		webViewWebView.getSettings().setLoadWithOverviewMode(true);
		webViewWebView.getSettings().setUseWideViewPort(true);
		webViewWebView.getSettings().setJavaScriptEnabled(true);
		webViewWebView.getSettings().setBuiltInZoomControls(false);

		String url = getURL();

		// The billing page is wrapped in a full-size iframe inside a locally built page; if getURL
		// returned null, the src becomes the text null.
		String html = "<html>"
				+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/>"
				+ "<body>"
				+ "<iframe width=\"100%\" height=\"100%\" src=\""
				+ url
				+ "\"></iframe>"
				+ "</body>" + "</html>";
		// The asset base URL gives the locally built page an origin, and no history URL is passed.
		webViewWebView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "utf-8", null);
		Logger.instance().v("HTML", html, false);
	}

	private String  getURL() {
		String baseURL = "http://203.0.113.10/iframe/Registration?templateId=1";

		// The query carries the detected MSISDN, the bundle's transaction id and both sentinel
		// addresses. The whole string is encrypted, URL-encoded and sent as a single tokenValue
		// parameter.
		String message = "u=YOUR_USER&amp;p=YOUR_PASSWORD&amp;s=YOUR_SERVICE_ID&amp;us=" + SUCCESS_URL 
				+ "&amp;uf=" + FAIL_URL + "&amp;t=" + UserManager.getInstance().getDetectedMSISDN() + "&amp;i=" + bundle.payment.transactionId;

		String url = null;
		// Any exception from encryption or URL building is printed and leaves url null, which is
		// returned as it is.
		try {
			Logger.instance().v("Get Url", "Before ENcrypt", false);
			String urlQueryAfterEncrypt = new DataEncryption().encrypt(message);
			Logger.instance().v("Get Url", "after ENcrypt: " + urlQueryAfterEncrypt, false);

			String urlQueryAfterEncode = URLEncoder.encode(urlQueryAfterEncrypt);
			Logger.instance().v("Get Url", "after doing url encoder: " + urlQueryAfterEncode, false);

			url = ServerConnection.getServerUrl(baseURL) + "&tokenValue=" + urlQueryAfterEncode;

			Logger.instance().v("Get Url", "Full url: " + url, false);

		} catch (Exception e) {

			e.printStackTrace();
		}
		Logger.instance().v("LoadingUrl", "Url: " + url, false);

		return url;
	}

	private void handleButtonsEvents() {

		linearLayoutWebViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webViewWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				Logger.instance().v("webview-redir", "Redirecting: " + url,false);
				// Only exact matches of the sentinel addresses are consumed by returning true; any
				// other address is loaded into this view and false is returned.
				if(!Utilities.isNullString(url))
				{
					if(url.equals(SUCCESS_URL))
					{
						Utilities.showToastMsg(getString(R.string.payment_proc_success), Toast.LENGTH_LONG);
						redirectToHome();
						return true;
					}
					else if(url.equals(FAIL_URL))
					{
						// On failure, the user confirms the dialog before the silver billing
						// screen opens with the same bundle and this screen closes.
						ErrorDialog.showMessageDialog(getString(R.string.payment), getString(R.string.payment_proc_failed), DirectBillingGoldenActivity.this, new Runnable(){

							@Override
							public void run() {
								Intent intent = new Intent(DirectBillingGoldenActivity.this,DirectBillingSilverActivity.class);
								intent.putExtra("bundleKeyBundle", bundle);
								startActivity(intent);
								finish();
							}

						});
						return true;
					}
				}
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

			}
		});
		webViewWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay stays visible until progress reaches 100.
				if(newProgress<100)
				{
					layoutLoadingWebView.setVisibility(View.VISIBLE);
				}
				else
				{
					layoutLoadingWebView.setVisibility(View.GONE);
				}
			}

		});

	}

	private void redirectToHome(){

		Intent startHomeActivity = new Intent(this,HomeActivity.class);
		// Clearing the task makes the home screen the only activity, so pressing back does not
		// return to billing.
		startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(startHomeActivity);

		finish();

	}

	@Override
	public void onClick(View v) {

	}

}
