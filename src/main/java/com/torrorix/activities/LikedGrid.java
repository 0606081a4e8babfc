/*
 * Grid of the user's liked posts from Instagram or Vine, where tapping a cell opens the repost
 * screen matching the system version. It uses the same pull-to-refresh flow as the home list: a
 * top pull reloads through initializerequest, an end pull pages forward through loadmore, and
 * results arrive in downloaded, replayed from onAttach if they came while detached. Unlike the
 * home list, any result that is not a page load replaces all rows, and a new ImageAdapter is set
 * for every result.
 */
package com.torrorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrorix.R;
import com.torrorix.reposter.adapter.ImageAdapter;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.net.DownloadListener;
import com.torrorix.util.AppUtil;

import java.util.List;

public class LikedGrid extends TabFragment implements DownloadListener
{

  ImageAdapter adapter;
  List<FeedModel> list;
  View view;
  PullToRefreshGridView gridView;
  boolean refreshing = false;
  /**
   * Together with the three fields below, holds a downloaded call made while detached so onAttach
   * can replay it; a later call overwrites an earlier one.
   */
  private boolean statusDownloaded;

  private boolean isNeedToPerformDownloadedOnAttach = false;

  private String messageDownloaded;
  private Object extraDownloaded;
  private int requestCodeDownloaded;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.activity_liked_grid, container, false);
    initGui();
    return view;
  }

  protected void initGui()
  {
    // Constants is shared state, so clearing this stops an end pull from paging with a link
    // another screen left before this grid's own results arrive.
    Constants.nextInstagramUrl = null;
    gridView = (PullToRefreshGridView) view.findViewById(R.id.grid_view);
    gridView.setMode(PullToRefreshBase.Mode.BOTH);
    gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
      @Override
      public void onRefresh(PullToRefreshBase<GridView> refreshView)
      {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL
        );
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
        {
          // Page forward only when no page request is in flight and a source has a next page.
          if (!loadingMore && (Constants.nextInstagramUrl != null || Constants.nextVinePage != null))
          {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            loadmore();
          } else
          {
            gridView.onRefreshComplete();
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
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
      {
        Intent repost;
        if(AppUtil.isSystemHighVersion()){
          repost = new Intent(getActivity(), HighRepostActivity.class);
        }else{
          repost = new Intent(getActivity(), RepostActivity.class);
        }
        // arg2 is the tapped position, used directly as an index into list.
        repost.putExtra("feed_model", list.get(arg2));
        repost.putExtra("activity_mode", ((TabActivity) getActivity()).getActivityMode());
        startActivity(repost);
      }
    });
    initializerequest();
  }
  @Override
  protected String getInitInstagramRequest() {
    ReposterManager session = new ReposterManager(getActivity());

    return Constants.getInstagramSelfLikedUrl(session.getAccessToken());
  }
  @Override
  protected String getInitVineRequest() {
    ReposterManager session = new ReposterManager(getActivity());

    return Constants.getVineUserLikedUrl(session.getVineUserId());
  }
  @Override
  protected String getLoadMoreInstagram() {
    return Constants.nextInstagramUrl;
  }
  @Override
  protected String getLoadMoreVine() {
    ReposterManager session = new ReposterManager(getActivity());

    // Example: page 3 gives the liked URL for the stored Vine user id followed by "?page=3".
    return Constants.getVineUserLikedUrl(session.getVineUserId()) + "?page="+ Constants.nextVinePage;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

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
      view.findViewById(R.id.progressbar).setVisibility(View.GONE);
      view.findViewById(R.id.internet_placeholder).setVisibility(View.GONE);
      if (status)
      {
        if (list == null)
        {
          list = (List<FeedModel>) extra;
          adapter = new ImageAdapter(getActivity(), list, (TorroRix) getActivity()
              .getApplication());
          gridView.setAdapter(adapter);
        } else
        {
          if (extra != null)
          {
            // Any result that is not a page load, such as a top-pull refresh, replaces the rows; a
            // page load keeps them and appends.
            if (loadingMore == false)
              list.clear();
            if (refreshing == true)
              refreshing = false;
            list.addAll((List<FeedModel>) extra);
            // A new adapter is created over the same list and set on the grid for each result.
            adapter = new ImageAdapter(getActivity(), list, (TorroRix) getActivity()
                .getApplication());
            gridView.setAdapter(adapter);
            loadingMore = false;
          } else
          {
            // Ends Instagram paging and resets loadingMore so a later end pull can still ask Vine.
            Constants.nextInstagramUrl = null;
            loadingMore = false;
          }
        }
        if (extra == null && (list == null || list.size() == 0))
          view.findViewById(R.id.internet_placeholder).setVisibility(View.VISIBLE);
      } else
      {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
      }
      // Closes the pull indicator for success and failure alike.
      gridView.onRefreshComplete();
    }
 }

  /**
   * Reads the plain view tag as the profile key and opens that profile.
   */
  public void profile_title(View view)
  {
    String username = view.getTag().toString();
    profile_detail(username);
  }

  /**
   * CLEAR_TOP closes any activities above an existing profile screen in the task instead of
   * stacking a new one on top.
   */
  public void profile_detail(String username)
  {
    Intent intent = new Intent(getActivity(), PostsProfileActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("type", "media");
    intent.putExtra("user", username);
    intent.putExtra("activity_mode", ((TabActivity) getActivity()).getActivityMode());
    startActivity(intent);
  }

  public void on_user_profile_image_click(View view)
  {
    // Reads the tag stored under R.id.tagusername rather than the plain view tag.
    String username = view.getTag(R.id.tagusername).toString();
    profile_detail(username);
  }

 }
