/*
 * Lets the user pick a GIF from a three-column grid and hands its address back to the calling
 * activity. On creation it loads trending GIFs. Text typed in the toolbar search view is debounced
 * through a Handler, so a search request goes out only after the text stops changing. Each
 * successful response overwrites the shared GIFs and smallGIFs lists and rebuilds the adapter from
 * smallGIFs. A tap looks up the same position in GIFs and returns it as the "url" result extra.
 */
package com.pridalor.kickit.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.GIPHYAdapter;
import com.pridalor.kickit.callbacks.PhotoChoseCallback;
import com.pridalor.kickit.server.GIPHY;
import com.pridalor.kickit.server.response.GIPHYResponse;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class GIFActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView recyclerView;
    private GIPHYAdapter adapter;

    /**
     * Both lists are read by the same index, so they must stay aligned: the grid shows
     * smallGIFs[i], and a tap on cell i returns GIFs[i].
     */
    private List<String> GIFs;
    private List<String> smallGIFs;

    /**
     * Quiet period before a typed query is sent; every new keystroke restarts it.
     */
    private int SEARCH_DELAY_DURATION = 500; // ms
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and can
     * later cancel a pending search.
     */
    private Handler delayedSearchHandler = new Handler();
    private Runnable handleSearch;

    /**
     * Set only by onQuery before handleSearch is posted, so searchForGIF never sees it null.
     */
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        Fabric.with(this, new Crashlytics());
        GIPHY.init(this.getApplicationContext());

        // View Setup
        spinner       = (ProgressBar)  findViewById(R.id.activity_giphy_spinner);
        recyclerView  = (RecyclerView) findViewById(R.id.activity_giphy_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // Toolbar Setup
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        // Handlers
        handleSearch = new Runnable() {
            @Override
            public void run() {
                searchForGIF();
            }
        };

        loadTrendingGIFs();
    }

    private void loadTrendingGIFs() {
        GIPHY.getTrendingGIFs(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GIPHYResponse res = new GIPHYResponse(response);
                GIFs = res.GIFs;
                smallGIFs = res.smallGIFs;
                renderGIFs();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stays visible, a short toast is shown, and nothing
                // retries.
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void searchForGIF() {
        // An empty query leaves the last rendered grid as it is instead of sending a search with
        // no terms.
        if (searchQuery.length() == 0) {
            return;
        }
        GIPHY.search(searchQuery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GIPHYResponse res = new GIPHYResponse(response);
                GIFs = res.GIFs;
                smallGIFs = res.smallGIFs;
                renderGIFs();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onQuery(String query) {
        // Cancelling first is what debounces: typing "cat" with 100 ms between keys posts three
        // times but removes the first two, so one search for "cat" runs 500 ms after the last key.
        delayedSearchHandler.removeCallbacks(handleSearch);
        searchQuery = query;
        delayedSearchHandler.postDelayed(handleSearch, SEARCH_DELAY_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayedSearchHandler.removeCallbacks(handleSearch);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_giphy_activity, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onQuery(query);
                // Returning false lets the SearchView also apply its default submit handling,
                // while the search itself goes through the same debounce as typed changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onQuery(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void renderGIFs() {
        // A new adapter is built on each response, so the whole grid is replaced rather than
        // appended to.
        this.adapter = new GIPHYAdapter(smallGIFs, new PhotoChoseCallback.Listener() {
            @Override
            public void onPhotoChose(int pos) {
                GIFChosen(pos);
            }
        });
        // The view changes go through runOnUiThread so they run on the UI thread, whichever thread
        // delivered the response.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void GIFChosen(int pos) {
        Intent intent = new Intent();
        // The adapter was built from smallGIFs, but the URL is read from GIFs at the same
        // position, so the full-size entry for the tapped thumbnail is returned.
        intent.putExtra("url", GIFs.get(pos));
        // When this activity runs embedded in a parent, the result is set on the parent so that it
        // reaches the original caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

}
