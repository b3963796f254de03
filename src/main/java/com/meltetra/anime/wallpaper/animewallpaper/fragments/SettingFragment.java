/*
 * Shows the settings screen by inflating fragment_setting; the fragment adds no behavior or state
 * of its own.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        return rootView;
    }

}
