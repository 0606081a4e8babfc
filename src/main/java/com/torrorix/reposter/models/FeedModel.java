/*
 * Holds one feed post as built by RestogramNetworkTask: media type, author, image and video URLs,
 * caption, creation time in milliseconds and an int mode, plus a row id. getValues turns the
 * stored fields into a ContentValues map; captionUsername and rowId are left out of it.
 */
package com.torrorix.reposter.models;

import android.content.ContentValues;

import java.io.Serializable;

public class FeedModel implements Serializable {

	private static final long serialVersionUID = -8850093019939382167L;
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_PICTURE = "picture";
	public static final String EXTRA_FEED_MODEL = "feed_model";
	/**
	 * Either TYPE_VIDEO or TYPE_PICTURE when built by the network task.
	 */
	String type;
	String username;
	String captionUsername;
	String userId;
	String profileImageUrl;
	String videoUrl;
	String thumbnail;
	String imageUrlLow;
	String imageUrlHigh;
	String caption;
	/**
	 * Milliseconds since the epoch; the constructor stores its argument unchanged, so callers must
	 * already pass milliseconds.
	 */
	long createdTime;
	/**
	 * Holds the int value of ActivityMode passed by the network task; written under the key
	 * app_mode.
	 */
	int mode;
	long rowId;

	public FeedModel(String type, String username, String userId,
			String profileImageUrl, String thumbnail, String imageUrlLow,
			String imageUrlHigh, String videoUrl, String caption,
			long createdTime, int mode) {
		this.type = type;
		this.username = username;
		this.userId = userId;
		this.profileImageUrl = profileImageUrl;
		this.thumbnail = thumbnail;
		this.imageUrlLow = imageUrlLow;
		this.imageUrlHigh = imageUrlHigh;
		this.videoUrl = videoUrl;
		this.caption = caption;
		this.createdTime = createdTime;
		this.mode = mode;
		// Caption author and row id start as empty and zero; set them afterwards with
		// setCaptionUsername and setRowId.
		this.captionUsername = "";
		this.rowId = 0;
	}
	
	public String getCaptionusername() {
		return captionUsername;
	}

	public void setCaptionUsername(String captionusername) {
		this.captionUsername = captionusername;
	}

	public long get_id(){
		return rowId;
	}
	public void setRowId(long rowid){
		this.rowId = rowid;
	}
	

	public String getUserid() {
		return userId;
	}

	public void setUserid(String userid) {
		this.userId = userid;
	}

	public long getCreated_time() {
		return createdTime ;
	}

	/**
	 * Takes seconds and stores milliseconds, so 1400000000 becomes 1400000000000, unlike the
	 * constructor, which stores its argument as given.
	 */
	public void setCreated_time(long created_time) {
		this.createdTime = created_time * 1000;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProfile_image_url() {
		return profileImageUrl;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profileImageUrl = profile_image_url;
	}

	public String getImageUrlHigh() {
		return imageUrlHigh;
	}

	public String getImageUrlLow() {
		return imageUrlLow;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Keys are the column names used for storage; captionUsername and rowId are not put, so
	 * neither is saved through this map.
	 */
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("userid", userId);
		cv.put("profile_image_url", profileImageUrl);
		cv.put("type", type);
		cv.put("video_url", videoUrl);
		cv.put("thumbnail", thumbnail);
		cv.put("image_url_l", imageUrlLow);
		cv.put("image_url_h", imageUrlHigh);
		cv.put("caption", caption);
		cv.put("created_time", createdTime);
		cv.put("app_mode", mode);
		
		return cv;
	}

	
	
}
