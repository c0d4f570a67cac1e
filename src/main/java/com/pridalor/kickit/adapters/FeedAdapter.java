/*
 * Renders the feed of posts for FeedFragment, one LinearLayout row per Post, filling in the
 * author's picture, name, text, distance, timestamp, an optional post image, the like count and
 * the reply count. Every tap in a row is forwarded to the fragment with the holder's adapter
 * position read at click time; the fragment owns the posts list and does the opening, liking,
 * replying and sharing. Author pictures load with Picasso and post images with Glide. Each visual
 * state is set in both branches of its condition because a recycled row keeps whatever the
 * previous post left on it.
 */
package com.pridalor.kickit.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridalor.kickit.R;
import com.pridalor.kickit.data.Post;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.fragments.FeedFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    private ArrayList<Post> posts;
    private FeedFragment fragment;

    public FeedAdapter(ArrayList<Post> posts, FeedFragment fragment) {
        this.posts = posts;
        this.fragment = fragment;
    }

    @Override
    public FeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_feed, parent, false);
        FeedAdapter.ViewHolder vh = new FeedAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FeedAdapter.ViewHolder holder, final int position) {
        final Post post = posts.get(position);

        Picasso.with(holder.profileImageView.getContext()).load(post.pictureUrl).into(holder.profileImageView);

        holder.nameText.setText(post.name);
        holder.postText.setText(post.text);
        holder.distanceText.setText(post.distance);
        holder.timestampText.setText(post.timestamp);

        // A post with no image hides the view with GONE so it takes no space; the VISIBLE call is
        // needed because a recycled row may have been hidden by an earlier post.
        if(post.postPictureUrl != null) {
            Glide.with(holder.postImageView.getContext()).load(post.postPictureUrl).into(holder.postImageView);
            holder.postImageView.setVisibility(View.VISIBLE);
        } else
            holder.postImageView.setVisibility(View.GONE);

        // A score of 1 or more fills the num_fire format string with the number, so a score of 5
        // shows that string with 5 put in; zero or negative scores show the plain like label.
        if(post.score >= 1)
            holder.likesTxt.setText(String.format(holder.likesTxt.getResources().getString(R.string.num_fire), post.score));
        else
            holder.likesTxt.setText(R.string.like);

        // Examples: 3 comments give "3 REPLIES", 1 gives "1 REPLY", and 0 or any negative count
        // falls back to the reply string resource.
        if(post.numComments > 1)
            holder.replyTxt.setText(post.numComments + " REPLIES");
        else if(post.numComments == 1)
            holder.replyTxt.setText("1 REPLY");
        else
            holder.replyTxt.setText(R.string.reply);

        // Hide the distance on the user's own posts
        if(post.posterId == PersistentData.getUserId())
            holder.distanceHolder.setVisibility(View.GONE);
        else
            holder.distanceHolder.setVisibility(View.VISIBLE);

        // Highlight the like button if the user has liked the post
        if(post.vote == 1) {
            // The highlight tint and actionbar_color text mark a post whose vote is 1; any other
            // vote value resets to the plain tint and dark_gray text.
            holder.fireImg.setColorFilter(Color.argb(255, 239,108,0));
            holder.likesTxt.setTextColor(ContextCompat.getColor(holder.likesTxt.getContext(), R.color.actionbar_color));
        } else {
            holder.fireImg.setColorFilter(Color.argb(255, 0, 0, 0));
            holder.likesTxt.setTextColor(ContextCompat.getColor(holder.likesTxt.getContext(), R.color.dark_gray));
        }

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openProfile(holder.getAdapterPosition());
            }
        });

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openProfile(holder.getAdapterPosition());
            }
        });

        // Tapping the row background or the post text opens the post, while the picture and the
        // name both open the profile.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openPost(holder.getAdapterPosition());
            }
        });

        holder.postText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openPost(holder.getAdapterPosition());
            }
        });

        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's likesTxt and fireImg are passed along so the fragment has this row's
                // like views to work with.
                fragment.like(holder.getAdapterPosition(), holder.likesTxt, holder.fireImg);
            }
        });

        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.replyToPost(holder.getAdapterPosition());
            }
        });

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is always false from this adapter.
                fragment.sharePost(holder.getAdapterPosition(), false);
            }
        });

        holder.postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set even when the image is GONE; a GONE view receives no taps,
                // so only posts that have an image reach openImage.
                fragment.openImage(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public CircleImageView profileImageView;
        public TextView nameText;
        public TextView postText;
        public TextView distanceText;
        public TextView timestampText;
        public LinearLayout distanceHolder;
        public TextView likesTxt;
        public TextView replyTxt;
        public ImageView fireImg;
        public RelativeLayout replyBtn;
        public RelativeLayout likeBtn;
        public RelativeLayout shareBtn;
        public ImageView postImageView;

        /**
         * Every id here must exist in list_feed with the matching view type, or a cast fails or a
         * field is left null and binding throws.
         */
        public ViewHolder(LinearLayout v) {
            super(v);
            mLayout = v;
            profileImageView = (CircleImageView) v.findViewById(R.id.list_feed_picture);
            nameText = (TextView) v.findViewById(R.id.list_feed_name_txt);
            postText = (TextView) v.findViewById(R.id.list_feed_post_txt);
            distanceText = (TextView) v.findViewById(R.id.list_feed_distance_txt);
            timestampText = (TextView) v.findViewById(R.id.list_feed_timestamp_txt);
            distanceHolder = (LinearLayout) v.findViewById(R.id.list_feed_distance_holder);
            likesTxt = (TextView) v.findViewById(R.id.list_feed_like_txt);
            replyTxt = (TextView) v.findViewById(R.id.list_feed_reply_txt);
            fireImg = (ImageView) v.findViewById(R.id.list_feed_fire_img);
            replyBtn = (RelativeLayout) v.findViewById(R.id.list_feed_reply_btn);
            likeBtn = (RelativeLayout) v.findViewById(R.id.list_feed_like_btn);
            shareBtn = (RelativeLayout) v.findViewById(R.id.list_feed_share_btn);
            postImageView = (ImageView)v.findViewById(R.id.list_feed_post_img);
        }
    }
}
