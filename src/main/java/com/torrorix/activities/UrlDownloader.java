/*
 * Lets the user paste a post link, resolve it to an image or a video, and save or share the media.
 * Each edit of the URL field starts a ParseLinkTask, which clears the old links, runs the
 * subclass's parseLink and hands the result to the profile-image watermark task. The protected
 * setters fill the four fields that the save path reads. The save or repost button then downloads
 * the video, or saves the image through SaveImageTask, adding the watermark unless that is
 * switched off. The four fields survive activity recreation through the saved instance state.
 */
package com.torrorix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torrorix.ImageUtils;
import com.torrorix.R;

import java.io.IOException;
import java.net.MalformedURLException;

/*
 * Class for url downloader from both Vine and Instagram
 * */

public abstract class UrlDownloader extends ReposterAndSaver {

    /**
     * The setters keep at most one of the two links set, since each clears the other; the save
     * path prefers the video.
     */
    private String mVideoLink = null;
    private String mImageLink = null;
    private String mUsername = null;
    private String mCaption = null;

    /**
     * Receives the current text of the URL field as its only parameter.
     */
    protected abstract String parseLink(final String... params);

    protected abstract String getHelpMessage();

    @Override
    protected void initGui() {
        EditText urlEdit = (EditText) findViewById(R.id.downloader_url_edit);

        // Every change, including each typed character, starts a new ParseLinkTask.
        urlEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                new ParseLinkTask().execute(new String[]{
                        s.toString()
                });
            }
        });
        super.initGui();
    }

    public void onHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(getHelpMessage())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        // The OK button only closes the dialog.
        builder.show();
    }

    protected class ParseLinkTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The links of the previous text go first, so a text that fails to parse leaves
            // nothing to save. The parsed result is passed on to the profile-image watermark task.
            mVideoLink = mImageLink = null;
            new DownloadProfileImageDrawWatermarkTask().execute(new String[]{
                    parseLink(params)
            });
            mIsNeedToRecreateMenuBitmaps = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Button saveButton = (Button) findViewById(R.id.ar_save);
            // With no image link the button reads save video, even when the parse found nothing.
            if (mImageLink != null) {
                saveButton.setText(R.string.save_image);
            } else {
                saveButton.setText(R.string.save_video);
            }
            dismissProgressBar();
            CheckBox copyCaption = ((CheckBox) findViewById(R.id.copy_caption_checkbox));
            // The caption is copied after each parse only while the checkbox is ticked.
            if (copyCaption.isChecked())
                copyCaptionAndShowNotification();
            super.onPostExecute(result);
        }
    }

    private void saveVideo() {
        if (mVideoLink != null) {
            CheckBox playVine2X = ((CheckBox) findViewById(R.id.play2x_checkbox));
            // The 2x checkbox is read at save time, not at parse time.
            needToLoopVideo2X = playVine2X.isChecked();
            final Uri uri = Uri.parse(mVideoLink);
            downloadVideo(uri, mUsername, false);
        } else {
            Toast.makeText(UrlDownloader.this, "URL is not valid", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mVideoLink = savedInstanceState.getString("video_link");
            mImageLink = savedInstanceState.getString("image_link");
            mUsername = savedInstanceState.getString("username");
            mCaption = savedInstanceState.getString("caption");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("video_link", mVideoLink);
        outState.putString("image_link", mImageLink);
        outState.putString("username", mUsername);
        outState.putString("caption", mCaption);
        super.onSaveInstanceState(outState);
    }

    private void dismissProgressBar() {
        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
    }

    public void saveVideoAndShareIfNeeded(View v) {
        // The repost button saves and then shares; any other view that calls this only saves.
        doShare = v.getId() == R.id.repost_btn;
        try {
            // The video wins if both links are set, and with neither nothing happens. Any
            // exception thrown while starting the save shows the link error toast.
            if (mVideoLink != null) {
                saveVideo();
            } else if (mImageLink != null) {
                new SaveImageTask().execute();
            }
        } catch (Exception e) {
            Toast.makeText(UrlDownloader.this, "Please paste proper link from Instagram",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void actionsAfterDrawingNewWatermark() {
        // Media saved from a link always gets the watermark at the bottom.
        mWatermark.setWatermarkOrientation(R.id.watermark_bottom);
    }

    @Override
    protected String getUsername() {
        return mUsername;
    }

    @Override
    protected boolean isNeedToAddProfileImageToWatermark() {
        // A profile image goes into the watermark only when an author name is known.
        return mUsername != null;
    }

    protected void showErrorToUser() {
        // Posts the toast to the UI thread because SaveImageTask calls this from its background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UrlDownloader.this, "URL is not valid", Toast.LENGTH_LONG).show();

            }
        });
    }

    protected void setUsername(String username) {
        mUsername = username;
    }

    protected void setImageLink(String imageLink) {
        // Choosing an image drops any video link, and setVideoLink does the reverse.
        mImageLink = imageLink;
        mVideoLink = null;
    }

    protected void setVideoLink(String videoLink) {
        mVideoLink = videoLink;
        mImageLink = null;
    }

    protected void setCaption(String caption) {
        mCaption = caption;
    }

    @Override
    protected String getCaption() {
        return mCaption;
    }

    private class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Bitmap b = ImageUtils.getBitmapFromURL(mImageLink);
                CheckBox removeWatermark = ((CheckBox) findViewById(R.id.remove_watermark_checkbox));
                // Ticking the box saves the picture without the INSTAGRAM-mode watermark overlay.
                if (!removeWatermark.isChecked())
                    b = mWatermark.overlay(ActivityMode.INSTAGRAM, b);
                // The returned file path is what gets shared when doShare is set.
                String path = ImageUtils.saveBitmapForInstagram(UrlDownloader.this, b, "");
                if (doShare)
                    shareImageToInstagram(path);
            } catch (MalformedURLException e) {
                showErrorToUser();
                cancel(false);
            } catch (IOException e) {
                showErrorToUser();
                cancel(false);
            }
            // A cancelled task skips onPostExecute and its saved toast.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a plain save shows the toast; a share shows none.
            if (!doShare)
                Toast.makeText(getApplicationContext(), "Image Saved in SD Card Successfully!",
                        Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }

    }

}
