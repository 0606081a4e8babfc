/*
 * Shows a pull-to-refresh list of feed items and lets the user repost an item, save it for later
 * or open its owner's profile. initGui wires the pull listener, starts the first request through
 * the TabFragment request methods and may show a features popup; results come back through
 * downloaded, which fills or extends the shared list field that MyAdapter reads. A pull from the
 * top sets refreshing so the next result replaces the rows, while a pull from the end asks for
 * another page only when Constants holds a next Instagram URL or Vine page. A result that arrives
 * while the fragment has no activity is stored and replayed in onAttach.
 */
package com.torrorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.R;
import com.torrorix.TorroRixImageView;
import com.torrorix.dbhelper.DataProvider;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.util.AppUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomeListFragment extends TabFragment
{
  ListView actualListView;
  /**
   * Created on the first successful result and kept afterwards; later results change list and call
   * notifyDataSetChanged on this same adapter.
   */
  MyAdapter adapter;
  /**
   * Null until the first successful result, when it becomes the very list object passed in as
   * extra; later pages are added to it in place.
   */
  List<FeedModel> list;
  View view;
  /**
   * Set by a pull from the top; the next non-null result clears the rows before adding its own,
   * and downloaded resets the flag on every delivered result.
   */
  boolean refreshing = false;
  private PullToRefreshListView listView;
  private HttpImageManager mHttpImageManager;
  /**
   * This field and the three below hold the arguments of a downloaded call made while
   * getActivity() was null, so onAttach can replay it; a second such call overwrites the first.
   */
  private boolean statusDownloaded;
  private String messageDownloaded;
  private Object extraDownloaded;
  private int requestCodeDownloaded;

  /**
   * Set only when a result was stored for replay; onAttach clears it before replaying so the
   * result is delivered once.
   */
  private boolean isNeedToPerformDownloadedOnAttach = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.activity_home_list, container,
      false);
    // initGui looks up the list through view, so view must be assigned before this call.
    initGui();
    return view;
  }

  protected void initGui()
  {
    listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
    // BOTH allows pulling from the top and from the end; onRefresh tells them apart with
    // getCurrentMode.
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL
        );
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
        {
          // Pages forward only when no page request is in flight and a source has a next page;
          // otherwise the indicator is closed at once so it does not keep spinning.
          if (!loadingMore && (Constants.nextInstagramUrl != null || Constants.nextVinePage != null))
          {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            loadmore();
          } else
          {
            listView.onRefreshComplete();
          }
        } else
        {
          // Do work to refresh the list here.
          refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
          refreshing = true;
          initializerequest();
        }
      }

    });
    mHttpImageManager = ((TorroRix) getActivity().getApplication()).getHttpImageManager();
    // A null list makes the first successful downloaded create the adapter instead of appending to
    // an old list.
    list = null;
    initializerequest();

    // Runs after the first request has been started, so the popup shows over a list that is
    // already loading.
    performStartPopupTasks();
  }

  @SuppressWarnings("unused")
  private boolean saveResourceAs(int resSoundId, String path)
  {

    boolean return_value = false;
    InputStream fIn = getActivity().getBaseContext().getResources().openRawResource(
        resSoundId);
    byte[] buffer = null;
    try
    {
      buffer = new byte[fIn.available()];
      fIn.read(buffer);
      fIn.close();
    } catch (IOException e1)
    {
      return return_value;

    }
    try
    {

      FileOutputStream save = new FileOutputStream(path);
      save.write(buffer);
      save.flush();
      save.close();
      return_value = true;

    } catch (FileNotFoundException e)
    {

    } catch (IOException e)
    {

    }

    return return_value;
  }

  /**
   * Builds and shows the features dialog; its OK button follows the account only when the dialog's
   * checkbox is ticked at that moment.
   */
  private void launchStartPopup()
  {
    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
    ad.setIcon(R.drawable.icon);
    ad.setTitle("TorroRix Features");

    // custom dialog
    final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.start_popup_dialog, null);
    ad.setView(dialogView);

    ad.setPositiveButton(R.string.ok_launch_repost_whiz, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1)
      {
        try
        {
          // Looked up from dialogView at click time so the checkbox state the user left is what
          // counts; any exception here is printed and the dialog just closes.
          CheckBox followCheckBox = (CheckBox)dialogView.findViewById(R.id.follow_checkbox);
          if (followCheckBox.isChecked())
          {
            System.out.println("no exception");
            followTorroRix();
          }
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    final AlertDialog dialog = ad.create();
    dialog.show();
    final float scale = getActivity().getResources().getDisplayMetrics().density;
    // convert the dp to pixels
    int pixels = (int) (200 * scale + 0.5f);

    // The window height is set after the first show, and the dialog is shown again afterwards.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, pixels);
    // AlertDialog buttons exist only once the dialog has been shown, so this lookup must follow
    // show().
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);

    dialog.show();

  }

  /**
   * Sends a form-encoded follow request on a new thread, since Android rejects network calls on
   * the main thread; no result is reported back and failures are only printed.
   */
  private void followTorroRix()
  {
    new Thread(new Runnable() {
        @Override
        public void run()
        {
      try
      {
        HttpClient client = new DefaultHttpClient();
        String postURL = Constants.getInstagramApi() + "/v1/users/30811222/relationship?access_token=ACCESS-TOKEN";
        HttpPost post = new HttpPost(postURL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ReposterManager session = new ReposterManager(getActivity());
        // The token is read from ReposterManager and sent in the body together with action=follow,
        // encoded as UTF-8.
        params.add(new BasicNameValuePair("access_token",session.getAccessToken()));
        params.add(new BasicNameValuePair("action","follow"));
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
        post.setEntity(ent);
        client.execute(post);
        // Shuts down this one-off client's connection manager once the request has been executed.
        client.getConnectionManager().shutdown();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
        }
        }).start();
  }

  final String PREFS_NAME = "PrefsFile";
  /**
   * Shows the start popup whenever the stored version code or the Instagram username (when one is
   * stored) differs from the current one, which includes the first launch, when the stored
   * defaults are compared.
   */
  private void performStartPopupTasks()
  {
    // Restore preferences
    SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    try
    {
      // Defaults to 0 when nothing is stored, so any real version code differs on first launch,
      // for example stored 0 against current 12.
      int lastLaunchVersionCode = settings.getInt("last_version", 0);
      int currentVersionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;

      String lastLaunchUsername = settings.getString("last_username" , "");
      ReposterManager session = new ReposterManager(getActivity());
      String currentUsername = session.getUsername();

      // A null current username skips the username check, so only a version change can show the
      // popup then.
      if ((currentVersionCode != lastLaunchVersionCode) || (currentUsername != null && !currentUsername.equals(lastLaunchUsername)))
      {
        launchStartPopup();
        // Both values are saved only after the popup is shown, so it comes back only when one of
        // them changes again.
        settings.edit().putInt("last_version", currentVersionCode).commit();
        settings.edit().putString("last_username", currentUsername).commit();
      }
    } catch (PackageManager.NameNotFoundException e)
    {
      // If the package lookup fails, the popup is skipped and nothing is saved.
      e.printStackTrace();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Replays a result that arrived while detached, now that getActivity() can be used for views
    // and toasts.
    if (isNeedToPerformDownloadedOnAttach)
    {
      isNeedToPerformDownloadedOnAttach = false;
      downloaded(requestCodeDownloaded, statusDownloaded, messageDownloaded, extraDownloaded);
    }
  }

  @Override
  public void downloaded(int request_code, boolean status, String message, Object extra)
  {

    Activity activity = getActivity();

    // With no activity the views cannot be updated, so the call is stored for onAttach instead.
    if (activity == null)
    {
      isNeedToPerformDownloadedOnAttach = true;
      requestCodeDownloaded = request_code;
      statusDownloaded = status;
      messageDownloaded = message;
      extraDownloaded = extra;
    }
    else
    {
      // Both indicators are hidden first; the placeholder is shown again below only for an empty
      // successful result.
      view.findViewById(R.id.progressbar).setVisibility(View.GONE);
      view.findViewById(R.id.internet_placeholder).setVisibility(View.GONE);
      if (status)
      {
        if (list == null)
        {
          list = (List<FeedModel>) extra;
          // R.id.text1 is only passed to ArrayAdapter; the adapter's own item store stays empty
          // because getCount and getView read list.
          adapter = new MyAdapter(getActivity(), R.id.text1);
          listView.setAdapter(adapter);
        } else
        {
          // A successful result with no data ends Instagram paging by clearing the next URL, so
          // later end pulls can go only to Vine.
          if (extra != null)
          {
            if (refreshing)
            {
              list.clear();
              refreshing = false;
            }
            list.addAll((List<FeedModel>) extra);
            adapter.notifyDataSetChanged();
            // loadingMore is reset only here, when a page actually added rows.
            loadingMore = false;
          } else
          {
            Constants.nextInstagramUrl = null;
          }
        }
        // Example: a first successful result whose extra is null leaves list null, so the "no
        // internet" placeholder shows.
        if (extra == null && (list == null || list.size() == 0))
          view.findViewById(R.id.internet_placeholder).setVisibility(View.VISIBLE);
      } else
      {
        // On failure the rows are left as they were and the message from the request is shown.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
      }
      // Runs on success and failure alike, so the refresh indicator always ends, and a refresh
      // that failed leaves no flag to clear the rows of a later page.
      refreshing = false;
      // Closes the pull indicator for both top and end pulls.
      listView.onRefreshComplete();
    }
  }

  /**
   * Used by the repost-later button in each row.
   */
  protected void showMessage(String message)
  {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected String getInitInstagramRequest() {
    ReposterManager session = new ReposterManager(getActivity());

    // The first Instagram request asks for the signed-in user's feed using the stored access
    // token.
    return Constants.get_User_Feed_Url(session.getAccessToken(), "self");
  }
  @Override
  protected String getInitVineRequest() {
    return Constants.getVineApi() + "/timelines/graph";
  }
  @Override
  protected String getLoadMoreInstagram() {
    return Constants.nextInstagramUrl;
  }
  @Override
  protected String getLoadMoreVine() {
    // Appends the stored page number as a query parameter, for example page 2 gives
    // "/timelines/graph?page=2" after the Vine API base.
    return Constants.getVineApi() + "/timelines/graph?page=" + Constants.nextVinePage;
  }
  /**
   * Row adapter over the fragment's list field rather than its own ArrayAdapter items, so list
   * changes show after notifyDataSetChanged.
   */
  class MyAdapter extends ArrayAdapter<String>
  {
    private LayoutInflater mInflater;

    MyAdapter(Context context, int textViewResourceId)
    {
      super(context, textViewResourceId);
      mInflater = (LayoutInflater) getActivity()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount()
    {
      // Returns 0 before the first result so the ListView shows no rows.
      return (list != null ? list.size() : 0);
    }


    /**
     * Recycles rows through the Holder stored in the row tag; every listener and image is reset on
     * each bind because a recycled row may have shown another item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)

    {
      View row = convertView;
      Holder holder;

      if (row == null)
      {

        row = mInflater.inflate(R.layout.main_cell, parent, false);
        holder = new Holder(row);
        row.setTag(holder);
      } else
      {
        holder = (Holder) convertView.getTag();
      }

      // Made final so the click listeners below capture the item for this position at bind time.
      final FeedModel feedModel = list.get(position);

      // The video marker is hidden only for type "picture"; any other type, including null, shows
      // it.
      if ( "picture".equals(feedModel.getType()))
      {
        row.findViewById(R.id.mc_video).setVisibility(View.GONE);
      } else
      {
        row.findViewById(R.id.mc_video).setVisibility(View.VISIBLE);
      }

      holder.current_image_relative_time.setText(DateUtils
        .getRelativeTimeSpanString(feedModel
            .getCreated_time()));
      holder.tv_profile_title.setText(feedModel.getUsername());
      holder.tv_profile_title.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(getActivity(), PostsProfileActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("type", "media");
          intent.putExtra("user", feedModel.getUserid());
          intent.putExtra("activity_mode", ((TabActivity) getActivity()).getActivityMode());
          startActivity(intent);
        }
      });
      // The caption is rendered through Html.fromHtml, with the caption author's name in bold
      // before the text.
      holder.tv_image_caption.setText(Html.fromHtml("<b>"+ feedModel.getCaptionusername() +"</b>  " + feedModel.getCaption()));

      final Uri uri = Uri.parse(feedModel.getImageUrlLow());
      final Uri uri2 = Uri.parse(feedModel.getProfile_image_url());


      final TorroRixImageView im = holder.image1;
      im.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          loadRepostActivity(feedModel);
        }
      });

      Button repost_button = holder.btn_repost;
      repost_button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent repost;
          if(AppUtil.isSystemHighVersion()){
            repost = new Intent(getActivity(), HighRepostActivity.class);
          }else{
            repost = new Intent(getActivity(), RepostActivity.class);
          }
          repost.putExtra("feed_model", feedModel);
          repost.putExtra("activity_mode", ((TabActivity) getActivity()).getActivityMode());
          startActivity(repost);
        }
      });
      Button repost_later = holder.btn_repost_later;

      repost_later.setOnClickListener(new Button.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Unlike the other buttons, this reads the list again at click time, so it saves
          // whatever item sits at this position when tapped.
          FeedModel feedModel = list.get(position);
          // The low-resolution image URL serves as the duplicate key; a new item is stored in the
          // "RE" table.
          if (DataProvider.getSharedInstance().ispresent(feedModel.getImageUrlLow()))
          {
            showMessage("Already saved!");
          } else
          {
            DataProvider.getSharedInstance().insertOrIgnore(
                "RE", feedModel.getValues());
            showMessage("Saved for reposting later");
          }
        }
      });
      // The placeholder is set first so a recycled row does not keep the previous item's picture
      // while the new one loads.
      im.setImageResource(R.drawable.main);

      if (uri != null)
      {
        // A bitmap returned at once is shown directly; on null the placeholder set above remains
        // here.
        Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, im));
        if (bitmap != null)
        {
          im.setImageBitmap(bitmap);
        }
      }

      // loading profile image

      final ImageView pimageview = holder.profile_image;
      // Stores the user id under the tagusername key on the profile image.
      pimageview.setTag(R.id.tagusername, feedModel.getUserid());

      // Reset to the launcher icon before loading, for the same recycling reason as the main
      // image.
      pimageview.setImageResource(R.drawable.ic_launcher);

      if (uri != null)
      {
        Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri2, pimageview));
        if (bitmap != null)
        {
          pimageview.setImageBitmap(bitmap);
        }
      }
      pimageview.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(getActivity(), PostsProfileActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("type", "media");
          intent.putExtra("user", feedModel.getUserid());
          intent.putExtra("activity_mode", ((TabActivity) getActivity()).getActivityMode());
          startActivity(intent);
        }
      });
      return row;
    }

  }

  /**
   * Holds the seven child views found once when a row is inflated, so rebinding a recycled row
   * needs no further lookups.
   */
  static class Holder
  {
    TorroRixImageView image1;
    TextView tv_profile_title;
    ImageView profile_image;
    TextView current_image_relative_time;
    Button btn_repost_later;
    Button btn_repost;
    TextView tv_image_caption;

    public Holder(View v)
    {
      image1 = (TorroRixImageView) v.findViewById(R.id.shared_image);
      tv_profile_title = (TextView) v.findViewById(R.id.tv_profile_title);
      profile_image = (ImageView) v.findViewById(R.id.profile_image);
      current_image_relative_time = (TextView) v.findViewById(R.id.current_image_relative_time);
      btn_repost_later = (Button) v.findViewById(R.id.btn_repost_later);
      btn_repost = (Button) v.findViewById(R.id.btn_repost);
      tv_image_caption = (TextView) v.findViewById(R.id.tv_image_caption);
    }

  }
}
