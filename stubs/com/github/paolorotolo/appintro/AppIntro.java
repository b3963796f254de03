// Stand-in for AppIntro's AppIntro activity (the served version lacks these members): a pager of
// slide fragments built in code, with Skip on every slide but the last and Done on the last.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private PagerAdapter adapter;
    private Button skipButton;
    private Button doneButton;
    private int doneTextColor = Color.WHITE;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);

        pager = new ViewPager(this);
        pager.setId(android.R.id.list);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Unlike AppIntro, this bar has no Next button and no page dots: only Skip on earlier
        // slides and Done on the last.
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        skipButton = createButton(android.R.id.button2, "SKIP", Color.WHITE);
        doneButton = createButton(android.R.id.button1, "DONE", doneTextColor);
        bar.addView(skipButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1.0f));
        bar.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restart the fragment manager hands back the restored slide; keep that one.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                slides.set(position, fragment);
                return fragment;
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = slideAt(selectedPosition);
                selectedPosition = position;
                updateButtons();
                onSlideChanged(oldFragment, slideAt(position));
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(slideAt(pager.getCurrentItem()));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(slideAt(pager.getCurrentItem()));
            }
        });
        updateButtons();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pager may have restored a later page by now.
        selectedPosition = pager.getCurrentItem();
        updateButtons();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateButtons();
    }

    /** Pages fade into each other in place instead of sliding. */
    public void setFadeAnimation() {
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position <= -1.0f || position >= 1.0f) {
                    page.setAlpha(0.0f);
                    page.setTranslationX(0.0f);
                } else {
                    page.setAlpha(1.0f - Math.abs(position));
                    page.setTranslationX(-position * page.getWidth());
                }
            }
        });
    }

    public void setColorDoneText(int color) {
        doneTextColor = color;
        if (doneButton != null) {
            doneButton.setTextColor(color);
        }
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private Button createButton(int id, String text, int textColor) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private Fragment slideAt(int position) {
        return position >= 0 && position < slides.size() ? slides.get(position) : null;
    }

    private void updateButtons() {
        if (pager == null) {
            return;
        }
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
    }
}
