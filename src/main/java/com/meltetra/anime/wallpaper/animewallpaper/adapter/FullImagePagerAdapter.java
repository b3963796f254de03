/*
 * Pager adapter that builds one full-image fragment per entry of a JSON image array. It records
 * live fragments by position so callers can reach a page through getFragment. Positions are added
 * in instantiateItem and removed in destroyItem, so the map holds only pages the base class
 * currently keeps.
 */
package com.meltetra.anime.wallpaper.animewallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.meltetra.anime.wallpaper.animewallpaper.fragments.FullImageFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullImagePagerAdapter extends FragmentStatePagerAdapter {
    private final String tag = "asd";
    private JSONArray images;
    private SparseArray<Fragment> fragments;

    public FullImagePagerAdapter(FragmentManager fm, JSONArray images) {
        super(fm);
        fragments = new SparseArray<>();
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject image = null;
        try {
            // If the entry can't be read, a null image is passed to the fragment factory.
            image = images.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FullImageFragment.newInstance(image);
    }

    @Override
    public int getItemPosition(Object object) {
        // causes adapter to reload all Fragments when notifyDataSetChanged is called
        return POSITION_NONE;
    }

    public Fragment getFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class tears the page down, so getFragment stops returning it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return images.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment is recorded here because the base class may restore an existing fragment
        // instead of calling getItem().
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
