/*
 * Shows one profile picture inside ProfilePicturesActivity, which supplies the picture URL and the
 * viewed user's id and receives edit taps. onCreateView inflates the layout. onActivityCreated
 * then finds the image and edit button, shows the button only when the viewed user is the stored
 * current user, and loads any picture the activity already holds for this fragment. The activity
 * can also call loadUrl later; it records the URL and runs the Picasso load on the UI thread.
 */
package com.pridalor.kickit.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.ProfilePicturesActivity;
import com.pridalor.kickit.etc.PersistentData;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ProfilePictureFragment extends Fragment {
    private ProfilePicturesActivity activity;
    private AppCompatImageView imageView;
    private FloatingActionButton editBtn;

    private String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_picture,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment can only be hosted by ProfilePicturesActivity; any other
        // host throws ClassCastException here.
        activity = (ProfilePicturesActivity)getActivity();
        imageView = (AppCompatImageView)getView().findViewById(R.id.fragment_profile_picture_view);
        editBtn = (FloatingActionButton)getView().findViewById(R.id.fragment_profile_edit_btn);
        editBtn.setVisibility(PersistentData.getUserId() == activity.getUserId()?View.VISIBLE:View.GONE);
        // A null means no URL is known yet, so the image stays empty until loadUrl is called;
        // passing true lets Picasso serve cached copies.
        if(activity.getPicture(this) != null){
            loadUrl(activity.getPicture(this),true);
        }
        // Passes this fragment to the activity's onEditTap.
        editBtn.setOnClickListener((View v) -> {
            activity.onEditTap(this);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callers must not invoke this before onActivityCreated has run, because the runnable uses
     * editBtn and imageView. When the fragment has no activity, only the url field changes and
     * nothing is drawn. With cache false, Picasso bypasses both its memory cache and the network
     * cache, so new content at an unchanged URL is fetched again.
     */
    public void loadUrl(String url,boolean cache){
        this.url = url;
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The edit icon is reset on each load, so it shows the edit drawable after
                    // every picture change.
                    editBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_white_24dp));
                    if(cache) {
                        Picasso.with(getContext()).load(url).into(imageView);
                    }
                    else {
                        Picasso.with(getContext()).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
                    }
                }
            });
        }
    }
}
