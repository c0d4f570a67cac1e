package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.pridalor.kickit.activities.HomeScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends AppTest {
    @Test
    public void homeShowsTheFeed() throws Exception {
        JSONObject other = person("2001", "Ann");
        as(other, "POST", "/posts/create", "text", "hello from Ann");
        loggedIn("1001", "Sam");

        final HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        final RecyclerView feed = home.findViewById(R.id.fragment_main_page_recycler_view);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
        assertEquals(1, feed.getAdapter().getItemCount());
    }
}
