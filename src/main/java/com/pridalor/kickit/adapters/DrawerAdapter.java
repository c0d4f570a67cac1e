/*
 * RecyclerView asks getItemViewType for each position, inflates the header or row layout in
 * onCreateViewHolder, and hands that type to ViewHolder so it looks up only that layout's views.
 * onBindViewHolder then fills them from the name, the picture URL and the parallel options and
 * icons arrays, shifting row positions down by one for the header. updateProfilePicture swaps the
 * URL and rebinds only position 0.
 */
package com.pridalor.kickit.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.callbacks.DrawerTapCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The home screen's drawer: a header with the user's name and picture at position 0, then one
 * row per option with its icon. A tap reports its position as the id (0 for the header, 1.. for
 * the options in array order).
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {
    /**
     * These values travel from getItemViewType into onCreateViewHolder and are kept on each
     * ViewHolder to decide which views it holds.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Activity activity;
    private String[] options;
    private int[] icons;
    private String name;
    private String pictureUrl;
    private DrawerTapCallback.Listener listener;

    public DrawerAdapter(Activity activity, String[] options, int[] icons, String name, String pictureUrl, DrawerTapCallback.Listener listener) {
        this.activity = activity;
        this.options = options;
        this.icons = icons;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.listener = listener;
    }

    public void updateProfilePicture(String url) {
        this.pictureUrl = url;
        // Only the header shows the picture, so rebinding position 0 reloads it through Picasso
        // without touching the option rows.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.list_drawer_header : R.layout.list_drawer_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new DrawerAdapter.ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final DrawerAdapter.ViewHolder holder, int position) {
        // Branches on the holder's stored type, since a header holder has only the picture and
        // name views and a row holder only the icon and text; the others stay null.
        if (holder.viewType == TYPE_HEADER) {
            holder.nameText.setText(name);
            Picasso.with(activity).load(pictureUrl).into(holder.profileImageView);
        } else {
            // Rows start at position 1, so position 3 shows options[2] with icons[2]; icons must
            // be at least as long as options or this index goes out of bounds.
            holder.optionText.setText(options[position - 1]);
            holder.iconImageView.setImageResource(icons[position - 1]);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so the id matches where the view sits now
                // rather than where it was first bound.
                listener.onItemTap(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra for the header; an empty options array still shows the header alone.
        return options.length + 1;
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        public CircleImageView profileImageView;
        public TextView nameText;
        public ImageView iconImageView;
        public TextView optionText;

        public ViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            if (viewType == TYPE_HEADER) {
                profileImageView = (CircleImageView) v.findViewById(R.id.list_drawer_header_picture);
                nameText = (TextView) v.findViewById(R.id.list_drawer_header_name);
            } else {
                iconImageView = (ImageView) v.findViewById(R.id.list_drawer_item_icon);
                optionText = (TextView) v.findViewById(R.id.list_drawer_item_text);
            }
        }
    }
}
