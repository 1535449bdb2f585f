package com.obnomex.gov;

public class Globals {
	/** The language code sent to the server: "he" or "en". */
	public static String language = "he";
}
