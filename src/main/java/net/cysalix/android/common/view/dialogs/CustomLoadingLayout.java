/*
 * Shows a loading spinner made of two stacked images, an outer circle and an inner ball, each
 * rotating about its own centre in opposite directions. Every constructor adds the images, builds
 * the two rotations and starts them, in that order, because starting needs both the images and the
 * animation objects. Visibility changes stop or restart both rotations, and stopAnimation lets an
 * owner such as the loading dialog halt them. The repeat callback restarts whichever rotation
 * repeated on its own image.
 */
package net.cysalix.android.common.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talravia.mazika.android.R;

public class CustomLoadingLayout extends RelativeLayout implements Animation.AnimationListener {

    private final static float ROTATE_FROM = 0.0f;
    /**
     * The circle turns from 0 to -360 degrees (counterclockwise) and the ball from 0 to 360
     * (clockwise), one full turn per cycle.
     */
    private final static float ROTATE_TO_CIRCLE = -360.0f;
    private final static long ROTATION_CYCLE_TIME = 1000L;
    private final static float ROTATE_TO_BALL = 360.0f;

    private ImageView loadingOutterCircle;
    private ImageView loadingInnerBall;
    /**
     * Both rotations are built once in initAnimation and reused on every start.
     */
    private RotateAnimation circleAnimation;
    private RotateAnimation ballAnimation;

    public CustomLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addLoadingObjects();
        initAnimation();
        startAnimation();
    }

    public CustomLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLoadingObjects();
        initAnimation();
        startAnimation();
    }

    public CustomLoadingLayout(Context context) {
        super(context);
        addLoadingObjects();
        initAnimation();
        startAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This runs when this view or an ancestor changes visibility, so hiding a parent also
        // stops the spin; GONE and INVISIBLE clear both rotations, VISIBLE restarts them from 0
        // degrees.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Matching against the stored instances tells which image's rotation repeated, and that
        // rotation is cleared and restarted on the same image.
        if (animation.equals(circleAnimation)) {
            loadingOutterCircle.clearAnimation();
            loadingOutterCircle.startAnimation(circleAnimation);
        } else if (animation.equals(ballAnimation)) {
            loadingInnerBall.clearAnimation();
            loadingInnerBall.startAnimation(ballAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }


    private void initAnimation() {

        // Circle Animation
        circleAnimation = new RotateAnimation(ROTATE_FROM,
                ROTATE_TO_CIRCLE, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        circleAnimation.setStartOffset(0);
        // With a linear interpolator and infinite repeats each image turns at constant speed: 360
        // degrees in 800 ms is 450 degrees per second for the circle, and 360 in 1500 ms is 240
        // per second for the ball. The 0.5 pivots relative to self make each image spin about its
        // own centre.
        circleAnimation.setDuration(800L);
        circleAnimation.setInterpolator(new LinearInterpolator());
        circleAnimation.setRepeatCount(Animation.INFINITE);

        // Ball Animation
        ballAnimation = new RotateAnimation(ROTATE_FROM,
                ROTATE_TO_BALL, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ballAnimation.setStartOffset(0);
        ballAnimation.setDuration(1500L);
        ballAnimation.setInterpolator(new LinearInterpolator());
        ballAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Cria e adiciona as imagens do loading
     */
    private void addLoadingObjects() {
        // The circle is added before the ball, so the ball is drawn on top of it.
        removeAllViews();

        // Cria e define o circulo externo
        loadingOutterCircle = new ImageView(getContext());
        loadingOutterCircle.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.loading_circle_out));

        // Seta o circulo no layout
        addView(loadingOutterCircle);

        // Cria e define a bolinha interna
        loadingInnerBall = new ImageView(getContext());
        loadingInnerBall.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.loading_ball_in));

        // Seta essa bolinha no layout
        addView(loadingInnerBall);
    }

    /**
     * Starts all the animation controls
     */
    private void startAnimation() {
        // Requires addLoadingObjects and initAnimation to have run first; each call restarts both
        // rotations from 0 degrees.
        loadingOutterCircle.startAnimation(circleAnimation);
        loadingInnerBall.startAnimation(ballAnimation);
    }

    /**
     * Stops all the animation controls
     */
    public void stopAnimation() {
        // Clearing leaves both images unrotated, and startAnimation can set them spinning again
        // later, as a visibility change does.
        loadingOutterCircle.clearAnimation();
        loadingInnerBall.clearAnimation();
    }
}
