/*
 * Binds chat messages into rows, each with the sender's picture, name and message text inside a
 * bubble. Whether a message is the current user's own is decided by comparing its fromId with the
 * id from PersistentData, and that choice picks both the bubble drawable and the text colour.
 * Tapping the picture sends the row's adapter position, read at tap time, to
 * ChatActivity.onPictureTap. All rows share one view type and one layout.
 */
package com.pridalor.kickit.adapters;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.data.Chat;
import com.pridalor.kickit.etc.PersistentData;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private List<Chat> mDataset;
    private ChatActivity activity;

    public ChatAdapter(List<Chat> rows, ChatActivity activity) {
        mDataset = rows;
        this.activity = activity;
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_chat_message, parent, false);
        ChatAdapter.ViewHolder vh = new ChatAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ChatAdapter.ViewHolder holder, final int position) {
        Chat row = mDataset.get(position);

        Picasso.with(holder.profileImageView.getContext()).load(row.picture).into(holder.profileImageView);

        holder.nameText.setText(row.name);

        holder.chatText.setText(row.msg);

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onPictureTap(holder.getAdapterPosition());
            }
        });

        int colorID;
        int chatBoxID;
        // Both branches set the text colour and the bubble every time because rows are recycled; a
        // row last used for the user's own message would otherwise keep white text on another
        // sender's bubble.
        if(row.fromId != PersistentData.getUserId()) {
            chatBoxID = R.drawable.bubble_others;
            colorID = ContextCompat.getColor(holder.chatText.getContext(),R.color.black);
            holder.chatText.setTextColor(colorID);
        } else {
            chatBoxID = R.drawable.bubble_self;
            colorID = ContextCompat.getColor(holder.chatText.getContext(),R.color.white);
            holder.chatText.setTextColor(colorID);
        }

        // View.setBackground was added in API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable, which sets the same background.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.bubble.setBackgroundDrawable(ContextCompat.getDrawable(holder.bubble.getContext(), chatBoxID));
        } else {
            holder.bubble.setBackground(ContextCompat.getDrawable(holder.bubble.getContext(), chatBoxID));
        }


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public CircleImageView profileImageView;
        public TextView nameText;
        public TextView chatText;
        public LinearLayout bubble;

        /**
         * root is found by id instead of taking v, so list_chat_message must contain
         * list_chat_row_holder as well as the chat_bubble_holder LinearLayout.
         */
        public ViewHolder(RelativeLayout v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.list_chat_row_holder);
            profileImageView = (CircleImageView) v.findViewById(R.id.list_chat_msg_picture);
            nameText = (TextView) v.findViewById(R.id.list_chat_msg_name_txt);
            chatText = (TextView) v.findViewById(R.id.list_chat_msg_chat_txt);
            bubble = (LinearLayout) v.findViewById(R.id.chat_bubble_holder);
        }
    }
}
