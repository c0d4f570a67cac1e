package com.pridalor.kickit.activities;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pridalor.kickit.fragments.ProfilePictureFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages of ProfilePicturesActivity: one ProfilePictureFragment per picture (plus the "add"
 * page on the user's own profile). Each fragment fetches its picture from the activity by
 * looking itself up with getFragmentAt.
 */
class ProfilePictureAdapter extends FragmentPagerAdapter {

    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    private int count = 0;

    public ProfilePictureAdapter(FragmentManager fm, Context c, TabLayout tabLayout) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new ProfilePictureFragment();
    }

    // A fragment the FragmentManager already holds is re-attached without getItem, so the
    // fragment for each position is recorded here.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentMap.put(position, fragment);
        return fragment;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Fragment getFragmentAt(int pos) {
        return fragmentMap.get(pos);
    }
}
