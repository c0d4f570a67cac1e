/*
 * Shows Conversation entries as rows with a Picasso-loaded picture, a name, the last chat line and
 * a timestamp. The last line is in bold while the conversation is unread. A tap on a row passes
 * the holder's current adapter position to MessagesFragment.openConversation.
 */
package com.pridalor.kickit.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.data.Conversation;
import com.pridalor.kickit.fragments.MessagesFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {
    private List<Conversation> mDataset;
    private MessagesFragment fragment;

    public MessagesAdapter(List<Conversation> rows, MessagesFragment fragment) {
        mDataset = rows;
        this.fragment = fragment;
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, and the cast requires
        // list_conversation's root to be a RelativeLayout.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_conversation, parent, false);

        MessagesAdapter.ViewHolder vh = new MessagesAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final MessagesAdapter.ViewHolder holder, int position) {
        final Conversation row = mDataset.get(position);

        Picasso.with(holder.profileImageView.getContext()).load(row.pictureUrl).into(holder.profileImageView);
        holder.titleText.setText(row.name);
        holder.bodyText.setText(row.lastChat);
        holder.timestampText.setText(row.timestamp);

        // Both branches set the typeface; otherwise a recycled holder would keep the bold style
        // from an earlier unread row.
        if (row.unread) {
            holder.bodyText.setTypeface(null, Typeface.BOLD);
        } else {
            holder.bodyText.setTypeface(null, Typeface.NORMAL);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays correct after items before it are
                // inserted or removed.
                fragment.openConversation(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the current size of the list the adapter was given.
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
            // Unlike the other holders, the click target here is a child found by id rather than
            // the inflated view.
            root = (RelativeLayout) v.findViewById(R.id.list_conversation_row_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_conversation_profile_image);
            titleText = (TextView) v.findViewById(R.id.list_conversation_title);
            bodyText = (TextView) v.findViewById(R.id.list_conversation_body);
            timestampText = (TextView) v.findViewById(R.id.list_conversation_timestamp);
            arrowImg = (ImageView) v.findViewById(R.id.list_conversation_arrow);
            dividerLine = (LinearLayout) v.findViewById(R.id.list_conversation_divider);
        }
    }
}
