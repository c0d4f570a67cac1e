/*
 * Shows the logged-in user's conversations in a pull-to-refresh list that is fetched from the
 * server. onActivityCreated wires up the views. If a list and adapter already exist, it reattaches
 * that adapter; otherwise it starts loadMessages. loadMessages uses the loading flag so only one
 * request is in flight, and stopRefreshing clears that flag on every outcome. A successful
 * response replaces conversations, builds a new MessagesAdapter and switches between the empty
 * indicator and the list. onResume publishes the instance through the static fragmentRef and
 * reloads, and onPause clears that reference again.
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
import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.adapters.MessagesAdapter;
import com.pridalor.kickit.data.Conversation;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.MessagesResponse;

import java.lang.ref.WeakReference;
import java.util.List;

public class MessagesFragment extends Fragment {

    /**
     * Set only between onResume and onPause, so outside code can reach the visible instance
     * without keeping it alive; null at any other time.
     */
    public static WeakReference<MessagesFragment> fragmentRef;

    private RecyclerView mRecyclerView;
    private CoordinatorLayout mCoorLayout;
    private LinearLayoutManager mLayoutManager;
    private MessagesAdapter messagesAdapter;
    private LinearLayout noneIndic;

    private List<Conversation> conversations;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True from when a request is sent until stopRefreshing runs on success, failure or error; it
     * blocks overlapping requests.
     */
    private boolean loading = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mCoorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.top_level_coor);
        noneIndic = (LinearLayout) getActivity().findViewById(R.id.messages_none_indic);

        // RecyclerView information box
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.fragment_messages_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Swipe Refresh Layout
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.fragment_messages_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already under way, nothing new starts and the spinner keeps going
                // until that pending request calls stopRefreshing.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            loadMessages();
                        }
                    }
                });
            }
        });

        // The fragment instance can outlive its view, so a list fetched earlier is shown again
        // without a new request.
        if ( conversations != null && messagesAdapter != null ) {
            mRecyclerView.setAdapter(messagesAdapter);
        } else if ( !loading ) {
            loadMessages();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // spins only while a load is under way (none is made logged out)
                    swipeRefreshLayout.setRefreshing(loading);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display, onActivityCreated has already set loading, so this call returns
        // without sending a second request.
        fragmentRef = new WeakReference<>(this);
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentRef = null;
    }

    /**
     * pos indexes conversations, the same list the adapter was built from, so it must be within
     * that list's range once a load has succeeded.
     */
    public void openConversation( int pos ) {
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        chatIntent.putExtra("id", conversations.get(pos).id);
        startActivity(chatIntent);
    }

    /**
     * Entry point for outside callers such as holders of fragmentRef; loadMessages' own login and
     * loading checks still apply.
     */
    public void refresh() {
        loadMessages();
    }

    /**
     * Logged in and idle sends a request; logged in but already loading does nothing, because the
     * pending request will stop the spinner; logged out only stops the spinner.
     */
    private void loadMessages() {
        if ( PersistentData.isLoggedIn() && !loading ) {
            loading = true;

            Server.getMessages(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MessagesResponse res = new MessagesResponse(response);
                    // Called before the success check so loading is cleared even when the server
                    // reports failure.
                    stopRefreshing();

                    if (res.success) {
                        // The whole list is replaced, not merged with the previous one.
                        conversations = res.conversations;

                        renderMessages();
                    } else if ( getContext() != null ) {
                        Toast.makeText(getContext() , R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if ( getContext() != null ) {
                        Toast.makeText(getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                    stopRefreshing();
                }
            });
        } else if ( !PersistentData.isLoggedIn() ) {
            stopRefreshing();
        }
    }

    /**
     * Does nothing once the fragment is detached. Each call builds a fresh adapter rather than
     * updating the old one. With 0 conversations the empty indicator shows and the list is hidden;
     * with 3 the reverse.
     */
    private void renderMessages() {
        if ( getActivity() != null ) {
            messagesAdapter = new MessagesAdapter(conversations, this);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.setAdapter(messagesAdapter);
                    noneIndic.setVisibility(conversations.size() == 0 ? View.VISIBLE : View.GONE);
                    mRecyclerView.setVisibility(conversations.size() > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * loading clears at once, while the spinner change is posted to the view; the null check
     * covers calls made before onActivityCreated set the layout.
     */
    private void stopRefreshing() {
        loading = false;
        if ( swipeRefreshLayout != null ) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
