/*
 * Runs a four-slide onboarding with AppIntro and, when it is skipped or finished, records that it
 * was shown and opens MainActivity. Each create method builds a SliderPage from string and
 * drawable resources and a background colour; onCreate adds the pages in order and turns on fade
 * transitions. Skip and done both end in finishIntro.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.meltetra.anime.wallpaper.animewallpaper.R;

public class IntroActivity extends AppIntro {

    /**
     * Each slide builder returns a new page and is called once from onCreate.
     */
    SliderPage createFirstSlide() {
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle(getString(R.string.firstSlideTitle));
        sliderPage1.setDescription(getString(R.string.firstSlideMsg));
        sliderPage1.setImageDrawable(R.drawable.slide_first);
        sliderPage1.setBgColor(Color.parseColor("#f12421"));
        return sliderPage1;
    }

    SliderPage createSecondSlide() {
        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getString(R.string.secondSlideTitle));
        sliderPage2.setDescription(getString(R.string.secondSlideMsg));
        sliderPage2.setImageDrawable(R.drawable.slide_second);
        sliderPage2.setBgColor(Color.parseColor("#000000"));
        return sliderPage2;
    }

    SliderPage createThirdSlide() {
        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getString(R.string.thirdSlideTitle));
        sliderPage3.setDescription(getString(R.string.thirdSlideMsg));
        sliderPage3.setImageDrawable(R.drawable.slide_third);
        sliderPage3.setBgColor(Color.parseColor("#b91c5a"));
        return sliderPage3;
    }

    /**
     * Besides its own title and description colours, this also sets the Done button text colour on
     * the whole activity, so it must run before the intro is shown.
     */
    SliderPage createFourthSlide() {
        SliderPage slide4 = new SliderPage();
        slide4.setTitle(getString(R.string.fourthSlideTitle));
        slide4.setDescription(getString(R.string.fourthSlideMsg));
        slide4.setImageDrawable(R.drawable.slide_fourth);
        slide4.setBgColor(Color.parseColor("#ffffff"));
        slide4.setDescColor(Color.parseColor("#000000"));
        slide4.setTitleColor(Color.parseColor("#000000"));
        setColorDoneText(Color.parseColor("#000000"));
        return slide4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides appear in the order they are added here.
        addSlide(AppIntroFragment.newInstance(createFirstSlide()));
        addSlide(AppIntroFragment.newInstance(createSecondSlide()));
        addSlide(AppIntroFragment.newInstance(createThirdSlide()));
        addSlide(AppIntroFragment.newInstance(createFourthSlide()));
        setFadeAnimation();
    }

    /**
     * Skipping is handled the same as finishing, so either path marks the intro as seen.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finishIntro();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finishIntro();

    }

    /**
     * Only delegates to AppIntro; no slide-specific work happens here.
     */
    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Stores already_open as true in the private "app_intro" preferences, starts MainActivity,
     * then finishes so Back from MainActivity does not return to the intro.
     */
    private void finishIntro() {
        SharedPreferences appIntroPref = getSharedPreferences("app_intro", MODE_PRIVATE);
        SharedPreferences.Editor editor = appIntroPref.edit();
        editor.putBoolean("already_open", true);
        // commit writes synchronously before MainActivity is started, unlike apply; its boolean
        // result is not checked.
        editor.commit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
