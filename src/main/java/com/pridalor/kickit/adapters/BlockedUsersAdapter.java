/*
 * Lists blocked users, each row showing a Picasso-loaded profile picture and a name, backed by the
 * list the BlockedUsersActivity passed in. Tapping the row asks the activity to open that user's
 * profile, and the unblock button asks it to unblock them. Both callbacks pass the holder's
 * adapter position read when the tap happens, so they follow the list as it stands after rows are
 * inserted or removed and the adapter is notified.
 */
package com.pridalor.kickit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.BlockedUsersActivity;
import com.pridalor.kickit.data.BasicProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.ViewHolder> {

    private List<BasicProfile> blockedUsers;
    private BlockedUsersActivity activity;

    public BlockedUsersAdapter(List<BasicProfile> blockedUsers, BlockedUsersActivity activity) {
        this.blockedUsers = blockedUsers;
        this.activity = activity;
    }

    @Override
    public BlockedUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // The row layout's root must be a LinearLayout, because this cast and the ViewHolder
        // constructor both take one, and the constructor keeps it as mLayout.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_blocked_user, parent, false);
        BlockedUsersAdapter.ViewHolder vh = new BlockedUsersAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final BlockedUsersAdapter.ViewHolder holder, final int position) {
        BasicProfile profile = blockedUsers.get(position);

        Picasso.with(holder.profileImageView.getContext()).load(profile.pictureURL).into(holder.profileImageView);

        holder.nameText.setText(profile.name);

        holder.layoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than captured at bind time, since
                // items may have shifted since this row was bound.
                activity.viewProfile(holder.getAdapterPosition());
            }
        });

        holder.unblockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onUnblock(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return blockedUsers.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public RelativeLayout layoutHolder;
        public CircleImageView profileImageView;
        public TextView nameText;
        public Button unblockBtn;

        /**
         * Each findViewById result is cast to the type it is stored as, so list_blocked_user must
         * contain these ids with these view types.
         */
        public ViewHolder(LinearLayout v) {
            super(v);
            mLayout = v;
            layoutHolder = (RelativeLayout) v.findViewById(R.id.list_blocked_user_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_blocked_user_profile_img);
            nameText = (TextView) v.findViewById(R.id.list_blocked_user_name_txt);
            unblockBtn = (Button) v.findViewById(R.id.list_blocked_user_unblock_btn);
        }
    }
}
