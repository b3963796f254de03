/*
 * Supplies the main screen's two pages: CategoryFragment at index 0 and RecentFragment at index 1.
 */
package com.meltetra.anime.wallpaper.animewallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltetra.anime.wallpaper.animewallpaper.fragments.CategoryFragment;
import com.meltetra.anime.wallpaper.animewallpaper.fragments.RecentFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new CategoryFragment();
            case 1:
                return new RecentFragment();
        }
        // Any other index also gets a CategoryFragment.
        return new CategoryFragment();
    }
}
