/*
 * Robolectric tests for the pictures screen: each test signs in as Sam, opens
 * ProfilePicturesActivity through editFirstPicture with a list of picture URLs, taps Edit on the
 * first picture and acts on the dialog that opens. changePictureFromAlbum follows the started pick
 * intent into AlbumActivity, walks down one album level, picks a photo and hands the album's
 * result back to the screen by hand. deletePicture uploads a second photo first, then deletes the
 * first and confirms. Both tests then check that the locally stored profile picture URL and the
 * backend's profile, read through myPhotos, agree on the new main picture.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.activities.AlbumActivity;
import com.pridalor.kickit.activities.ProfilePicturesActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class ProfilePicturesTest extends AppTest {
    /**
     * Set at the start of each test; editFirstPicture and myPhotos both read its user_id, so they
     * must run after it is assigned.
     */
    JSONObject me;

    /** The user's own pictures screen; taps Edit on the first picture and answers its dialog. */
    ProfilePicturesActivity editFirstPicture(String... pictures) throws Exception {
        // The varargs are copied into an ArrayList because putStringArrayListExtra takes an
        // ArrayList, not a List; the order given is the order of the pages.
        Intent intent = new Intent(app, ProfilePicturesActivity.class)
                .putStringArrayListExtra("pictures", new ArrayList<>(Arrays.asList(pictures)))
                .putExtra("user_id", me.getInt("user_id"));
        // setup() runs create, start and resume, so the pager and its pages exist before the
        // lookup on the next line.
        ProfilePicturesActivity screen = Robolectric.buildActivity(ProfilePicturesActivity.class, intent).setup().get();
        screen.findViewById(R.id.activity_profile_pictures_viewpager).findViewById(R.id.fragment_profile_edit_btn).performClick();
        return screen;
    }

    JSONObject myPhotos() throws Exception {
        // The profile_id parameter is sent as text, hence the "" + concatenation; only the nested
        // "profile" object is returned, where the picture slots live.
        return as(me, "GET", "/users/profile", "profile_id", "" + me.getInt("user_id")).getJSONObject("profile");
    }

    @Test
    public void changePictureFromAlbum() throws Exception {
        me = loggedIn("1001", "Sam");
        ProfilePicturesActivity screen = editFirstPicture(me.getString("picture_url"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_picture_upload).performClick();

        // getNextStartedActivity takes the intent off Robolectric's queue; this same object is
        // passed to receiveResult below so the screen can match the result to its request.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        RecyclerView list = album.findViewById(R.id.activity_album_recycler_view);
        // The first list shows 3 rows; tapping row 1 opens that entry and the list grows to 5,
        // from which row 2 is picked.
        waitFor(() -> count(list) == 3);
        row(list, 1).findViewById(R.id.list_album_root).performClick();
        waitFor(() -> count(list) == 5);
        row(list, 2).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent chosen = shadowOf(album).getResultIntent();
        // Results are not carried between separately built activities, so the album's result
        // intent is delivered to the screen here.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, chosen);
        String large = chosen.getStringExtra("large_pic");
        // The stored URL only changes once the upload has gone through, so the backend is queried
        // only after it matches.
        waitFor(() -> large.equals(PersistentData.getProfilePictureURL()));
        assertEquals(large, myPhotos().getString("picture_url_hd"));
    }

    @Test
    public void deletePicture() throws Exception {
        me = loggedIn("1001", "Sam");
        String first = me.getString("picture_url"), second = backend.baseUrl() + "img/second.png";
        // Placed at pos 2 so the profile holds two pictures, passed to the screen in the same
        // order.
        as(me, "POST", "/photos/upload", "small_url", second, "large_url", second, "pos", "2");

        editFirstPicture(first, second);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_picture_delete).performClick();
        // Delete opens a second, confirming dialog; the cast to MaterialDialog is needed to reach
        // its positive button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();

        // With the first picture gone, the second becomes the main picture both locally and on the
        // backend, and slot 2 reads back as null.
        waitFor(() -> second.equals(PersistentData.getProfilePictureURL()));
        assertEquals(second, myPhotos().getString("picture_url_hd"));
        assertEquals("null", myPhotos().getString("picture_url_2"));
    }
}
