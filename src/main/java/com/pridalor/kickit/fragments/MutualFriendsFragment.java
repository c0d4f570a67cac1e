/*
 * Shows one page of up to six mutual friends, each as a circle-cropped picture and a name. A
 * caller must hand over the full list and a page index through setMutualFriends before the view is
 * built. onActivityCreated then reads indices pos*6 through pos*6+5 and fills only the slots that
 * have a friend. Pictures load asynchronously through Picasso into the Target objects kept in
 * fields. When a bitmap arrives, getTarget's callback crops it with getCroppedBitmap and sets it
 * on that slot's ImageView on the UI thread.
 */
package com.pridalor.kickit.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.kickit.R;
import com.pridalor.kickit.data.BasicProfile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MutualFriendsFragment extends Fragment {

    /**
     * The full list shared by every page; this fragment reads only its own six-entry slice.
     */
    private ArrayList<BasicProfile> mutualFriends;
    /**
     * Zero-based page index; page p covers list indices p*6 to p*6+5.
     */
    private int pos;

    private ImageView friend1Pic, friend2Pic, friend3Pic, friend4Pic, friend5Pic, friend6Pic;
    private TextView friend1Name, friend2Name, friend3Name, friend4Name, friend5Name, friend6Name;

    /**
     * Picasso keeps only a weak reference to a Target, so these fields keep each one reachable
     * until its image arrives.
     */
    private Target loadTarget1, loadTarget2, loadTarget3, loadTarget4, loadTarget5, loadTarget6;

    /**
     * Not saved to instance state; if the fragment is recreated without this call, mutualFriends
     * is null and no slot is filled.
     */
    public void setMutualFriends( ArrayList<BasicProfile> friends, int pos ) {
        this.mutualFriends = friends;
        this.pos = pos;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_mutual_friends, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup Views
        friend1Pic = (ImageView) getView().findViewById(R.id.list_friend1_img);
        friend2Pic = (ImageView) getView().findViewById(R.id.list_friend2_img);
        friend3Pic = (ImageView) getView().findViewById(R.id.list_friend3_img);
        friend4Pic = (ImageView) getView().findViewById(R.id.list_friend4_img);
        friend5Pic = (ImageView) getView().findViewById(R.id.list_friend5_img);
        friend6Pic = (ImageView) getView().findViewById(R.id.list_friend6_img);
        friend1Name = (TextView) getView().findViewById(R.id.list_friend1_name);
        friend2Name = (TextView) getView().findViewById(R.id.list_friend2_name);
        friend3Name = (TextView) getView().findViewById(R.id.list_friend3_name);
        friend4Name = (TextView) getView().findViewById(R.id.list_friend4_name);
        friend5Name = (TextView) getView().findViewById(R.id.list_friend5_name);
        friend6Name = (TextView) getView().findViewById(R.id.list_friend6_name);

        loadTarget1 = getTarget(friend1Pic);
        loadTarget2 = getTarget(friend2Pic);
        loadTarget3 = getTarget(friend3Pic);
        loadTarget4 = getTarget(friend4Pic);
        loadTarget5 = getTarget(friend5Pic);
        loadTarget6 = getTarget(friend6Pic);

        // Example: pos 2 gives start 12, so the slots map to indices 12 through 17; with a
        // 14-entry list only slots 1 and 2 get a friend.
        int start = pos * 6;

        // See which friends we have to display
        BasicProfile friend1 = null, friend2 = null, friend3 = null, friend4 = null, friend5 = null, friend6 = null;
        if ( mutualFriends != null ) {
            if ( start < mutualFriends.size() ) {
                friend1 = mutualFriends.get(start);
            }
            // start advances after every check, found or not, so slot n always maps to index
            // pos*6+n-1.
            start ++;

            if ( start < mutualFriends.size() ) {
                friend2 = mutualFriends.get(start);
            }
            start ++;

            if ( start < mutualFriends.size() ) {
                friend3 = mutualFriends.get(start);
            }
            start ++;

            if ( start < mutualFriends.size() ) {
                friend4 = mutualFriends.get(start);
            }
            start ++;

            if ( start < mutualFriends.size() ) {
                friend5 = mutualFriends.get(start);
            }
            start ++;

            if ( start < mutualFriends.size() ) {
                friend6 = mutualFriends.get(start);
            }

            // Slots without a friend get no picture or name and keep whatever the layout shows.
            if ( friend1 != null ) {
                Picasso.with(getContext()).load(friend1.pictureURL).into(loadTarget1);
                friend1Name.setText(friend1.name);
            }

            if ( friend2 != null ) {
                Picasso.with(getContext()).load(friend2.pictureURL).into(loadTarget2);
                friend2Name.setText(friend2.name);
            }

            if ( friend3 != null ) {
                Picasso.with(getContext()).load(friend3.pictureURL).into(loadTarget3);
                friend3Name.setText(friend3.name);
            }

            if ( friend4 != null ) {
                Picasso.with(getContext()).load(friend4.pictureURL).into(loadTarget4);
                friend4Name.setText(friend4.name);
            }

            if ( friend5 != null ) {
                Picasso.with(getContext()).load(friend5.pictureURL).into(loadTarget5);
                friend5Name.setText(friend5.name);
            }

            if ( friend6 != null ) {
                Picasso.with(getContext()).load(friend6.pictureURL).into(loadTarget6);
                friend6Name.setText(friend6.name);
            }
        }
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
     * Each Target writes to the one ImageView it was built for.
     */
    private Target getTarget(final ImageView view) {
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load can finish after the fragment detaches, and getResources needs an
                // attached fragment, so the result is dropped then.
                if ( getActivity() != null ) {

                    // The crop is done before the post; only setImageDrawable runs on the UI
                    // thread.
                    final Drawable bg = new BitmapDrawable(getResources(), getCroppedBitmap(bitmap));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(bg);
                        }
                    });
                }
            }

            // A failed load leaves the slot's current image unchanged.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
    }

    /**
     * Output has the source's size. A circle centred at (width/2, height/2) with radius width/2 is
     * drawn into it. For a 100x100 source that is the inscribed circle of radius 50; for 200x100
     * the radius is 100, so only the corners are cut.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts the output fully transparent, so everything outside the circle stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this colour's full alpha matters; its RGB values are replaced by the source pixels
        // in the SRC_IN step.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        // SRC_IN keeps source pixels only where the circle already made the output opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used for source and destination, so the bitmap is drawn at 1:1 scale.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
