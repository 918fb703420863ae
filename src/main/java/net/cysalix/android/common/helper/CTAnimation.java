package net.cysalix.android.common.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class CTAnimation {

    /**
     * Slides the view's x from fromX to toX; the view stays at toX. The listener may be null.
     */
    public static void animateHorizontalSliding(View view, float fromX, float toX, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x", fromX, toX);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
