/*
 * Builds the Instagram and Vine request URLs, holds the list screens' paging cursors, and carries
 * a screen's ActivityMode from one activity to the next. pushActivity stores the mode under
 * "activity_mode", readActivityMode reads it back in BaseActivity.onCreate, and
 * BaseActivity.onSaveInstanceState writes it under the same key, so that key must stay the same in
 * all three places. Instagram URLs carry the access token as a query parameter. Vine URLs carry no
 * credentials; NetworkFunctions sends the Vine session key as a header instead. User text is
 * passed through encode or encodePath before it goes into a URL.
 */
package com.torrorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * API addresses and the paging state shared by the list screens. The two API base addresses are
 * settings, read each time a URL is built, so a run can point them at another server.
 */
public class Constants {

	public static final String PROFILE_IMAGE_PATH = TorroRix.BASEDIR + "/profile_image.png";
	public static final ActivityMode DEFAULT_ACTIVITY_MODE = ActivityMode.INSTAGRAM;
	public static final String INSTAGRAM_CLIENT_ID = "torrorix";
	/**
	 * LoginActivity catches any page whose URL starts with this value, so it must match the
	 * redirect URI that getInstagramAuthorizeUrl sends.
	 */
	public static final String INSTAGRAM_REDIRECT_URI = "torrorix://instagram_auth";

	/**
	 * Next Instagram page URL and next Vine page number; null when there is none.
	 */
	public static String nextInstagramUrl;
	/**
	 * FollowProfileActivity sets nextInstagramUrl to null when a page fails or comes back empty,
	 * which stops further paging.
	 */
	public static String nextVinePage;

	public static String getInstagramApi() {
		// The default has no trailing slash, because every path added to it starts with "/".
		return System.getProperty("torrorix.instagram.api", "https://api.instagram.com");
	}

	public static String getVineApi() {
		return System.getProperty("torrorix.vine.api", "https://api.vineapp.com");
	}

	public static void cleanNextPageData() {
		nextInstagramUrl = null;
		nextVinePage = null;
	}

	/**
	 * setFlags replaces any flags already on the intent rather than adding to them.
	 */
	public static void pushActivity(Class<?> cls, Activity from, int flags, ActivityMode mode) {
		Intent intent = new Intent(from, cls);
		intent.setFlags(flags);
		intent.putExtra("activity_mode", mode);
		from.startActivity(intent);
	}

	/**
	 * The mode comes from saved state first, then from the "activity_mode" extra, then from the
	 * default.
	 */
	public static ActivityMode readActivityMode(Bundle savedInstanceState, Intent intent) {
		// When a saved bundle exists, its value is returned as it is. A bundle without the key
		// gives null here, because the default is applied only on the intent path.
		if (savedInstanceState != null) {
			return (ActivityMode) savedInstanceState.getSerializable("activity_mode");
		}
		ActivityMode mode = (ActivityMode) intent.getSerializableExtra("activity_mode");
		return mode != null ? mode : DEFAULT_ACTIVITY_MODE;
	}

	/**
	 * Query values are form-encoded; a path part also gets its spaces as %20.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String encodePath(String text) {
		// For example, "new york" is first encoded as "new+york" and then becomes "new%20york". A
		// literal "+" in the text is already %2B after encode, so the replace leaves it alone.
		return encode(text).replace("+", "%20");
	}

	// Sign-in

	public static String getInstagramAuthorizeUrl() {
		return getInstagramApi() + "/oauth/authorize/?client_id=" + INSTAGRAM_CLIENT_ID + "&redirect_uri="
				+ encode(INSTAGRAM_REDIRECT_URI) + "&response_type=token";
	}

	public static String getInstagramSelfUrl(String token) {
		return getInstagramApi() + "/v1/users/self/?access_token=" + token;
	}

	public static String getVineAuthenticateUrl() {
		return getVineApi() + "/users/authenticate";
	}

	// Feeds and likes

	public static String get_User_Feed_Url(String token, String user) {
		return getInstagramApi() + "/v1/users/" + user + "/feed?access_token=" + token;
	}

	public static String getInstagramSelfLikedUrl(String token) {
		return getInstagramApi() + "/v1/users/self/media/liked?access_token=" + token;
	}

	public static String getVineUserLikedUrl(String userId) {
		return getVineApi() + "/timelines/users/" + userId + "/likes";
	}

	// Profiles

	public static String getInstagramUserProfileUrl(String token, String user) {
		return getInstagramApi() + "/v1/users/" + user + "/?access_token=" + token;
	}

	public static String getVineUserProfileUrl(String user) {
		return getVineApi() + "/users/profiles/" + user;
	}

	public static String getInstagramUserMediaUrl(String token, String user) {
		return getInstagramApi() + "/v1/users/" + user + "/media/recent/?access_token=" + token;
	}

	public static String getVineUserFeed(String user) {
		return getVineApi() + "/timelines/users/" + user;
	}

	// Tags and search

	public static String getInstagramMediaByTag(String token, String tag) {
		return getInstagramApi() + "/v1/tags/" + encodePath(tag) + "/media/recent?access_token=" + token;
	}

	public static String getVineMediaByTag(String tag) {
		return getVineApi() + "/timelines/tags/" + encodePath(tag);
	}

	public static String getRelatedInstagramTags(String token, String q) {
		// q is a query value here, so it uses form encoding; the Vine search below puts q in the
		// path and uses encodePath instead.
		return getInstagramApi() + "/v1/tags/search?q=" + encode(q) + "&access_token=" + token;
	}

	public static String getRelatedVineTags(String q) {
		return getVineApi() + "/tags/search/" + encodePath(q);
	}

	public static String searchInstagramUsers(String token, String q) {
		return getInstagramApi() + "/v1/users/search?q=" + encode(q) + "&access_token=" + token;
	}

	public static String searchVineUsers(String q) {
		return getVineApi() + "/users/search/" + encodePath(q);
	}

	// Follow lists

	public static String get_User_Follows_Url(String token, String user) {
		return getInstagramApi() + "/v1/users/" + user + "/follows?access_token=" + token;
	}

	public static String get_User_Followed_By_Url(String token, String user) {
		return getInstagramApi() + "/v1/users/" + user + "/followed-by?access_token=" + token;
	}

	public static String getVineFollowingUrl(String userId) {
		return getVineApi() + "/users/" + userId + "/following";
	}

	public static String getVineFollowersUrl(String userId) {
		return getVineApi() + "/users/" + userId + "/followers";
	}
}
