package com.obnomex.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ServerUtilities against a server on this machine that answers the body a test sets. */
@RunWith(RobolectricTestRunner.class)
public class ServerUtilitiesTest {

	private static HttpServer server;
	private static volatile String body;
	private static final List<String> queries = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("gov.feeds", address + "/pmapp/rss.php");
		System.setProperty("gov.images", address + "/Gov/get_gov_pic.php");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void emptyCaches() {
		ServerUtilities.c_feedItems = null;
		ServerUtilities.c_event = null;
		ServerUtilities.c_albumItems = null;
		queries.clear();
		Globals.language = "en";
	}

	private static String item(String type, String title) {
		return "{\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"summery\":\"s\",\"popUpImage\":\"\","
				+ "\"time\":\"t\",\"link\":\"l\",\"guid\":\"g\"}";
	}

	@Test
	public void feedLeavesOutOnlyTheFirstEventAndIsCached() {
		body = "[" + item("press", "A") + "," + item("Event", "B") + "," + item("event", "ש") + "]";
		List<FeedItem> feed = ServerUtilities.getFeedItems(RuntimeEnvironment.getApplication(), true);

		assertEquals(2, feed.size());
		assertEquals("A", feed.get(0).title);
		assertEquals("ש", feed.get(1).title);
		assertEquals("lang=en", queries.get(0));

		body = "[]";
		assertSame(feed, ServerUtilities.getFeedItems(RuntimeEnvironment.getApplication(), false));
		assertEquals(0, ServerUtilities.getFeedItems(RuntimeEnvironment.getApplication(), true).size());
	}

	@Test
	public void eventIsOneObjectAndNullMeansNone() {
		body = item("event", "E");
		assertEquals("E", ServerUtilities.getEvent(true).title);
		assertEquals(Set.of("lang=en", "event=1"), Set.of(queries.get(0).split("&")));

		body = "null";
		assertNull(ServerUtilities.getEvent(true));
		assertEquals("an empty or null answer is asked for again, five times in all", 1 + 5, queries.size());
	}

	@Test
	public void albumIsCachedAndOneBadEntryDropsIt() {
		body = "[{\"title\":\"a\",\"image\":\"i\"}]";
		assertNull(ServerUtilities.getAllAlbumItems());

		body = "[{\"title\":\"a\",\"image\":\"i\",\"thumbnail\":\"t\"}]";
		List<AlbumItem> album = ServerUtilities.getAllAlbumItems();
		assertEquals("i", album.get(0).imageURL);
		assertEquals("t", album.get(0).thumbnailURL);
		assertSame(album, ServerUtilities.getAllAlbumItems());
		assertEquals(2, queries.size());
	}
}
