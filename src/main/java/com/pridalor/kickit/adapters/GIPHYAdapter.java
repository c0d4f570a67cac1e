/*
 * Holds the list of GIF URLs and loads each into its cell with Glide; a tap passes the cell's
 * current adapter position to the listener, which maps it back to the same list it supplied.
 */
package com.pridalor.kickit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridalor.kickit.R;
import com.pridalor.kickit.callbacks.PhotoChoseCallback;

import java.util.List;

/**
 * The GIF picker's grid: one animated GIF per cell; a tap reports the cell's position.
 */
public class GIPHYAdapter extends RecyclerView.Adapter<GIPHYAdapter.ViewHolder> {

    private List<String> urls;
    private PhotoChoseCallback.Listener listener;

    public GIPHYAdapter(List<String> urls, PhotoChoseCallback.Listener listener) {
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public GIPHYAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gif, parent, false);
        return new GIPHYAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GIPHYAdapter.ViewHolder holder, int position) {
        // Glide is used here because it plays animated GIFs; each bind starts a fresh load into
        // the recycled image view.
        Glide.with(holder.gifImageView.getContext()).load(urls.get(position)).into(holder.gifImageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at tap time so the index still matches the list if cells moved since
                // binding.
                listener.onPhotoChose(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView gifImageView;

        public ViewHolder(View v) {
            super(v);
            // Looked up once per holder and reused on every bind.
            gifImageView = (ImageView) v.findViewById(R.id.list_gif_image);
        }
    }
}
