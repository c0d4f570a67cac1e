/*
 * Lists Notification entries of two kinds. POST rows title the entry with the sender's name and
 * load their picture with Picasso, while QUESTION rows use a fixed title and a bundled icon. The
 * timestamp is set for every row before the type is checked. A tap hands the fragment either the
 * post id and notification id, or the question text.
 */
package com.pridalor.kickit.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.data.Notification;
import com.pridalor.kickit.fragments.NotificationsFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private List<Notification> mDataset;
    private NotificationsFragment fragment;

    public NotificationsAdapter(List<Notification> rows, NotificationsFragment fragment) {
        mDataset = rows;
        this.fragment = fragment;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view, and the cast requires
        // list_notification's root to be a RelativeLayout.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);

        NotificationsAdapter.ViewHolder vh = new NotificationsAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final NotificationsAdapter.ViewHolder holder, int position) {
        final Notification row = mDataset.get(position);

        holder.timestampText.setText(row.timestamp);

        if (row.type == Notification.POST) {
            // The title is the sender's name with " said" appended, while the body holds the
            // notification text.
            holder.titleText.setText(row.name + " said");
            holder.bodyText.setText(row.text);

            Picasso.with(holder.profileImageView.getContext()).load(row.pictureUrl).into(holder.profileImageView);
        } else if (row.type == Notification.QUESTION) {
            // Question rows use a fixed title, so no name is shown for whoever asked.
            holder.titleText.setText("Someone asked");
            holder.bodyText.setText(row.text);

            // A picture still loading for the row's former post must not land here
            Picasso.with(holder.profileImageView.getContext()).cancelRequest(holder.profileImageView);

            // The icon is set only after the pending load is cancelled, so no late load for this
            // view can replace it.
            holder.profileImageView.setImageDrawable(ContextCompat.getDrawable(
                    holder.profileImageView.getContext(), R.drawable.ic_question_notification));
        }

        // The listener captures the row object itself rather than a position, so a tap acts on the
        // data that was bound. Any type other than POST takes the question branch.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (row.type == Notification.POST) {
                    // Both the post id and the notification's own id are passed on.
                    fragment.openKickit(row.postId, row.id);
                } else {
                    fragment.openQuestion(row.text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time RecyclerView asks.
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public CircleImageView profileImageView;
        public TextView titleText;
        public TextView bodyText;
        public TextView timestampText;

        public ImageView arrowImg;

        public LinearLayout dividerLine;

        public ViewHolder(RelativeLayout v) {
            super(v);
            // The click target is a child view found by id, not the inflated root.
            root = (RelativeLayout) v.findViewById(R.id.list_notification_row_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_profile_image);
            titleText = (TextView) v.findViewById(R.id.list_notification_title);
            bodyText = (TextView) v.findViewById(R.id.list_notification_body);
            timestampText = (TextView) v.findViewById(R.id.list_notification_timestamp);
            arrowImg = (ImageView) v.findViewById(R.id.list_notification_arrow);
            dividerLine = (LinearLayout) v.findViewById(R.id.list_notification_divider);
        }
    }
}
