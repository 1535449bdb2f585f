package com.obnomex.gov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start: launches the manifest's launcher activity as Android would, prints what its
 * screen shows, then what ServerUtilities fetches from the server that gov.feeds and gov.images name.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("screen:     " + screen.getClass().getSimpleName());
		System.out.println("header:     " + ((TextView) screen.findViewById(R.id.headerTV)).getText());
		System.out.println("web view:   " + Shadows.shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		System.out.println("button bg:  " + app.getResources().getResourceEntryName(Shadows.shadowOf(
				screen.findViewById(R.id.openYouTubeBtn).getBackground()).getCreatedFromResId()));

		List<FeedItem> feed = ServerUtilities.getFeedItems(app, true);
		System.out.println("feed (" + Globals.language + "): " + (feed == null ? null : feed.size() + " items"));
		for (FeedItem item : feed == null ? List.<FeedItem>of() : feed)
			System.out.println("  [" + item.type + "] " + item.title);
		FeedItem event = ServerUtilities.getEvent(true);
		System.out.println("event:      " + (event == null ? null : event.title));
		List<AlbumItem> album = ServerUtilities.getAllAlbumItems();
		System.out.println("album: " + (album == null ? null : album.size() + " pictures"));
		for (AlbumItem item : album == null ? List.<AlbumItem>of() : album)
			System.out.println("  " + item.title + "  " + item.imageURL);
	}
}
