/*
 * Downloader screen for Instagram post links that hides the 2x play option and separator, shows
 * its help text and builds a watermark during setup. parseLink fetches the page with Jsoup, takes
 * the video or image link from Open Graph meta tags, then reads caption, username and profile
 * picture URL from JSON in the last JavaScript script tag. It returns the picture URL, or null
 * when the page has no such script or a handled error occurs.
 */
package com.torrorix.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.torrorix.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class InstagramUrlDownloader extends UrlDownloader {

    @Override
    protected int getLayout() {
        return R.layout.activity_downloader;
    }

    @Override
    protected void initGui() {
        super.initGui();

        CheckBox play2x = (CheckBox) findViewById(R.id.play2x_checkbox);
        play2x.setVisibility(View.GONE);

        View separator = findViewById(R.id.bottom_separator);
        separator.setVisibility(View.GONE);

        TextView textview = (TextView)findViewById(R.id.downloader_text_view);
        textview.setText(R.string.instagram_downloader_message);

        // The watermark is built during setup from the username and the profile-image setting held
        // at that point.
        mWatermark.createAndSaveWatermark(this, getUsername(), isNeedToAddProfileImageToWatermark());
    }

    @Override
    protected String parseLink(String... urlString) {
        try {
          String ua = "Mozilla";
          // get() fetches and parses the page in one blocking call; a network failure lands in the
          // IOException branch and is shown to the user.
          Document doc = Jsoup.connect(urlString[0]).userAgent(ua).get();

          Element video = doc.select("meta[property=og:video]").first();
          retrieveContentLink(doc, video);

          Element script = doc.select("script[type=text/javascript]").last();
          if(script != null && !script.html().equals("")) {
              String windowSharedData = script.html();
              // Drops everything before the first '{', so a script such as x = {"a":1} becomes
              // {"a":1} for the JSON parser.
              windowSharedData = windowSharedData.substring(windowSharedData.indexOf('{'));

              JSONObject parsedJson = new JSONObject(windowSharedData);
              // Walks entry_data, the first DesktopPPage entry, then media; any missing key throws
              // JSONException and is only logged.
              JSONObject mediaObj = parsedJson.getJSONObject("entry_data").getJSONArray("DesktopPPage").
                      getJSONObject(0).getJSONObject("media");

              setCaption(mediaObj.getString("caption"));

              JSONObject owner = mediaObj.getJSONObject("owner");
              setUsername(owner.getString("username"));

              return owner.getString("profile_pic_url");
          } else {
              Crashlytics.log("No script[type=text/javascript] or no data in it. Has Instagram changed it's page format?");
          }
        } catch (IOException e) {
            showErrorToUser();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            // The last script holds no '{'.
            e.printStackTrace();
        } catch (JSONException e) {
            Crashlytics.log("Cannot parse JSON data from window_.sharedData Has Instagram changed it's page format?");
        }
        return null;
    }

    /**
     * Prefers the og:video link; otherwise takes og:image, and a page with neither throws
     * NullPointerException, caught in parseLink.
     */
    private void retrieveContentLink(Document doc, Element video) {
        if(video != null) {
            setVideoLink(video.attr("content"));
        } else {
            setImageLink(doc.select("meta[property=og:image]").first().attr("content"));
        }
    }

    @Override
    protected String getHelpMessage() {
        return getResources().getString(R.string.instagram_downloader_message);
    }

}
