package com.obnomex.gov;

/**
 * One picture of the photo album.
 */
public class AlbumItem {
	public String title;
	public String imageURL;
	public String thumbnailURL;
}
