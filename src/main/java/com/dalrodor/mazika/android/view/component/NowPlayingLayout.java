/*
 * An animated indicator of five images whose drawables are reshuffled every 300 ms. A Timer thread
 * only posts an empty message; the main-thread Handler shuffles the five theme-resolved drawable
 * ids in place and cross-fades each image to its new drawable. The timer runs while the view is
 * shown and is cancelled when it is hidden or detached, and startAnimation stops any earlier timer
 * first, so one view runs at most one timer.
 */
package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.view.UiEngine;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingLayout extends LinearLayout {

    /**
     * Both the tick period and the cross-fade length, so each fade finishes as the next tick
     * arrives.
     */
    private static final int ANIMATION_TIME = 300;

    ImageView imageViewNowPlaying1;
    ImageView imageViewNowPlaying2;
    ImageView imageViewNowPlaying3;
    ImageView imageViewNowPlaying4;
    ImageView imageViewNowPlaying5;
    /**
     * Resolved once from theme attributes and then shuffled in place, so its order changes on
     * every tick.
     */
    int[] imageViewBgs = null;
    Timer animTimer = null;
    TimerTask animTimerTask = null;

    public NowPlayingLayout(Context context) {
        this(context, null);
    }

    public NowPlayingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps the already resolved and shuffled ids if init runs again.
        if(imageViewBgs== null)
        imageViewBgs = new int[]{
                UiEngine.getResIDFromAttrId(R.attr.now_playing_icon_1, getContext()),
                UiEngine.getResIDFromAttrId(R.attr.now_playing_icon_2, getContext()),
                UiEngine.getResIDFromAttrId(R.attr.now_playing_icon_3, getContext()),
                UiEngine.getResIDFromAttrId(R.attr.now_playing_icon_4, getContext()),
                UiEngine.getResIDFromAttrId(R.attr.now_playing_icon_5, getContext())
        };
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.now_playing, null);
        imageViewNowPlaying1 = (ImageView) view.findViewById(R.id.imageViewNowPlaying1);
        imageViewNowPlaying2 = (ImageView) view.findViewById(R.id.imageViewNowPlaying2);
        imageViewNowPlaying3 = (ImageView) view.findViewById(R.id.imageViewNowPlaying3);
        imageViewNowPlaying4 = (ImageView) view.findViewById(R.id.imageViewNowPlaying4);
        imageViewNowPlaying5 = (ImageView) view.findViewById(R.id.imageViewNowPlaying5);
        addView(view);
        // The timer starts at construction, before the view is attached.
        startAnimation();
    }

    public void startAnimation() {
        stopAnimation();
        animTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message. The handler shuffles the array
                // and touches views on the main thread.
                handler.sendEmptyMessage(0);
            }
        };
        animTimer = new Timer();
        // Zero delay, so the first shuffle is posted at once and then every 300 ms.
        animTimer.schedule(animTimerTask, 0, ANIMATION_TIME);
    }

    /**
     * Cancels both the task and the timer and clears the fields; when nothing is running the call
     * does nothing.
     */
    public void stopAnimation() {
        if (animTimerTask != null) {
            animTimerTask.cancel();
            animTimerTask = null;
        }

        if (animTimer != null) {
            animTimer.cancel();
            animTimer.purge();
            animTimer = null;
        }

    }

    /**
     * Created without a Looper argument, it handles messages on the thread that constructed the
     * view, where the views may be changed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Indexes 0 to 4, so the array needs five entries; init provides exactly five.
            imageViewBgs = RandomizeArray(imageViewBgs);
            changeImageBG(imageViewNowPlaying1, imageViewBgs[0]);
            changeImageBG(imageViewNowPlaying2, imageViewBgs[1]);
            changeImageBG(imageViewNowPlaying3, imageViewBgs[2]);
            changeImageBG(imageViewNowPlaying4, imageViewBgs[3]);
            changeImageBG(imageViewNowPlaying5, imageViewBgs[4]);
        }
    };

    /**
     * Swaps each index with a random index from the whole array, e.g. for length 5, index 0 may
     * swap with any of 0 to 4; the same array is changed and returned.
     */
    public static int[] RandomizeArray(int[] array) {
        Random rgen = new Random();

        for (int i = 0; i < array.length; ++i) {
            int randomPosition = rgen.nextInt(array.length);
            int temp = array[i];
            array[i] = array[randomPosition];
            array[randomPosition] = temp;
        }

        return array;
    }

    @SuppressWarnings("deprecation")
    private void changeImageBG(ImageView imageView, int imageResID) {
        Drawable oldDrawable = imageView.getDrawable();
        BitmapDrawable oldBitmapDrawable = null;
        if (oldDrawable instanceof TransitionDrawable) {
            oldBitmapDrawable = (BitmapDrawable) ((TransitionDrawable) oldDrawable)
                    .getDrawable(1);
        } else if (oldDrawable instanceof BitmapDrawable) {
            oldBitmapDrawable = (BitmapDrawable) oldDrawable;
        }

        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                oldBitmapDrawable,
                getResources().getDrawable(imageResID)});
        imageView.setImageDrawable(td);
        // Cross-fade makes the old layer fade out while the new one fades in over ANIMATION_TIME.
        td.setCrossFadeEnabled(true);
        td.startTransition(ANIMATION_TIME);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // startAnimation replaces any running timer, so repeated visibility changes never stack
        // timers.
        if (isShown())
            startAnimation();
        else
            stopAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown())
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        // Drops a tick already queued before the timer was cancelled, so no shuffle runs after
        // detach.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

}
