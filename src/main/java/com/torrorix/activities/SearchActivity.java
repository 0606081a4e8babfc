/*
 * Shared base for the search screens: a subclass supplies the model list, adapter, request URL,
 * request code and the preference that remembers its last query, and this class runs the requests
 * and fills a list or grid view. initGui wires the search field and the view, puts the stored
 * query back into the field and searches at once if it is not empty. An editor action clears the
 * rows, starts a search and stores the new query. search() sends a RestogramNetworkTask with this
 * activity as listener, and downloaded() either builds a fresh adapter or appends to the current
 * list depending on loadingMore.
 */
package com.torrorix.activities;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorix.R;
import com.torrorix.reposter.net.RestogramNetworkTask;

import java.util.List;

public abstract class SearchActivity extends OnScrollNextPageLoader implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    /**
     * Shown by search() and dismissed by downloaded() whatever the result.
     */
    private ProgressDialog dialog = null;
    private AbsListView absListView = null;
    protected EditText et_search;

    /**
     * initialize gui
     */
    @Override
    protected void initGui() {

        // Clears the static next-page data held in Constants before this screen sends its first
        // request.
        Constants.cleanNextPageData();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading, Please Wait....");
        et_search = (EditText) findViewById(R.id.et_search);
        if (et_search != null) {
            et_search.setOnEditorActionListener(this);
        }

        absListView = (AbsListView) findViewById(R.id.search_items_view);

        // The activity is both click and scroll listener; scroll handling comes through
        // OnScrollNextPageLoader.
        absListView.setOnItemClickListener(this);
        absListView.setOnScrollListener(this);

        ReposterManager mgr = new ReposterManager(this);
        if (et_search != null) {
            et_search.setText(getLastSearchData(mgr));

            // An empty stored query means nothing was searched before, so no request is sent. The
            // text is set first because getLoadUrl reads the query from et_search.
            if (getLastSearchData(mgr).length() != 0) {
                search();
            }
        }
        // mode is inherited; INSTAGRAM gets its own title and every other mode gets the other one.
        if (mode == ActivityMode.INSTAGRAM) {
            this.setTitle(R.string.title_activity_search_instagram);
        } else {
            this.setTitle(R.string.title_activity_search_vine);
        }
    }

    /**
     * What to do when editor is triggered
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        List<?> list = getModelList();
        BaseAdapter adapter = getAdapter();

        // Returning false for an empty field leaves the action unhandled, so blank input sends
        // nothing.
        boolean handled = false;
        if (et_search.getText().length() > 0) {
            if (list != null) {
                // Old rows are cleared before the new request, so stale results are not shown
                // while loading. The first page is then added to the emptied list, and until it is
                // in, the scroll callback asks for no next page.
                list.clear();
                loadingMore = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            search();
            ReposterManager mgr = new ReposterManager(this);
            // The query is stored after the request starts, so the next visit to this screen
            // reruns it from initGui.
            setLastSearchData(mgr, et_search.getText().toString());
            dialog.show();
            handled = true;
        }
        return handled;
    }

    /**
     * Handling downloaded
     */
    @Override
    public void downloaded(int request_code, boolean status, String message, Object data) {
        List<?> list = getModelList();
        BaseAdapter adapter = getAdapter();
        // The dialog closes on failure too; with status false the rows already shown stay as they
        // were.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (status) {

            // Worked cases: the first result of a screen finds list null and builds a new adapter.
            // After an editor action the list is empty but loadingMore is true, so the page is
            // appended and loadingMore drops to false. A non-null result with loadingMore false
            // replaces the list. A null result on an existing list only clears the next-page data.
            if (list == null) {
                loadNewListReplacingOld(list, adapter, data);
            } else if (data != null && loadingMore) {
                addAllToListAndSetDataForAdapter(data);
                adapter.notifyDataSetChanged();
                loadingMore = false;
            } else if (data != null) {
                loadNewListReplacingOld(list, adapter, data);
            } else {
                Constants.cleanNextPageData();
            }
        }
    }

    /**
     * Load new array of data replacing old
     */
    private void loadNewListReplacingOld(List<?> list, BaseAdapter adapter, Object data) {

        ListView listViewCasted;
        GridView gridViewCasted;

        // The downloaded object becomes the model list itself and a new adapter is built around
        // it; the adapter argument is overwritten, and only the new adapter is kept through
        // setAdapter.
        setModelList((List<?>) data);
        adapter = constructAdapter();

        // search_items_view may be a ListView or a GridView depending on the subclass layout; a
        // failed ListView cast falls through to the GridView branch.
        try {
            listViewCasted = (ListView) absListView;
            listViewCasted.setAdapter(adapter);
        } catch (ClassCastException e) {
            gridViewCasted = (GridView) absListView;
            gridViewCasted.setAdapter(adapter);
        }
        setAdapter(adapter);
    }

    /**
     * Run the search request
     */
    private void search() {
        RestogramNetworkTask task = new RestogramNetworkTask();
        // Request code, URL and mode all come from the subclass or inherited state, so this one
        // method serves every search screen.
        task.setRequest_code(getRequestCode());
        task.setListener(this);
        task.setActivityMode(mode);
        task.execute(getLoadUrl());
        dialog.show();
    }

    /**
     * Getting adapter object
     */
    protected abstract BaseAdapter getAdapter();

    /**
     * Getting model list
     */
    protected abstract List<?> getModelList();

    /**
     * Getting last search data
     */
    protected abstract String getLastSearchData(ReposterManager mgr);

    /**
     * Set last search data
     */
    protected abstract void setLastSearchData(ReposterManager mgr, String text);

    /**
     * Construct adapter
     */
    protected abstract BaseAdapter constructAdapter();

    /**
     * Get request code
     */
    protected abstract int getRequestCode();

    /**
     * Get loading url for search
     */
    @Override
    protected abstract String getLoadUrl();

    /**
     * Set data model list
     */
    protected abstract void setModelList(List<?> data);

    /**
     * Add all to list and set data for adapter
     */
    protected abstract void addAllToListAndSetDataForAdapter(Object data);

    /**
     * Set adapter
     */
    protected abstract void setAdapter(BaseAdapter adap);

}
