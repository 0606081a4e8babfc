/*
 * Fetches a JSON string on a background thread, parses it into models chosen by request code and
 * ActivityMode, then hands the result to a DownloadListener on the main thread. Callers set the
 * listener, request code and mode before execute. Each parser reads one response shape, either
 * Instagram's or the Vine-named one. The feed and people parsers also overwrite the shared static
 * Constants.nextInstagramUrl or Constants.nextVinePage with the next page marker, or with null
 * when none is present. Parse failures set response_status to false and custom_message to a
 * description, and the result becomes null.
 */
package com.torrorix.reposter.net;

import android.os.AsyncTask;
import android.util.Log;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.models.SuggestionModel;
import com.torrorix.reposter.models.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As with any AsyncTask, an instance can be executed only once, so status and message always start
 * fresh for each request.
 */
public class RestogramNetworkTask extends AsyncTask<String, String, Object> {

	DownloadListener listener;
	int request_code;
	/**
	 * Starts true and only parsers set it false, so an empty response or an unknown request code
	 * reports success with a null result.
	 */
	boolean response_status = true;
	/**
	 * Null unless a parser failed; then it holds the exception text or "Unknown Exception".
	 */
	String custom_message;
	/**
	 * A null mode is not INSTAGRAM, so it takes the Vine branches, and the feed parsers then throw
	 * on mode.value.
	 */
	ActivityMode mode;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setRequest_code(int request_code) {
		this.request_code = request_code;
	}

	public void setActivityMode(ActivityMode mode) {
		this.mode = mode;
	}

	@Override
	protected Object doInBackground(String... params) {
		Object result = null;
		String response;
		Log.e("MYTAG", params[0]);
		// Instagram requests always pass null as the second argument, even when one was supplied;
		// other modes forward params[1] only when it is present.
		if (mode == ActivityMode.INSTAGRAM) {
			response = NetworkFunctions.fetchJsonString(params[0], null, mode);
		} else {
			if (params.length > 1)
				response = NetworkFunctions.fetchJsonString(params[0],
						params[1], mode);
			else
				response = NetworkFunctions
						.fetchJsonString(params[0], null, mode);
		}
		// An empty response is not parsed, and request codes not listed below fall through the
		// switch the same way; both return null.
		if (!response.equals("")) {
			switch (request_code) {
			case 501:
				result = mode == ActivityMode.INSTAGRAM ? processSelfFeedInstagram(response)
						: processSelfFeedVine(response);
				break;
			// Codes 503 and 504 share one parser, and both yield a List<UserModel>.
			case 503:
				result = mode == ActivityMode.INSTAGRAM ? processInstagramListPeople(response)
						: processVineListPeople(response);
				break;
			case 504:
				result = mode == ActivityMode.INSTAGRAM ? processInstagramListPeople(response)
						: processVineListPeople(response);
				break;
			case 505:
				result = mode == ActivityMode.INSTAGRAM ? processSpecificInstagramUser(response)
						: processSpecificVineUser(response);
				break;
			case 506:
				result = mode == ActivityMode.INSTAGRAM ? processInstagramListofSuggestion(response)
						: processVineListofSuggestion(response);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread after doInBackground; the listener is called without a null
		// check, so it must be set. Status and message are whatever the parser that ran left
		// behind.
		listener.downloaded(request_code, response_status, custom_message,
				result);
	}

	/**
	 * Builds a List<FeedModel> from Instagram's data array. Only pagination and caption are
	 * optional; any item missing another key throws JSONException, which discards the whole list
	 * and marks the request failed.
	 */
	private Object processSelfFeedInstagram(String response) {
		List<FeedModel> temp_feed_items_list;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				temp_feed_items_list = new ArrayList<>();
				try {
					JSONObject pagination = jsonObject
							.getJSONObject("pagination");
					// Shared static page marker, replaced on every feed or people parse; a missing
					// pagination object or next_url sets it to null.
					Constants.nextInstagramUrl = pagination
							.getString("next_url");
				} catch (JSONException exc) {
					Constants.nextInstagramUrl = null;
				}
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject currentobj = data.getJSONObject(i);
					String type;
					String videoUrl = "";
					// Any type other than "image" is treated as a video and must carry
					// videos.standard_resolution.url.
					if (currentobj.getString("type").equals("image")) {
						type = FeedModel.TYPE_PICTURE;
					} else {
						type = FeedModel.TYPE_VIDEO;
						videoUrl = currentobj.getJSONObject("videos")
								.getJSONObject("standard_resolution")
								.getString("url");
					}
					JSONObject images = currentobj.getJSONObject("images");
					// created_time arrives as a string of seconds, so "1400000000" becomes
					// 1400000000000 ms before it is passed to the constructor, which stores it
					// unchanged.
					long created_time = Long.parseLong(currentobj
							.getString("created_time")) * 1000;
					String image_url_l = images.getJSONObject("low_resolution")
							.getString("url");
					String image_url_h = images.getJSONObject(
							"standard_resolution").getString("url");
					String thumbnail = images.getJSONObject("thumbnail")
							.getString("url");
					String username = currentobj.getJSONObject("user")
							.getString("username");
					String profile_image = currentobj.getJSONObject("user")
							.getString("profile_picture");
					String user_id = currentobj.getJSONObject("user")
							.getString("id");
					String caption = "";
					String captionUsername = "";
					// A missing or null caption leaves both strings empty; if the caption has text
					// but no from.username, the catch also resets caption to empty.
					try {
						caption = currentobj.getJSONObject("caption").getString(
								"text");
						captionUsername = currentobj.getJSONObject("caption").getJSONObject("from").getString("username");
					} catch (JSONException exc) {
						caption = "";
					}
					FeedModel currentitem = new FeedModel(type, username,
							user_id, profile_image, thumbnail, image_url_l,
							image_url_h, videoUrl, caption, created_time,
							mode.value);
					currentitem.setCaptionUsername(captionUsername);
					temp_feed_items_list.add(currentitem);

				}
				return temp_feed_items_list;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	/**
	 * Vine-named feed parser: every record becomes a video; data.records is required and
	 * data.nextPage is optional.
	 */
	private Object processSelfFeedVine(String response) {
		List<FeedModel> temp_feed_items_list;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				temp_feed_items_list = new ArrayList<>();
				try {
					Constants.nextVinePage = jsonObject.getJSONObject("data")
							.getString("nextPage");
				} catch (JSONException exc) {
					Constants.nextVinePage = null;
				}
				JSONArray data = jsonObject.getJSONObject("data").getJSONArray(
						"records");
				for (int i = 0; i < data.length(); i++) {
					JSONObject currentobj = data.getJSONObject(i);
					String type = FeedModel.TYPE_VIDEO;
					String videoUrl = currentobj.getString("videoUrl");
					String created_time_String = currentobj.getString("created");
					// The date is parsed in the device's default time zone. Text after the
					// seconds, such as ".000000", is ignored, while a string that does not match
					// the pattern throws ParseException and fails the whole list.
					SimpleDateFormat f = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
					long created_time = f.parse(created_time_String).getTime();
					String thumbnail = currentobj.getString("thumbnailUrl");
					String username = currentobj.getString("username");
					String profile_image = currentobj.getString("avatarUrl");
					String user_id = currentobj.getString("userId");
					String caption = currentobj.getString("description");
					String captionUsername = username;
					// The thumbnail URL fills the thumbnail, low and high image slots, because the
					// record supplies only thumbnailUrl.
					FeedModel currentitem = new FeedModel(type, username,
							user_id, profile_image, thumbnail, thumbnail,
							thumbnail, videoUrl, caption, created_time,
							mode.value);
					currentitem.setCaptionUsername(captionUsername);
					temp_feed_items_list.add(currentitem);
				}
				return temp_feed_items_list;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		} catch (ParseException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	/**
	 * Builds a List<UserModel> from data; username, bio, website, full_name, id and
	 * profile_picture are required on every entry, so one missing key fails the whole list.
	 */
	private Object processInstagramListPeople(String response) {
		List<UserModel> user_list;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				user_list = new ArrayList<>();
				try {
					JSONObject pagination = jsonObject
							.getJSONObject("pagination");
					Constants.nextInstagramUrl = pagination
							.getString("next_url");
				} catch (JSONException exc) {
					Constants.nextInstagramUrl = null;
				}
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject jobj = data.getJSONObject(i);
					UserModel model = new UserModel();
					model.setUsername(jobj.getString("username"));
					model.setBio(jobj.getString("bio"));
					model.setWebsite(jobj.getString("website"));
					model.setFull_name(jobj.getString("full_name"));
					model.setId(jobj.getString("id"));
					model.setProfile_picture(jobj.getString("profile_picture"));
					user_list.add(model);
				}
				return user_list;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	private Object processVineListPeople(String response) {
		List<UserModel> user_list;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				user_list = new ArrayList<>();
				// Unlike in the feed parser, a missing data object fails here before nextVinePage
				// is touched, so the previous value stays in place.
				JSONObject dataJSONObject = jsonObject.getJSONObject("data");
				try{
					Constants.nextVinePage = dataJSONObject.getString("nextPage");
				}catch(JSONException exc){
					Constants.nextVinePage = null;
				}
				JSONArray data = dataJSONObject.getJSONArray("records");
				for (int i = 0; i < data.length(); i++) {
					JSONObject jobj = data.getJSONObject(i);
					UserModel model = new UserModel();
					model.setUsername(jobj.getString("username"));
					model.setId(jobj.getString("userId"));
					model.setProfile_picture(jobj.getString("avatarUrl"));
					user_list.add(model);
				}
				return user_list;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	/**
	 * Parses a single user object under data; the follower, following and media counts come from
	 * its nested counts object.
	 */
	private Object processSpecificInstagramUser(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				JSONObject jobj = jsonObject.getJSONObject("data");
				UserModel model = new UserModel();
				model.setUsername(jobj.getString("username"));
				model.setBio(jobj.getString("bio"));
				model.setWebsite(jobj.getString("website"));
				model.setFull_name(jobj.getString("full_name"));
				model.setId(jobj.getString("id"));
				JSONObject subObj = jobj.getJSONObject("counts");
				model.setFollowed_by(subObj.getInt("followed_by"));
				model.setFollows(subObj.getInt("follows"));
				model.setMedia(subObj.getInt("media"));
				model.setProfile_picture(jobj.getString("profile_picture"));
				return model;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	/**
	 * The Vine-named shape keeps counts flat: followingCount maps to follows, followerCount to
	 * followed_by and postCount to media. Bio, website and full name stay unset.
	 */
	private Object processSpecificVineUser(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				JSONObject jobj = jsonObject.getJSONObject("data");
				UserModel model = new UserModel();
				model.setUsername(jobj.getString("username"));
				model.setId(jobj.getString("userId"));
				model.setFollows(jobj.getInt("followingCount"));
				model.setFollowed_by(jobj.getInt("followerCount"));
				model.setMedia(jobj.getInt("postCount"));
				model.setProfile_picture(jobj.getString("avatarUrl"));
				return model;
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			return null;
		}
		response_status = false;
		custom_message = "Unknown Exception";
		return null;
	}

	/**
	 * Returns a List<SuggestionModel> of names and media counts. Unlike the other list parsers it
	 * leaves the pagination markers untouched, and a malformed entry makes it return null through
	 * the catch.
	 */
	private Object processInstagramListofSuggestion(String response) {
		List<SuggestionModel> suggestionList = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				suggestionList = new ArrayList<>();
				JSONArray jobj = jsonObject.getJSONArray("data");
				for (int i = 0; i < jobj.length(); i++) {
					SuggestionModel model = new SuggestionModel();
					model.setName(jobj.getJSONObject(i).getString("name"));
					model.setMedia_count(jobj.getJSONObject(i).getInt(
							"media_count"));
					suggestionList.add(model);
				}
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			suggestionList = null;
		}
		return suggestionList;
	}

	private Object processVineListofSuggestion(String response) {
		List<SuggestionModel> suggestionList = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				suggestionList = new ArrayList<>();
				JSONArray jobj = jsonObject.getJSONObject("data").getJSONArray(
						"records");
				for (int i = 0; i < jobj.length(); i++) {
					SuggestionModel model = new SuggestionModel();
					// Only the tag is read, so media_count is never set here.
					model.setName(jobj.getJSONObject(i).getString("tag"));
					suggestionList.add(model);
				}
			}
		} catch (JSONException e) {
			response_status = false;
			custom_message = "Invalid Response String " + e.toString();
			suggestionList = null;
		} 
		return suggestionList;
	}

}
