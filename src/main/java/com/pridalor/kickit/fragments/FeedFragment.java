/*
 * Shows posts in one of three tabbed feeds (recent, hot, nearby), or, when created with a
 * "user_id" argument, one list without tabs. Each load method sets the shared loading flag and
 * requests a feed from Server. On success it refills the shared posts list in place, caches the
 * raw response string in a per-feed file and calls renderFeed, which builds a new FeedAdapter over
 * posts. A response is dropped when currentFeed no longer matches the feed that asked for it. The
 * nearby feed stays behind a share prompt until the server reports it unlocked; onResume verifies
 * a share, and a missing location permission leads through onActivityResult to a one-off location
 * fix sent to the server.
 */
package com.pridalor.kickit.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.KickitActivity;
import com.pridalor.kickit.activities.LocationPermissionActivity;
import com.pridalor.kickit.activities.PhotoViewActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.adapters.FeedAdapter;
import com.pridalor.kickit.data.Post;
import com.pridalor.kickit.etc.CacheManager;
import com.pridalor.kickit.etc.PermissionsManager;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.etc.ShareHandler;
import com.pridalor.kickit.server.Analytics;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.FeedResponse;
import com.pridalor.kickit.server.response.NearbyFeedResponse;
import com.pridalor.kickit.server.response.StandardResponse;
import com.pridalor.kickit.server.response.VerifyShareResponse;

import java.util.ArrayList;

/**
 * Keeps a separate list per feed next to posts, so switching tabs can show the last list loaded
 * for that tab at once while a fresh request runs. The adapter calls back into the public methods
 * below with an index into posts.
 */
public class FeedFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FeedAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView fireImg;
    private TextView fireTxt;
    private LinearLayout fireHolder;
    private TabLayout tabLayout;
    private LinearLayout tabDivider;
    /**
     * tryLoadFromCache reads HOT_FEED_CACHE when the hot feed is current and RECENT_FEED_CACHE
     * otherwise; LOCAL_FEED_CACHE is only written, by loadNearbyFeed.
     */
    private final String RECENT_FEED_CACHE = "recent_feed.json";
    private final String HOT_FEED_CACHE = "hot_feed.json";
    private final String LOCAL_FEED_CACHE = "local_feed.json";
    private Button nearbyShareBtn;
    private TextView socialProofTxt;
    private LinearLayout nearbyLayout;
    private LinearLayout noPostsYetHolder;


    /**
     * The number shown in fireTxt. It is replaced by the value in each feed response, and like
     * moves it by one through setFire on every like or unlike.
     */
    private int fire = 0;
    /**
     * Request code that loadNearbyFeed passes to startActivityForResult and that onActivityResult
     * matches before handling the location permission result.
     */
    private static int ENABLE_LOCATION = 0;

    /**
     * loadRecentFeed, loadHotFeed and loadUserPosts do nothing while this is true; loadNearbyFeed
     * does not check it. Every response and error callback sets it back to false, and a tab switch
     * clears it before starting the new tab's load.
     */
    private boolean loading = false;
    /**
     * Time in milliseconds when the last load started. 0 means no load has started yet, and
     * onResume then skips its stale check.
     */
    private long lastReloadTime = 0;

    // Feed types
    public static int RECENT_FEED = 0;
    /**
     * These values equal the tab positions, because the tabs are added in the order RECENT, HOT,
     * NEARBY and handleTabs copies tab.getPosition() straight into currentFeed.
     */
    public static int HOT_FEED = 1;
    public static int LOCAL_FEED = 2;


    /**
     * Feed that responses must match to be shown. It is read by refreshCurrentFeed and by every
     * load callback.
     */
    private int currentFeed = RECENT_FEED;

    /**
     * The one list the adapter is built over; every pos argument passed to like, openPost and the
     * other public methods indexes this list. The load methods empty and refill it in place, while
     * tryLoadFromCache replaces the reference.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    /**
     * Last successful result for each feed, copied into posts when its tab is selected.
     */
    private ArrayList<Post> recentPosts = new ArrayList<>();
    private ArrayList<Post> hotPosts = new ArrayList<>();
    private ArrayList<Post> localPosts = new ArrayList<>();

    /**
     * Set once a share has been started (sharingFbLink by the nearby share button). onResume calls
     * verifyShare while either one is set. A verification response clears the flag whether or not
     * the share was found, but a network error leaves it set, so the next resume verifies again.
     */
    private boolean sharingFbLink = false;
    private boolean sharingTwitterLink = false;

    /**
     * Set by refreshAndSharePost and consumed by the next successful recent-feed response, which
     * then shares the user's first post it finds.
     */
    private boolean askToSharePost = false;

    /**
     * Static, so it is shared by all instances. When it is true at onActivityCreated, the hot feed
     * opens instead of recent, and the flag is cleared.
     */
    public static boolean sendToHotFeed = false;

    // feed for specific user
    private int userIdForFeed = -1;

    /**
     * Share link and message taken from a nearby-feed response while nearby is still locked. The
     * nearby share button reads shareToFbLink.
     */
    private String shareToFbLink;
    private String shareToTwitterText;

    /**
     * Held in a field so onDestroy can unregister it if no fix arrived while the fragment was
     * alive.
     */
    private LocationListener locationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments can be null when the fragment is created without them; userIdForFeed then
        // stays -1 and the tabbed feeds are used. Any other value switches onActivityCreated to
        // the single-user list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userIdForFeed = bundle.getInt("user_id", -1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() returns the inflated fragment_feed layout from
        // which all views below are looked up.
        super.onActivityCreated(savedInstanceState);

        // get ui views
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_main_page_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.fragment_main_page_swipe_refresh_layout);
        fireImg = (ImageView) getView().findViewById(R.id.fragment_main_page_fire_img);
        fireTxt = (TextView) getView().findViewById(R.id.fragment_main_page_fire_txt);
        fireHolder = (LinearLayout) getView().findViewById(R.id.fragment_main_page_fire_holder);
        tabLayout = (TabLayout) getView().findViewById(R.id.fragment_feed_tabs);
        nearbyShareBtn = (Button) getView().findViewById(R.id.fragment_feed_nearby_share_btn);
        socialProofTxt = (TextView) getView().findViewById(R.id.fragment_feed_social_proof_txt);
        noPostsYetHolder = (LinearLayout) getView().findViewById(R.id.no_posts_yet_holder);
        tabDivider = (LinearLayout) getView().findViewById(R.id.fragment_feed_tab_divider);
        nearbyLayout = (LinearLayout) getView().findViewById(R.id.fragment_feed_nearby_layout);

        // prep recyclerview
        mLayoutManager = new LinearLayoutManager(getActivity());
        // false tells RecyclerView that adapter changes may change its own size.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // set fire button color to white
        fireImg.setColorFilter(Color.argb(255, 255, 255, 255));

        // handle pull to refresh
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posting defers the refresh to the view's message queue. If a load is
                        // already running, nothing new starts and that load's callback stops the
                        // spinner.
                        swipeRefreshLayout.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!loading) {
                                            refreshCurrentFeed();
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        // set handler for fire button
        fireHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the fire counter only opens an explanation dialog.
                showFireExplanationDialog();
            }
        });

        // handle tabs
        tabLayout.addTab(tabLayout.newTab().setText("RECENT"));
        // Tabs must be added in this order for positions 0, 1 and 2 to match RECENT_FEED, HOT_FEED
        // and LOCAL_FEED.
        tabLayout.addTab(tabLayout.newTab().setText("HOT"));
        tabLayout.addTab(tabLayout.newTab().setText("NEARBY"));

        // select recent tab
        tabLayout.getTabAt(RECENT_FEED).select();

        // determine if we are loading a feed for a specific user
        if (userIdForFeed != -1) {
            // just show specific user's posts!

            // hide tabs
            tabLayout.setVisibility(View.GONE);

            // hide fire
            fireHolder.setVisibility(View.GONE);

            // hide tab divider
            tabDivider.setVisibility(View.GONE);

            // load user's posts
            loadUserPosts();

        } else {
            // decide which feed to load
            if (!PersistentData.getShowedHotFeed() || sendToHotFeed) {
                // First run (persisted flag not yet set) or a pending sendToHotFeed request opens
                // the hot feed and marks it as shown, so later launches start on recent.
                currentFeed = HOT_FEED;
                loadHotFeed();
                PersistentData.setShowedHotFeed(true);
                sendToHotFeed = false;
                if (tabLayout.getTabAt(HOT_FEED) != null) {
                    tabLayout.getTabAt(HOT_FEED).select();
                }
            } else {
                loadRecentFeed();
            }

            // Runs after the network request has started, so cached posts for the now-chosen feed
            // appear while it is pending; the response, if it matches currentFeed, replaces them.
            tryLoadFromCache();
        }

        // Registered only after the initial tab selection, so that selection does not trigger a
        // second load through the listener. In the single-user branch the tabs are hidden, so the
        // listener does not run there, and currentFeed stays RECENT_FEED, which loadUserPosts
        // relies on.
        handleTabs();

        // Starts the onboarding chain: feed intro, then recent tab intro, then the host activity's
        // write-post intro.
        showOnboardingIfNeeded();

        initShareButton();
    }

    @Override
    public void onResume() {
        // On each return, a pending share is verified first. The current feed reloads when more
        // than 5*60*1000 = 300000 ms have passed since the last load started; for example, a load
        // at t and a resume at t plus 6 minutes gives 360000 > 300000. The mLayoutManager check
        // skips this before onActivityCreated has set up the views.
        super.onResume();

        // check if sharing to verify
        if (sharingFbLink || sharingTwitterLink) {
            verifyShare();
        }

        // is it time to refresh?
        if (mLayoutManager != null && lastReloadTime != 0 && (System.currentTimeMillis() - lastReloadTime) > 5*60*1000) {
            // refresh this feed
            refreshCurrentFeed();
        }

        // hide keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        // The application context from FacebookSdk is used, as in onActivityResult, so the
        // listener is removed from the same LocationManager it was registered with.
        super.onDestroy();
        // a fix still awaited has no feed left to show
        if (locationListener != null) {
            ((LocationManager) FacebookSdk.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; permission is checked again directly, so only the actual grant
        // state decides the branch.
        if (requestCode == ENABLE_LOCATION) {
            boolean hasLocationPermission = PermissionsManager.hasLocationPermission(
                    FacebookSdk.getApplicationContext());
            if (hasLocationPermission) {
                // Non-cancelable spinner. It closes when the server answers the location update,
                // when the provider is disabled, or when requesting updates throws.
                final MaterialDialog gettingLocDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_getting_location_title)
                        .customView(R.layout.dialog_spinner, true)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
                final LocationManager locationManager = (LocationManager)
                        FacebookSdk.getApplicationContext()
                                .getSystemService(Context.LOCATION_SERVICE);
                // Handles only the first fix: it sends the fix to the server and then unregisters
                // itself.
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location) {
                        // Only after the server stores the position is the current feed reloaded,
                        // so the nearby request can use it. The dialog is dismissed on both the
                        // success and the error path.
                        Server.updateLocation(location.getLatitude(), location.getLongitude(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        refreshCurrentFeed();
                                        gettingLocDialog.dismiss();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        gettingLocDialog.dismiss();
                                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                                R.string.internet_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // stop update requests
                        try {
                            // Removing the listener after the first fix keeps later fixes from
                            // sending more updates. The SecurityException that removeUpdates can
                            // throw when permission is gone is ignored.
                            locationManager.removeUpdates(this);
                        } catch (SecurityException e) {

                        }
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    // When the provider is disabled no fix can come, so the spinner is closed and
                    // the listener removed.
                    public void onProviderDisabled(String provider) {
                        // no location will come
                        gettingLocDialog.dismiss();
                        locationManager.removeUpdates(this);
                    }
                };
                try {
                    // minTime 0 and minDistance 0 ask for a fix as soon as the network provider
                    // has one. SecurityException comes from a missing permission,
                    // IllegalArgumentException from an unknown provider; either way the spinner is
                    // closed.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            0, 0, locationListener);
                } catch (SecurityException | IllegalArgumentException e) {
                    gettingLocDialog.dismiss();
                }
            } else {
                // Without permission, the user is told nearby needs location and is moved to the
                // hot feed.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.must_enable_location_for_hot_feed)
                        .positiveText(R.string.got_it).show();
                gotoHotFeed();
            }
        }
    }

    /**
     * Refresh the current feed.
     */
    private void refreshCurrentFeed() {
        // Example: with userIdForFeed -1 and currentFeed 1, neither RECENT_FEED nor LOCAL_FEED
        // matches, so loadHotFeed runs. Any value other than 0 or 2 falls to the hot feed.
        if (userIdForFeed == -1) {
            if (currentFeed == RECENT_FEED) {
                loadRecentFeed();
            } else if (currentFeed == LOCAL_FEED) {
                loadNearbyFeed();
            } else {
                loadHotFeed();
            }
        } else {
            loadUserPosts();
        }
    }

    /**
     * If we've shared, then try to verify. Ask for verification, then if fail, show dialog
     * with error message, with "okay", "help" and "retry" buttons.
     */
    private void verifyShare() {
        // The spinner is shown at once but the server is asked only after the 3000 ms delay below;
        // every path through the callbacks dismisses it.
        final MaterialDialog verifyingDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_verification_title)
                .customView(R.layout.dialog_spinner, true)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        // A Handler created here posts to the calling thread's looper, the main thread when called
        // from onResume or a dialog button.
        Handler handler = new Handler();
        // check if fb or twitter
        if (sharingFbLink) {
            // Facebook is checked first; if both flags are set, only Facebook is verified now, and
            // the Twitter flag stays set for the next resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Server.verifyFbShare(
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    VerifyShareResponse res = new VerifyShareResponse(response);
                                    // The flag is cleared before the result is checked, so a "not
                                    // shared" answer does not repeat verification on resume; the
                                    // help dialog's retry sets it again.
                                    sharingFbLink = false;
                                    verifyingDialog.dismiss();
                                    // A confirmed share reloads the current feed, so a nearby feed
                                    // that is now unlocked can replace the share prompt.
                                    if (res.shared) {
                                        // refresh current feed
                                        refreshCurrentFeed();
                                    } else {
                                        // couldn't find the post; show error dialog
                                        showVerificationHelpDialog(true);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // couldn't verify; show error dialog
                                    showVerificationHelpDialog(true);
                                    // The flag is not cleared on a network error, so the next
                                    // onResume verifies again.
                                    verifyingDialog.dismiss();
                                }
                            }
                    );
                }
            }, 3000);
        } else if (sharingTwitterLink) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Server.verifyTwitterShare(
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    VerifyShareResponse res = new VerifyShareResponse(response);
                                    // Same handling as the Facebook branch, but passes false so a
                                    // retry from the help dialog sets sharingTwitterLink.
                                    sharingTwitterLink = false;
                                    verifyingDialog.dismiss();
                                    if (res.shared) {
                                        // refresh current feed
                                        refreshCurrentFeed();
                                    } else {
                                        // couldn't find the post; show error dialog
                                        showVerificationHelpDialog(false);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // couldn't verify; show error dialog
                                    showVerificationHelpDialog(false);
                                    verifyingDialog.dismiss();
                                }
                            }
                    );
                }
            }, 3000);
        }
    }

    /**
     * Show dialog with help for the user on what to do if they can't get their post
     * to verify.
     *
     * @param sharingToFb true if we're supposed to try sharing to fb; false if to twitter
     */
    private void showVerificationHelpDialog(final boolean sharingToFb) {
        // Three choices: okay just closes, help opens a text message with a prefilled body, and
        // retry restores the share flag and runs verifyShare again, with its own 3000 ms delay.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_verification_help_title)
                .negativeText(R.string.okay)
                .positiveText(R.string.help)
                .neutralText(R.string.retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // send message to us
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        // An ACTION_VIEW intent with an sms: URI opens the messaging app addressed
                        // to the numbers in the URI; sms_body fills in the message text.
                        sendIntent.setData(Uri.parse("sms:+1 (555) 010-0000, (555) 010-0001"));
                        sendIntent.putExtra("sms_body", getString(R.string.share_verification_help_sms));
                        startActivity(sendIntent);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // try again
                        if (sharingToFb) {
                            // Verification only runs while a flag is set, so it must be restored
                            // before calling verifyShare.
                            sharingFbLink = true;
                        } else {
                            sharingTwitterLink = true;
                        }
                        verifyShare();
                    }
                })
                .show();
    }

    private void tryLoadFromCache(){
        // CacheManager returns null when nothing is stored yet, and then nothing is drawn until
        // the network response arrives.
        String cache = CacheManager.getCache(getContext(),
                currentFeed == HOT_FEED ? HOT_FEED_CACHE : RECENT_FEED_CACHE);
        if (cache != null) {
            // The cache holds the raw response string, so it is parsed the same way as a fresh
            // response.
            FeedResponse res = new FeedResponse(cache);
            // Replaces the posts reference instead of refilling it; the load callbacks later empty
            // and refill whatever list this is.
            posts = res.posts;
            fire = res.fire;
            // true, so an empty cached list shows the no-posts holder.
            renderFeed(true);
        }
    }

    /**
     * Load the RECENT feed from the server.
     */
    private void loadRecentFeed() {
        // Returns without doing anything while another guarded load is running; tab switches clear
        // the flag first so their load is not blocked.
        if (!loading) {
            loading = true;
            // Recorded when the request starts, not when it finishes; onResume measures staleness
            // from this.
            lastReloadTime = System.currentTimeMillis();
            // Posted to the view so the spinner changes on the UI thread after layout.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            Server.getRecentFeed(
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            FeedResponse res = new FeedResponse(response);
                            loading = false;
                            // A response for a tab the user has since left is dropped, but loading
                            // is still cleared above.
                            if (res.success && currentFeed == RECENT_FEED) {
                                recentPosts = res.posts;
                                fire = res.fire;

                                // Empties the list in place, so the same list object stays in use
                                // for later refills.
                                posts.removeAll(posts);
                                posts.addAll(recentPosts);

                                // The raw string is stored so tryLoadFromCache can parse it with
                                // FeedResponse on the next start.
                                CacheManager.setCache(getContext(), RECENT_FEED_CACHE, response);
                                renderFeed(true);

                                // if asked to share a post, automatically share it
                                if (askToSharePost) {
                                    // Cleared before searching, so the request is used up even if
                                    // no post by this user is found.
                                    askToSharePost = false;

                                    // find and try to share the first post by this user
                                    for (int i = 0; i < posts.size(); i++) {
                                        // The first post, in feed order, whose posterId equals the
                                        // stored user id is shared. Example: poster ids [7, 3, 3]
                                        // with user id 3 shares index 1.
                                        if (posts.get(i).posterId == PersistentData.getUserId()) {
                                            // true is passed through to ShareHandler as
                                            // giveReason.
                                            sharePost(i, true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Clears the guard so a pull-to-refresh can retry, and stops the
                            // spinner, which renderFeed would otherwise have stopped.
                            loading = false;
                            // show toast to indicate internet connection error
                            if (getContext() != null) {
                                Toast.makeText(
                                        getContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Load the HOT feed from the server.
     */
    private void loadHotFeed() {
        if (!loading) {
            // Same guard, staleness time and spinner handling as loadRecentFeed.
            loading = true;
            lastReloadTime = System.currentTimeMillis();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            Server.getHotFeed(
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            FeedResponse res = new FeedResponse(response);
                            loading = false;
                            // Dropped unless the hot tab is still current.
                            if (res.success && currentFeed == HOT_FEED) {
                                hotPosts = res.posts;
                                fire = res.fire;

                                posts.removeAll(posts);
                                posts.addAll(hotPosts);

                                // Written to HOT_FEED_CACHE, the only file tryLoadFromCache reads
                                // when the hot feed is current.
                                CacheManager.setCache(getContext(), HOT_FEED_CACHE, response);
                                renderFeed(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading = false;
                            // show toast to indicate internet connection error
                            if (getContext() != null) {
                                Toast.makeText(
                                        getContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Load the LOCAL feed from the server.
     */
    private void loadNearbyFeed() {
        // Unlike the other loaders this does not check loading first, so it starts a request even
        // while another one is pending.
        loading = true;
        lastReloadTime = System.currentTimeMillis();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        Server.getNearbyFeed(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsed once for the unlock state, share texts and social proof; the same
                        // string is parsed again as a FeedResponse for the posts.
                        final NearbyFeedResponse nfRes = new NearbyFeedResponse(response);
                        loading = false;
                        // The spinner stops on every response, whatever the unlock state.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        // An unsuccessful response changes nothing more on screen.
                        if (nfRes.success) {
                            // if it's unlocked...
                            if (nfRes.unlocked && currentFeed == LOCAL_FEED) {
                                // check location permission
                                boolean hasLocationPermission = PermissionsManager.hasLocationPermission(
                                        FacebookSdk.getApplicationContext());
                                // Without permission the posts are not shown;
                                // LocationPermissionActivity is launched, and its result comes
                                // back to onActivityResult under ENABLE_LOCATION.
                                if (!hasLocationPermission) {
                                    // launch location permission activity
                                    Intent locationPermissionIntent = new Intent(getActivity(),
                                            LocationPermissionActivity.class);
                                    startActivityForResult(locationPermissionIntent, ENABLE_LOCATION);
                                    loading = false;
                                } else {
                                    // we have location permission...
                                    FeedResponse res = new FeedResponse(response);
                                    // Posts are read from the same response through FeedResponse.
                                    localPosts = res.posts;
                                    fire = res.fire;

                                    posts.removeAll(posts);
                                    posts.addAll(localPosts);

                                    // Cached even though tryLoadFromCache reads only the hot or
                                    // recent file.
                                    CacheManager.setCache(getContext(), LOCAL_FEED_CACHE, response);
                                    renderFeed(true);

                                    // show the feed
                                    if (getActivity() != null) {
                                        // Shows the list and fire counter again and hides the
                                        // share prompt, which an earlier locked response may have
                                        // shown.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                                fireHolder.setVisibility(View.VISIBLE);
                                                nearbyLayout.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }

                            // if we haven't unlocked yet....
                            if (!nfRes.unlocked) {
                                // keep the share info for unlocking nearby
                                shareToFbLink = nfRes.shareToFbLink;
                                // Stored for the share flow; the nearby share button builds its
                                // link from shareToFbLink.
                                shareToTwitterText = nfRes.twitterMessage;

                                // prompt them to share for local access
                                if (getActivity() != null) {
                                    // This branch does not check currentFeed, so a locked response
                                    // swaps the list for the share prompt even if the tab changed
                                    // meanwhile; selecting any tab shows the list again.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeRefreshLayout.setVisibility(View.GONE);
                                            fireHolder.setVisibility(View.GONE);
                                            nearbyLayout.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout.setRefreshing(false);
                                            // Sets the server-provided text shown above the share
                                            // button.
                                            socialProofTxt.setText(nfRes.socialProof);
                                        }
                                    });
                                }
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // show toast to indicate internet connection error
                        if (getContext() != null) {
                            Toast.makeText(
                                    getContext(),
                                    R.string.internet_error,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Load the posts of the user this feed is for.
     */
    private void loadUserPosts() {
        // Used only when the fragment is for one user. It is guarded like the recent and hot
        // loaders, and its result is not cached.
        if (!loading) {
            loading = true;
            lastReloadTime = System.currentTimeMillis();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            Server.getSelfPosts(
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            FeedResponse res = new FeedResponse(response);
                            loading = false;
                            // currentFeed stays RECENT_FEED in single-user mode because the tabs
                            // are hidden, so this check passes there; results are kept in
                            // recentPosts.
                            if (res.success && currentFeed == RECENT_FEED) {
                                recentPosts = res.posts;
                                fire = res.fire;

                                posts.removeAll(posts);
                                posts.addAll(recentPosts);

                                renderFeed(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading = false;
                            // show toast to indicate internet connection error
                            if (getContext() != null) {
                                Toast.makeText(
                                        getContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Render the chosen feed.
     *
     * @param newDataLoaded true if new data has been loaded; false if not (ex. user swipes between tabs)
     */
    private void renderFeed(final boolean newDataLoaded) {
        // Skipped when detached, since the adapter, the UI-thread call and the views all need the
        // activity.
        if (getActivity() != null) {
            // A new adapter over the shared posts list is built on every render instead of
            // notifying the old one of changes.
            adapter = new FeedAdapter(posts, this);
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            // Views are touched through runOnUiThread so this can be called from any callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // recyclerview
                    mRecyclerView.setAdapter(adapter);
                    // if there's no posts yet, show this
                    if (posts.size() == 0) {
                        // With no posts the list is hidden; the no-posts holder appears only for
                        // freshly loaded data.
                        mRecyclerView.setVisibility(View.GONE);
                        if (newDataLoaded) {
                            noPostsYetHolder.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        noPostsYetHolder.setVisibility(View.GONE);
                    }
                    // A render from a tab switch always hides the holder. Example: switching to
                    // hot before it has loaded gives an empty list and newDataLoaded false, so
                    // both the list and the holder are hidden until the response.
                    if (!newDataLoaded) {
                        noPostsYetHolder.setVisibility(View.GONE);
                    }

                    // The string concatenation turns the int into text.
                    fireTxt.setText(fire + "");
                }
            });
        }
    }

    private void showFireExplanationDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_fire_expl_title)
                .content(R.string.dialog_fire_expl_body)
                .positiveText(R.string.okay)
                .show();
    }

    /**
     * Handle switching between tabs.
     */
    private void handleTabs() {
        // Only onTabSelected acts, so tapping the tab already shown does not reload it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Works because tab positions equal the feed constants, and it must be set before
                // loading so the load callbacks accept only this tab's response.
                currentFeed = tab.getPosition();
                if (tab.getPosition() == RECENT_FEED) {
                    // recent
                    Analytics.trackPageView("recent feed",
                            FacebookSdk.getApplicationContext());
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    fireHolder.setVisibility(View.VISIBLE);
                    nearbyLayout.setVisibility(View.GONE);
                    // Shows the last recent result at once, or nothing if recent has not loaded
                    // yet.
                    posts.removeAll(posts);
                    if (recentPosts.size() > 0) {
                        // recentPosts is empty until the recent feed has loaded
                        posts.addAll(recentPosts);
                    }
                    // false, so an empty list here does not flash the no-posts message.
                    renderFeed(false);
                    // Cleared so a request still running for the previous tab does not block this
                    // load; that request's response is then dropped by the currentFeed check.
                    loading = false;
                    loadRecentFeed();
                } else if (tab.getPosition() == HOT_FEED) {
                    // hot
                    Analytics.trackPageView("hot feed", FacebookSdk.getApplicationContext());
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    fireHolder.setVisibility(View.VISIBLE);
                    nearbyLayout.setVisibility(View.GONE);
                    posts.removeAll(posts);
                    if (hotPosts.size() > 0) {
                        // hotPosts is empty until the hot feed has loaded
                        posts.addAll(hotPosts);
                    }
                    renderFeed(false);
                    loading = false;
                    loadHotFeed();
                } else {
                    // nearby
                    Analytics.trackPageView("local feed", FacebookSdk.getApplicationContext());
                    // The list is shown first; loadNearbyFeed may replace it with the share prompt
                    // when nearby is still locked.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    fireHolder.setVisibility(View.VISIBLE);
                    nearbyLayout.setVisibility(View.GONE);
                    posts.removeAll(posts);
                    if (localPosts.size() > 0) {
                        // localPosts is empty until the nearby feed has loaded
                        posts.addAll(localPosts);
                    }
                    renderFeed(false);
                    loading = false;
                    // A locked nearby response also refreshes the share link and text used by the
                    // share button.
                    loadNearbyFeed();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Handle 'share' button in nearby feed page.
     */
    private void initShareButton() {
        nearbyShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uri.parse throws when shareToFbLink is still null. Any exception here is
                    // swallowed before sharingFbLink is set, so no verification runs.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareToFbLink))
                            .build();
                    ShareDialog.show(getActivity(), content);
                    // Set only after the share dialog opens, so the next onResume verifies the
                    // Facebook share.
                    sharingFbLink = true;
                } catch (Exception e) {
                    // cannot share; just fuhgeddaboutit
                }
            }
        });
    }

    /**
     * If onboarding hasn't been shown, then show it!
     */
    private void showOnboardingIfNeeded() {
        // Targets the post list after a 500 ms delay, identified by a usage id.
        new MaterialIntroView.Builder(getActivity())
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText("Discover interesting people from all over the country!")
                .setTarget(mRecyclerView)
                .setUsageId("feed_onboarding")
                .dismissOnTouch(true)
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        // Continues to the recent tab intro only while the fragment is still
                        // attached.
                        if (getActivity() != null) {
                            showRecentFeedOnboardingIfNeeded();
                        }
                    }
                })
                .show();
    }

    private void showRecentFeedOnboardingIfNeeded() {
        // The tab layout's first child holds the tab views, and its first child is the RECENT tab,
        // which the intro targets.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        final View target = vg.getChildAt(0);
        // If that tab view is missing, the chain skips straight to the host activity's write-post
        // intro; the cast requires the host to be HomeScreenActivity.
        if (target != null) {
            new MaterialIntroView.Builder(getActivity())
                    .enableIcon(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.NORMAL)
                    .setDelayMillis(500)
                    .enableFadeAnimation(true)
                    .setInfoText("See recent posts here")
                    .setTarget(target)
                    .setUsageId("recent_feeed_onboarding")
                    .dismissOnTouch(true)
                    .setListener(new MaterialIntroListener() {
                        @Override
                        public void onUserClicked(String s) {
                            if (getActivity() != null) {
                                ((HomeScreenActivity) getActivity()).showWritePostOnboardingIfNeeded();
                            }
                        }
                    })
                    .show();
        } else {
            ((HomeScreenActivity) getActivity()).showWritePostOnboardingIfNeeded();
        }
    }

    /**
     * Asks for confirmation before asking the server to delete the post; openProfile calls this
     * when the tapped post is the user's own.
     */
    private void deleteKickit(final String postId) {
        // ask user to delete kickit
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_delete_post_title)
                .negativeText(R.string.cancel)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // ask server to delete post
                        Server.deletePost(postId,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        StandardResponse res = new StandardResponse(response);
                                        // On success the feed is reloaded after 1000 ms; a failed
                                        // result and a network error show different toasts.
                                        if (res.success) {
                                            // success!
                                            Handler handler = new Handler();
                                            // The Handler posts to the main thread, since the
                                            // response listener runs there.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshCurrentFeed();
                                                }
                                            }, 1000);
                                        } else {
                                            // error
                                            Toast.makeText(FacebookSdk.getApplicationContext(),
                                                    R.string.general_error,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                                R.string.internet_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Toggles the like on posts[pos]: vote 1 means liked, and any other value counts as not liked.
     * The local score, vote and fire counter change at once, before the server answers, and the
     * given row views are updated to match.
     */
    public void like(final int pos, final TextView likesTxt, final ImageView fireImg) {
        if (posts.get(pos).vote == 1) {
            // A user id of -1 means no account: logged-in users vote with 0 or 1 and anonymous
            // users use anonLikePost with false or true.
            if (PersistentData.getUserId() != -1) {
                Server.voteOnPost(posts.get(pos).id, 0,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StandardResponse res = new StandardResponse(response);
                                // On a failed result the feed reloads, so the post shows the
                                // server's values instead of the local change made below; a
                                // network error only shows a toast.
                                if (!res.success) {
                                    // the post shows the server's score and vote again
                                    refreshCurrentFeed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Server.anonLikePost(posts.get(pos).id, false,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StandardResponse res = new StandardResponse(response);
                                if (!res.success) {
                                    // the post shows the server's score and vote again
                                    refreshCurrentFeed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            // Example for unliking: score 3, vote 1 becomes score 2, vote 0, and fire drops by
            // one.
            posts.get(pos).score--;
            posts.get(pos).vote = 0;
            setFire(fire - 1);

            // Logged after the local change, independent of the server result.
            Analytics.unlikePost(posts.get(pos).id, posts.get(pos).text,
                    FacebookSdk.getApplicationContext());
        } else {
            if (PersistentData.getUserId() != -1) {
                Server.voteOnPost(posts.get(pos).id, 1,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StandardResponse res = new StandardResponse(response);
                                if (!res.success) {
                                    // the post shows the server's score and vote again
                                    refreshCurrentFeed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Server.anonLikePost(posts.get(pos).id, true,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StandardResponse res = new StandardResponse(response);
                                if (!res.success) {
                                    // the post shows the server's score and vote again
                                    refreshCurrentFeed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            // Example for liking: score 0, vote 0 becomes score 1, vote 1, and fire rises by one.
            posts.get(pos).score++;
            posts.get(pos).vote = 1;
            setFire(fire + 1);

            Analytics.likePost(posts.get(pos).id, posts.get(pos).text,
                    FacebookSdk.getApplicationContext());
        }

        // A score of 1 or more fills the num_fire format with the count; 0 or below shows the
        // plain like label. Example: score 2 shows the formatted 2, score 0 shows like.
        if (posts.get(pos).score >= 1) {
            likesTxt.setText(String.format(getString(R.string.num_fire),
                    posts.get(pos).score));
        } else {
            likesTxt.setText(R.string.like);
        }

        // The liked state decides the colors: orange-tinted icon with the action bar color, or
        // black icon with dark gray text.
        if (posts.get(pos).vote == 1) {
            likesTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_color));
            fireImg.setColorFilter(Color.argb(255, 239, 108, 0));
        } else {
            likesTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
            fireImg.setColorFilter(Color.argb(255, 0, 0, 0));
        }
    }

    public void openPost(int pos) {
        Intent intent = new Intent(getActivity(), KickitActivity.class);
        intent.putExtra("id", posts.get(pos).id);
        // Started through the activity, so the result goes to HomeScreenActivity under
        // REFRESH_FEED, not to this fragment's onActivityResult.
        getActivity().startActivityForResult(intent, HomeScreenActivity.REFRESH_FEED);

        Analytics.viewPost(posts.get(pos).id, posts.get(pos).text,
                FacebookSdk.getApplicationContext());
    }

    public void replyToPost(int pos) {
        Intent intent = new Intent(getActivity(), KickitActivity.class);
        intent.putExtra("id", posts.get(pos).id);
        // Same screen as openPost but with the reply extra set; no result is requested.
        intent.putExtra("reply", true);
        startActivity(intent);
    }

    /**
     * Hands the post's id and its three share texts to ShareHandler. giveReason is true when
     * called from the automatic share after refreshAndSharePost.
     */
    public void sharePost(int pos, boolean giveReason) {
        String fbUrl = posts.get(pos).fbLink;
        String twitterMessage = posts.get(pos).twitterShare;
        String otherMessage = posts.get(pos).otherShare;
        // Skipped when detached, since ShareHandler needs the activity.
        if (getActivity() != null) {
            ShareHandler.sharePost(getActivity(), posts.get(pos).id, fbUrl, twitterMessage,
                    otherMessage, giveReason);
        }
    }

    public void openProfile(int pos) {
        // make sure to let user delete post if they click on their post
        if (posts.get(pos).posterId != PersistentData.getUserId()) {
            // Another user's post opens that user's profile; the user's own post opens the delete
            // prompt instead.
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("id", posts.get(pos).posterId);
            startActivity(intent);
        } else {
            deleteKickit(posts.get(pos).id);
        }
    }

    public void openImage(int pos) {
        Intent photoViewIntent = new Intent(getActivity(), PhotoViewActivity.class);
        // Only the picture URL is passed; PhotoViewActivity loads it.
        photoViewIntent.putExtra("pic_url", posts.get(pos).postPictureUrl);
        startActivity(photoViewIntent);
    }


    /**
     * Public entry for the host to reload whichever feed or user list is current.
     */
    public void refresh() {
        refreshCurrentFeed();
    }

    /**
     * Set the number of 'fire' the user has.
     * @param fire the new amount of fire
     */
    private void setFire(final int fire) {
        // Stored at once; the text updates on the UI thread and only while attached.
        this.fire = fire;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fireTxt.setText(fire + "");
                }
            });
        }
    }

    public int getCurrentFeed() {
        return currentFeed;
    }

    /**
     * Does the same as the first-run branch in onActivityCreated, but is called after handleTabs,
     * so selecting the tab here also runs the tab listener when the hot tab was not already
     * selected.
     */
    public void gotoHotFeed(){
        // go to hot feed
        Analytics.trackPageView("hot feed", FacebookSdk.getApplicationContext());
        currentFeed = HOT_FEED;
        loadHotFeed();
        PersistentData.setShowedHotFeed(true);
        sendToHotFeed = false;
        if (tabLayout.getTabAt(HOT_FEED) != null) {
            tabLayout.getTabAt(HOT_FEED).select();
        }
    }

    /**
     * Go to recent feed and 'ask' to share the first post by this user.
     */
    public void refreshAndSharePost() {
        // Switches to recent only when another tab is current; selecting the tab runs the
        // listener, which already starts a recent load.
        if (currentFeed != RECENT_FEED) {
            Analytics.trackPageView("recent feed",
                    FacebookSdk.getApplicationContext());
            if (tabLayout.getTabAt(RECENT_FEED) != null) {
                tabLayout.getTabAt(RECENT_FEED).select();
            }
            currentFeed = RECENT_FEED;
        }
        Handler handler = new Handler();
        // The spinner shows at once even though the guarded load starts only after the delay.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // After 1000 ms the flag is set and a recent load is requested. If the tab listener's load
        // is still running, loadRecentFeed does nothing, but the flag stays set, so whichever
        // successful recent response arrives next shares the post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askToSharePost = true;
                loadRecentFeed();
            }
        }, 1000);
    }
}
