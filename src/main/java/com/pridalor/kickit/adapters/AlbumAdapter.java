/*
 * Shows a list of albums in a RecyclerView, one row per Album, and hands row taps back to the
 * AlbumActivity that created it. The adapter keeps the list reference it was given, not a copy, so
 * the activity must notify the adapter after changing that list. Each row shows the album name and
 * a round cover image that Picasso loads from the album's coverPhoto.
 */
package com.pridalor.kickit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.AlbumActivity;
import com.pridalor.kickit.data.Album;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private List<Album> mDataset;
    private AlbumActivity activity;

    public AlbumAdapter(List<Album> rows, AlbumActivity activity) {
        mDataset = rows;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // The cast requires list_album's root to be a RelativeLayout; attachToRoot is false
        // because RecyclerView adds the row to the parent itself.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_album, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Album currentAlbum = mDataset.get(position);

        holder.title.setText(currentAlbum.name);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound, not one read at click time.
                activity.albumChose(position);
            }
        });

        Picasso.with(holder.coverPhoto.getContext()).load(currentAlbum.coverPhoto).into(holder.coverPhoto);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView title;
        public CircleImageView coverPhoto;

        /**
         * The three views are looked up once per row, so binding never has to search the view tree
         * again.
         */
        public ViewHolder(RelativeLayout v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.list_album_root);
            title = (TextView) v.findViewById(R.id.list_album_title);
            coverPhoto = (CircleImageView) v.findViewById(R.id.list_album_cover);
        }
    }
}
