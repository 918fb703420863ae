/*
 * Spins the artist image inside this layout while the player reports buffering, and lets it finish
 * its current full turn before stopping once the status changes. The layout acts as a
 * PlayerManager.PlayerObserver: each callback records a PlayerStatus, and only onContentBuffering
 * starts the rotation. The image view is looked up when the layout is attached to a window and
 * dropped on detach, so buffering reported while detached only records the status. Stopping
 * happens in onAnimationRepeat, which runs at the end of each 1500 ms turn and clears the
 * animation when the status is no longer BUFFERING.
 */
package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.robbocon.Content;

public class PlayerIconLayout extends RelativeLayout implements PlayerManager.PlayerObserver, Animation.AnimationListener
{
	private enum PlayerStatus 
	{
		BUFFERING,
		PLAYING,
		STOPPED
	}

	private ImageView artistImage;
	private RotateAnimation bufferingAnimation;
	/**
	 * Last status reported by the player; it is null until the first callback, and
	 * onAnimationRepeat treats null as not buffering.
	 */
	private PlayerStatus playerStatus;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Prepare needed views
		artistImage = (ImageView) findViewById(R.id.imageViewHomeFormArtistIcon);

	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		if(artistImage != null)
		{
			// Clearing the animation first stops any rotation before the reference is dropped.
			artistImage.setAnimation(null);
			artistImage = null;
		}
	}
	
	public PlayerIconLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initializeAnimation();
	}

	public PlayerIconLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initializeAnimation();
	}

	public PlayerIconLayout(Context context)
	{
		super(context);
		
		initializeAnimation();
	}
	
	private void initializeAnimation()
	{
		// Initialize Animation
		bufferingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// One full 0 to 360 degree turn around the image centre every 1500 ms, repeated with no
		// limit, so only onAnimationRepeat ends it.
		bufferingAnimation.setDuration(1500);                    
		bufferingAnimation.setRepeatCount(RotateAnimation.INFINITE);        
		bufferingAnimation.setFillAfter(true);
		bufferingAnimation.setFillEnabled(true);
	    bufferingAnimation.setAnimationListener(this);
	}

	@Override
	public void onContentBuffering(Content currentlyPlaying)
	{
		playerStatus = PlayerStatus.BUFFERING;
	       
		if(artistImage != null)
			artistImage.startAnimation(bufferingAnimation);
	}

	@Override
	public void onContentPlaying(Content currentlyPlaying)
	{
		playerStatus = PlayerStatus.PLAYING;
	}

	@Override
	public void onContentComplete(Content completed, Throwable error)
	{
		playerStatus = PlayerStatus.STOPPED;
	}
	
    @Override
    public void onAnimationEnd(Animation animation)
    {
    }
 
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        if(animation == bufferingAnimation && artistImage != null && playerStatus != PlayerStatus.BUFFERING)
        {
    		artistImage.setAnimation(null);
        }
    }
 
    @Override
    public void onAnimationStart(Animation animation)
    {
    }

}
