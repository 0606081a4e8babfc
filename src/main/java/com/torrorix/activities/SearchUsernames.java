/*
 * User search screen built on SearchActivity. It keeps the UserModel list and a ListAdapter that
 * loads pictures through the application's shared HttpImageManager, builds the user search URL
 * from the query and remembers the query as the last username. Tapping a user opens that user's
 * posts, and a button swaps to the tag search without animation.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.R;
import com.torrorix.reposter.adapter.ListAdapter;
import com.torrorix.reposter.models.UserModel;

import java.util.List;

public class SearchUsernames extends SearchActivity {

    private List<UserModel> list;
    private ListAdapter adapter;
    private HttpImageManager mHttpImageManager;

    @Override
    protected int getLayout() {
        return R.layout.activity_search_by_username;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CLEAR_TOP reuses an existing profile screen on the back stack; the extras carry the
        // content type, the clicked user's id and the mode.
        Intent intent = new Intent(this, PostsProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "media");
        intent.putExtra("user", list.get(position).getId());
        intent.putExtra("activity_mode", mode);
        startActivity(intent);
    }

    @Override
    protected void initGui() {
        // Clears the stored next page before the base setup can start a search.
        Constants.nextInstagramUrl = null;
        // Set before super.initGui(), which may rerun the saved query, so constructAdapter has the
        // image manager when results arrive. The cast requires the application object to be a
        // TorroRix.
        mHttpImageManager = ((TorroRix) this.getApplication()).getHttpImageManager();
        super.initGui();
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    public void gotomedia(View view) {
        Intent intent = new Intent(this, SearchTags.class);
        // Same swap pattern as the tag screen: clear top, finish, no transition.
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
        mgr.setLastUsername(text);
    }

    @Override
    protected BaseAdapter constructAdapter() {
        return new ListAdapter(this, R.id.text1, mHttpImageManager, list);
    }

    @Override
    protected void setModelList(List<?> data) {
        list = (List<UserModel>) data;

    }

    @Override
    protected void addAllToListAndSetDataForAdapter(Object data) {
        list.addAll((List<UserModel>) data);
        // Reached only when the list already exists; the adapter gets the full appended list.
        adapter.setData(list);
    }

    @Override
    protected int getRequestCode() {
        return 503;
    }

    @Override
    protected String getLoadUrl() {
        String url;

        // INSTAGRAM mode needs the stored access token in the URL; the other mode uses the query
        // alone.
        if (mode == ActivityMode.INSTAGRAM) {
            ReposterManager session = new ReposterManager(this);
            url = Constants.searchInstagramUsers(session.getAccessToken(), et_search.getText().toString());
        } else {
            url = Constants.searchVineUsers(et_search.getText().toString());
        }
        return url;
    }

    @Override
    protected String getLastSearchData(ReposterManager mgr) {
        return mgr.getLastUsername();
    }

    @Override
    protected void setAdapter(BaseAdapter adap) {
        adapter = (ListAdapter) adap;

    }

    /**
     * INSTAGRAM mode asks for the follows of self with the token. The other mode uses the stored
     * user id, which is null until storeVineData or setVineUserId has run.
     */
    protected String getLoadFollowingUrl() {
        ReposterManager session = new ReposterManager(this);
        if (mode == ActivityMode.INSTAGRAM)
            return Constants.get_User_Follows_Url(session.getAccessToken(), "self");
        else
            return Constants.getVineFollowingUrl(session.getVineUserId());
    }

}
