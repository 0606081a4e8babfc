/*
 * Hashtag search screen built on SearchActivity. It holds the SuggestionModel list and its
 * adapter, builds the related-tags URL from the current query and remembers the query as the last
 * hashtag. Tapping a suggestion opens the posts for that tag, and a button swaps to the username
 * search without animation.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.torrorix.GetPostsWithTagActivity;
import com.torrorix.R;
import com.torrorix.reposter.adapter.SuggestionListAdapter;
import com.torrorix.reposter.models.SuggestionModel;

import java.util.List;

public class SearchTags extends SearchActivity {

    private SuggestionListAdapter adapter;
    private List<SuggestionModel> list;

    @Override
    protected int getLayout() {
        return R.layout.activity_search_by_tag;
    }

    /**
     * On item click for list view suggestions
     * 
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's name is passed as the tag, together with the mode so the next screen
        // runs in the same mode.
        Intent intent = new Intent(this, GetPostsWithTagActivity.class);
        intent.putExtra("tag", list.get(position).getName());
        intent.putExtra("activity_mode", mode);
        startActivity(intent);
    }

    /**
     * Switch to the username search
     * 
     * @param view
     */
    public void gotousers(View view) {
        Intent intent = new Intent(this, SearchUsernames.class);
        // CLEAR_TOP together with finish() replaces this screen instead of stacking another, and
        // the zero transition keeps the swap instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("activity_mode", mode);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    protected List<?> getModelList() {
        return list;
    }

    @Override
    protected ArrayAdapter<?> getAdapter() {
        return adapter;
    }

    @Override
    protected void setLastSearchData(ReposterManager mgr, String text) {
        mgr.setLastHashTag(text);
    }

    @Override
    protected BaseAdapter constructAdapter() {
        return new SuggestionListAdapter(this, R.id.text1, list, mode);
    }

    @Override
    protected void setModelList(List<?> data) {
        list = (List<SuggestionModel>) data;

    }

    @Override
    protected void addAllToListAndSetDataForAdapter(Object data) {
        // Reached only once the list exists; the whole grown list is handed back to the adapter.
        list.addAll((List<SuggestionModel>) data);
        adapter.setData(list);
    }

    @Override
    protected int getRequestCode() {
        return 506;
    }

    @Override
    protected String getLoadUrl() {
        String url;

        // INSTAGRAM mode puts the stored access token in the URL; the other mode builds it from
        // the query alone.
        if (mode == ActivityMode.INSTAGRAM) {
            ReposterManager session = new ReposterManager(this);
            url = Constants.getRelatedInstagramTags(session.getAccessToken(), et_search.getText().toString());
        } else {
            url = Constants.getRelatedVineTags(et_search.getText().toString());
        }
        return url;
    }

    @Override
    protected String getLastSearchData(ReposterManager mgr) {
        return mgr.getLastHashTag();
    }

    @Override
    protected void setAdapter(BaseAdapter adap) {
        adapter = (SuggestionListAdapter) adap;

    }
}
