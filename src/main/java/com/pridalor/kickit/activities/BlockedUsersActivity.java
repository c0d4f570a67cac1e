package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.BlockedUsersAdapter;
import com.pridalor.kickit.data.BasicProfile;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.BlockedUsersResponse;
import com.pridalor.kickit.server.response.StandardResponse;

import java.util.List;

/**
 * Lists the users the user has blocked and lets them unblock them
 */
public class BlockedUsersActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView mRecyclerView;
    private LinearLayout noBlockedUsersView;
    private BlockedUsersAdapter adapter;

    private List<BasicProfile> blockedUsers;

    private Response.ErrorListener internetError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blocked_users);

        spinner = findViewById(R.id.activity_blocked_users_spinner);
        mRecyclerView = findViewById(R.id.activity_blocked_users_recycler_view);
        noBlockedUsersView = findViewById(R.id.activity_blocked_users_empty_view);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));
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
    public void onResume() {
        super.onResume();

        // also after a user was unblocked on their profile
        loadBlockedUsers();
    }

    public void viewProfile(int pos) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", blockedUsers.get(pos).id);
        startActivity(intent);
    }

    public void onUnblock(final int pos) {
        Server.unblockUser(blockedUsers.get(pos).id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (new StandardResponse(response).success) {
                    blockedUsers.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    showEmptyViewIfNeeded();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void loadBlockedUsers() {
        Server.getBlockedUsers(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                BlockedUsersResponse res = new BlockedUsersResponse(response);
                if (res.success) {
                    blockedUsers = res.blockedUsers;
                    adapter = new BlockedUsersAdapter(blockedUsers, BlockedUsersActivity.this);
                    mRecyclerView.setAdapter(adapter);
                    spinner.setVisibility(View.GONE);
                    showEmptyViewIfNeeded();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void showEmptyViewIfNeeded() {
        noBlockedUsersView.setVisibility(blockedUsers.size() == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(blockedUsers.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
