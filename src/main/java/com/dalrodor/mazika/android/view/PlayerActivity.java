/*
 * Shows the full-screen now-playing view for the media player service's current track and sends
 * taps on its controls back to that service. doOnCreate binds the views, makes the cover a square
 * the width of the display, picks fonts and sizes, wires the listeners and starts loading album
 * images for the rest of the collection. After that, onStart and the service's buffering and
 * playing callbacks call updatePlayerUI, which rereads the service and redraws buttons, texts,
 * cover and background. Once playback starts, a handler task repeats every second to move the seek
 * bar and refresh the played and remaining times. Album images come back through
 * handleImageLoaded, which uses only the one for currentContent and fades the background to it.
 * The activity finishes when the service has no current content at start or is idle after a track
 * completes.
 */
package com.dalrodor.mazika.android.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.UiEngine.Fonts;
import com.mazika.config.AppsConfig;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageLoadingObserver;

import java.util.List;
import java.util.Locale;

import net.cysalix.android.common.helper.FontUtils;

/**
 * Implements ImageLoadingObserver so that image requests made with this activity as observer
 * report back through handleImageLoaded. It relies on the inherited getMediaPlayerService,
 * getImageFetcher and unbindDrawables for playback state, image loading and teardown.
 */
public class PlayerActivity extends MazikaBaseActivity implements ImageLoadingObserver{

    public static final String CURRENT_CONTENT = "current_content";
    ImageView imageViewPlayerBottomShade;
    ImageView imageViewPlayerDividerShadow;
    ImageView imageViewPlayerBlackBg;
    RelativeLayout relativeLayoutPlayerFormHelperScreen;
    RelativeLayout artistImagePlayerRelativelayout;
    LinearLayout bottomButtonsPlayerLinearLayout;
    ImageView imageViewPlayerFormArtistImage;
    ImageView imageViewPlayerFormBlurredBG;
    ImageView imageViewPlayerDimBG;
    ImageView mPlayButtonImageView;
    ImageView mPauseButtonImageView;
    ImageView imageViewPlayerFormRepeatUnselectedButton;
    ImageView imageViewPlayerFormRepeatSelectedButton;
    ImageView imageViewPlayerFormShuffleUnselectedButton;
    ImageView imageViewPlayerFormShuffleSelectedButton;
    ImageView imageViewPlayerFormButtonNext;
    ImageView mPreviousButtonImageView;
    ImageView imageViewPlayerFormShare;
    ImageView imageViewPlayerFormAdd;
    ImageView imageViewPlayerFormFavorite;
    ImageView imageViewPlayerFormRbt;
    ImageView imageViewPlayerDownload;
    ImageView imageViewPlayerFormPlaylists;
    ImageView imageViewPlayerBackbtn;
    
    LinearLayout linearLayoutPlayerBackbtn;
    LinearLayout linearLayoutPlayerInfo;
    
    TextView textViewPlayerDash;
    
    SeekBar seekBarPlayerForm;
    TextView textViewPlayerFormTimePlayed;
    TextView textViewPlayerFormTimeRemain;
    TextView textViewPlayerFormTitle;
    TextView textViewPlayerFormSongName;
    TextView textViewPlayerFormArtistName;
    TextView textViewPlayerFormAlbumName;
    TextView textViewPlayerListeningTo;
    
    /**
     * Track shown on screen. It is reassigned from the service on every refresh, and the click
     * listeners and handleImageLoaded read it when they run, so they act on the latest track
     * rather than the one present when they were created.
     */
    Content currentContent;
    /**
     * Background resource from AppsConfig. The values 0 and -1 select the other path, where the
     * blurred background is built from the current album image instead of a fixed resource.
     */
    int playerBgResID;
    /**
     * Bitmap now shown as the blurred background. It starts as a blank square when there is no
     * fixed resource, and handleImageLoaded uses it as the old layer of the next fade before
     * replacing it.
     */
    Bitmap currentBgBitmap;
    /**
     * Decoded once in doOnCreate, used as the default loading image for the cover, and recycled in
     * onDestroy.
     */
    Bitmap placeHolder;
    /**
     * Loader settings for the square cover and for preloading the other tracks' album images; its
     * loading bitmap is swapped per track in updatePlayerUI.
     */
    private ImageConfiguration imageConfiguration;
    /**
     * Loader settings for the background image. It differs from imageConfiguration only in its
     * first constructor flag, and its in-bitmap is set from the outgoing background in
     * handleImageLoaded.
     */
    private ImageConfiguration bgImageConfiguration;
    private GuideScreens guideScreens;
    
    public PlayerActivity(){
        super(R.layout.player, false, false);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Loaded before the visibility check below, because that check and the save that follows
        // both work on this object.
        guideScreens = UserManager.getInstance().loadHelpInfo();
        // The no-argument Handler binds to the looper of the calling thread, which is the UI
        // thread here, so the seek task posted in seekUpdate runs where it can touch views.
        uiHandler = new Handler();
        relativeLayoutPlayerFormHelperScreen = (RelativeLayout) findViewById(R.id.relativeLayoutPlayerFormHelperScreen);
        FontUtils.setCustomFont(relativeLayoutPlayerFormHelperScreen, Fonts.SourceSansProRegular);
        
        // The guide overlay appears only on the first open. The flag is saved at once, so later
        // opens hide it even if the user never tapped it away; showHelpScreen can bring it back.
        if(!guideScreens.isPlayerGuideOpened()){
            relativeLayoutPlayerFormHelperScreen.setVisibility(View.VISIBLE);
            guideScreens.setPlayerGuideOpened(true);
            UserManager.getInstance().saveHelpInfo(guideScreens);
        }
        else{
            relativeLayoutPlayerFormHelperScreen.setVisibility(View.GONE);
        }
        imageViewPlayerBottomShade = (ImageView) findViewById(R.id.imageViewPlayerBottomShade);
        imageViewPlayerDividerShadow = (ImageView) findViewById(R.id.imageViewPlayerDividerShadow);
        imageViewPlayerBlackBg = (ImageView) findViewById(R.id.imageViewPlayerBlackBg);
        artistImagePlayerRelativelayout = (RelativeLayout) findViewById(R.id.artistImagePlayerRelativelayout);
        bottomButtonsPlayerLinearLayout = (LinearLayout) findViewById(R.id.bottomButtonsPlayerLinearLayout);

        imageViewPlayerFormArtistImage = (ImageView) findViewById(R.id.imageViewPlayerFormArtistImage);
        imageViewPlayerFormBlurredBG  = (ImageView) findViewById(R.id.imageViewPlayerFormBlurredBG);
        imageViewPlayerDimBG  = (ImageView) findViewById(R.id.imageViewPlayerDimBG);

        mPlayButtonImageView = (ImageView) findViewById(R.id.imageViewPlayerFormPlayButton);
        mPauseButtonImageView = (ImageView) findViewById(R.id.imageViewPlayerFormStopButton);

        imageViewPlayerFormRepeatUnselectedButton = (ImageView) findViewById(R.id.imageViewPlayerFormRepeatUnselectedButton);
        imageViewPlayerFormRepeatSelectedButton = (ImageView) findViewById(R.id.imageViewPlayerFormRepeatSelectedButton);
        imageViewPlayerFormShuffleUnselectedButton = (ImageView) findViewById(R.id.imageViewPlayerFormShuffleUnselectedButton);
        imageViewPlayerFormShuffleSelectedButton = (ImageView) findViewById(R.id.imageViewPlayerFormShuffleSelectedButton);
        imageViewPlayerFormButtonNext = (ImageView) findViewById(R.id.imageViewPlayerFormButtonNext);

        imageViewPlayerFormRbt = (ImageView) findViewById(R.id.imageViewPlayerFormRbt);
        imageViewPlayerFormShare = (ImageView) findViewById(R.id.imageViewPlayerFormShare);
        imageViewPlayerFormShare.setVisibility(View.GONE);
        
        imageViewPlayerBackbtn = (ImageView) findViewById(R.id.imageViewPlayerBackbtn);
        mPreviousButtonImageView = (ImageView) findViewById(R.id.imageViewPlayerFormButtonPrevious);
        imageViewPlayerFormAdd = (ImageView) findViewById(R.id.imageViewPlayerFormAdd);

        imageViewPlayerFormFavorite = (ImageView) findViewById(R.id.imageViewPlayerFormFavorite);
        linearLayoutPlayerBackbtn = (LinearLayout) findViewById(R.id.linearLayoutPlayerBackbtn);
        linearLayoutPlayerInfo = (LinearLayout) findViewById(R.id.linearLayoutPlayerInfo);
        imageViewPlayerFormPlaylists = (ImageView) findViewById(R.id.imageViewPlayerFormPlaylists);

        imageViewPlayerFormPlaylists = (ImageView) findViewById(R.id.imageViewPlayerFormPlaylists);
        imageViewPlayerDownload =  (ImageView) findViewById(R.id.imageViewPlayerDownload);
        
        seekBarPlayerForm = (SeekBar) findViewById(R.id.seekBarPlayerForm);
        textViewPlayerFormTimePlayed = (TextView) findViewById(R.id.textViewPlayerFormTimePlayed);
        textViewPlayerFormTimeRemain = (TextView) findViewById(R.id.textViewPlayerFormTimeRemain);
        textViewPlayerFormSongName = (TextView) findViewById(R.id.textViewPlayerFormSongName);
        textViewPlayerFormArtistName = (TextView) findViewById(R.id.textViewPlayerFormArtistName);
        textViewPlayerFormAlbumName = (TextView) findViewById(R.id.textViewPlayerFormAlbumName);
        textViewPlayerFormTitle = (TextView) findViewById(R.id.textViewPlayerFormTitle);
        textViewPlayerListeningTo = (TextView) findViewById(R.id.textViewPlayerListeningTo);
        textViewPlayerDash = (TextView) findViewById(R.id.textViewPlayerDash);
        
        // TextView needs the selected state for marquee scrolling when the layout asks for it, so
        // long titles and song names can scroll.
        textViewPlayerFormTitle.setSelected(true);
        textViewPlayerFormSongName.setSelected(true);
        // Read once here; updatePlayerUI reads this value to choose between the fixed background
        // and the album-image background.
        playerBgResID = AppsConfig.getPlayerBGResID(this);
        
        // The download button is shown only when the system configuration enables downloads; its
        // listener is wired in handleButtonsEvents either way.
        if(UiEngine.getSystemConfiguration().isDownloadsEnabled())
        	imageViewPlayerDownload.setVisibility(View.VISIBLE);
        else
        	imageViewPlayerDownload.setVisibility(View.GONE);
        
        linearLayoutPlayerInfo.setSelected(true);
        
        // Left-to-right languages get the Maven Pro and Helvetica Neue faces; right-to-left
        // languages get the GE SS Text faces for the same six views.
        if(!UiEngine.isCurrentLanguageRTL(this)){
        	textViewPlayerFormTitle.setTypeface(Fonts.MAVEN_PRO_MEDIUM);
        	textViewPlayerFormSongName.setTypeface(Fonts.MAVEN_PRO_REGULAR);
            textViewPlayerFormTimePlayed.setTypeface(Fonts.MAVEN_PRO_REGULAR);
            textViewPlayerFormTimeRemain.setTypeface(Fonts.MAVEN_PRO_REGULAR);
            textViewPlayerFormArtistName.setTypeface(Fonts.HELEVETICA_NEUE_THIN);
            textViewPlayerFormAlbumName.setTypeface(Fonts.HELEVETICA_NEUE_THIN);
        }
        else{
        	textViewPlayerFormTitle.setTypeface(Fonts.GE_SS_TEXT_MEDIUM);
        	textViewPlayerFormSongName.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
            textViewPlayerFormTimePlayed.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
            textViewPlayerFormTimeRemain.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
            textViewPlayerFormArtistName.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
            textViewPlayerFormAlbumName.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
        }
        
        textViewPlayerListeningTo.setTypeface(Fonts.HELEVETICA_NEUE_THIN);
        // Display width in pixels drives all image sizes. For example, on a 1080-pixel-wide screen
        // the cover becomes 1080 by 1080, and both loader configurations request 1080 by 1080
        // images.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        
        imageViewPlayerFormArtistImage.setMinimumHeight(width);
        imageViewPlayerFormArtistImage.setMaxHeight(width);
        imageViewPlayerFormArtistImage.getLayoutParams().height = width;
        imageViewPlayerFormArtistImage.getLayoutParams().width = width;
        // With no fixed background a blank ARGB_8888 square of the same size is created, so the
        // first fade in handleImageLoaded has an old layer to start from.
        if(playerBgResID == 0 || playerBgResID == -1){
	        currentBgBitmap = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
        }
        
        placeHolder = BitmapFactory.decodeResource(getResources(),R.drawable.place_holder);
        imageConfiguration = new ImageConfiguration(false, false, width, width, this, placeHolder);
        bgImageConfiguration = new ImageConfiguration(true, false, width, width, this, placeHolder);
        
        imageConfiguration.enableInBitmap(Bitmap.Config.RGB_565);
        bgImageConfiguration .enableInBitmap(Bitmap.Config.RGB_565);
        
        //if device API level >= 14
        if (Build.VERSION.SDK_INT >= 14 && !ViewConfiguration.get(this).hasPermanentMenuKey()){
            	// On API 14 or later, devices that report no permanent menu key get the
            	// player_small dimensions: smaller play and pause buttons, smaller song, artist
            	// and album text, and custom bottom padding under the buttons and the cover.
            	mPauseButtonImageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.player_small_play_stop_width_height);
            	mPauseButtonImageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.player_small_play_stop_width_height);
            	mPlayButtonImageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.player_small_play_stop_width_height);
    	    	mPlayButtonImageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.player_small_play_stop_width_height);

    	    	textViewPlayerFormSongName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_small_song_txt_size));
            	textViewPlayerFormArtistName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_small_artist_name_txt_size));
            	textViewPlayerFormAlbumName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.player_small_artist_name_txt_size));
	    	    
	    	    bottomButtonsPlayerLinearLayout.setPadding(0, 0, 0,(int) getResources().getDimension(R.dimen.player_small_bottom_layout_bottom_padd));
		    	artistImagePlayerRelativelayout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.player_small_artist_img_bottom_padd));
	    	    
        }
        
        // The order matters. radioPlayerUI hides the controls that do not apply to radio, and
        // currentContent must be set before loadCurrentCollectionBitmaps so that the current track
        // is skipped there.
        handleButtonsEvents();
        radioPlayerUI();
        currentContent = getMediaPlayerService().getCurrentContent();
        // Sets the favorite icon to one of the two given drawables from the current track's state,
        // before the first full refresh in onStart.
        UiEngine.handleFavoriteButtonUI(currentContent, R.drawable.track_like, R.drawable.track_like_selected, imageViewPlayerFormFavorite);
        loadCurrentCollectionBitmaps();
        
    }

    /**
     * Requests the album image of every other track in the service's current collection with
     * imageConfiguration and this activity as observer. When the collection is null nothing is
     * requested.
     */
    private void loadCurrentCollectionBitmaps() {
        ContentCollection currentContentCollection = getMediaPlayerService().getCurrentContentCollection();
        if(currentContentCollection != null){
	       for (int i = 0; i < currentContentCollection.getContentList().size(); i++) {
	           Content curr = currentContentCollection.getContentList().get(i);
	           // Identity comparison, not equals: only the very object held as currentContent is
	           // skipped, and tracks sharing an album each send their own request.
	           if(currentContent != curr){
	        	   getImageFetcher().loadImage(curr, curr.getAlbum().getAlbumImage(), imageConfiguration, PlayerActivity.this);
	           }
	       }
        }
    }

    /**
     * Rebuilds the whole screen from the service. It runs from onStart and from every buffering or
     * playing callback, so it must tolerate repeat calls for the same track; the tag checks below
     * avoid reloading images that are already shown.
     */
    private void updatePlayerUI() {
    	// Counts as playing only when the service is neither paused nor idle, so an idle service
    	// shows the play button.
    	boolean isPlaying = !getMediaPlayerService().isPaused()  && !getMediaPlayerService().isIdle();
        mPlayButtonImageView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        mPauseButtonImageView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        
        // Refreshes the shared field that the listeners and handleImageLoaded read, before
        // anything below uses it.
        currentContent = getMediaPlayerService().getCurrentContent();
        UiEngine.handleFavoriteButtonUI(currentContent, R.drawable.track_like, R.drawable.track_like_selected, imageViewPlayerFormFavorite);
        // With no current track the three texts are cleared to empty strings rather than left
        // showing the previous track.
        textViewPlayerFormSongName.setText( currentContent != null ?  currentContent.getName() : "");
        // The artist and album names are wrapped in u tags and passed through Html.fromHtml so
        // they show underlined; tapping either one opens its details page.
        textViewPlayerFormArtistName.setText( currentContent != null ?  Html.fromHtml("<u>" +currentContent.getArtist().getName() + "</u>") : "");
        textViewPlayerFormAlbumName.setText( currentContent != null ?  Html.fromHtml("<u>" + currentContent.getAlbum().getName() + "</u>") : "");
        
        // Each pair of selected and unselected images has exactly one visible, matching the
        // service flag, and the click listeners below switch them.
        imageViewPlayerFormShuffleUnselectedButton.setVisibility(getMediaPlayerService().isShuffleOn() ? View.GONE : View.VISIBLE);
        imageViewPlayerFormShuffleSelectedButton.setVisibility(!getMediaPlayerService().isShuffleOn() ? View.GONE : View.VISIBLE);
        imageViewPlayerFormRepeatUnselectedButton.setVisibility(getMediaPlayerService().isRepeatOn() ? View.GONE : View.VISIBLE);
        imageViewPlayerFormRepeatSelectedButton.setVisibility(!getMediaPlayerService().isRepeatOn() ? View.GONE : View.VISIBLE);
        // Hidden first, so a track without RBT never keeps the button from the previous track.
        // When shown, the track is stored in the tag that the RBT click listener reads.
        imageViewPlayerFormRbt.setVisibility(View.GONE);
        if(currentContent != null){
            if (currentContent.hasRBT()) {
                imageViewPlayerFormRbt.setVisibility(View.VISIBLE);
                imageViewPlayerFormRbt.setTag(currentContent);
            }
            
            // The listeners are replaced on every refresh. They read currentContent when tapped
            // and check the artist or album for null before building the intent.
            textViewPlayerFormArtistName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		            if (currentContent != null && currentContent.getArtist() != null) {
		                Intent openArtistDetailsIntent = new Intent(PlayerActivity.this, ArtistActivity.class);
		                openArtistDetailsIntent.putExtra("ArtistInfo", currentContent.getArtist());
		                startActivity(openArtistDetailsIntent);
		                // finish() removes the player from the back stack, so returning from the
		                // artist page does not come back to this screen.
		                finish();
		            }					
				}
			});
            
            textViewPlayerFormAlbumName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            if (currentContent != null && currentContent.getAlbum() != null) {
		                Intent openAlbumDetailsIntent = new Intent(PlayerActivity.this, AlbumActivity.class);
		                openAlbumDetailsIntent.putExtra("AlbumInfo", currentContent.getAlbum());
		                startActivity(openAlbumDetailsIntent);
		                finish();
		            }
					
				}
			});
            
            // The cover view remembers in a tag which track it was loaded for; the identity check
            // skips the request when a refresh repeats for the same track.
            if(imageViewPlayerFormArtistImage.getTag(R.id.view_tag_player_activity_content_object) != currentContent){
	            imageViewPlayerFormArtistImage.setTag(R.id.view_tag_player_activity_content_object,currentContent);
	            // If the cover is already a TransitionDrawable, its top layer is the image now
	            // visible. That bitmap becomes the loading image, so the new cover appears over
	            // the previous one instead of the generic placeholder.
	            Drawable imageDrawble = imageViewPlayerFormArtistImage.getDrawable();
	            Bitmap tempPlaceHoder = placeHolder;
	            if(imageDrawble instanceof TransitionDrawable){
	            	TransitionDrawable tDrawable = (TransitionDrawable) imageDrawble;
	            	if(tDrawable.getNumberOfLayers() > 0 && (tDrawable.getDrawable(tDrawable.getNumberOfLayers() - 1) instanceof BitmapDrawable)){
	            		tempPlaceHoder = ((BitmapDrawable)tDrawable.getDrawable(tDrawable.getNumberOfLayers() - 1)).getBitmap();
	            	}
	            }
	            // Changes the shared configuration, so later preload requests through
	            // imageConfiguration also carry this loading bitmap.
	            imageConfiguration.setLoadingBitmap(tempPlaceHoder);
	            getImageFetcher().loadAlbumCover(currentContent.getAlbum(), imageViewPlayerFormArtistImage, imageConfiguration);
            }
            
            
            // With a fixed background resource the dim overlay is hidden. Otherwise the album
            // image is requested as the background and the dim overlay is shown over it.
            if(playerBgResID != 0 && playerBgResID != -1){
            	imageViewPlayerFormBlurredBG.setBackgroundResource(playerBgResID);
            	imageViewPlayerDimBG.setVisibility(View.GONE);
            }
            else
            {
            	// handleImageLoaded writes this tag only after it has applied an image for the
            	// track, so the request is skipped once that track's background is on screen.
            	if(imageViewPlayerFormBlurredBG.getTag(R.id.view_tag_player_activity_content_object) != currentContent)
                {
                	getImageFetcher().loadImage(currentContent,currentContent.getAlbum().getAlbumImage(), bgImageConfiguration, PlayerActivity.this);
                	imageViewPlayerDimBG.setVisibility(View.VISIBLE);
                }
            }
        }   
        // Called last so that, for radio, it hides again the shuffle and repeat buttons that the
        // lines above have just made visible.
        radioPlayerUI();
    }

    /**
     * The seek bar's range is set to the service's duration, the same unit as getCurrentPosition,
     * which seekUpdate writes into the bar.
     */
    private void manageSeekBar() {
        int duration = getMediaPlayerService().getDuration();
        seekBarPlayerForm.setMax(duration);
        seekBarPlayerForm.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The service seeks only when the finger is lifted, so dragging moves the thumb
                // without seeking on every step; onProgressChanged is left empty.
                getMediaPlayerService().seekTo(seekBarPlayerForm.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
    }
    
    /**
     * Splits milliseconds into whole minutes and leftover seconds, both padded to two digits. For
     * example, 125000 gives 2 minutes and 5000 left, so "02:05"; minutes are not capped at 59, so
     * 3725000 gives "62:05".
     */
    private String millisecondsToMin(long milSec){
    	int inMinutes = (int) (milSec/(long)60000);
    	int remain = (int) (milSec%(long)60000);
    	return String.format(Locale.getDefault(),"%02d:%02d",inMinutes,remain / 1000);
    }
    /**
     * The remaining time is total minus position. For example, a duration of 200000 and a position
     * of 75000 give "01:15" played and "02:05" remaining.
     */
    private void timePlayedAndRemainUpdate(){
    	long totalDuration = getMediaPlayerService().getDuration();
    	long currentDuration = getMediaPlayerService().getCurrentPosition();
    	long remainDuration = totalDuration - currentDuration;

    	textViewPlayerFormTimePlayed.setText(millisecondsToMin(currentDuration));
    	textViewPlayerFormTimeRemain.setText(millisecondsToMin(remainDuration));
    }

    /**
     * Wraps seekUpdate so it can be posted to uiHandler; onDestroy removes it by this same
     * reference.
     */
    Runnable uodateSeekBarTask = new Runnable(){
		@Override
		public void run() {
			seekUpdate();
		}
    };
    
    private Handler uiHandler;
    /**
     * Posts itself again for one second later before updating, so once started it keeps refreshing
     * the times and the seek bar every second until onDestroy removes the callbacks.
     */
    public void seekUpdate(){
        uiHandler.postDelayed(uodateSeekBarTask, 1000);
        timePlayedAndRemainUpdate();
        seekBarPlayerForm.setProgress(getMediaPlayerService().getCurrentPosition());
    }

	/**
	 * Sets the header to the service's now-playing collection name. When the service is playing
	 * radio, it also hides the controls that have no meaning for a stream.
	 */
	private void radioPlayerUI(){
		 textViewPlayerFormTitle.setText(getMediaPlayerService().getNowPlayingCollectionName());
        if(getMediaPlayerService().isPlayingRadio()){
        	imageViewPlayerFormRepeatUnselectedButton.setVisibility(View.GONE);
        	imageViewPlayerFormRepeatSelectedButton.setVisibility(View.GONE);
        	mPreviousButtonImageView.setVisibility(View.GONE);
        	imageViewPlayerFormButtonNext.setVisibility(View.GONE);
        	// INVISIBLE rather than GONE keeps the playlists button's space in the layout while
        	// hiding it.
        	imageViewPlayerFormPlaylists.setVisibility(View.INVISIBLE);
        	imageViewPlayerFormShuffleUnselectedButton.setVisibility(View.GONE);
        	imageViewPlayerFormShuffleSelectedButton.setVisibility(View.GONE);
        	imageViewPlayerFormFavorite.setVisibility(View.GONE);
        	imageViewPlayerFormAdd.setVisibility(View.GONE);
        	
        	// The share button gets new wrap_content layout params with zero margins.
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        	    LinearLayout.LayoutParams.WRAP_CONTENT,
        	    LinearLayout.LayoutParams.WRAP_CONTENT
        	);
        	lp.setMargins(0, 0, 0, 0);
        	imageViewPlayerFormShare.setLayoutParams(lp);
        	
        	textViewPlayerFormTitle.setText(getMediaPlayerService().getNowPlayingCollectionName());
        }
	}
	
    /**
     * Wires every control once, from doOnCreate. Most handlers switch the paired images at once
     * and then call the service, so the screen reacts before the service's callbacks lead to the
     * next updatePlayerUI.
     */
    private void handleButtonsEvents() {
    	
    	// Any tap on the guide overlay dismisses it; the saved flag already stops it from
    	// appearing on later opens.
    	relativeLayoutPlayerFormHelperScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relativeLayoutPlayerFormHelperScreen.setVisibility(View.GONE);				
			}
		});
        
        imageViewPlayerFormRbt.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The track comes from the tag set in updatePlayerUI, not from currentContent, and
                // an event is logged after each tap.
                UiEngine.rbtClick((Content) v.getTag(),PlayerActivity.this);
                LogManager.logEvent("RBT_MESSAGE_SENT");
            }
        });
        imageViewPlayerFormShare.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UiEngine.shareButtonClick(PlayerActivity.this, getMediaPlayerService().getCurrentContent());
            }
        });
        // Play and pause switch their own visibility before calling the service; updatePlayerUI
        // later sets them again from the service's paused and idle state.
        mPlayButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPlayButtonImageView.setVisibility(View.GONE);
            	mPauseButtonImageView.setVisibility(View.VISIBLE);
                getMediaPlayerService().start();
            }
        });
        mPauseButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPlayButtonImageView.setVisibility(View.VISIBLE);
            	mPauseButtonImageView.setVisibility(View.GONE);
                getMediaPlayerService().pause();
            }
        });
        // Repeat and shuffle each use two images standing for the two states; a tap shows the
        // other image and passes the new value to the service.
        imageViewPlayerFormRepeatUnselectedButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                imageViewPlayerFormRepeatSelectedButton.setVisibility(View.VISIBLE);
                imageViewPlayerFormRepeatUnselectedButton.setVisibility(View.GONE);
                getMediaPlayerService().setRepeatNowPlaylist(true);
            }
        });
        imageViewPlayerFormRepeatSelectedButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                imageViewPlayerFormRepeatSelectedButton.setVisibility(View.GONE);
                imageViewPlayerFormRepeatUnselectedButton.setVisibility(View.VISIBLE);
                getMediaPlayerService().setRepeatNowPlaylist(false);
            }
        });
        
        imageViewPlayerFormShuffleUnselectedButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                imageViewPlayerFormShuffleUnselectedButton.setVisibility(View.GONE);
                imageViewPlayerFormShuffleSelectedButton.setVisibility(View.VISIBLE);
                getMediaPlayerService().setShuffleNowPlaylist(true);
            }
        });
        
        imageViewPlayerFormShuffleSelectedButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                imageViewPlayerFormShuffleSelectedButton.setVisibility(View.GONE);
                imageViewPlayerFormShuffleUnselectedButton.setVisibility(View.VISIBLE);
                getMediaPlayerService().setShuffleNowPlaylist(false);
            }
            
        });
        imageViewPlayerDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Takes the track straight from the service at tap time, not from the
				// currentContent field.
				UserManager.getInstance().downloadContent(getMediaPlayerService().getCurrentContent(),PlayerActivity.this);
				
			}
		});
        
        // Next and previous show the pause button right away, since they move playback to another
        // track.
        imageViewPlayerFormButtonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPlayButtonImageView.setVisibility(View.GONE);
            	mPauseButtonImageView.setVisibility(View.VISIBLE);
            	getMediaPlayerService().playNextContent();
            }
        });

        mPreviousButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPlayButtonImageView.setVisibility(View.GONE);
            	mPauseButtonImageView.setVisibility(View.VISIBLE);
                getMediaPlayerService().playPreviousContent();
            }
        });
        // The on-screen back button and the system back key both go through backPressed, so they
        // behave the same.
        linearLayoutPlayerBackbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
                
            }
        });
        imageViewPlayerFormPlaylists.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent openNowPlayingList = new Intent(PlayerActivity.this, PlaylistsActivity.class);
                openNowPlayingList.putExtra("active_tab", "now_playing");
                startActivity(openNowPlayingList);
            }
        });
        imageViewPlayerFormAdd.setOnClickListener(new OnClickListener() {
           
            @Override
            public void onClick(View v) {
                // The add-to-playlist screen opens only while the service has a current track.
                if (getMediaPlayerService().getCurrentContent() != null) {
                	Intent intent = new Intent(PlayerActivity.this, AddPlaylistActivity.class);
                	startActivity(intent);
                }
               
            }
        });
        imageViewPlayerFormFavorite.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Passes the currentContent field and the two like drawables so that the helper
            	// can change the favorite state and the icon together.
            	UiEngine.handleFavoriteButtonClick(PlayerActivity.this, R.drawable.track_like, R.drawable.track_like_selected,currentContent,imageViewPlayerFormFavorite);
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Without a current track there is nothing to show, so the player closes; otherwise the
        // screen is rebuilt each time it becomes visible.
        if(getMediaPlayerService().getCurrentContent() == null){
        	finish();
        }
        else{
        	updatePlayerUI();
        }
    }
    
    /**
     * A new track may be loading, so the texts, cover and buttons are refreshed before playback
     * begins.
     */
    @Override
    public void onContentBuffering(Content current) {
    	super.onContentBuffering(current);
    	updatePlayerUI();
    }

    @Override
    public void onContentPlaying(Content currentContent) {
    	super.onContentPlaying(currentContent);
    	updatePlayerUI();
        // The seek bar's range is set again for each track that starts, since the duration
        // changes, and the one-second update task is started.
        manageSeekBar();
        seekUpdate();
    }

	@Override
	public void onContentComplete(Content completed, Throwable error) {
		super.onContentComplete(completed, error);
		// The player stays open while the service moves on to another track; it closes only when
		// the service reports idle after a completion.
		if(getMediaPlayerService().isIdle()){
			finish();
		}
	}
	
    /**
     * Tells the base activity that this screen has a help screen; showHelpScreen shows the same
     * overlay that is shown on first open.
     */
    @Override
    protected boolean hasHelpScreen() {
        return true;
    }
    
    @Override
    protected void showHelpScreen() {
        relativeLayoutPlayerFormHelperScreen.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs the normal back behaviour, then looks at up to five running tasks. If one has
     * PlayerActivity at its base and holds only that one activity, HomeActivity is started in a
     * new task so that leaving the player opens the home screen.
     */
    private void backPressed(){
    	super.onBackPressed();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(5); 
        for (RunningTaskInfo runningTaskInfo : taskList) {
           if(runningTaskInfo.baseActivity.getClassName().equals(PlayerActivity.class.getName()) &&
                   runningTaskInfo.numActivities == 1){  
                Intent startAppIntent = new Intent(PlayerActivity.this, HomeActivity.class);
                startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startAppIntent);
                break;
            } 
        }
    	
    }
    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Receives every image requested with this observer, including preloads for other tracks. Only
     * a non-null image whose key is the very object held as currentContent is applied, as the
     * blurred background.
     */
    @Override
    public void handleImageLoaded(Object key, String imageUrl,
    		BitmapDrawable loadedBitmap) {
    	if (loadedBitmap != null && currentContent != null && currentContent == key){
    		// The outgoing background bitmap is given to the configuration as its in-bitmap and is
    		// also read back as the first layer of the fade, while the new image becomes
    		// currentBgBitmap.
    		bgImageConfiguration.setInBitmap(currentBgBitmap);
    		currentBgBitmap = loadedBitmap.getBitmap();
    		
    		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
    				new BitmapDrawable(bgImageConfiguration.getInBitmap()),
    				new BitmapDrawable(currentBgBitmap) });
    		// Fades from the old background to the new one over 500 milliseconds. setBackground
    		// exists only from API 16, so older devices use setBackgroundDrawable.
    		td.startTransition(500);
    		if(Build.VERSION.SDK_INT < 16) {
    			imageViewPlayerFormBlurredBG.setBackgroundDrawable(td);
    		} else {
    			imageViewPlayerFormBlurredBG.setBackground(td);
    		}
    		// These tags record which URL and track the background shows; updatePlayerUI checks
    		// the track tag to avoid requesting the same background again.
    		imageViewPlayerFormBlurredBG.setTag(R.id.view_tag_image_fetcher_url,imageUrl);
    		imageViewPlayerFormBlurredBG.setTag(R.id.view_tag_player_activity_content_object,currentContent);
    	}
    }    
    /**
     * Part of ImageLoadingObserver; this observer returns false.
     */
    @Override
    public boolean isAllowConcurrentRequests() {
    	return false;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removes every pending post of the seek task, so the one-second loop stops and no longer
    	// touches views after destroy.
    	uiHandler.removeCallbacks(uodateSeekBarTask);
    	imageViewPlayerBlackBg.setBackgroundResource(0);
    	// Recycles the placeholder and the current background bitmap; neither may be drawn after
    	// this line.
    	placeHolder.recycle();
    	if(currentBgBitmap != null){
    		currentBgBitmap.recycle();
    	}
	    // Lets both loader configurations release their own resources.
	    bgImageConfiguration.onDestory();
	    imageConfiguration.onDestory();
		// Every image view's background resource is cleared, then unbindDrawables is applied to
		// the whole player container.
		imageViewPlayerFormFavorite.setBackgroundResource(0);
		imageViewPlayerFormShare.setBackgroundResource(0);
		imageViewPlayerFormAdd.setBackgroundResource(0);
		imageViewPlayerDownload.setBackgroundResource(0);
		imageViewPlayerFormRbt.setBackgroundResource(0);
		imageViewPlayerBottomShade.setBackgroundResource(0);
		imageViewPlayerBlackBg.setBackgroundResource(0);
		imageViewPlayerDividerShadow.setBackgroundResource(0);
		relativeLayoutPlayerFormHelperScreen.setBackgroundResource(0);
		imageViewPlayerFormArtistImage.setBackgroundResource(0);
		imageViewPlayerFormBlurredBG.setBackgroundResource(0);
		imageViewPlayerBackbtn.setBackgroundResource(0);
		imageViewPlayerFormPlaylists.setBackgroundResource(0);
		imageViewPlayerFormRepeatUnselectedButton.setBackgroundResource(0);
		imageViewPlayerFormRepeatSelectedButton.setBackgroundResource(0);
		mPreviousButtonImageView.setBackgroundResource(0);
		mPlayButtonImageView.setBackgroundResource(0);
		mPauseButtonImageView.setBackgroundResource(0);
		imageViewPlayerFormButtonNext.setBackgroundResource(0);
		imageViewPlayerFormShuffleUnselectedButton.setBackgroundResource(0);
		imageViewPlayerFormShuffleSelectedButton.setBackgroundResource(0);
		unbindDrawables(findViewById(R.id.layoutMainContainerPlayer));
    }
    
}
