/*
 * Shows one gym activity that arrives as JSON in the launching intent. onCreate parses it,
 * setupActivity fills the title, image and description, and setupWebView plays the activity's
 * video inline in a WebView. An empty video URL, or a load, HTTP or SSL error in the WebView,
 * leads to hideWebview, which removes the video label, the expand button and the WebView together.
 * The expand button passes the activity's other video URL to WebLinkActivity for fullscreen
 * landscape playback. onResume and onPause forward the screen's lifecycle to the WebView.
 */
package com.zalribex.ismygym.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

public class ActivityDetailActivity extends MenuNotificationsParentActivity {

	private WebView webview;
	private ActivityDto activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);

		webview = aq.id(R.id.webview).getWebView();

		// A missing or empty extra leaves activity null, and setupActivity then shows an error
		// dialog instead of filling the views.
		final String extraActivityString = getIntent().getStringExtra("extraActivityString");
		if(!TextUtils.isEmpty(extraActivityString))
		{
			activity = new Gson().fromJson(extraActivityString, ActivityDto.class);
		}

		setupActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}

	@Override
	protected String getActionBarTitle() {
		return AppUtils.getString("item_servicios");
	}

	private void setupActivity()
	{
		if(activity == null)
		{
			showFinishingErrorDialog(AppUtils.getString("error_descripcion"));
			return;
		}

		aq.id(R.id.textNombreActividad).text(activity.getTitle());
		AppUtils.loadImageFillWidth(this, activity.getImageUrl(), aq.id(R.id.imageDetalleActividad).getImageView());
		final String description = activity.getLongDescription();
		// An empty description hides the text view rather than leaving a blank gap. Links inside
		// the description take the app's secondary colour.
		aq.id(R.id.textDescripcionActividad).text(description).visibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE).getTextView()
			.setLinkTextColor(AppUtils.getSecondaryColor(ActivityDetailActivity.this));
		aq.id(R.id.labelVideo).text(AppUtils.getString("video"));

		setupWebView();
	}

	private void setupWebView()
	{
		if(activity == null)
		{
			return;
		}

		// The inline player loads getVideoUrlNoRedirect, while expandWebView uses getVideoUrl, so
		// the two screens can receive different addresses.
		final String url = activity.getVideoUrlNoRedirect();
		if(TextUtils.isEmpty(url))
		{
			hideWebview();
			return;
		}

		// The expand listener is registered only after a non-null activity with a video URL is
		// confirmed, so expandWebView can read activity directly.
		aq.id(R.id.btnExpandWebview).clicked(view -> expandWebView());

		final WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webview.setSoundEffectsEnabled(true);
		// Each error callback runs the default handling first and then hides the whole video
		// section. For SSL errors, the default WebViewClient cancels the load, so the page is
		// never shown.
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				hideWebview();
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
			{
				super.onReceivedHttpError(view, request, errorResponse);
				hideWebview();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				super.onReceivedSslError(view, handler, error);
				hideWebview();
			}
		});
		webview.loadUrl(url);
	}

	private void expandWebView()
	{
		final String urlVideo = activity.getVideoUrl();
		// With no fullscreen URL the tap does nothing and the inline player stays as it is.
		if(TextUtils.isEmpty(urlVideo))
		{
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putString("extraWebLink", urlVideo);
		bundle.putBoolean("extraForceLandscape", true);
		bundle.putBoolean("extraFullscreen", true);
		bundle.putString("extraWebTitle", activity.getTitle());
		openIntent(WebLinkActivity.class, Constants.REQUEST_CODE_VIEW_VIDEO, bundle);
	}

	/**
	 * Hides all three video views at once so no orphan label or button remains. It may run more
	 * than once, because each failing request reports its own error.
	 */
	private void hideWebview()
	{
		aq.id(R.id.btnExpandWebview).gone();
		aq.id(R.id.labelVideo).gone();
		aq.id(R.id.webview).gone();
	}
}
