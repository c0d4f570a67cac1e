/*
 * Lists pending friend requests, each row showing the requester's Picasso-loaded picture and name
 * with two buttons. Row taps go to FriendRequestsActivity.viewProfile, and both buttons call
 * handleResponse with the same position but a different flag. Positions are read from the holder
 * when the tap happens, so they follow the current contents of the list the activity passed in.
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
import com.pridalor.kickit.activities.FriendRequestsActivity;
import com.pridalor.kickit.data.BasicProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendRequestsAdapter extends RecyclerView.Adapter<FriendRequestsAdapter.ViewHolder> {

    private List<BasicProfile> friendRequests;
    private FriendRequestsActivity activity;

    public FriendRequestsAdapter(List<BasicProfile> friendRequests, FriendRequestsActivity activity) {
        this.friendRequests = friendRequests;
        this.activity = activity;
    }

    @Override
    public FriendRequestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // list_friend_request must have a LinearLayout root, since both this cast and the
        // ViewHolder constructor take one.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_friend_request, parent, false);
        FriendRequestsAdapter.ViewHolder vh = new FriendRequestsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FriendRequestsAdapter.ViewHolder holder, final int position) {
        BasicProfile profile = friendRequests.get(position);

        Picasso.with(holder.profileImageView.getContext()).load(profile.pictureURL).into(holder.profileImageView);

        holder.nameText.setText(profile.name);

        // The click target is the inner list_friend_request_holder; taps on the buttons are
        // handled by their own listeners below rather than this one.
        holder.layoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.viewProfile(holder.getAdapterPosition());
            }
        });

        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addBtn passes true and removeBtn passes false, so handleResponse tells the two
                // apart only by this flag.
                activity.handleResponse(holder.getAdapterPosition(), true);
            }
        });

        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.handleResponse(holder.getAdapterPosition(), false);
            }
        });

    }

    /**
     * The count is read straight from the shared list, so it reflects the activity's edits to that
     * list as soon as they are made.
     */
    @Override
    public int getItemCount() {
        return friendRequests.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public RelativeLayout layoutHolder;
        public CircleImageView profileImageView;
        public TextView nameText;
        public Button addBtn;
        public Button removeBtn;

        /**
         * mLayout keeps the row root, while layoutHolder is the child that takes profile taps.
         */
        public ViewHolder(LinearLayout v) {
            super(v);
            mLayout = v;
            layoutHolder = (RelativeLayout) v.findViewById(R.id.list_friend_request_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_friend_request_profile_img);
            nameText = (TextView) v.findViewById(R.id.list_friend_request_name_txt);
            addBtn = (Button) v.findViewById(R.id.list_friend_add_btn);
            removeBtn = (Button) v.findViewById(R.id.list_friend_remove_btn);
        }
    }
}
