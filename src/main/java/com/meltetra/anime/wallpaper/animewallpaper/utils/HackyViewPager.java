/*
 * Wraps the support ViewPager with a lock flag. While it is locked, both touch hooks return false
 * without calling the superclass, so the pager neither takes over a gesture from its children nor
 * turns pages.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be locked; while locked, touches do not swipe to another page.
 */
public class HackyViewPager extends ViewPager {

    /**
     * Defaults to false, so a new pager swipes normally until setLocked(true) is called.
     */
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isLocked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
