package com.torrorix.reposter.models;

import java.io.Serializable;

/**
 * One user as the list and profile parsers read it. The Vine parsers leave bio, website and
 * full_name unset, and the list parsers leave the three counts at 0.
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;
	String username;
	String bio;
	String website;
	String full_name;
	String id;
	String profile_picture;
	int followed_by;
	int follows;
	int media;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public int getFollowed_by() {
		return followed_by;
	}

	public void setFollowed_by(int followed_by) {
		this.followed_by = followed_by;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getMedia() {
		return media;
	}

	public void setMedia(int media) {
		this.media = media;
	}
}
