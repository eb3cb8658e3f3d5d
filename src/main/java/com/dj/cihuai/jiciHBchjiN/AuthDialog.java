/*
 * Shows a full-window dialog with a WebView that loads an authorization URL and checks each page
 * start for a URL beginning with the redirect base. The constructor builds the window layout
 * before the WebView, because setupWebView adds the view into the contentLayout that setupWindow
 * creates. When the redirect is caught, the dialog dismisses itself, parses that URL's query and
 * fragment parameters and reports success or error to the AuthListener. A page load error also
 * reports an error. show and dismiss go through DialogHook, which calls back showInternal and
 * dismissInternal to reach the Dialog implementations.
 */
package com.dj.cihuai.jiciHBchjiN;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;

public class AuthDialog extends Dialog implements View.OnTouchListener {

	private String authUrl;
	private String redirectBase;
	private WebView webView;
	private RelativeLayout contentLayout;
	
	private AuthListener listener;

	public AuthDialog(Context context, String url, String redirectBase,
			AuthListener listener) {
		super(context);
		this.listener = listener;
		this.authUrl = url;
		this.redirectBase = redirectBase;
		// The fields are assigned before this check, so an empty redirect base throws before any
		// window or WebView is built.
		if (TextUtils.isEmpty(redirectBase)) {
			throw new IllegalArgumentException("redirectBase empty");
		}
		setupWindow(context);
		setupWebView(context);
	}

	/**
	 * An "error" key in either the query or the fragment selects onError, and otherwise the whole
	 * Bundle goes to onComplete. Without a listener the result is dropped.
	 */
	private void handleResult(WebView webView, String url) {
		Bundle values = UrlParams.parseUrl(url);
		String error = values.getString("error");
		if (null != listener) {
			if (error == null) { // success
				listener.onComplete(values);
			} else { // error
				listener.onError();
			}
		}
	}

	private void setupWindow(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		contentLayout = new RelativeLayout(getContext());
		addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * pageHandled lets the redirect be handled once per client instance, even if a later page
	 * start also matches the redirect base.
	 */
	class AuthWebViewClient extends WebViewClient {
		private boolean pageHandled = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(redirectBase) && !pageHandled) {
				pageHandled = true;  
				// Dismissing comes before the listener call, and loading is stopped afterwards so
				// the redirect target itself is not rendered.
				dismiss();
				handleResult(view, url);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismiss();
			if (null != listener) {
				listener.onError();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setupWebView(Context context) {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(authUrl);
		SensorsDataAutoTrackHelper.loadUrl2(webView, authUrl);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The view stays invisible until the first onPageFinished makes it visible.
		webView.setVisibility(View.INVISIBLE);
		
		// These three named JavaScript interfaces are removed, so page scripts cannot reach them
		// while JavaScript is enabled.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		
		webView.getSettings().setSavePassword(false);  
		contentLayout.addView(webView);
	}

	@Override
	public void onBackPressed() {
		// Back moves through the WebView history first, and it closes the dialog only when there
		// is no history left.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
			return;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * method for hook log
	 */
	final void showInternal(){
		super.show();
	}
	@Override
	public void show() {
		// super.show is not called here. DialogHook calls showInternal in a finally block, so the
		// dialog is shown even if the hook's own checks throw.
		DialogHook.onDialogShow(this);
	}

	/**
	 * method for hook log
	 */
	final void dismissInternal(){
		super.dismiss();
	}
	@Override
	public void dismiss() {
		// Routed like show: the real Dialog.dismiss is reached through DialogHook and then
		// dismissInternal.
		DialogHook.onDialogDismiss(this);
	}
}
