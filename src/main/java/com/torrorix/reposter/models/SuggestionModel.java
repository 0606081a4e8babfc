package com.torrorix.reposter.models;

/**
 * A tag suggestion. Vine tags carry no count, so media_count stays 0 for them.
 */
public class SuggestionModel {

	String name;
	int media_count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMedia_count() {
		return media_count;
	}

	public void setMedia_count(int media_count) {
		this.media_count = media_count;
	}
}
