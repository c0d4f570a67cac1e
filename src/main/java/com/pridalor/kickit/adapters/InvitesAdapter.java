/*
 * Lists contacts that can be invited, each with a name and an invite button, and remembers in the
 * invited set which contacts were invited through this adapter. Binding reads that set to show
 * either a disabled "INVITE SENT!" button or the normal invite label, and a tap both updates the
 * set and tells InvitesActivity.onInvite which position was invited. The set lives only in this
 * adapter instance, so a new adapter starts with every button enabled.
 */
package com.pridalor.kickit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.InvitesActivity;
import com.pridalor.kickit.data.InvitesContact;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvitesAdapter extends RecyclerView.Adapter<InvitesAdapter.ViewHolder> {

    private List<InvitesContact> mDataset;
    private InvitesActivity invitesActivity;
    /**
     * Membership uses InvitesContact's equals and hashCode through HashSet, so two equal contacts
     * count as one invite.
     */
    private Set<InvitesContact> invited = new HashSet<>();

    public InvitesAdapter(List<InvitesContact> rows, InvitesActivity invitesActivity) {
        mDataset = rows;
        this.invitesActivity = invitesActivity;
    }

    @Override
    public InvitesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_invites, parent, false);
        InvitesAdapter.ViewHolder vh = new InvitesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final InvitesAdapter.ViewHolder holder, final int position) {
        InvitesContact contact = mDataset.get(position);

        holder.nameTxt.setText(contact.name);
        // A reused row shows its own contact's invite, not the one it showed before
        boolean sent = invited.contains(contact);
        holder.inviteBtn.setEnabled(!sent);
        holder.inviteBtn.setText(sent ? "INVITE SENT!" : holder.inviteBtn.getContext().getString(R.string.invite));

        holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button changes right away so the row shows the sent state before onInvite
                // runs, and adding the contact to the set makes a later rebind show the same
                // state.
                holder.inviteBtn.setEnabled(false);
                holder.inviteBtn.setText("INVITE SENT!");
                invited.add(mDataset.get(holder.getAdapterPosition()));
                invitesActivity.onInvite(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView nameTxt;
        public Button inviteBtn;

        public ViewHolder(RelativeLayout v) {
            super(v);
            // root is found by id, so list_invites must contain list_invites_holder as a
            // RelativeLayout.
            root = (RelativeLayout) v.findViewById(R.id.list_invites_holder);
            nameTxt = (TextView) v.findViewById(R.id.list_invites_name_txt);
            inviteBtn = (Button) v.findViewById(R.id.list_invites_invite_btn);
        }
    }
}
