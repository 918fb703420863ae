package com.dalrodor.mazika.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.cysalix.android.common.helper.CTAnimation;
import net.cysalix.android.common.helper.Logger;

/**
 * Slides a row's options layout horizontally as the finger moves and snaps it open or closed on
 * release. Subclasses keep which row is open; -1 means no row is open.
 */
public abstract class QuickMenuSwipeTouchListener implements View.OnTouchListener {

	private enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}

	private static final String logTag = "SwipeDetector";
	private float downX, downY, movedX, movedY ;
	private Action mSwipeDetected = Action.None;
	private int HORIZONTAL_MIN_DISTANCE = 40;
	private int VERTICAL_MIN_DISTANCE = 100;
	private GestureDetector gestureDetector;
	LinearLayout linearLayoutTracksFormOptions;
	int viewPosition;
	View listView;
	private float lastDeltaX,lastMovedX;
	int screenWidth;
	boolean isActionEnded=false;
	public QuickMenuSwipeTouchListener(LinearLayout linearLayoutTracksFormOptions, int position, View listView,int screenWidth) {

		this.linearLayoutTracksFormOptions = linearLayoutTracksFormOptions;
		this.viewPosition = position;
		this.listView = listView;
		this.screenWidth = screenWidth;
		gestureDetector = new GestureDetector(linearLayoutTracksFormOptions.getContext(), new SingleTapConfirm());
	}

	//The method is called whenever the user interact with the view/layout
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// When the gesture detector reports the event as handled, the swipe handling below is
		// skipped for that event.
		if (gestureDetector.onTouchEvent(event)) {

		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				// Cleared so that a gesture without movement reads as zero when the menu settles.
				movedY=0;movedX=0;
				mSwipeDetected = Action.None;
				isActionEnded=false;
				break;
			}
			// Cancel falls through to up, so an interrupted gesture still settles the menu.
			case MotionEvent.ACTION_CANCEL:
				
				
			case MotionEvent.ACTION_UP: {
				
			
				Logger.instance().v("Touch-Not focusedd", "Not focused", false);
				// Settling runs once per gesture even if both cancel and up arrive; ACTION_DOWN
				// re-arms it.
				if(!isActionEnded){
					isActionEnded=true;
					// Restores list scrolling, which is turned off while a row is dragged
					// sideways.
					listView.setScrollContainer(true);
							onAnimationEnd(mSwipeDetected);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				movedX = event.getX();
				movedY = event.getY();
				// A positive deltaX means the finger moved left (RL).
				float deltaX = downX - movedX;
				float deltaY = downY - movedY;

				// horizontal swipe detection
				if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
					boolean isThisViewOpened = getSelectedPosition() == viewPosition ? true : false;

					// left or right
					if (deltaX < 0 && isThisViewOpened) {
						Logger.instance().v(logTag, "Swipe Left to Right x:" + deltaX, false);
						mSwipeDetected = Action.LR;
						listView.setScrollContainer(false);
						
						this.animateOptionsView(deltaX, mSwipeDetected);
					}
					if (deltaX > 0 && !isThisViewOpened) {
						Logger.instance().v(logTag, "Swipe Right to Left" + deltaX, false);
						mSwipeDetected = Action.RL;
						listView.setScrollContainer(false);
						
						this.animateOptionsView(deltaX, mSwipeDetected);
					}
					
				}else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
					// top or down
					if (deltaY < 0) {
						Logger.instance().v(logTag, "Swipe Top to Bottom", false);
						mSwipeDetected = Action.TB;
					}
					if (deltaY > 0) {
						Logger.instance().v(logTag, "Swipe Bottom to Top", false);
						mSwipeDetected = Action.BT;
					}
				}
				
			

				break;
			}
			}
		}

		//onTouch returns TRUE if we have consumed the event, FALSE if we haven't or 
		//if we need accelerometer-like events (a stream of MotionEvents to track True
		//movements)
		//if this is set fo true there fore the view wont scroll or do any other action that
		//its given. 
		return true;
	}
	
	/**
	 * Places the layout directly with setX on every move. With screenWidth 1080 and a closed row
	 * dragged left by 200, x = 1080 - 200 = 880. With the open row dragged right by 150, x = 150.
	 */
	public void animateOptionsView(float diffX,Action action){


		// start from the view current position
		this.lastMovedX = diffX;
		float toXDelta = -1*diffX;
		float fromXDelta = linearLayoutTracksFormOptions.getX();
		boolean isThisViewOpened = getSelectedPosition() == viewPosition ? true : false;
		if(action == Action.LR){ // Menu is going out
			if(isThisViewOpened){
				this.lastDeltaX = Math.abs(toXDelta);
			}else{
				this.lastDeltaX = toXDelta-screenWidth;;
			}
		}else{//Menu is going in
			
		
		
			if(isThisViewOpened){
				this.lastDeltaX = -1*Math.abs(toXDelta);
			}else{
				this.lastDeltaX =screenWidth+toXDelta;;
			}
		
		}
		linearLayoutTracksFormOptions.setX(lastDeltaX);
	}

	/**
	 * Snaps the menu once the finger lifts. The threshold is a quarter of the width in integer
	 * division: 1080 gives 270 px.
	 */
	public void onAnimationEnd(Action actionofSwipe) {

		float xdiff = Math.abs(lastMovedX);
		float fromX = linearLayoutTracksFormOptions.getX();;
		float toX=0;
		int lastSelectedPosistion = getSelectedPosition();
		
		Logger.instance().v("OnAnimEnd", xdiff+" movdeX: "+movedX+" movedY: "+movedY+
				lastDeltaX+" "+this.screenWidth/4+" "+actionofSwipe+" Success? "+(xdiff > screenWidth/4), false);
		
		try{
			// Zero means no horizontal drag moved the menu this gesture, so nothing is animated.
			if(xdiff == 0){
				if(actionofSwipe == Action.None && movedX <=30){
					//touch is not moved significantly
				}
				
			}else {

				if (xdiff > screenWidth/4) { // delta is greater than a quarter of the screen in width
					
					// Past the threshold on the open row: it slides fully out and the selection is
					// cleared. The finally block still resets the drag state.
					if (lastSelectedPosistion == viewPosition){
						closeOptionsMenu(xdiff, screenWidth);
						return;
					}else{
						//wipe the old selected first.
						closeOptionsMenu(0, screenWidth);
						//set the new selected as new Index
						setSelectedPosition(viewPosition,linearLayoutTracksFormOptions);

						if(actionofSwipe==Action.LR){
							toX=0;
						}else{
							toX=0;
						}
					}
				} else {
					// Below the threshold the menu returns to where it started. The open row goes
					// back to 0, and a closed row goes back off-screen on the side it came from.
					if(lastSelectedPosistion == viewPosition){
						toX = 0;
					}else{
						if(actionofSwipe==Action.LR){
							toX=-1*screenWidth;
						}else{
							toX=screenWidth;
						}
					}
				}
				CTAnimation.animateHorizontalSliding(linearLayoutTracksFormOptions, fromX, toX, null);
				
			}}finally{
				// Reset even after the early return, so the next gesture starts from zero.
				lastDeltaX=0;lastMovedX=0;
			}
			
	}
	
	private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Fires only after the double-tap timeout, so a swipe never reports a click.
		 */
		@Override public boolean onSingleTapConfirmed(MotionEvent event) {
			onItemClicked(viewPosition);
			return true;
		}
	}

	/**
	 * The arguments are the start and end X of the slide. The selection is cleared only when the
	 * selected view exists; if it is null, the index stays set.
	 */
	public void closeOptionsMenu(float fromX,float toX){

		if(getSelectedPosition()!=-1){
			if (getSelectedView() == null)
				Logger.instance().v("Hide Options View", "View == null, Index= "+getSelectedPosition(), false);
			else{
				CTAnimation.animateHorizontalSliding(getSelectedView(),fromX,toX, null);

				setSelectedPosition(-1, null);
			}
		}
	}

	public abstract int getSelectedPosition();
	
	public abstract void setSelectedPosition(int position, View view);
	public abstract View getSelectedView();


	public abstract void onItemClicked(int viewPosition);

}
