/*
 * A RelativeLayout with a text label that fades to 30% opacity when disabled and returns to full
 * opacity when enabled. Its two view fields are filled by CustomButton_ViewBinding.
 */
package com.app.resource.activities.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.topdev.filemanager.R;
import butterknife.BindView;

public class CustomButton extends RelativeLayout{

    @BindView(R.id.layout_custom_button_container)
    View mLayoutContainer;
    @BindView(R.id.tv_custom_button_content)
    TextView mTvContent;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1);
        } else {
            setAlpha(0.3f);
        }
    }

    /**
     * mTvContent stays null until the binding runs, so calling this earlier throws a
     * NullPointerException.
     */
    public void setText(String text) {
        mTvContent.setText(text);
    }

    /**
     * Passes a null context to the superclass.
     */
    protected CustomButton() {
        super(null);
    }

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
