package com.obnomex.gov;

/**
 * One item of the press feed, as the server sends it.
 */
public class FeedItem {
	public String type;
	public String title;
	public String summery;
	public String popUpImage;
	public String time;
	public String link;
	public String guid;
}
