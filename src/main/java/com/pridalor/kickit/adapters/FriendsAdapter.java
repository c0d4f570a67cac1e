/*
 * Shows friends as rows of a Picasso-loaded picture and a name, backed by the list FriendsActivity
 * passes in. The only interaction is a tap on the row holder, which sends the holder's adapter
 * position, read at tap time, to FriendsActivity.viewProfile so the activity can find the friend
 * in its own list.
 */
package com.pridalor.kickit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.FriendsActivity;
import com.pridalor.kickit.data.BasicProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private List<BasicProfile> friends;
    private FriendsActivity activity;

    public FriendsAdapter(List<BasicProfile> friends, FriendsActivity activity) {
        this.friends = friends;
        this.activity = activity;
    }

    @Override
    public FriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // The cast requires list_friends to have a LinearLayout root, matching the type the
        // ViewHolder constructor takes.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_friends, parent, false);
        FriendsAdapter.ViewHolder vh = new FriendsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FriendsAdapter.ViewHolder holder, final int position) {
        BasicProfile profile = friends.get(position);

        // Picasso ties the request to the target view, so when a row is recycled its earlier
        // request is replaced by this one instead of both loading into the same view.
        Picasso.with(holder.profileImageView.getContext()).load(profile.pictureURL).into(holder.profileImageView);

        holder.nameText.setText(profile.name);

        holder.layoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.viewProfile(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public RelativeLayout layoutHolder;
        public CircleImageView profileImageView;
        public TextView nameText;

        /**
         * mLayout holds the root itself; the other three fields are found inside it by id and
         * cast, so list_friends must contain them with these types.
         */
        public ViewHolder(LinearLayout v) {
            super(v);
            mLayout = v;
            layoutHolder = (RelativeLayout) v.findViewById(R.id.list_friend_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_friend_profile_img);
            nameText = (TextView) v.findViewById(R.id.list_friend_name_txt);
        }
    }
}
