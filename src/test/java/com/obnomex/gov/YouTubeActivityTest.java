package com.obnomex.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {

	@Test
	public void videoScreenShowsTheYouTubeLink() {
		YouTubeActivity activity = Robolectric.buildActivity(YouTubeActivity.class).setup().get();

		assertEquals(activity.getString(R.string.video),
				((TextView) activity.findViewById(R.id.headerTV)).getText().toString());
		WebView webview = activity.findViewById(R.id.webview);
		assertEquals(activity.getString(R.string.youtube_link), Shadows.shadowOf(webview).getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		assertEquals(R.drawable.sidemenuvideo_highlighted, Shadows.shadowOf(
				activity.findViewById(R.id.openYouTubeBtn).getBackground()).getCreatedFromResId());
	}
}
