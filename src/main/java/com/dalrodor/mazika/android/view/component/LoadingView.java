/*
 * A loading spinner that draws a circle bitmap centered in its area and rotates the whole view
 * about its center, one full turn every 800 ms, for as long as it is shown. The black color
 * selects a fixed black bitmap; the default takes the circle from the current theme attribute.
 * Attach, detach and visibility changes start or clear the animation, and destroyView drops the
 * background drawable.
 */
package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.view.MazikaApplication;
import com.dalrodor.mazika.android.view.UiEngine;

public class LoadingView extends View {

    public static enum LoadingColor {
        black, white
    }

    /**
     * Static and shared by all instances; each initialize overwrites it with the themed bitmap,
     * and the minimum size reads it for both colors.
     */
    private static Bitmap LOADING_CIRCLE = BitmapFactory.decodeResource(MazikaApplication.getContext().getResources(), R.drawable.loading_circle);
    /**
     * Decoded once from application resources and shared by every black spinner.
     */
    private static final Bitmap LOADING_CIRCLE_BLACK = BitmapFactory.decodeResource(MazikaApplication.getContext().getResources(), R.drawable.loading_circle_black);

    private Bitmap loadingCircle;
    private RotateAnimation loopingAnimation;

    private LoadingColor loadingColor;

    public LoadingView(Context context, LoadingColor loadingColor) {
        super(context);
        this.loadingColor = loadingColor;
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadingColor = LoadingColor.white;
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadingColor = LoadingColor.white;
        initialize();
    }

    private void initialize() {

        // Read from the theme on every construction, even for the black color, which does not use
        // it.
        LOADING_CIRCLE = UiEngine.getBitmapFromAttrId(R.attr.common_loading_circle,
                getContext());
        switch (loadingColor) {
            case black:
                loadingCircle = LOADING_CIRCLE_BLACK;
                break;
            default:
                loadingCircle = LOADING_CIRCLE;
                break;
        }
        // setBackground only exists from API 16 (JELLY_BEAN); older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(new BitmapDrawable(loadingCircle));
        } else {
            setBackground(new BitmapDrawable(loadingCircle));
        }
        // initialize looping animation
        loopingAnimation = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot at half the view's own width and height spins it about its center, repeating
        // without end; with fill disabled the view returns to its unrotated state once the
        // animation is cleared.
        loopingAnimation.setStartOffset(0);
        loopingAnimation.setDuration(800);
        loopingAnimation.setRepeatCount(Animation.INFINITE);
        loopingAnimation.setFillAfter(false);
        loopingAnimation.setFillEnabled(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden has any animation cleared instead of started.
        if (getVisibility() == View.VISIBLE) {
            startAnimation(loopingAnimation);
        } else {
            setAnimation(null);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAnimation(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also needs every ancestor to be visible, so hiding a parent stops the spin as
        // well.
        if (isShown()) {
            startAnimation(loopingAnimation);
        } else {
            setAnimation(null);
        }
    }

    @Override
    public int getMinimumHeight() {
        // Uses the shared themed bitmap, not loadingCircle, so a black spinner is sized by the
        // themed one.
        return LOADING_CIRCLE.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return LOADING_CIRCLE.getWidth();
    }

    /**
     * Does not call super.draw, so the background set in initialize is not painted; only the
     * centered bitmap is drawn, e.g. a 40 px bitmap on a 100 px canvas is drawn at offset 30
     * (integer division).
     */
    @Override
    public void draw(Canvas canvas) {
        // center then draw
        canvas.drawBitmap(loadingCircle, (canvas.getWidth() - loadingCircle.getWidth()) / 2, (canvas.getHeight() - loadingCircle.getHeight()) / 2, null);
    }

    /**
     * Clears the background so the bitmap can be released when the view is no longer needed.
     */
    public void destroyView() {
        // Mirrors the API 16 split used when setting the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }

    }
}
