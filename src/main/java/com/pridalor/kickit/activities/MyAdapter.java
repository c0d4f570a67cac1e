/*
 * Supplies the three home-screen tabs to a ViewPager and keeps a map from position to the fragment
 * last created or restored there, so getFragmentAt can reach a live tab. Returning POSITION_NONE
 * from getItemPosition makes the pager treat every page as changed whenever its data set is
 * reported as changed.
 */
package com.pridalor.kickit.activities;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pridalor.kickit.fragments.FeedFragment;
import com.pridalor.kickit.fragments.MessagesFragment;
import com.pridalor.kickit.fragments.NotificationsFragment;

import java.util.HashMap;
import java.util.Map;

class MyAdapter extends FragmentPagerAdapter {

    private Map<Integer, Fragment> fragmentMap = new HashMap<>();

    public MyAdapter(FragmentManager fm, Context c, TabLayout tabLayout) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions are matched against HomeScreenActivity's page constants; a position matching
        // none of them yields null.
        if (position == HomeScreenActivity.FEED_PAGE)
            fragment = new FeedFragment();
        else if (position == HomeScreenActivity.MESSAGES_PAGE)
            fragment = new MessagesFragment();
        else if (position == HomeScreenActivity.NOTIF_PAGE)
            fragment = new NotificationsFragment();

        fragmentMap.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages that the fragment manager restores (after a rotation) never pass through getItem
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three pages; the titles below cover positions 0 to 2.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = "Feed";
                break;
            case 1:
                title = "Messages";
                break;
            case 2:
                title = "Notifications";
                break;
        }

        return title;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Returns null for a position whose page has not yet been created or restored.
     */
    public Fragment getFragmentAt(int pos) {
        return fragmentMap.get(pos);
    }
}
