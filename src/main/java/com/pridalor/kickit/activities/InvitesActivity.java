/*
 * Shows a list of contacts to invite and a running fire count, both fetched from the server when
 * the screen opens. The response fills contacts and fire, and then renderData swaps the spinner
 * for the list, header and footer. onInvite sends an SMS invite to the phone of the contact at a
 * list position. When the server reports success, it adds the returned increment to fire and
 * refreshes the label. If the initial load fails, the activity simply closes.
 */
package com.pridalor.kickit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.InvitesAdapter;
import com.pridalor.kickit.data.InvitesContact;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.InvitesResponse;
import com.pridalor.kickit.server.response.SendSMSInviteResponse;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class InvitesActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView recyclerView;
    private InvitesAdapter adapter;
    private LinearLayout footer;
    private TextView header;
    private TextView fireTxt;

    /**
     * Null until loadInvites succeeds, so onInvite must not run before the list has been rendered.
     */
    private List<InvitesContact> contacts;

    /**
     * Count shown in fireTxt; it starts from the server value and changes only through successful
     * invites.
     */
    private int fire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invites);
        Fabric.with(this, new Crashlytics());

        recyclerView = (RecyclerView) findViewById(R.id.activity_invites_recycler_view);
        spinner      = (ProgressBar)  findViewById(R.id.activity_invites_spinner);
        header       = (TextView)     findViewById(R.id.activity_invites_header_txt);
        footer       = (LinearLayout) findViewById(R.id.activity_invites_footer);
        fireTxt      = (TextView)     findViewById(R.id.activity_invites_fire_txt);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadInvites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invites_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The finish action closes the screen without setting any result for the caller.
        if (item.getItemId() == R.id.action_finish_inviting) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadInvites() {
        Server.getOnboardingInvites(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InvitesResponse res = new InvitesResponse(response);
                contacts = res.contacts;
                fire = res.fire;
                renderData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish(); // quit the activity
            }
        });
    }

    private void renderData() {
        // The adapter is given this activity along with the contacts, and any position passed to
        // onInvite must index this same list.
        adapter = new InvitesAdapter(contacts, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                spinner.setVisibility(View.GONE);
                footer.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the int into text; passing fire
                // directly would select the setText overload that treats an int as a string
                // resource id.
                fireTxt.setText("" + fire);
            }
        });
    }

    /**
     * pos must be a valid index into contacts.
     */
    public void onInvite(int pos) {
        Server.sendSMSInvite(contacts.get(pos).phone, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SendSMSInviteResponse res = new SendSMSInviteResponse(response);
                if (res.success) {
                    // For example, with fire at 10 and an incFire of 5, the label becomes 15; an
                    // unsuccessful response or a network error leaves the count unchanged.
                    fire += res.incFire;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fireTxt.setText("" + fire);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

}
