/*
 * Drives GIFActivity against the test backend. It checks that the grid's adapter object is swapped
 * when search results arrive and that tapping a result finishes the screen, handing back that
 * GIF's url.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.pridalor.kickit.activities.GIFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The GIF picker: trending first, a search once typing pauses, and the picked GIF handed back. */
public class GifTest extends AppTest {

    /**
     * Walks the view tree depth first and returns the first SearchView it meets, or null if there
     * is none.
     */
    private static SearchView searchView(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void trendingThenSearchThenPick() throws Exception {
        GIFActivity gifs = Robolectric.buildActivity(GIFActivity.class).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.activity_giphy_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // Kept so the test can tell when search results arrive: the grid then holds a different
        // adapter object.
        RecyclerView.Adapter trending = grid.getAdapter();
        assertEquals(12, trending.getItemCount());

        gifs.findViewById(R.id.action_search).performClick();
        SearchView search = searchView(gifs.getWindow().getDecorView());
        // Passing false sets the query without submitting it, so only the typing pause sends the
        // search.
        search.setQuery("tired", false);
        // the search goes out once typing has paused for 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> grid.getAdapter() != trending);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Picks the second search result.
        row(grid, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gifs).getResultCode());
        // The url extra of the result intent is the media path of that GIF on the backend.
        assertEquals(backend.baseUrl() + "giphy/media/g10coffee.gif", shadowOf(gifs).getResultIntent().getStringExtra("url"));
    }
}
