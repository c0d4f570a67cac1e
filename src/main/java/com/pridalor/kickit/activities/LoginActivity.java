/*
 * Runs the sign-in screen: a two-page tutorial pager with indicator dots, above a Facebook login
 * button and a skip button. A successful Facebook login resolves the current Profile, then sends
 * its id and access token to the app server. On a good reply the user's id, token, name and
 * picture are stored, the Mixpanel identity is set up, and the activity finishes with RESULT_OK. A
 * failed reply or unreachable server brings back the hidden buttons and shows a toast. Skipping
 * may launch FindFriendsActivity once, then finishes without setting a result.
 */
package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Analytics;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.LoginResponse;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {
    public static final int LOGIN = 3;
    /**
     * Number of tutorial pages; the adapter's count and the last-page check in nextPage both read
     * it, and the two dot views in onPageSelected match this count.
     */
    final int numPages = 2;
    private LoginButton fbButton;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager viewPager;
    /**
     * Created in enableLoginButton and handed every onActivityResult call, so the Facebook SDK can
     * deliver the login outcome to the callback registered on the button.
     */
    private CallbackManager cbManager;
    private Button skipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        Fabric.with(this, new Crashlytics());

        // Preferences and Server are set up first in onCreate, so every PersistentData and Server
        // call made later from the listeners below comes after this set-up.
        PersistentData.updateSharedPreference(getApplicationContext());

        Server.init(getApplicationContext());

        this.getSupportActionBar().hide();

        viewPager = (ViewPager) findViewById(R.id.activity_login_viewpager);
        skipBtn = (Button) findViewById(R.id.activity_login_skip_btn);

        // Login button
        fbButton = (LoginButton) findViewById(R.id.activity_login_fb_btn);
        enableLoginButton(fbButton);

        // Initialize view pager
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks the dots up again on every page change and paints the one at the selected
                // position with the selected circle and the rest with the unselected one; for
                // position 1, dot 0 gets circle_tutorial_not_sel and dot 1 gets
                // circle_tutorial_sel.
                ArrayList<FrameLayout> dots = new ArrayList<>();
                dots.add((FrameLayout) findViewById(R.id.tutorial_pager_icon0));
                dots.add((FrameLayout) findViewById(R.id.tutorial_pager_icon1));
                int drawableId;
                int sdk = Build.VERSION.SDK_INT;
                for (int i = 0; i < dots.size(); i++) {
                    if (position == i) {
                        drawableId = R.drawable.circle_tutorial_sel;
                    } else {
                        drawableId = R.drawable.circle_tutorial_not_sel;
                    }
                    // setBackground exists only from API 16 (Jelly Bean), so older devices fall
                    // back to the deprecated setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        dots.get(i).setBackgroundDrawable(ContextCompat.getDrawable(LoginActivity.this.getBaseContext(), drawableId));
                    } else {
                        dots.get(i).setBackground(ContextCompat.getDrawable(LoginActivity.this.getBaseContext(), drawableId));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Captured so the anonymous click listener can pass the activity as the Intent's context.
        final LoginActivity activity = this;

        skipBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Find friends is shown at most once: the flag is set right after
                        // launching it, so every later skip goes straight to finish.
                        if (!PersistentData.getShowedFindFriends()) {
                            Intent findFriendsIntent = new Intent(activity, FindFriendsActivity.class);
                            startActivity(findFriendsIntent);
                            PersistentData.setShowedFindFriends();
                        }
                        LoginActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cbManager.onActivityResult(requestCode, resultCode, data);
    }

    private void enableLoginButton(LoginButton loginButton) {
        // Facebook read permissions requested when the user logs in through this button.
        loginButton.setReadPermissions("public_profile", "user_friends", "email",
                "user_education_history", "user_birthday", "user_photos", "user_about_me");

        // Register callbacks
        this.cbManager = CallbackManager.Factory.create();
        // The Facebook SDK reports the login outcome to this callback through cbManager, which
        // onActivityResult feeds.
        loginButton.registerCallback(cbManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Right after login the SDK may not have loaded the profile yet. In that case a
                // ProfileTracker waits for the first profile change, signs in with it and stops
                // tracking, so sign-in runs once. Otherwise the cached profile is used directly.
                if (Profile.getCurrentProfile() == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            signIn(currentProfile);
                            mProfileTracker.stopTracking();
                        }
                    };
                    // no need to call startTracking() on mProfileTracker
                    // because it is called by its constructor, internally.
                } else {
                    signIn(Profile.getCurrentProfile());
                }
                // Both buttons are hidden while the server login runs; showLoginButton makes them
                // visible again if that login fails.
                fbButton.setVisibility(View.INVISIBLE);
                skipBtn.setVisibility(View.INVISIBLE);
            }

            // A cancelled login changes nothing, so both buttons stay visible for another try.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Shows the exception's own text when there is one, otherwise the generic error
                // string.
                if (exception != null) {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signIn(Profile profile) {
        // The id comes from the Facebook profile and the token from the current Facebook access
        // token; both are sent to Server.login, and the reply body is parsed by LoginResponse.
        String fbId = profile.getId();
        String fbToken = AccessToken.getCurrentAccessToken().getToken();
        Server.login(fbId, fbToken, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success callback
                        LoginResponse res = new LoginResponse(response);
                        // Session fields are stored before analytics set-up and finishing, so code
                        // reading PersistentData after this screen closes sees the logged-in user.
                        if (res.success) {
                            PersistentData.setUserId(res.userId);
                            PersistentData.setToken(res.token);
                            PersistentData.setUserName(res.name);
                            PersistentData.setProfileUrl(res.pictureUrl);
                            PersistentData.setLoggedIn(true);

                            Analytics.initMixpanel(LoginActivity.this.getApplicationContext());

                            // A new user is aliased to the server user id and tracked as a sign
                            // up, while a returning user is identified with it; both paths flush
                            // so the queued Mixpanel data is sent right away.
                            if (res.newUser) {
                                Analytics.mixpanelAlias(res.userId);
                                Analytics.flushMixpanel();
                                Analytics.trackEvent("sign up", LoginActivity.this.getApplicationContext());
                            } else {
                                Analytics.mixpanelIdentify(res.userId);
                                Analytics.flushMixpanel();
                            }
                            LoginActivity.this.finishWithLoginResult();
                        } else {
                            // A reply that parses but reports failure restores the buttons just as
                            // a network error does; only the message differs.
                            LoginActivity.this.showLoginButton();
                            Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Show error message
                        LoginActivity.this.showLoginButton();
                        Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLoginButton() {
        // Goes through runOnUiThread so the visibility changes happen on the UI thread whichever
        // thread calls this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fbButton.setVisibility(View.VISIBLE);
                skipBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void finishWithLoginResult() {
        Intent data = new Intent();
        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead of on this one.
        if (this.getParent() == null) {
            this.setResult(RESULT_OK, data);
        } else {
            this.getParent().setResult(RESULT_OK, data);
        }
        this.finish();
    }

    /**
     * Advances one page per tap on a tutorial image and stops at the last page: with numPages 2,
     * only page 0 moves on, to page 1.
     */
    public void nextPage() {
        if (viewPager.getCurrentItem() < numPages - 1)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * One tutorial page; its section number travels in the arguments Bundle, which the framework
     * keeps when it re-creates the fragment.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework re-creates fragments through this empty public constructor, so it must
         * stay.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
            ImageView tutorialImage = (ImageView) rootView.findViewById(R.id.tutorial_image);
            // Section 1 shows tutorial_0 and section 2 shows tutorial_1; any other number leaves
            // the image as the layout sets it.
            int section = getArguments().getInt(ARG_SECTION_NUMBER);
            if (section == 1) {
                tutorialImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.tutorial_0));
            } else if (section == 2) {
                tutorialImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.tutorial_1));
            }
            // Tapping the image asks the host activity, cast to LoginActivity, to move the pager
            // on one page.
            tutorialImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LoginActivity) getActivity()).nextPage();
                        }
                    }
            );
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 but section numbers at 1: position 0 builds section 1 and
            // position 1 builds section 2.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return numPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty; the dots act as the page indicator.
            return "";
        }
    }
}
