/*
 * A FrameLayout that hosts the three-page introduction pager with a page indicator and Next/Done
 * buttons. The constructor inflates the layout, binds the views and builds the pager. Each page
 * change shows Done on the last page and Next on the others. Done returns to page 0, then notifies
 * the registered listener or, if there is none, opens the system document-tree picker with request
 * code 1006 so the hosting activity receives the result.
 */
package com.app.resource.activities.main.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.resource.activities.customview.CirclePageIndicator;
import com.topdev.filemanager.R;

public class IntroductionSDCardView extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.vp_introduction)
    ViewPager vpIntroduction;
    @BindView(R.id.indicator_intro)
    CirclePageIndicator indicatorIntroduction;
    @BindView(R.id.btn_next_intro)
    View btnNextIntro;
    @BindView(R.id.btn_done_intro)
    View btnDoneIntro;
    /**
     * Must be an AppCompatActivity: setupPager casts it for the fragment manager and onClick casts
     * it to Activity, so any other context throws ClassCastException.
     */
    private Context context;
    private IntroductionPagerAdapter pagerAdapter;
    private IntroductionListener introductionListener;

    public IntroductionSDCardView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_introduction_sdcard, this);
        ButterKnife.bind(this);
        setOnClickListener(this);
        // Matches page 0, the first page shown.
        btnDoneIntro.setVisibility(View.GONE);
        btnNextIntro.setVisibility(View.VISIBLE);
        setupPager();
    }

    private void setupPager() {
        // Each call makes a fresh adapter, so reset discards the old pages.
        pagerAdapter = new IntroductionPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        vpIntroduction.setAdapter(pagerAdapter);
        indicatorIntroduction.setViewPager(vpIntroduction);
        indicatorIntroduction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Hides both buttons and then shows exactly one: Done at index 2, the last page,
                // and Next elsewhere. Selecting page 1, for example, shows Next.
                btnDoneIntro.setVisibility(View.GONE);
                btnNextIntro.setVisibility(View.GONE);
                if (i == 2) {
                    btnDoneIntro.setVisibility(View.VISIBLE);
                } else {
                    btnNextIntro.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void nextPage() {
        // Does nothing on page 2, so Next never goes past the last page.
        if (vpIntroduction.getCurrentItem() < 2) {
            vpIntroduction.setCurrentItem(vpIntroduction.getCurrentItem() + 1);
        }
    }

    /**
     * Rebuilds the pager, makes this view visible and returns to the first page.
     */
    public void reset() {
        setupPager();
        setVisibility(VISIBLE);
        vpIntroduction.setCurrentItem(0);
    }

    @OnClick({R.id.btn_next_intro, R.id.btn_done_intro})
    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; any other id falls through both branches.
        int id = view.getId();
        if (id == R.id.btn_next_intro) {
            nextPage();
        } else if (id == R.id.btn_done_intro) {
            // Returning to page 0 first means the next display starts from the beginning.
            vpIntroduction.setCurrentItem(0);
            if (introductionListener != null) {
                introductionListener.done();
            } else {
                // No listener: let the user pick a document tree directly
                ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);

            }
        }
    }

    /**
     * May be null, in which case Done falls back to the document-tree picker.
     */
    public void setIntroductionListener(IntroductionListener listener) {
        this.introductionListener = listener;
    }

    public interface IntroductionListener {
        void done();
    }
}
