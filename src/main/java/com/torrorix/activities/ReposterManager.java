/*
 * Keeps login and search state for both account modes in one SharedPreferences file, written
 * through a single Editor taken in the constructor. Each setter puts its keys and calls commit()
 * at once, so the value is on disk before the call returns. Any later ReposterManager reads it
 * back, including the fresh ones the search screens build on each use. Getters return null for
 * missing account values and an empty string for missing last-search values.
 */
package com.torrorix.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ReposterManager {

    private static final String SHARED = "Instagram_Preferences";
    private static final String API_USERNAME = "username";
    private static final String API_ID = "id";
    private static final String API_NAME = "name";
    private static final String API_ACCESS_TOKEN = "access_token";
    private static final String LAST_USERNAME = "last_username";
    private static final String LAST_HASHTAG = "last_hashtag";
    private static final String VINE_USER_ID = "userId";
    private static final String VINE_KEY = "key";
    /**
     * The editor is shared by every setter of this instance, and each setter commits only the puts
     * it just made.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    @SuppressLint("InlinedApi")
    public ReposterManager(Context _context) {
        // MODE_MULTI_PROCESS exists only from API 11; older devices open the same file in private
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPref = _context.getSharedPreferences(SHARED, Context.MODE_MULTI_PROCESS);
        } else {
            sharedPref = _context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        }
        editor = sharedPref.edit();
    }

    /**
     * Writes all four account keys in one commit, so a reader never sees a token from one call
     * paired with an id from another.
     */
    public void storeInstagramAccessToken(String accessToken, String id, String username, String name) {
        editor.putString(API_ID, id);
        editor.putString(API_NAME, name);
        editor.putString(API_ACCESS_TOKEN, accessToken);
        editor.putString(API_USERNAME, username);
        editor.commit();
    }

    public void storeVineData(String userId, String key) {
        editor.putString(VINE_USER_ID, userId);
        editor.putString(VINE_KEY, key);
        editor.commit();
    }

    public void setVineUserId(String userId) {
        editor.putString(VINE_USER_ID, userId);
        editor.commit();
    }

    public String getVineUserId() {
        return sharedPref.getString(VINE_USER_ID, null);
    }

    public void setVineKey(String key) {
        editor.putString(VINE_KEY, key);
        editor.commit();
    }

    public String getVineKey() {
        return sharedPref.getString(VINE_KEY, null);
    }

    /**
     * Replaces only the token and leaves the stored id, name and username as they were.
     */
    public void storeAccessToken(String accessToken) {
        editor.putString(API_ACCESS_TOKEN, accessToken);
        editor.commit();

    }

    /**
     * Putting null into a SharedPreferences.Editor removes the key, so the getters fall back to
     * their null defaults afterwards.
     */
    public void resetInstagramData() {
        editor.putString(API_ID, null);
        editor.putString(API_NAME, null);
        editor.putString(API_ACCESS_TOKEN, null);
        editor.putString(API_USERNAME, null);
        editor.commit();
    }

    /**
     * Clears both keys in one commit, so getVineKey and getVineUserId both return null afterwards.
     */
    public void resetVineData() {
        editor.putString(VINE_KEY, null);
        editor.putString(VINE_USER_ID, null);
        editor.commit();
    }

    public String getUsername() {
        return sharedPref.getString(API_USERNAME, null);
    }

    /**
     * Defaults to an empty string rather than null: SearchActivity calls length() on this value,
     * so a first run with nothing stored sends no search.
     */
    public String getLastUsername() {
        return sharedPref.getString(LAST_USERNAME, "");
    }

    public void setLastUsername(String text) {
        editor.putString(LAST_USERNAME, text);
        editor.commit();
    }

    public void setLastHashTag(String text) {
        editor.putString(LAST_HASHTAG, text);
        editor.commit();
    }

    public String getLastHashTag() {
        return sharedPref.getString(LAST_HASHTAG, "");
    }

    public String getId() {
        return sharedPref.getString(API_ID, null);
    }

    public String getName() {
        return sharedPref.getString(API_NAME, null);
    }

    public String getAccessToken() {
        return sharedPref.getString(API_ACCESS_TOKEN, null);
    }
}
