package com.pridalor.kickit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.fragments.ProfilePictureFragment;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.PhotoResponse;
import com.pridalor.kickit.server.response.StandardResponse;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ProfilePicturesActivity extends AppCompatActivity {

    // user's pictures (urls)
    private ArrayList<String> pictureUrls;

    // view pager and tab layouts
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProfilePictureAdapter pagerAdapter;

    private int userId;

    // views for layout items
    private FrameLayout dot0;
    private FrameLayout dot1;
    private FrameLayout dot2;
    private FrameLayout dot3;
    private FrameLayout dot4;

    private ArrayList<FrameLayout> dots;

    // request code used to determine which activity we're getting a result from
    private static int CHOOSE_PICTURE = 0;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_pictures);

        Fabric.with(this, new Crashlytics());

        this.viewPager = (ViewPager) findViewById(R.id.activity_profile_pictures_viewpager);
        this.tabLayout = (TabLayout) findViewById(R.id.activity_profile_pictures_tabs);

        // get reference to all our dots
        this.dot0 = (FrameLayout) findViewById(R.id.profile_pager_icon0);
        this.dot1 = (FrameLayout) findViewById(R.id.profile_pager_icon1);
        this.dot2 = (FrameLayout) findViewById(R.id.profile_pager_icon2);
        this.dot3 = (FrameLayout) findViewById(R.id.profile_pager_icon3);
        this.dot4 = (FrameLayout) findViewById(R.id.profile_pager_icon4);

        // link tab layout with viewpager
        this.tabLayout.setupWithViewPager(this.viewPager);

        // create viewpager adapter
        this.fragmentManager = getSupportFragmentManager();
        this.pagerAdapter = new ProfilePictureAdapter(this.fragmentManager,
                getApplicationContext(), this.tabLayout);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOffscreenPageLimit(5);

        // add our listener to update the dot indicator when the user switches tabs
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // update dot indicator
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        Intent intent = getIntent();

        // pull URLs from passed intent
        if (intent.hasExtra("pictures")) {
            this.pictureUrls = intent.getStringArrayListExtra("pictures");
        }

        userId = intent.getIntExtra("user_id", -1);

        int numPages = this.pictureUrls.size();

        // if it is the current user's page then we have a plus image after the last image
        if (PersistentData.getUserId() == userId) {
            numPages++;
        }

        // if our # of pictures (including plus) is greater than 5 then hard-code to 5
        if (numPages > 5) {
            numPages = 5;
        }

        this.dots = new ArrayList<FrameLayout>();
        this.dots.add(this.dot0);
        this.dots.add(this.dot1);
        this.dots.add(this.dot2);
        this.dots.add(this.dot3);
        this.dots.add(this.dot4);

        // show dots
        for (int i = 0; i < numPages; i++) {
            if (i < this.dots.size()) {
                this.dots.get(i).setVisibility(View.VISIBLE);
            }
        }

        // set count on adapter
        this.pagerAdapter.setCount(numPages);

        // notify adapter of updated data
        this.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if we received a result from choose picture activity
        if (requestCode == CHOOSE_PICTURE && resultCode == Activity.RESULT_OK) {
            // get URLs form data
            String smallUrl = data.getStringExtra("small_pic");
            String largeUrl = data.getStringExtra("large_pic");

            // get pos
            final int pos = data.getIntExtra("pos", -1);

            // upload pictures
            Server.uploadPhoto(smallUrl, largeUrl, pos, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    PhotoResponse res = new PhotoResponse(response);

                    if (res.success) {
                        // if this is our first picture
                        if (pos == 1) {
                            // update profile pic url
                            PersistentData.setProfileUrl(res.newUrl);

                            // update drawer items
                            if (HomeScreenActivity.drawerAdapter != null &&
                                    HomeScreenActivity.drawerAdapter.get() != null) {
                                HomeScreenActivity.drawerAdapter.get()
                                        .updateProfilePicture(res.newUrl);
                            }
                        }

                        // find fragment and change source of image
                        if (pagerAdapter.getFragmentAt(pos - 1) != null) {
                            ProfilePictureFragment frag = (ProfilePictureFragment)
                                    pagerAdapter.getFragmentAt(pos - 1);
                            if (frag != null) {
                                // if the replaced photo was on this screen, we want to replace
                                // the old link with the new one
                                if (pos - 1 < pictureUrls.size()) {
                                    pictureUrls.set(pos - 1, res.newUrl);
                                }

                                // if it is the last pic then we need to add the new url and a dot
                                if (pos == pictureUrls.size() + 1 && pictureUrls.size() < 5) {
                                    pictureUrls.add(res.newUrl);
                                }

                                // if we're on the last pic (could be a plus pic as well)
                                if (pos == pictureUrls.size() && pictureUrls.size() + 1 <= 5) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // update our view pager view
                                            pagerAdapter.setCount(pictureUrls.size() + 1);
                                            dots.get(pos).setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // refresh pager
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.general_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        this.finishWithRefresh();
    }

    private void finishWithRefresh() {
        // create data intent
        Intent data = new Intent();

        data.putExtra("picture_url", this.pictureUrls.get(0));

        // if there is no parent, set the result of this activity
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else { // if there is a parent, set the result of the parent activity
            getParent().setResult(Activity.RESULT_OK, data);
        }

        finish();
    }

    private void removePhoto(int pos) {
        // remove url from data source
        this.pictureUrls.remove(pos);

        // if we just removed the first pic then we need to update the profile pic url
        if (pos == 0) {
            // update profile pic url
            PersistentData.setProfileUrl(this.pictureUrls.get(0));

            // update drawer items
            if (HomeScreenActivity.drawerAdapter != null &&
                    HomeScreenActivity.drawerAdapter.get() != null) {
                HomeScreenActivity.drawerAdapter.get()
                        .updateProfilePicture(this.pictureUrls.get(0));
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reset count for adapter
                pagerAdapter.setCount(pictureUrls.size() + 1);
                // refresh data
                pagerAdapter.notifyDataSetChanged();
                // remove dot
                if (pictureUrls.size() + 1 < 5) {
                    dots.get(pictureUrls.size() + 1).setVisibility(View.GONE);
                }
            }
        });
    }

    // convert pos to 1 based and send network request to delete photo on server
    private void showDeletePictureDialog(final int pos) {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_delete_picture_title)
                .titleColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getApplicationContext(), R.color.black))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // delete the photo
                        Server.deletePhoto(pos + 1, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StandardResponse res = new StandardResponse(response);

                                if (res.success) {
                                    // remove photo from screen
                                    removePhoto(pos);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.general_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(), R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void updateDots() {
        // update all dots
        int position = this.viewPager.getCurrentItem();
        int sdk = Build.VERSION.SDK_INT;
        for (int i = 0; i < this.dots.size(); i++) {
            int drawableId;

            // if the index from the viewpager is the same as the i
            if (position == i) {
                // set drawable to circle_sel image
                drawableId = R.drawable.circle_profile_sel;
            } else {
                // set drawable to circle_not_sel image
                drawableId = R.drawable.circle_profile_not_sel;
            }

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                this.dots.get(i).setBackgroundDrawable(ContextCompat.
                        getDrawable(getBaseContext(), drawableId));
            } else {
                this.dots.get(i).setBackground(ContextCompat.
                        getDrawable(getBaseContext(), drawableId));
            }
        }
    }

    public String getPicture(ProfilePictureFragment fragment) {
        // find index for frag
        int pos = -1;
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            if (this.pagerAdapter.getFragmentAt(i) == fragment) {
                pos = i;
            }
        }

        // if frag isn't here anymore then return null
        if (pos == -1) {
            return null;
        } else if (pos < this.pictureUrls.size()) {
            // if pos is still within our bounds return picture
            return this.pictureUrls.get(pos);
        }

        return null;
    }

    // adds the correct extras if necessary then starts intent
    public void onEditTap(ProfilePictureFragment fragment) {
        int pos = -1;

        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            if (this.pagerAdapter.getFragmentAt(i) == fragment) {
                pos = i;
            }
        }

        final Intent intent = new Intent(this, AlbumActivity.class);

        final int finalPos = pos;
        intent.putExtra("pos", pos + 1);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_edit_picture, true)
                .show();

        Button changePictureBtn =
                (Button) dialog.findViewById(R.id.dialog_edit_picture_upload);
        Button deletePictureBtn =
                (Button) dialog.findViewById(R.id.dialog_edit_picture_delete);

        // if there is only one picture then there is no point in showing the user delete
        if (this.pictureUrls.size() == 1) {
            deletePictureBtn.setVisibility(View.GONE);
        }

        // if you cannot replace this picture, do not allow delete
        if (this.pictureUrls.size() == pos) {
            deletePictureBtn.setVisibility(View.GONE);
        }

        changePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(intent, CHOOSE_PICTURE);
                dialog.dismiss();
            }
        });

        deletePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletePictureDialog(finalPos);
                dialog.dismiss();
            }
        });
    }

    public int getUserId() {
        return this.userId;
    }
}
