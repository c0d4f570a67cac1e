/*
 * Shows the user's notifications in a pull-to-refresh list, first from a cached copy and then from
 * the server. A successful response body is stored raw under cacheName through CacheManager.
 * tryLoadFromCache parses that stored body with the same NotificationsResponse on the next
 * creation. Cached and live data both reach the screen through setNotificationCards, which copies
 * the list into renderList and builds a new adapter. lastReloadTime and the first visible row
 * decide whether onResume reloads. The static fragmentRef is set from onResume to onStop, so
 * outside code can call notificationReceived or reload. openKickit and openQuestion start other
 * screens.
 */
package com.pridalor.kickit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.pridalor.kickit.AnalyticsApplication;
import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.CreatePostActivity;
import com.pridalor.kickit.activities.KickitActivity;
import com.pridalor.kickit.adapters.NotificationsAdapter;
import com.pridalor.kickit.data.Notification;
import com.pridalor.kickit.etc.CacheManager;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.NotificationsResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    /**
     * Set in onResume and cleared in onStop, so it stays set while the fragment is paused but
     * still visible.
     */
    public static WeakReference<NotificationsFragment> fragmentRef;

    private RecyclerView mRecyclerView;
    private CoordinatorLayout mCoorLayout;
    private LinearLayoutManager mLayoutManager;
    private NotificationsAdapter notificationsAdapter;
    private LinearLayout noneIndic;

    private List<Notification> notifications;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Tracker mTracker;

    /**
     * Only the pull-to-refresh path checks this before loading; the other callers of
     * loadNotifications start a request regardless.
     */
    private boolean loading = false;
    /**
     * Wall-clock milliseconds when the last request started; 0 means none yet, which makes
     * onResume skip its reload.
     */
    private long lastReloadTime = 0;
    /**
     * True only between a cache render and the next call to setNotificationCards.
     */
    private boolean loadedFromCache = false;

    /**
     * The copy of notifications that the current adapter shows and that decides empty-state
     * visibility.
     */
    private List<Notification> renderList;

    /**
     * File name under which the raw JSON response is stored and read back.
     */
    private final String cacheName = "notifications.json";

    /**
     * Starts with an empty list, so notifications is not null before any load; the reattach check
     * in onActivityCreated then hinges on the adapter alone.
     */
    public NotificationsFragment() {
        this.notifications = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mCoorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.top_level_coor);
        noneIndic = (LinearLayout) getActivity().findViewById(R.id.notifications_none_indic);

        // RecyclerView information box
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.fragment_notifications_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Swipe Refresh Layout
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.fragment_notifications_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            loadNotifications();
                        }
                    }
                });
            }
        });

        // The fragment instance can outlive its view, so an adapter built earlier is attached
        // again without a new request.
        if ( notifications != null && notificationsAdapter != null ) {
            mRecyclerView.setAdapter(notificationsAdapter);
        } else if ( !loading ) {
            loadNotifications();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // spins only while a load is under way (none is made logged out)
                    swipeRefreshLayout.setRefreshing(loading);
                }
            });
        }

        // Analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        // Runs after the request was started, but Volley delivers its answer later, so the cached
        // list shows first and is replaced when the response arrives.
        tryLoadFromCache();
    }

    /**
     * With no cache, nothing is shown until the server answers.
     */
    private void tryLoadFromCache() {
        String cachedNotifications = CacheManager.getCache( getContext(), cacheName );
        if (cachedNotifications != null) {
            NotificationsResponse res = new NotificationsResponse(cachedNotifications);
            notifications = res.notifications;
            setNotificationCards();
            loadedFromCache = true;
        }
    }

    /**
     * loading and the timestamp are set before the login check, so a logged-out call still updates
     * lastReloadTime; every branch clears loading again.
     */
    private void loadNotifications() {
        loading = true;
        lastReloadTime = System.currentTimeMillis();

        if ( PersistentData.isLoggedIn() ) {
            Server.getNotifications(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    NotificationsResponse res = new NotificationsResponse(response);
                    loading = false;

                    if (res.success) {
                        notifications = res.notifications;

                        // Only successful bodies are cached, so a failure never overwrites a good
                        // copy.
                        CacheManager.setCache( getContext(), cacheName, response );

                        // When detached, the UI update is skipped, although notifications already
                        // holds the new data.
                        if ( getActivity() != null ) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    setNotificationCards();
                                }
                            });
                        }

                    } else {
                        // On failure the list already shown stays in place.
                        hideRefreshingIndicator();

                        if ( getContext() != null ) {
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;

                    hideRefreshingIndicator();
                    if ( getContext() != null ) {
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            loading = false;
            hideRefreshingIndicator();
        }
    }

    private void hideRefreshingIndicator() {
        if ( getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Copies notifications element by element into a new list for the new adapter. Needs an
     * attached fragment, since getActivity is used without a check. An empty list shows the none
     * indicator and hides the list.
     */
    private void setNotificationCards() {
        loadedFromCache = false;
        renderList = new ArrayList<>();

        if ( notifications.size() > 0 ) {
            for ( int i = 0; i < notifications.size(); i ++ ) {
                renderList.add(notifications.get(i));
            }
        }

        notificationsAdapter = new NotificationsAdapter(renderList, this);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setAdapter(notificationsAdapter);

                noneIndic.setVisibility( renderList.size() == 0 ? View.VISIBLE : View.GONE );
                mRecyclerView.setVisibility( renderList.size() > 0 ? View.VISIBLE : View.GONE );
            }
        });
    }

    /**
     * Routes the load through runOnUiThread so it can be called from any thread; the fragment must
     * be attached.
     */
    public void notificationReceived() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNotifications();
            }
        });
    }

    public void reload() {
        loadNotifications();
    }

    public void openKickit( String kickit_id, String comment_id ) {
        Intent intent = new Intent(getActivity(), KickitActivity.class);
        intent.putExtra("id", kickit_id);
        intent.putExtra("comment_id", comment_id);
        startActivity(intent);
    }

    public void openQuestion( String question ) {
        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
        intent.putExtra("question", question);
        // Started from the activity, so the result goes to the activity's onActivityResult, not
        // this fragment's.
        getActivity().startActivityForResult( intent, CreatePostActivity.CREATE_POST );
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentRef = new WeakReference<>(this);

        // Reload if near the top of the list or more than 5 minutes have passed
        int firstPos = -1;
        if ( mLayoutManager != null ) {
            firstPos = mLayoutManager.findFirstVisibleItemPosition();

            // lastReloadTime 0 skips the reload before any load. firstPos is -1 for an empty list,
            // which also counts as near the top. Example: scrolled to row 10 with the last load 3
            // minutes ago gives no reload; 6 minutes (over 300000 ms) gives one.
            if ( lastReloadTime != 0 && ( firstPos < 2 || System.currentTimeMillis() - lastReloadTime > 300000 ) ) {
                loadNotifications();
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        // Redraws the current rows on every resume, even when no reload starts.
        if ( notificationsAdapter != null ) {
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        fragmentRef = null;
    }
}
