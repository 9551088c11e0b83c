/*
 * One page of the SD card introduction. onCreate reads the page index from the fragment arguments,
 * and initView shows the matching image and description, hiding the top icon on every page after
 * the first.
 */
package com.app.resource.activities.main.introduction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

public class IntroductionSDCardFragment extends LBaseFragment {
    @BindView(R.id.iv_introduction_icon)
    ImageView ivIcon;
    @BindView(R.id.iv_introduction_content)
    ImageView ivIntroductionContent;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    /**
     * Stays 0 when no argument is given. It indexes both arrays below, so the valid range is 0 to
     * 2.
     */
    private int position = 0;
    private int iconIds[] = {R.drawable.intro_sdcard_01, R.drawable.intro_sdcard_02, R.drawable.intro_sdcard_03};
    private int descriptionIds[] = {R.string.lbl_description_intro_1, R.string.lbl_description_intro_2, R.string.lbl_description_intro_3};

    /**
     * Passing the index through arguments rather than a field lets it be restored when the state
     * adapter recreates the fragment.
     */
    public static IntroductionSDCardFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        IntroductionSDCardFragment fragment = new IntroductionSDCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ivIcon.setVisibility(View.VISIBLE);
        // Only page 0 shows the icon; position 1 or 2 sets it to GONE.
        if (position > 0) {
            ivIcon.setVisibility(View.GONE);
        }

        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        ivIntroductionContent.setImageResource(iconIds[position]);
        tvDescription.setText(descriptionIds[position]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The containsKey check leaves the default of 0 when no position was stored.
        if (bundle != null && bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_introduction_sdcard;
    }
}
