/*
 * Handles Vine share text: the screen is restyled in Vine's green, and parseLink fetches the
 * linked page and pulls out the video address, poster name, caption and avatar address. The video
 * address comes from page markup and the other three from JSON embedded in the first inline
 * script. Results go through the inherited setters, and the avatar URL is returned, or null on any
 * handled failure.
 */
package com.torrorix.activities;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.torrorix.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * UrlDownloader implementation for Vine
 *
 */
public class VineDownloaderActivity extends UrlDownloader {

    @Override
    protected int getLayout() {
        return R.layout.activity_downloader;
    }

    @Override
    protected void initGui() {
        // The base setup runs first so the views restyled below already exist.
        super.initGui();

        Button repostToInstagram = (Button)findViewById(R.id.repost_btn);
        Button helpButton = (Button)findViewById(R.id.helpButton);

        repostToInstagram.setBackgroundResource(R.drawable.vine_downloader_green_btn_selector);
        helpButton.setBackgroundResource(R.drawable.vine_downloader_green_btn_selector);

        CheckBox removeWatermark = (CheckBox)findViewById(R.id.remove_watermark_checkbox);
        CheckBox copyCaption = (CheckBox)findViewById(R.id.copy_caption_checkbox);

        removeWatermark.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vine_downloader_checkbox_selector, 0, 0, 0);
        copyCaption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vine_downloader_checkbox_selector, 0, 0, 0);

        FrameLayout watermarkSettingsLayout = (FrameLayout)findViewById(R.id.watermark_settings_layout);
        watermarkSettingsLayout.setBackgroundResource(R.color.vine);

        // Built last, after the screen is styled, from the current username and the profile-image
        // option.
        mWatermark.createAndSaveWatermark(this, getUsername(), isNeedToAddProfileImageToWatermark());
    }

    /**
     * Drops any text before the first "http", so "Watch this http…" keeps only the part from
     * "http". Text with no "http" gives index -1, and substring then throws
     * IndexOutOfBoundsException.
     */
    private String removeDescription(String url) {
        int startOfLink = url.indexOf("http");
        return url.substring(startOfLink);
    }

    @Override
    protected String parseLink(String... url) {
        try {
            Document doc = Jsoup.connect(removeDescription(url[0])).get();

            // first() gives null when no element matches, and the next call then throws the
            // NullPointerException caught below.
            Element videoElement = doc.select("div[itemprop=video]").first();
            Element videoMetaElement = videoElement.select("meta[itemprop=contentURL]").first();
            setVideoLink(videoMetaElement.attr("content"));

            Element dataPost = doc.select("script[type=text/javascript]").first();
            String stringToParse = dataPost.html();
            // Skips past the first '{', then restarts at the next '{', so the nested object is
            // kept.
            stringToParse = stringToParse.substring(stringToParse.indexOf('{') + 1);
            stringToParse = stringToParse.substring(stringToParse.indexOf('{'));
            // Cuts off the last '}' and the one character before it. For "X = {"p": {"a":1} }" the
            // steps give "{"a":1}".
            stringToParse = stringToParse.substring(0, stringToParse.lastIndexOf('}') - 1);
            JSONObject rootObject = new JSONObject(stringToParse);

            setUsername(rootObject.getString("username"));
            setCaption(rootObject.getString("description"));

            return rootObject.getString("avatarUrl");
        } catch (IOException e) {
            e.printStackTrace();
            // Only a network failure is reported to the user. The other failures are only printed
            // or logged.
            showErrorToUser();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            // Text with no link, or a page script without the braces cut around below.
            e.printStackTrace();
        } catch (JSONException e) {
            Crashlytics.log("Cannot parse JSON data from window.POST_DATA" +
                    " Has Instagram changed it's page format?");
        }

        return null;
    }

    @Override
    protected String getHelpMessage() {
        return getResources().getString(R.string.vine_downloader_message);
    }
}
