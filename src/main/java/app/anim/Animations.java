/*
 * Holds one shared alpha animation that takes a view from full opacity to half opacity.
 */
package app.anim;

import android.view.animation.AlphaAnimation;

public class Animations {
    public static final AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.5f);
}
