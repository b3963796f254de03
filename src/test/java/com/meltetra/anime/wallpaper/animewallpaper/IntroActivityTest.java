/*
 * Builds IntroActivity, steps its pager through every slide checking the title, background colour
 * and picture, then checks that both buttons leave for the main screen. assertLeftToMain clears
 * the app_intro preferences before the click, so the already_open flag it reads afterwards can
 * only have been written by that click.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.IntroActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four slides; Skip or Done stores the flag, opens the main screen and leaves the back stack. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static void assertLeftToMain(IntroActivity intro, int button) {
        // commit writes synchronously, so the cleared state holds before the click.
        intro.getSharedPreferences("app_intro", 0).edit().clear().commit();
        intro.findViewById(button).performClick();
        assertTrue(intro.getSharedPreferences("app_intro", 0).getBoolean("already_open", false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Finishing removes the intro from the back stack once main is started.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fourSlidesThenSkipOrDoneOpensMain() {
        AppTest.startFirebase();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(android.R.id.list);
        assertEquals(4, pager.getAdapter().getCount());
        int[] titles = {R.string.firstSlideTitle, R.string.secondSlideTitle, R.string.thirdSlideTitle, R.string.fourthSlideTitle};
        int[] colors = {0xfff12421, 0xff000000, 0xffb91c5a, 0xffffffff};
        for (int i = 0; i < 4; i++) {
            // Jumping without smooth scroll, then idling the main looper, lets the slide's view be
            // created before getView reads it.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Each slide is a ViewGroup whose child 0 is the title, child 1 the picture and child
            // 2 the message.
            ViewGroup slide = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            assertEquals(intro.getString(titles[i]), ((TextView) slide.getChildAt(0)).getText().toString());
            assertEquals(colors[i], ((ColorDrawable) slide.getBackground()).getColor());
            assertTrue(((ImageView) slide.getChildAt(1)).getDrawable() != null);
        }
        // Only the last slide's message is checked.
        assertEquals(intro.getString(R.string.fourthSlideMsg), ((TextView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()).getChildAt(2)).getText().toString());
        assertLeftToMain(intro, android.R.id.button1);

        // A fresh activity is needed because the first one is already finishing.
        assertLeftToMain(Robolectric.buildActivity(IntroActivity.class).setup().get(), android.R.id.button2);
    }
}
