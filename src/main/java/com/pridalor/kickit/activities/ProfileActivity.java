package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.fragments.FeedFragment;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.ProfileResponse;
import com.pridalor.kickit.server.response.SendFriendRequestResponse;
import com.pridalor.kickit.server.response.StandardResponse;
import com.squareup.picasso.Picasso;

/**
 * Shows a user's profile. Another user's profile can be friended, messaged and blocked; the
 * user's own profile links to their pictures and friends and lists their posts.
 */
public class ProfileActivity extends AppCompatActivity {

    // request codes; 0 is used by the feed fragment's posts (HomeScreenActivity.REFRESH_FEED)
    private static int EDIT_PICTURES = 1;
    private static int UNLOCK_DM = 2;

    private ProgressBar spinner;
    private View holder;
    private ImageView pictureImg;
    private TextView nameText, locationText, schoolText, bioText, fireText;
    private Button addBtn, messageBtn, blockBtn;

    private int userId;
    private ProfileResponse profile;
    private FeedFragment feedFragment;

    private Response.ErrorListener internetError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    };

    // reloads the profile when an action succeeded
    private Response.Listener<String> reloadOnSuccess = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (new StandardResponse(response).success) {
                loadProfile();
            } else {
                Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        spinner = findViewById(R.id.activity_profile_spinner);
        holder = findViewById(R.id.activity_profile_holder);
        pictureImg = findViewById(R.id.activity_profile_picture);
        nameText = findViewById(R.id.activity_profile_name_txt);
        locationText = findViewById(R.id.activity_profile_location_txt);
        schoolText = findViewById(R.id.activity_profile_school_txt);
        bioText = findViewById(R.id.activity_profile_bio_txt);
        fireText = findViewById(R.id.activity_profile_fire_txt);
        addBtn = findViewById(R.id.activity_profile_add_btn);
        messageBtn = findViewById(R.id.activity_profile_message_btn);
        blockBtn = findViewById(R.id.activity_profile_block_btn);
        Button friendsBtn = findViewById(R.id.activity_profile_friends_btn);

        userId = getIntent().getIntExtra("id", -1);
        boolean self = userId == PersistentData.getUserId();

        addBtn.setVisibility(self ? View.GONE : View.VISIBLE);
        messageBtn.setVisibility(self ? View.GONE : View.VISIBLE);
        blockBtn.setVisibility(self ? View.GONE : View.VISIBLE);
        friendsBtn.setVisibility(self ? View.VISIBLE : View.GONE);

        pictureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ProfilePicturesActivity.class);
                intent.putStringArrayListExtra("pictures", profile.photos);
                intent.putExtra("user_id", userId);
                startActivityForResult(intent, EDIT_PICTURES);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message();
            }
        });
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block();
            }
        });
        friendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, FriendsActivity.class));
            }
        });

        // the user's own posts show below the profile
        if (self) {
            feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(R.id.activity_profile_feed_holder);
            if (feedFragment == null) {
                feedFragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                feedFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.activity_profile_feed_holder, feedFragment).commit();
            }
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));
    }

    @Override
    public void onResume() {
        super.onResume();

        // also reloads after ProfilePicturesActivity, UnlockDMActivity, a chat or a login
        loadProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a post opened from the feed below changed
        if (requestCode == HomeScreenActivity.REFRESH_FEED && resultCode == RESULT_OK && feedFragment != null) {
            feedFragment.refresh();
        }
    }

    private void loadProfile() {
        Server.getProfile(userId, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ProfileResponse res = new ProfileResponse(response);
                if (res.success) {
                    profile = res;
                    renderProfile();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void renderProfile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getApplicationContext()).load(profile.photos.get(0)).into(pictureImg);
                nameText.setText(profile.name);
                locationText.setText(profile.location);
                schoolText.setText(profile.schoolName);
                schoolText.setVisibility(profile.schoolName == null ? View.GONE : View.VISIBLE);
                bioText.setText(profile.bio);
                fireText.setText(String.format(getString(R.string.profile_fire), profile.fire));

                // "requested" (sent) and "friends" can't be acted on
                if (profile.friendStatus.equals("none")) {
                    addBtn.setText(R.string.profile_add_friend);
                } else if (profile.friendStatus.equals("pending")) {
                    addBtn.setText(R.string.profile_accept_request);
                } else if (profile.friendStatus.equals("requested")) {
                    addBtn.setText(R.string.profile_request_sent);
                } else {
                    addBtn.setText(R.string.profile_friends);
                }
                addBtn.setEnabled(profile.friendStatus.equals("none") || profile.friendStatus.equals("pending"));
                blockBtn.setText(profile.blocked ? R.string.profile_unblock : R.string.profile_block);

                holder.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Actions on another user need an account; returns false and opens the login screen without one
     */
    private boolean requireLogin() {
        if (!PersistentData.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    private void addFriend() {
        if (!requireLogin()) {
            return;
        }
        if (profile.friendStatus.equals("pending")) {
            // they asked us first: accept their request
            Server.postFriendRequest(userId, "accept", reloadOnSuccess, internetError);
            return;
        }
        Server.sendFriendRequest(userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (new SendFriendRequestResponse(response).success) {
                    loadProfile();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void message() {
        if (!requireLogin()) {
            return;
        }
        if (!profile.directMessageEnabled) {
            startActivityForResult(new Intent(this, UnlockDMActivity.class), UNLOCK_DM);
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        if (profile.chatId != null) {
            intent.putExtra("id", profile.chatId);
        } else {
            intent.putExtra("id", ChatActivity.NEW_CHAT);
            intent.putExtra("to_user_id", userId);
        }
        startActivity(intent);
    }

    private void block() {
        if (!requireLogin()) {
            return;
        }
        if (profile.blocked) {
            Server.unblockUser(userId, reloadOnSuccess, internetError);
        } else {
            Server.blockUser(userId, reloadOnSuccess, internetError);
        }
    }
}
