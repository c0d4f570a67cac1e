/*
 * Binds a list of PostRow entries into RecyclerView rows that all come from one layout. A HEADER
 * row shows the post itself, and any other row shows the comment held in row.comment. One
 * ViewHolder type serves both kinds, so each bind resets every view it changes (image visibility,
 * divider height, like colours and listeners). That way nothing carries over from the row the
 * holder showed before. Taps go to the KickitActivity with the holder's adapter position, which is
 * read when the tap happens rather than when the row is bound.
 */
package com.pridalor.kickit.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.KickitActivity;
import com.pridalor.kickit.data.PostRow;
import com.pridalor.kickit.etc.PersistentData;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class KickitAdapter extends RecyclerView.Adapter<KickitAdapter.ViewHolder> {
    /**
     * The caller's list is held by reference, so the item count and each bind read its current
     * contents.
     */
    private ArrayList<PostRow> rows;
    private KickitActivity activity;

    public KickitAdapter(ArrayList<PostRow> rows, KickitActivity activity) {
        this.rows = rows;
        this.activity = activity;
    }

    @Override
    public KickitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params are resolved, but attachToRoot is false
        // because RecyclerView attaches the view itself. The cast requires list_kickit's root to
        // be a RelativeLayout.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_kickit, parent, false);

        KickitAdapter.ViewHolder vh = new KickitAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final KickitAdapter.ViewHolder holder, int position) {
        PostRow row = rows.get(position);

        // Both branches fill score and vote, so the like section below works the same way for
        // posts and comments.
        int score;
        int vote;

        if (row.type == PostRow.HEADER) {
            Picasso.with(holder.profileImageView.getContext()).load(row.pictureUrl).into(holder.profileImageView);
            holder.distanceText.setText(row.distance);
            holder.nameText.setText(row.name);
            holder.postText.setText(row.text);
            holder.timestampText.setText(row.timestamp);

            // The distance and the location pin are hidden when the poster id equals
            // PersistentData.getUserId(), and shown otherwise.
            holder.distanceText.setVisibility(row.posterId == PersistentData.getUserId() ? View.GONE : View.VISIBLE);
            holder.locationPinImg.setVisibility(row.posterId == PersistentData.getUserId() ? View.GONE : View.VISIBLE);

            // The else branch is needed because holders are recycled; without it a row with no
            // picture could still show an earlier row's post image.
            if (row.postPictureUrl != null) {
                Picasso.with(holder.postImageView.getContext()).load(row.postPictureUrl).into(holder.postImageView);

                holder.postImageView.setVisibility(View.VISIBLE);
            } else {
                holder.postImageView.setVisibility(View.GONE);
            }

            score = row.score;
            vote = row.vote;

            // The divider height is converted from dp to pixels, with the result truncated by the
            // cast. For example, 14dp at a density of 2.0 gives 28px, while comment rows use 4dp,
            // which gives 8px. Changing the params alone does not re-measure the view, hence the
            // requestLayout calls below.
            holder.divider.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, holder.profileImageView.getResources().getDisplayMetrics());
        } else {
            // For comment rows every field comes from row.comment, and the comment's location text
            // goes into the same distance view that header rows use.
            Picasso.with(holder.profileImageView.getContext()).load(row.comment.pictureUrl).into(holder.profileImageView);
            holder.nameText.setText(row.comment.name);
            holder.postText.setText(row.comment.text);
            holder.timestampText.setText(row.comment.timestamp);
            holder.distanceText.setText(row.comment.location);

            holder.distanceText.setVisibility(row.comment.userId == PersistentData.getUserId() ? View.GONE : View.VISIBLE);
            holder.locationPinImg.setVisibility(row.comment.userId == PersistentData.getUserId() ? View.GONE : View.VISIBLE);

            score = row.comment.score;
            vote = row.comment.vote;

            holder.postImageView.setVisibility(View.GONE);

            holder.divider.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, holder.profileImageView.getResources().getDisplayMetrics());
        }

        // refresh layout parameters
        holder.profileImageView.requestLayout();
        holder.divider.requestLayout();

        // The true argument marks a profile-picture tap, as opposed to the whole-row tap further
        // down, which passes false.
        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.commentTapped(holder.getAdapterPosition(), true);
            }
        });

        // A score of 0 or below shows the plain like label. A score of 3, for example, is
        // formatted into the num_fire string.
        if (score >= 1) {
            holder.likeText.setText(String.format(holder.likeText.getResources().getString(R.string.num_fire), score));
        } else {
            holder.likeText.setText(R.string.like);
        }

        // Only a vote of exactly 1 gets the highlighted tint and text colour. Any other value,
        // such as 0 or -1, gets an opaque black tint and dark gray text.
        if (vote == 1) {
            holder.fireImg.setColorFilter(Color.argb(255, 239, 108, 0));
            holder.likeText.setTextColor(ContextCompat.getColor(holder.likeText.getContext(), R.color.actionbar_color));
        } else {
            holder.fireImg.setColorFilter(Color.argb(255, 0, 0, 0));
            holder.likeText.setTextColor(ContextCompat.getColor(holder.likeText.getContext(), R.color.dark_gray));
        }

        // Listeners are recreated on every bind, which replaces the ones left on a recycled view.
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.tapLike(holder.getAdapterPosition());
            }
        });

        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.commentTapped(holder.getAdapterPosition(), false);
            }
        });

        // This listener is also set on comment rows, where the image is hidden. No position is
        // passed to openImage.
        holder.postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openImage();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Child views are looked up once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayout;
        public CircleImageView profileImageView;
        public TextView distanceText;
        public TextView nameText;
        public TextView postText;
        public TextView timestampText;
        public TextView likeText;

        public ImageView fireImg;
        public ImageView locationPinImg;
        public ImageView postImageView;

        public RelativeLayout likeBtn;

        public LinearLayout distanceHolder;
        public LinearLayout divider;

        public ViewHolder(RelativeLayout v) {
            super(v);
            // The inflated root itself is the target for whole-row taps.
            mLayout = v;
            profileImageView = (CircleImageView) v.findViewById(R.id.list_post_picture);
            distanceText = (TextView) v.findViewById(R.id.list_post_distance_txt);
            nameText = (TextView) v.findViewById(R.id.list_post_name_txt);
            postText = (TextView) v.findViewById(R.id.list_post_post_txt);
            timestampText = (TextView) v.findViewById(R.id.list_post_timestamp_txt);
            distanceHolder = (LinearLayout) v.findViewById(R.id.list_post_distance_holder);
            divider = (LinearLayout) v.findViewById(R.id.list_post_divider);

            likeText = (TextView) v.findViewById(R.id.list_post_like_txt);

            fireImg = (ImageView) v.findViewById(R.id.list_post_fire_img);

            likeBtn = (RelativeLayout) v.findViewById(R.id.list_post_like_btn);

            locationPinImg = (ImageView) v.findViewById(R.id.list_post_loc_pin);

            postImageView = (ImageView) v.findViewById(R.id.list_post_post_img);
        }
    }
}
