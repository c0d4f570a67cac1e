/*
 * Shows one row per BasicProfile with its picture and name, and forwards taps straight to
 * FindFriendsActivity as list positions: a tap on the row's holder layout asks viewProfile, a tap
 * on its add button asks addFriend. The list is held by reference, not copied, so the activity
 * resolves each position against the same list it passed in.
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
import com.pridalor.kickit.activities.FindFriendsActivity;
import com.pridalor.kickit.data.BasicProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FindFriendsAdapter extends RecyclerView.Adapter<FindFriendsAdapter.ViewHolder> {

    private List<BasicProfile> people;
    private FindFriendsActivity activity;

    public FindFriendsAdapter(List<BasicProfile> people, FindFriendsActivity activity) {
        this.people = people;
        this.activity = activity;
    }

    @Override
    public FindFriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a LinearLayout, since both this cast and the ViewHolder
        // constructor require one.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_find_friend, parent, false);
        return new FindFriendsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FindFriendsAdapter.ViewHolder holder, int position) {
        BasicProfile profile = people.get(position);

        // Picasso loads pictureURL asynchronously into the reused image view, and each bind of a
        // row starts a new request.
        Picasso.with(holder.profileImageView.getContext()).load(profile.pictureURL).into(holder.profileImageView);

        holder.nameText.setText(profile.name);

        // The listener sits on the inner holder layout rather than the whole row, and the add
        // button gets its own listener below.
        holder.layoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are read when tapped, so they stay correct after rows above are
                // inserted or removed.
                activity.viewProfile(holder.getAdapterPosition());
            }
        });

        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addFriend(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutHolder;
        public CircleImageView profileImageView;
        public TextView nameText;
        public Button addBtn;

        public ViewHolder(LinearLayout v) {
            super(v);
            // Views are looked up once per created holder and reused on every bind.
            layoutHolder = (RelativeLayout) v.findViewById(R.id.list_find_friend_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_find_friend_profile_img);
            nameText = (TextView) v.findViewById(R.id.list_find_friend_name_txt);
            addBtn = (Button) v.findViewById(R.id.list_find_friend_add_btn);
        }
    }
}
