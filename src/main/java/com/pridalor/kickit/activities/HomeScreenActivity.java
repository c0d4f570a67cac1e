/*
 * Hosts the app's main screen: a three-tab pager (feed, messages, notifications) under a toolbar,
 * plus a side drawer of account and app actions. onCreate starts the SDKs and the server client,
 * builds the drawer and pager, routes launch intent extras to a tab or post, and runs one-time
 * onboarding and a version check. Tabs and drawer items that need an account open LoginActivity
 * with request code LoginActivity.LOGIN. Every result returns through onActivityResult, which refreshes the feed,
 * retries location settings, or restarts the screen after login. Static weak references expose the
 * live activity and drawer adapter to other classes between onResume and onStop/onDestroy.
 */
package com.pridalor.kickit.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pridalor.kickit.AnalyticsApplication;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.DrawerAdapter;
import com.pridalor.kickit.callbacks.DrawerTapCallback;
import com.pridalor.kickit.etc.ChatNotificationsData;
import com.pridalor.kickit.etc.PermissionsManager;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.etc.PushNotifications;
import com.pridalor.kickit.etc.ReviewPromptHandler;
import com.pridalor.kickit.fragments.FeedFragment;
import com.pridalor.kickit.fragments.NotificationsFragment;
import com.pridalor.kickit.server.Analytics;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.AppVersionValidResponse;
import com.pridalor.kickit.server.response.CheatCodeResponse;
import com.pridalor.kickit.server.response.FirstAppOpenResponse;
import com.pridalor.kickit.server.response.StandardResponse;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeScreenActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code whose RESULT_OK reply makes onActivityResult refresh the feed fragment.
     */
    public static final int REFRESH_FEED = 0;
    /**
     * Request code for the system location-settings dialog; on RESULT_OK a location is sent, on
     * RESULT_CANCELED the settings check runs again.
     */
    public final static int REQUEST_LOCATION_ENABLE = 1;

    /**
     * Request code passed to a Play services connection resolution; onActivityResult has no branch
     * for it, so its result goes to the superclass.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Set in onResume and cleared in onStop unless a newer home screen has set it since, so it is
     * non-null only while a home screen is started and in front. Being weak, it does not keep a
     * destroyed activity alive.
     */
    public static WeakReference<HomeScreenActivity> activityRef = null;
    /**
     * Set in onResume and cleared only in onDestroy (unless a newer home screen has set it since),
     * so it outlives activityRef while the activity is stopped but not destroyed.
     */
    public static WeakReference<DrawerAdapter> drawerAdapter = null;

    /**
     * Tab indices in pager order; they must match the order of pages in the pager adapter, because
     * page selection, back handling and analytics compare getCurrentItem against them.
     */
    public static int FEED_PAGE = 0;
    public static int MESSAGES_PAGE = 1;
    public static int NOTIF_PAGE = 2;

    private FragmentManager manager;
    private MyAdapter pagerAdapter;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    private DrawerAdapter mAdapter;
    private GoogleApiClient googleApiClient;
    private LocationListener locationListener;
    
    private TabLayout tabLayout;

    private Tracker mTracker;

    /**
     * Mixpanel tweaks: get() returns the given default text unless Mixpanel supplies another value
     * for that tweak name.
     */
    private Tweak<String> firstPostDialogTitle = MixpanelAPI.stringTweak("first post dialog title", "Introduce yourself!");
    private Tweak<String> firstPostDialogBody = MixpanelAPI.stringTweak("first post dialog body", "Talk about hobbies, interests, favorite shows/movies, etc.");
    private Tweak<String> firstPostDialogHint = MixpanelAPI.stringTweak("first post dialog hint", "Type here");

    /**
     * Guards onConnectionFailed so that only one resolution attempt is started at a time.
     */
    private boolean mResolvingError = false;

    private ViewPager viewPager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the profile and access-token calls made later in
        // this method.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // configure crashlytics
        Fabric.with(this, new Crashlytics());
        // Prefixing with an empty string turns the numeric user id into the string Crashlytics
        // expects.
        Crashlytics.setUserIdentifier("" + PersistentData.getUserId());
        Analytics.initMixpanel(getApplicationContext());
        mTracker = Analytics.getTracker(getApplication());
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_home_screen);
        // Server must be initialized before registerFCMToken and checkAppVersion below send
        // requests.
        Server.init(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.home_screen_toolbar);

        Intent intent = getIntent();

        tabLayout = (TabLayout) findViewById(R.id.home_screen_tabs);
        viewPager = (ViewPager) findViewById(R.id.home_screen_viewpager);

        setSupportActionBar(toolbar);
        // The home-as-up button is reused as the drawer toggle; onOptionsItemSelected opens the
        // drawer on android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_white_24dp));

        PreferenceManager.setDefaultValues(this, R.xml.general_settings_preference, false);
        PersistentData.updateSharedPreference(getApplicationContext());
        PersistentData.countHomeScreenStart();

        // The anonymous id and token that logged-out requests carry are fetched once.
        if(PersistentData.getAnonToken() == null)
            Server.firstAppOpen(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    FirstAppOpenResponse res = new FirstAppOpenResponse(response);
                    if(res.success) {
                        PersistentData.setAnonId(res.anonId);
                        PersistentData.setAnonToken(res.anonToken);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // asked again on the next launch
                }
            });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // initDrawer reads login state for the header name and picture, so it runs after
        // PersistentData has been refreshed above.
        initDrawer();

        // The stored push token is re-sent on every launch, but only if one exists; success and
        // failure are both ignored.
        if(PersistentData.getFCMToken() != null)
            Server.registerFCMToken(PersistentData.getFCMToken(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // do nothing
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // do nothing for now
                }
            });

        manager = getSupportFragmentManager();

        // The adapter gets the tab layout and keeps the fragments, which getFragmentAt returns
        // later, or null if a page has not been created yet.
        pagerAdapter = new MyAdapter(manager, getApplicationContext(), tabLayout);

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every created page attached, so a fragment found
        // once by getFragmentAt stays available while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // Captured so the anonymous listener can start activities with this screen as context.
        final Activity homeScreen = this;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Opening messages while logged in clears chat push notifications and stored chat
                // notification data. When logged out, the tab opens login instead, and a cancelled
                // login sends the pager back to the feed through onActivityResult.
                if(position == MESSAGES_PAGE) {
                    if(PersistentData.isLoggedIn()) {
                        PushNotifications.clearChatNotifications(getApplicationContext());
                        ChatNotificationsData.clearAll(getApplicationContext());
                    }
                    else {
                        Intent intent = new Intent(homeScreen, LoginActivity.class);
                        startActivityForResult(intent, LoginActivity.LOGIN);
                    }
                }
                else if(position == NOTIF_PAGE && !PersistentData.isLoggedIn()) {
                    Intent intent = new Intent(homeScreen, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.LOGIN);
                }
                // Logged on every tab change; logPageView only records the feed and notifications
                // tabs.
                logPageView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Links the tab strip to the pager after its adapter is set, so tabs are built from the
        // adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        if(intent != null) {
            // A landing_page of hot_feed switches the feed fragment to its hot feed, or sets a
            // flag for it if the fragment is not built yet; messages selects the messages tab.
            if (intent.hasExtra("landing_page")) {
                String landingPage = intent.getStringExtra("landing_page");
                if (landingPage.equals("hot_feed"))
                    gotoHotFeed();
                else if (landingPage.equals("messages"))
                    viewPager.setCurrentItem(MESSAGES_PAGE);
            }

            // page selects a tab; an open_post launch (which may come with page) also opens
            // KickitActivity with the post id and optional comment id.
            if(intent.hasExtra("page")) {
                if(intent.getStringExtra("page").equals("notifications"))
                    viewPager.setCurrentItem(NOTIF_PAGE);
            }
            if(intent.hasExtra("open_post")) {
                String postId = intent.getStringExtra("open_post");
                String commentId = intent.getStringExtra("comment_id");

                Intent openCommentsIntent = new Intent(this, KickitActivity.class);
                openCommentsIntent.putExtra("id", postId);
                openCommentsIntent.putExtra("comment_id", commentId);
                startActivity(openCommentsIntent);
            }
        }

        // refresh access token incase of expiration
        if (Profile.getCurrentProfile() != null) {
            // Runs only when a Facebook profile exists; each refreshed token is sent to the server
            // so it keeps a current token. Refresh failures are ignored.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    if(accessToken.getToken() != null) {
                        Server.submitFbToken(accessToken.getToken(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // do nothing
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // do nothing
                                    }
                                });
                    }
                }

                @Override
                public void OnTokenRefreshFailed(final FacebookException exception) {

                }
            });
        }

        // First-run onboarding: a logged-out user who has never seen login gets it once; otherwise
        // find-friends is shown once. Each flag is set right after launch, so backing out still
        // counts as shown.
        if(!PersistentData.getShowedInitialLogin() && !PersistentData.isLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, LoginActivity.LOGIN);
            PersistentData.setShowedInitialLogin();
        }
        else if(!PersistentData.getShowedFindFriends()) {
            Intent findFriendsIntent = new Intent(this, FindFriendsActivity.class);
            startActivity(findFriendsIntent);
            PersistentData.setShowedFindFriends();
        }

        // Records the starting tab; the page-change listener only fires on later changes.
        logPageView();

        checkAppVersion();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is the drawer toggle set up in onCreate.
                mDrawerLayout.openDrawer(Gravity.LEFT);
                handled = true;
                break;
            case R.id.action_post:
                handlePostBtnTap();
                handled = true;
                break;
            case R.id.action_settings:
                // Settings is consumed here without action; the drawer entry is what opens
                // SettingsActivity.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A fix still awaited is asked for again by onResume
        if(locationListener != null)
            ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PersistentData.updateSharedPreference(this);
        Server.init(getApplicationContext());

        // Refreshed on every resume because onStop nulls activityRef, and the fresh reference
        // covers a return from the background.
        activityRef = new WeakReference<HomeScreenActivity>(this);
        drawerAdapter = new WeakReference<DrawerAdapter>(mAdapter);
        logPageView();

        // Sends one location fix per resume, but only when permission is already granted;
        // permission is never requested here.
        if(PermissionsManager.hasLocationPermission(getApplicationContext()))
            sendLocation();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date today = new Date();
        String todaysDate = dateFormat.format(today);

        Drawable pencil = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_mode_edit_black_24dp);
        pencil.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.SRC_ATOP);

        // The review prompt is tried on every resume until it succeeds.
        askForReviewIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared when no longer visible, so other classes holding activityRef stop treating this
        // screen as the one in front; a home screen started in its place keeps its own.
        if(activityRef != null && activityRef.get() == this)
            activityRef = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(drawerAdapter != null && drawerAdapter.get() == mAdapter)
            drawerAdapter = null;

        // Sends queued Mixpanel events before the activity goes away.
        Analytics.flushMixpanel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // refresh feed after returning from a post opened from the feed
        if(requestCode == REFRESH_FEED) {
            if (resultCode == RESULT_OK) {
                // The fragment may not exist yet; in that case the refresh is skipped.
                FeedFragment fragment = (FeedFragment) pagerAdapter.getFragmentAt(FEED_PAGE);
                if (fragment != null)
                    fragment.refresh();
            }
        }
        else if(requestCode == REQUEST_LOCATION_ENABLE) {
            if(resultCode == RESULT_OK) {
                sendLocation();
            }
            else if(resultCode == RESULT_CANCELED) {
                askForLocationEnable();
            }
        }
        else if(requestCode == CreatePostActivity.CREATE_POST) {
            if(resultCode == RESULT_OK) {
                if(pagerAdapter.getFragmentAt(FEED_PAGE) != null)
                    ((FeedFragment)pagerAdapter.getFragmentAt(FEED_PAGE)).refreshAndSharePost();
            }
        }
        else if(requestCode == LoginActivity.LOGIN) {
            if(resultCode == RESULT_OK) {
                startActivity(new Intent(this, HomeScreenActivity.class));
                if(!PermissionsManager.hasLocationPermission(getApplicationContext())) {
                    Intent locationIntent = new Intent(this, LocationPermissionActivity.class);
                    locationIntent.putExtra("show_skip", true);
                    startActivity(locationIntent);
                }

                finish();
            }
            else {
                // A cancelled login returns the pager to the feed, so the user is not left on a
                // tab that requires an account.
                viewPager.setCurrentItem(FEED_PAGE);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only a first, non-repeated back press with the drawer open is consumed here, closing the
        // drawer; onBackPressed then does not run for that press.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the feed; only back on the feed tab closes the
        // activity.
        if(viewPager.getCurrentItem() != FEED_PAGE) {
            viewPager.setCurrentItem(FEED_PAGE);
        }
        else {
            finish();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // mResolvingError stops a second resolution from starting while one is under way. Failures
        // with no resolution also set it, so later failures return at once.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                mResolvingError = true;
                // Starts the Play services resolution UI; its result arrives with
                // REQUEST_RESOLVE_ERROR.
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                googleApiClient.connect();
            }
        } else {
            mResolvingError = true;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("k", "onConnectionSuspended!");
    }

    /**
     * Lets other classes check which tab is showing; compare the result with FEED_PAGE,
     * MESSAGES_PAGE or NOTIF_PAGE.
     */
    public int getCurrentPage() { return viewPager.getCurrentItem(); }


    /**
     * Ask for first post if not already asked for.
     * @return whether or not the dialog to ask for a first post was shown.
     */
    private boolean askForFirstPostIfNeeded() {
        // Shows the prompt only if the first-post flag is unset, and returns true exactly when it
        // did.
        boolean shown = false;

        if(!PersistentData.getAskedForFirstPost()) {
            Analytics.trackEvent("view first post dialog", getApplicationContext());

            new MaterialDialog.Builder(this)
                    .title(firstPostDialogTitle.get())
                    .content(firstPostDialogBody.get())
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
                    .negativeText(R.string.later)
                    .positiveText(R.string.post)
                    .input(firstPostDialogHint.get(), "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(final MaterialDialog dialog, CharSequence input) {
                            final String message = input.toString();

                            // An empty message shows a too-short toast, and the dialog stays open
                            // because autoDismiss is off.
                            if(message.length() > 0) {
                                Server.createPost(input.toString(), new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                StandardResponse res = new StandardResponse(response);

                                                if(res.success) {
                                                    Analytics.trackPost(message, false, getApplicationContext());
                                                    Analytics.trackEvent("first post", getApplicationContext());
                                                    Toast.makeText(getApplicationContext(), R.string.first_post_made, Toast.LENGTH_SHORT).show();
                                                    // The dialog closes only after the server reports
                                                    // success; on a failed or rejected post it stays
                                                    // open with the text kept for another try.
                                                    dialog.dismiss();
                                                }
                                                else {
                                                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                            else {
                                Toast.makeText(getApplicationContext(), R.string.post_too_short, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .show();

            // Marked as asked as soon as the dialog is shown, whatever the user chooses, so it
            // appears at most once.
            PersistentData.setAskedForFirstPost(true);

            shown = true;
        }

        return shown;
    }

    private void askForReviewIfNeeded() {
        if(PersistentData.getPromptForReviewFlag()) {
            // The flag is cleared only when ReviewPromptHandler.prompt reports true, so a prompt
            // that does not appear is tried again on the next resume.
            if(ReviewPromptHandler.prompt(this)) {
                PersistentData.setPromptForReviewFlag(false);
            }
        }
    }

    private void askForLocationEnable() {
        // try to get location
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for high-accuracy updates every 30 seconds (30 * 1000 ms), accepting them as often
        // as every 5 seconds. These values only describe the request whose settings are checked.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow asks for the settings dialog to be shown whenever the settings are not
        // met.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        final Activity homeScreen = this;

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates states = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(homeScreen, REQUEST_LOCATION_ENABLE);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    private void initDrawer() {
        // The six labels and six icons pair up by index; adding or reordering an entry means
        // changing both arrays together.
        String[] options = new String[] {
                "Friend Requests",
                "Find Friends",
                "Submit feedback",
                "Enter cheat code",
                "Invite friends",
                "Settings"
        };

        int[] icons = new int[] {
                R.drawable.ic_person_add_black_24dp,
                R.drawable.ic_search_black_24dp,
                R.drawable.ic_mail_outline_black_24dp,
                R.drawable.ic_vpn_key_black_24dp,
                R.drawable.ic_reply_black_24dp,
                R.drawable.ic_settings_black_24dp
        };

        String name;
        String prof_url;

        // Logged-out users see a generic name and a fixed default picture in the drawer header.
        if(PersistentData.isLoggedIn()) {
            name = PersistentData.getUserName();
            prof_url = PersistentData.getProfilePictureURL();
        }
        else {
            name = "You";
            prof_url = "https://static.example/default480.png";
        }

        mRecyclerView = (RecyclerView)findViewById(R.id.home_drawer);
        mRecyclerView.setHasFixedSize(true);
        final Activity homeScreen = this;
        mAdapter = new DrawerAdapter(this, options, icons, name, prof_url, new DrawerTapCallback.Listener()
        {
            @Override
            public void onItemTap(int id) {
                // Id 0 is handled separately from the six option entries. The branches for ids 1
                // through 6 act on the options in array order: friend requests, find friends,
                // feedback, cheat code, invites, settings.
                if (id == 0) {
                    // Id 0 opens the user's own profile when logged in, and login otherwise.
                    if(PersistentData.isLoggedIn()) {
                        Intent intent = new Intent(homeScreen, ProfileActivity.class);
                        intent.putExtra("id", PersistentData.getUserId());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(homeScreen, LoginActivity.class);
                        startActivityForResult(intent, LoginActivity.LOGIN);
                    }
                } else if (id == 1) {
                    // view friend requests
                    if(PersistentData.isLoggedIn()) {
                        Intent intent = new Intent(homeScreen, FriendRequestsActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(homeScreen, LoginActivity.class);
                        startActivityForResult(intent, LoginActivity.LOGIN);
                    }
                } else if (id == 2) {
                    // show find friends
                    Intent intent = new Intent(homeScreen, FindFriendsActivity.class);
                    startActivity(intent);
                } else if(id == 3) {
                    submitFeedback();
                } else if(id == 4) {
                    showCheatCodeDialog();
                } else if(id == 5) {
                    Intent intent = new Intent(homeScreen, InvitesActivity.class);
                    startActivity(intent);
                } else if(id == 6) {
                    Intent intent = new Intent(homeScreen, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The adapter is kept in mAdapter so onResume can publish it through the static
        // drawerAdapter reference.
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void submitFeedback() {
        // Opens an SMS draft to fixed recipients with the feedback text filled in. The user's own
        // messaging app sends it, so nothing goes through the server.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:+1 (555) 555-0100, (555) 555-0101"));
        sendIntent.putExtra("sms_body", getString(R.string.feedback_str));
        startActivity(sendIntent);
    }

    private void showCheatCodeDialog() {
        final Activity homeScreen = this;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.cheat_code_dialog_title)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(R.string.cancel)
                .input(getString(R.string.dialog_cheat_code_hint), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(final MaterialDialog dialog, CharSequence input) {
                        // The typed code goes to the server as-is; the reply's message is shown in
                        // a second dialog.
                        Server.sendCheatCode(input.toString(),
                                new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                final CheatCodeResponse res = new CheatCodeResponse(response);
                                new MaterialDialog.Builder(homeScreen)
                                        .title(R.string.cheat_code_dialog_title)
                                        .content(res.message)
                                        .positiveText(R.string.okay)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // When the reply asks for a restart, tapping OK
                                                // relaunches the home screen and finishes this one,
                                                // so changed state is reloaded.
                                                if (res.restart) {
                                                    Intent intent = new Intent(homeScreen, HomeScreenActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or server errors show only a generic toast; the code is
                                // not retried.
                                Toast.makeText(getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();
    }

    private void showUpdateDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_app_too_old_title)
                .content(R.string.dialog_app_too_old_body)
                .positiveText(R.string.update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The store app is tried first through its URI scheme; if no app handles
                        // that, ActivityNotFoundException leads to the web store page instead.
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    private void checkAppVersion() {
        Server.isAppVersionValid(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppVersionValidResponse res = new AppVersionValidResponse(response);
                // The update dialog is shown only when the server answers successfully and marks
                // the version invalid; errors and failed responses leave the app usable.
                if(res.success) {
                    if(!res.isValid)
                        showUpdateDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }
        });
    }

    /**
     * Sends a single fix: updates come from the network provider with zero minimum time and
     * distance, and the listener unregisters itself after the first location, or in onPause.
     */
    private void sendLocation() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each location is posted to the server; the reply and any error are ignored.
                Server.updateLocation(location.getLatitude(), location.getLongitude(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // do nothing
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });

                try {
                    // Removing this listener after the first callback makes the request one-shot,
                    // so repeated resumes do not pile up active listeners.
                    locationManager.removeUpdates(this);
                }
                catch(SecurityException ex) {
                    // no permissions
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };


        try {
            // Missing permission or an unavailable network provider makes this throw; both are
            // swallowed, so no location is sent and nothing is shown.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        catch(SecurityException | IllegalArgumentException ex) {
            // no permissions or provider unavailable
        }
    }

    private void logPageView() {
        // For the feed tab, the fragment's current sub-feed picks the event name, for example
        // HOT_FEED logs hot feed. The messages tab logs nothing.
        if(viewPager.getCurrentItem() == FEED_PAGE) {
            // log page view
            if(pagerAdapter.getFragmentAt(FEED_PAGE) != null) {
                int currentFeed = ((FeedFragment) pagerAdapter.getFragmentAt(FEED_PAGE)).getCurrentFeed();

                if (currentFeed == FeedFragment.RECENT_FEED)
                    Analytics.trackPageView("recent feed", getApplicationContext());
                else if (currentFeed == FeedFragment.HOT_FEED)
                    Analytics.trackPageView("hot feed", getApplicationContext());
                else if (currentFeed == FeedFragment.LOCAL_FEED)
                    Analytics.trackPageView("local feed", getApplicationContext());
            }
            else {
                // Before the feed fragment exists, the recent feed is reported as the one on
                // screen.
                Analytics.trackPageView("recent feed", getApplicationContext());
            }
        }
        else if(viewPager.getCurrentItem() == NOTIF_PAGE) {
            Analytics.trackPageView("notifications", getApplicationContext());
        }
    }

    private void handlePostBtnTap() {
        // Posting is gated twice: logged-out users get login (LoginActivity.LOGIN); users without
        // location permission get the permission screen. Only then does CreatePostActivity open
        // for a result.
        if(PersistentData.isLoggedIn()) {
            if (PermissionsManager.hasLocationPermission(getApplicationContext())) {
                Intent intent = new Intent(this, CreatePostActivity.class);
                startActivityForResult(intent, CreatePostActivity.CREATE_POST);
            } else {
                Intent intent = new Intent(this, LocationPermissionActivity.class);
                startActivity(intent);
            }
        }
        else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, LoginActivity.LOGIN);
        }
    }

    private void gotoHotFeed() {
        // If the feed fragment exists it switches at once. Otherwise a static flag on FeedFragment
        // records the request to switch to the hot feed.
        if(pagerAdapter.getFragmentAt(FEED_PAGE) != null) {
            ((FeedFragment)pagerAdapter.getFragmentAt(FEED_PAGE)).gotoHotFeed();
        }
        else {
            FeedFragment.sendToHotFeed = true;
        }
    }

    /**
     * Points at the toolbar's post action after a 500 ms delay. Whether it appears again is left
     * to the library through the usage id.
     */
    public void showWritePostOnboardingIfNeeded() {
        new MaterialIntroView.Builder(this)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText("Tap here to make a post")
                .setTarget(findViewById(R.id.action_post))
                .setUsageId("write_post_onboarding")
                .dismissOnTouch(true)
                .show();
    }

    /**
     * Lets other classes tell whether the notifications tab is showing, for example while handling
     * an incoming notification.
     */
    public boolean lookingAtNotifications() {
        return viewPager.getCurrentItem() == NOTIF_PAGE;
    }

    public void refreshNotifications() {
        // Forwards a received notification to the notifications fragment if it exists; otherwise
        // nothing happens.
        if(pagerAdapter.getFragmentAt(NOTIF_PAGE) != null) {
            ((NotificationsFragment)pagerAdapter.getFragmentAt(NOTIF_PAGE)).notificationReceived();
        }
    }
}
