/*
 * Fetches photo album entries, the current event and the news feed from remote servers as JSON,
 * turns them into AlbumItem and FeedItem objects, and keeps each result in static cache fields
 * shared by all callers. Each loader returns its cache when present (the event and feed loaders
 * can skip it with notUseCache), otherwise builds query parameters, calls get and parses the body.
 * A JSON error discards the partial result and returns null without touching the cache. get sends
 * a GET and retries on an empty or "null" body before checking the status code.
 */
package com.obnomex.gov;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

	private static final String LOG = "GovApp";

	private static final String mServerFeedsURLHeb = "http://203.0.113.10/pmapp/rss.php?lang=he";
	private static final String mServerLastEventURLEng = "http://203.0.113.10/pmapp/rss.php?lang=en&event";
	private static final String mServerLastEventURLHeb = "http://203.0.113.10/pmapp/rss.php?lang=he&event";
	/**
	 * Feed base URL; the system property "gov.feeds" overrides the default when set.
	 */
	private static final String mFeedsServerURL = System.getProperty("gov.feeds", "http://203.0.113.10/pmapp/rss.php");
	/**
	 * Album base URL; the system property "gov.images" overrides the default when set.
	 */
	private static final String mImagesServerURL = System.getProperty("gov.images", "http://images.example/Gov/get_gov_pic.php");
	/**
	 * kF_ names serve both as query parameter names and as feed JSON keys; kI_ names are album
	 * JSON keys.
	 */
	private static final String kF_lang = "lang";
	private static final String kF_event = "event";
	private static final String kF_popUpImage = "popUpImage";
	private static final String kF_summery = "summery";
	private static final String kF_guid = "guid";
	private static final String kF_link = "link";
	private static final String kF_time = "time";
	private static final String kF_title = "title";
	private static final String kI_thumbnail = "thumbnail";
	private static final String kI_image = "image";
	private static final String kI_title = "title";
	private static final String kF_type = "type";

	/**
	 * With 5 attempts and a 500 ms pause after each empty answer, get can sleep up to 2500 ms in
	 * total.
	 */
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 500;
	/**
	 * Cache fields stay null until a parse succeeds; a successful but empty parse caches an empty
	 * list.
	 */
	static List<FeedItem> c_feedItems = null;
	static FeedItem c_event = null;
	static List<AlbumItem> c_albumItems = null;

	/**
	 * Get all AlbumItem from the server. Note: this function is in charge to
	 * cache the data,so that you can use this function as much as you want
	 * after the first call
	 * 
	 * @return all AlbumItems, or null on failure
	 */
	static List<AlbumItem> getAllAlbumItems() {
		// Without a notUseCache flag, the first successful album load is returned for the life of
		// the class.
		List<AlbumItem> albumItems = null;
		if (c_albumItems!=null)
			return c_albumItems;

		// No parameters are sent, so get requests the album URL with an empty query after "?".
		Map<String, String> params = new HashMap<String, String>();

		try {
			String response = get(mImagesServerURL, params);
			try {
				albumItems = new ArrayList<AlbumItem>();
				JSONArray items_json = new JSONArray(response);

				for (int i = 0; i < items_json.length(); i++) {
					AlbumItem item = new AlbumItem();
					JSONObject object_json = items_json.getJSONObject(i);

					// getString throws when a key is missing, which drops the whole list rather
					// than skipping one item.
					item.title = object_json.getString(kI_title);
					item.imageURL = object_json.getString(kI_image);
					item.thumbnailURL = object_json.getString(kI_thumbnail);

					albumItems.add(item);
				}
				// The cache is set only after every entry has parsed.
				c_albumItems = albumItems;
			} catch (JSONException e) {
				e.printStackTrace();
				albumItems = null;
			}
		} catch (IOException e) {
			Log.e(LOG, "faild to getAllAlbumItems");
		}

		return albumItems;
	}

	/**
	 * With notUseCache true a fresh request is made, and a successful parse still replaces
	 * c_event.
	 */
	static FeedItem getEvent(boolean notUseCache) {
		FeedItem event = null;
		if (c_event!=null&&!notUseCache)
			return c_event;

		Map<String, String> params = new HashMap<String, String>();
		params.put(kF_lang, Globals.language);
		params.put(kF_event, "1");
		try {
			String response = get(mFeedsServerURL, params);
			// A body of "null" in any case means no event; null is returned and the cached event
			// is left as it was.
			if (response == null || response.equalsIgnoreCase("null"))
				return null;
			try {

				event = new FeedItem();
				// The event answer is one JSON object, unlike the array returned for the full
				// feed.
				JSONObject object_json = new JSONObject(response);
				event.type = object_json.getString(kF_type);
				event.title = object_json
						.getString(kF_title);
				event.summery = object_json.getString(kF_summery);
				event.popUpImage = object_json.getString(kF_popUpImage);
				event.time = object_json.getString(kF_time);
				event.link = object_json.getString(kF_link);
				event.guid = object_json.getString(kF_guid);
				c_event=event;
			} catch (JSONException e) {
				e.printStackTrace();
				event = null;
			}
		} catch (IOException e) {
			Log.e(LOG, "faild to getAllAlbumItems");
		}

		return event;
	}

	/**
	 * ctx is needed only to read the localized event type string used in the filter below.
	 */
	static List<FeedItem> getFeedItems(Context ctx,boolean notUseCache) {
		List<FeedItem> feedItems = null;
		if (c_feedItems!=null&&!notUseCache)
			return c_feedItems;

		Map<String, String> params = new HashMap<String, String>();
		params.put(kF_lang, Globals.language);
		try {
			String response = get(mFeedsServerURL, params);
			if (response == null || response.equalsIgnoreCase("null"))
				return null;
			try {

				feedItems = new ArrayList<FeedItem>();
				JSONArray items_json = new JSONArray(response);

				for (int i = 0; i < items_json.length(); i++) {
					FeedItem item = new FeedItem();
					JSONObject object_json = items_json.getJSONObject(i);
					item.type = object_json.getString(kF_type);
					item.title = object_json
							.getString(kF_title);
					item.summery = object_json.getString(kF_summery);
					item.popUpImage = object_json.getString(kF_popUpImage);
					item.time = object_json.getString(kF_time);
					item.link = object_json.getString(kF_link);
					item.guid = object_json.getString(kF_guid);
					feedItems.add(item);
				}

				// the first event item is left out of the feed list
				for (int i = 0; i < feedItems.size(); i++)
					if (feedItems.get(i).type
							.equalsIgnoreCase(ctx.getString(R.string.event))) {
						// Breaking right after the removal keeps only the first match out, so
						// types [news, event, event] become [news, event].
						feedItems.remove(i);
						break;
					}
				
				c_feedItems=feedItems;
			} catch (JSONException e) {
				e.printStackTrace();
				feedItems = null;
			}
		} catch (IOException e) {
			Log.e(LOG, "faild to getAllAlbumItems");
		}

		return feedItems;
	}

	/**
	 * Joins the parameters as key=value pairs in HashMap iteration order, so {lang=en, event=1}
	 * may come out as "event=1&lang=en"; values are appended as given.
	 */
	private static String get(String endpoint, Map<String, String> params)
			throws IOException {
		StringBuilder queryBuilder = new StringBuilder();

		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

		// builds the query string from the parameters
		while (iterator.hasNext()) {
			Entry<String, String> param = iterator.next();
			queryBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			// '&' goes only between pairs, never after the last one.
			if (iterator.hasNext()) {
				queryBuilder.append('&');
			}
		}

		String query = queryBuilder.toString();
		String req = endpoint + "?" + query;
		Log.v(LOG, "Posting '" + req);
		String answer = "";

		// A new client is made on each call, and its connection manager is shut down in the
		// finally block.
		HttpClient client = new DefaultHttpClient();
		int status = 0;
		try {
			HttpGet request = new HttpGet(req);

			// retries while the server answers with an empty or "null" body
			for (int i = 0; i < MAX_ATTEMPTS; i++) {
				Log.d(LOG, "try posting number " + i);
				HttpResponse httpResponse = client.execute(request);
				status = httpResponse.getStatusLine().getStatusCode();
				answer = EntityUtils.toString(httpResponse.getEntity());

				if (answer != null && !answer.equalsIgnoreCase("")
						&& !answer.equalsIgnoreCase("null"))
					break;
				else
					try {
						// An interrupt during the pause is printed, and the loop keeps retrying.
						Thread.sleep(BACKOFF_MILLI_SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			// This IOException, like request failures, reaches the caller after the shutdown below.
			if (status != 200) {
				throw new IOException("Post failed with error code " + answer);
			}
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			throw e;
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		// After five empty 200 responses this returns "" or "null"; callers return null on "null",
		// and an empty body makes JSON parsing throw, which also yields null.
		return answer;
	}
}
