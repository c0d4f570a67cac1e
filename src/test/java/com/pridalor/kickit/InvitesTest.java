/*
 * Checks the invites screen. A logged-out run, after Home has obtained an anonymous id, must still
 * list contacts. Logged in, inviting the first contact disables that row's button and keeps that
 * state per contact when the recycled row is rebound. It also raises the fire count from 0 to 5
 * and records that contact's phone at the backend.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.InvitesActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class InvitesTest extends AppTest {
    @Test
    public void sendInviteRaisesFire() throws Exception {
        Robolectric.buildActivity(HomeScreenActivity.class).setup(); // logged out, with an anonymous id
        waitFor(() -> PersistentData.getAnonToken() != null);
        InvitesActivity loggedOut = Robolectric.buildActivity(InvitesActivity.class).setup().get();
        RecyclerView contacts = loggedOut.findViewById(R.id.activity_invites_recycler_view);
        waitFor(() -> count(contacts) > 0);

        JSONObject me = loggedIn("1001", "Sam");
        // The backend's first invite entry is the one expected in row 0, so its name and phone are
        // the values compared below.
        JSONObject first = as(me, "GET", "/invites").getJSONArray("inviteList").getJSONObject(0);

        InvitesActivity invites = Robolectric.buildActivity(InvitesActivity.class).setup().get();
        RecyclerView list = invites.findViewById(R.id.activity_invites_recycler_view);
        TextView fire = invites.findViewById(R.id.activity_invites_fire_txt);
        waitFor(() -> count(list) > 0);
        assertEquals("0", fire.getText().toString());
        assertEquals(first.getString("name"), ((TextView) row(list, 0).findViewById(R.id.list_invites_name_txt)).getText().toString());

        Button invite = row(list, 0).findViewById(R.id.list_invites_invite_btn);
        invite.performClick();
        assertEquals("INVITE SENT!", invite.getText().toString());
        assertFalse(invite.isEnabled());
        RecyclerView.ViewHolder sent = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(sent, 1); // the row scrolled away is reused for the next contact
        // Binding position 1 into the same holder resets the text and enabled state. The sent
        // state must therefore come from each position's data and not remain on the reused view.
        assertTrue(invite.isEnabled());
        assertEquals("Invite", invite.getText().toString());
        // Binding position 0 again brings back the disabled button, so the sent flag is kept for
        // that contact.
        list.getAdapter().bindViewHolder(sent, 0);
        assertFalse(invite.isEnabled());
        // The count changes only after the backend answers, hence the wait rather than a direct
        // assert.
        waitFor(() -> fire.getText().toString().equals("5"));
        assertEquals(Collections.singletonList(first.getString("phone")), backend.invitesSent(me.getInt("user_id")));
    }
}
