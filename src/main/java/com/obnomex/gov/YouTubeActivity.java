/*
 * Video screen that adds its layout into the shared main layout, shows a web page from a string
 * resource in a WebView with JavaScript on, highlights the video menu button and sets the header
 * title.
 */
package com.obnomex.gov;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouTubeActivity extends GovActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View myView = getLayoutInflater().inflate(R.layout.you_tube_activity,
				null);

		// govMainLayout is looked up after super.onCreate, which is where the base activity sets
		// its content.
		LinearLayout fatherView = findViewById(R.id.govMainLayout);
		fatherView.addView(myView);
		
		WebView webview = findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebChromeClient(new WebChromeClient() {
		});
		// With a WebViewClient set, returning super's default keeps link navigation inside this
		// WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webview.loadUrl(getString(R.string.youtube_link));

		setOnClickListeners();
		Button myBtn = findViewById(R.id.openYouTubeBtn);
		setMyBtnSelected(myBtn);
		((TextView) findViewById(R.id.headerTV)).setText(R.string.video);

	}

	@Override
	protected void setMyBtnSelected(Button myBtn) {
		// The base selection logic runs first, then the video-specific highlighted drawable is
		// applied.
		super.setMyBtnSelected(myBtn);
		myBtn.setBackgroundResource(R.drawable.sidemenuvideo_highlighted);
	}

	private void setOnClickListeners() {
	}
}
