/*
 * Shows a searchable, name-sorted list of artists. doOnCreate wires the views, starts a download
 * of the artist collection and observes it, and handleRequestFinished sorts the result, binds it
 * through ArtistsAdapter and attaches a text watcher that rebuilds the adapter from the name
 * matches stored in filterList. MyGestureDetector receives every touch on the list. Single taps
 * open ArtistActivity for the row under the finger, reading from filterList once a search has run
 * and from artistCollection before that, and vertical scrolls show or hide the search box.
 */
package com.dalrodor.mazika.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.robbocon.ArtistCollection;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.view.Adapters.AdListAdapter;
import com.dalrodor.mazika.android.view.component.LoadingView;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

@SuppressLint("DefaultLocale")
public class ArtistListActivity extends MazikaBaseActivity {

	/**
	 * Supplies the artists_list layout to the base activity; doOnCreate then finds every view in
	 * it by id.
	 */
	public ArtistListActivity() {
		super(R.layout.artists_list,true,true);
	}

	ListView artistListView;
	EditText editTextArtistsListFormSearch;
	LinearLayout linearLayoutArtistsListBack,linearLayoutArtistListFormHelper;
	RelativeLayout layoutHeaderArtist;
	ImageView imageViewArtistsListFormSearch ;
	ImageView imageViewArtistsBack ;
	
	ArtistsAdapter artistAdapter;
	/**
	 * Full download result, sorted in place by name; null until handleRequestFinished accepts a
	 * result, and onSingleTapUp falls back to it only while filterList is null.
	 */
	ArtistCollection artistCollection ; 
	int mImageThumbSize ;
	int screenWidth = 0;
	GuideScreens guideScreens ;

	LoadingView loadingView ;
	/**
	 * Null until the search text first changes, then replaced on every change with the current
	 * matches; taps index into it so positions line up with the adapter built from it.
	 */
	ArtistCollection filterList ; 
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		LinearLayout mainLayout =  (LinearLayout)findViewById(R.id.linearLayoutArtistsListMainContent);
		// Kept in a field so onDestroy can detach the drawable's callback from the view it was set
		// on.
		bitmapDrawableBG  = new BitmapDrawable(getResources(),UiEngine.Bitmaps.APP_BACKGROUND);
		mainLayout.setBackgroundDrawable(bitmapDrawableBG);
		
		editTextArtistsListFormSearch = (EditText) findViewById(R.id.editTextArtistsListFormSearch);
		linearLayoutArtistsListBack = (LinearLayout)findViewById(R.id.linearLayoutArtistsListBack);
		layoutHeaderArtist = (RelativeLayout)findViewById(R.id.layoutHeaderArtist);
		imageViewArtistsListFormSearch = (ImageView)findViewById(R.id.imageViewArtistsListFormSearch);
		imageViewArtistsBack = (ImageView)findViewById(R.id.imageViewArtistsBack);
		linearLayoutArtistListFormHelper = (LinearLayout)findViewById(R.id.linearLayoutArtistListFormHelper);
		FontUtils.setCustomFont(linearLayoutArtistListFormHelper, UiEngine.Fonts.SourceSansProRegular);
		
		
		// Tapping the help overlay anywhere dismisses it; showHelpScreen can bring it back.
		linearLayoutArtistListFormHelper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linearLayoutArtistListFormHelper.setVisibility(View.GONE);
				
			}
		});
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Swipe limits are given in dp and converted to pixels as dp * densityDpi / 160, with +0.5
		// rounding before the int cast; at 240 dpi this gives 180, 375 and 300 px.
		REL_SWIPE_MIN_DISTANCE =(int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);


		// The dimension resource is already in pixels and is used as both width and height of each
		// requested artist thumbnail.
		mImageThumbSize = (int)getResources().getDimension(R.dimen.artist_item_artist_image_width);
		
		screenWidth = Utilities.getScreenWidth(this);
		
		// One configuration shared by every row's image load in doGetView, with the place_holder
		// drawable and the thumbnail size.
		imageConfiguration = new ImageConfiguration(
				false, true, mImageThumbSize,
				mImageThumbSize, this,
				R.drawable.place_holder);
		
		

		TextView titleTextView = (TextView)findViewById (R.id.artistListTitleTextView);
		// English and Arabic locales get their own title font; any other language keeps the
		// typeface from the layout.
		if(getResources().getConfiguration().locale.getLanguage().equals("en")){
			titleTextView.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
		} else  if(getResources().getConfiguration().locale.getLanguage().equals("ar")){

			titleTextView.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
		}
		editTextArtistsListFormSearch.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

		
		loadingView =(LoadingView)findViewById(R.id.artistListViewLoading);
		artistListView = (ListView)findViewById(R.id.listViewArtistsList);
		
		
		// Describes the download as an ArtistCollection of artist items from the browsing
		// category.
		CollectionCachingInfo cachingInfo=new CollectionCachingInfo(ArtistCollection.class,new CategoryInfo(Engine.ROBOCON_CAT_ID_BROWSING, CategoryInfo.ItemType.ARTIST),24);
		DownloadCollectionOperation downloadArtistList=new DownloadCollectionOperation(null,this, cachingInfo);
		// The activity is added as observer before execute, so the completed result can reach
		// handleRequestFinished.
		downloadArtistList.addRequsetObserver(this);
		downloadArtistList.execute();
		
		
		// List touches go to the detector, and its return value is the listener's; when it returns
		// false the ListView still handles the event itself, which keeps normal scrolling working.
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		
		// Empty, non-selectable footer of a fixed minimum height that leaves blank space below the
		// last row; footer dividers are turned off so it shows no line.
		LinearLayout btnAddMore = new LinearLayout(this);
		btnAddMore.setMinimumHeight((int)getResources().getDimension(R.dimen.base_activity_emppty_space_height));
		artistListView.addFooterView(btnAddMore, null, false);
		artistListView.setFooterDividersEnabled(false);

		
		artistListView.setOnTouchListener(gestureListener);

		
		handleButtonsEvents();
	}

	private void handleButtonsEvents() {
		
		linearLayoutArtistsListBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Toggles the search box. Opening it shows the pressed icon and the keyboard. Closing it
		// first clears the text; once the watcher is attached, this rebuilds the list with all
		// artists because every name contains the empty string.
		imageViewArtistsListFormSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editTextArtistsListFormSearch.getVisibility() == View.GONE ){
					imageViewArtistsListFormSearch.setBackgroundResource(UiEngine.getResIDFromAttrId(R.attr.artists_list_search_icon_pressed, ArtistListActivity.this));
					editTextArtistsListFormSearch.setVisibility(View.VISIBLE);
					Utilities.instance().showSoftKeyboard(ArtistListActivity.this, editTextArtistsListFormSearch);
				}else{
					editTextArtistsListFormSearch.setText("");
					imageViewArtistsListFormSearch.setBackgroundResource(UiEngine.getResIDFromAttrId(R.attr.artists_list_search_icon, ArtistListActivity.this));
					editTextArtistsListFormSearch.setVisibility(View.GONE);
					Utilities.instance().hideSoftKeyboard(ArtistListActivity.this, editTextArtistsListFormSearch);
				}
			}
		});
		
		
	}
	
	
	@Override
	public void handleRequestFinished(Object requestId,Throwable error,Object resulObject) {
		super.handleRequestFinished(requestId, error, resulObject);
		// Only a successful ArtistCollection result with a null requestId is handled here;
		// anything else is left to the base class.
		if(requestId==null &&error==null&&resulObject instanceof ArtistCollection){
			artistListView.setVisibility(View.VISIBLE);
			ArtistCollection artistColl = (ArtistCollection)resulObject;
			this.artistCollection = artistColl;
		    // Sorts by String.compareTo, which compares UTF-16 code units and is case-sensitive,
		    // so "Zed" sorts before "abba". The sort is in place, so artistCollection's own order
		    // matches the rows and tap positions.
		    Comparator<ArtistInfo> artistInfoComparator=new Comparator<ArtistInfo>() {
				
				@Override
				public int compare(ArtistInfo lhs, ArtistInfo rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			};
			Collections.sort(artistCollection.getArtistList(),artistInfoComparator);
			ArtistsAdapter adapter = new ArtistsAdapter(this, artistCollection);
			this.artistAdapter =adapter;
			artistListView.setAdapter(adapter);
			
			// The help overlay appears only on the first successful load; the flag is saved at
			// once so later loads keep it hidden.
			guideScreens = UserManager.getInstance().loadHelpInfo();
			if(!guideScreens.isArtistsListGuideOpened()){
				linearLayoutArtistListFormHelper.setVisibility(View.VISIBLE);
				guideScreens.setArtistsListGuideOpened(true);
				UserManager.getInstance().saveHelpInfo(guideScreens);
			}else{
				linearLayoutArtistListFormHelper.setVisibility(View.GONE);
			}
			
			// On each text change, scans the full sorted collection and keeps names that contain
			// the text, with both sides upper-cased in the default locale; for example "am"
			// matches "Amr" and "Samira", in sorted order. A new adapter is set every time rather
			// than filtering the existing one.
			editTextArtistsListFormSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					filterList = new ArtistCollection();
					for(int i=0;i<artistCollection.getArtistList().size();i++){
						if(artistCollection.getArtistList().get(i).getName().toUpperCase(Locale.getDefault()).contains(s.toString().toUpperCase(Locale.getDefault()))){
							ArtistInfo artistInfo = artistCollection.getArtistList().get(i);
							filterList.getArtistList().add(artistInfo);
						}
					}
					
					artistAdapter = new ArtistsAdapter(ArtistListActivity.this,filterList);
					artistListView.setAdapter(artistAdapter);			
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// The loading indicator is hidden only on the successful path above.
			loadingView.setVisibility(View.GONE);
			
		}
		
	}
	

	

	/**
	 * Pixel values set from display density in doOnCreate and compared against fling distances and
	 * speeds in onFling.
	 */
	private int REL_SWIPE_MIN_DISTANCE ;
	private int REL_SWIPE_MAX_OFF_PATH ;
	private int REL_SWIPE_THRESHOLD_VELOCITY ;
	View.OnTouchListener gestureListener;

	/**
	 * Raw pixels, not scaled by density, unlike the three limits above.
	 */
	private int Y_MAX_SWIPE = 100 ;


	@SuppressLint("DefaultLocale")
	public class ArtistsAdapter extends AdListAdapter implements Filterable{
		private ValueFilter valueFilter;
		private final Activity context;
		private ArtistCollection artistCollection;
		private ArtistCollection artistCollectionFilterd ; 
		int shareButtonsOnScreenIndex ;
		
		public ArtistsAdapter(Activity context, ArtistCollection artistCollection  ) {
			// artistCollectionFilterd keeps the collection passed in as the unfiltered source for
			// ValueFilter, while artistCollection is what doGetView reads and publishResults
			// replaces.
			super(artistCollection.getArtistList(), AdsManager.getInstance().getArtistsAdsMap(), context);
			this.context=context;
			this.artistCollection=artistCollection;
			this.artistCollectionFilterd = artistCollection ;
			shareButtonsOnScreenIndex = -1 ;
		}

		 @Override
		public View getView(int position, View convertView, ViewGroup container) {
			return super.getView(position, convertView, container);
		 }

		@Override
		public MazAdApplicableScreensEnum getScreenEnum() {
			// Tells the ad code which screen this list belongs to.
			return MazAdApplicableScreensEnum.ARTIST_LIST;
		}

		/**
		 * Records the position and, if its row is on screen, slides the row content and the share
		 * image from 0 to the share width over 300 ms. If the row is off screen only the index
		 * changes, and doGetView shows the button with zero left margin when that row is next
		 * bound.
		 */
		public void showShareButton(int showingShareOnIndex) {
			Logger.instance().v("ArtistListActivity", "showShareButton: "+shareButtonsOnScreenIndex+"  "+showingShareOnIndex, false);	
			if(shareButtonsOnScreenIndex != showingShareOnIndex){

				if(shareButtonsOnScreenIndex != -1){
				}
				if(shareButtonsOnScreenIndex != showingShareOnIndex){
					shareButtonsOnScreenIndex = showingShareOnIndex;
	
					View view = getBindedView(showingShareOnIndex);
					if (view == null) {
						Logger.instance().v("Hide SHare Button", "View == null, Index= " + showingShareOnIndex, false);
					} else {
						int imageWidth = (int) getResources().getDimension(R.dimen.artist_item_share_width);
						LinearLayout layoutListItem = (LinearLayout) view.findViewById(R.id.layoutListItem);
						setLayoutSliding(layoutListItem, 0, imageWidth,null);
	
						ImageView imageViewShareButton = (ImageView) view.findViewById(R.id.imageViewShareButton);
						if (imageViewShareButton != null) {
							imageViewShareButton.setVisibility(View.VISIBLE);
							setLayoutSliding(imageViewShareButton, 0, imageWidth,null);
						}
					}
				}
				
			}
			
		}
		/**
		 * Acts only when the given position is the revealed one; it resets the index to -1,
		 * restores the button's left margin, then slides the row from the share width back to 0
		 * and the button from +width to -width.
		 */
		public void hideShareButton(int showingShareOnIndex) {
			if (shareButtonsOnScreenIndex == showingShareOnIndex) {
				shareButtonsOnScreenIndex = -1;
				

				View view = getBindedView(showingShareOnIndex);
				if (view == null) {
					Logger.instance().v("Hide SHare Button", "View == null, Index= " + showingShareOnIndex, false);
				} else {
					
					LinearLayout layoutListItem = (LinearLayout) view.findViewById(R.id.layoutListItem);

					ImageView imageViewShareButton = (ImageView) view.findViewById(R.id.imageViewShareButton);
					if (imageViewShareButton != null) {
						int imageWidth = (int) getResources().getDimension(R.dimen.artist_item_share_width);
						LinearLayout.LayoutParams shareBtnLayoutParams = (LinearLayout.LayoutParams) imageViewShareButton.getLayoutParams();
						shareBtnLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.artist_item_share_margin_left);
						imageViewShareButton.setLayoutParams(shareBtnLayoutParams);
						
						setLayoutSliding(layoutListItem, imageWidth, 0,null);
						
						
						imageViewShareButton.setVisibility(View.VISIBLE);
						
						setLayoutSliding(imageViewShareButton, imageWidth, -imageWidth,null);
						
					}
				}
			}
		}

		/**
		 * Converts an adapter position to a child index of the visible rows; with position 12 and
		 * first visible 9 it returns child 3. Positions outside the visible range give null from
		 * getChildAt.
		 */
		public View getBindedView(int showingShareOnIndex) {
			int index = showingShareOnIndex - artistListView.getFirstVisiblePosition();

			View view = artistListView.getChildAt(index);
			return view;
		}


		@Override
		public Filter getFilter() {
			// Created lazily, once per adapter.
			if (valueFilter == null) {

				valueFilter = new ValueFilter();
			}
			return valueFilter;
		}
		/**
		 * Matches names by upper-cased substring in the default locale against the unfiltered
		 * collection. A null or empty constraint returns that collection itself; count is set to 1
		 * in both branches.
		 */
		@SuppressLint("DefaultLocale")
		private class ValueFilter extends Filter {
			//Invoked in a worker thread to filter the data according to the constraint.
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results=new FilterResults();
				if(constraint!=null&&constraint.length()>0){
					ArtistListActivity.this.filterList = new ArtistCollection();
					for(int j=0;j<artistCollectionFilterd.getArtistList().size();j++){
						if(artistCollectionFilterd.getArtistList().get(j).getName().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))){
							ArtistInfo artistInfo=artistCollectionFilterd.getArtistList().get(j);
							filterList.getArtistList().add(artistInfo);
						}
					}
					
					results.count=1;
					results.values=filterList;
				}
				else{
					
					results.count=1;
					results.values=artistCollectionFilterd;
				}
				return results;
			}

			//Invoked in the UI thread to publish the filtering results in the user interface.
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Swaps the collection that doGetView reads, then redraws through the activity's
				// current adapter.
				ArtistsAdapter.this.artistCollection= (ArtistCollection) results.values;
				artistAdapter.notifyDataSetChanged();
				
			}

		}
		
		/**
		 * Resets translationX to 0 and animates it from fromX to toX over 300 ms; a null panel is
		 * ignored and the listener is optional.
		 */
		public void setLayoutSliding(View panel, float fromX,float toX,Animator.AnimatorListener animationListener) {
			
			if(panel !=null){
				panel.setTranslationX(0);
				ObjectAnimator mover = ObjectAnimator.ofFloat(panel, "translationX",fromX, toX);
				if (animationListener != null)
					mover.addListener(animationListener);
				mover.setDuration(300);
				mover.start();
			}
		}

		@Override
		public View doGetView(int position, View convertView, ViewGroup container) {
			// Reads the row's artist from this adapter's artistCollection, so the position must be
			// valid for that list. A convertView is reused only when the view type is 1; otherwise
			// a fresh artist_item row is inflated.
			final ArtistInfo artist = artistCollection.getArtistList().get(position);
			View view = convertView;
			if (getItemViewType(position) == 1 && view != null ) {
				view.clearAnimation();
			} else {			
				view = LayoutInflater.from(context).inflate(R.layout.artist_item, container, false);
			} 
		
			getItemViewType(position);
			
			TextView firstLine = (TextView) view.findViewById(R.id.artistItemFirstLine);
			TextView secondLine = (TextView)view.findViewById(R.id.artistItemSecondLine);
			ImageView imageView = (ImageView) view.findViewById(R.id.artistItemImageView);
			ImageView imageViewArtistItemStar1 = (ImageView)view.findViewById(R.id.imageViewArtistItemStar1);
			ImageView imageViewArtistItemStar2 = (ImageView)view.findViewById(R.id.imageViewArtistItemStar2);
			ImageView imageViewArtistItemStar3 = (ImageView)view.findViewById(R.id.imageViewArtistItemStar3);
			ImageView imageViewArtistItemStar4 = (ImageView)view.findViewById(R.id.imageViewArtistItemStar4);
			ImageView imageViewArtistItemStar5 = (ImageView)view.findViewById(R.id.imageViewArtistItemStar5);

			// Rating stars are drawn through the shared helper on AlbumActivity.
			AlbumActivity.handleRatingAppearance(artist.getRating(), imageViewArtistItemStar1, imageViewArtistItemStar2, imageViewArtistItemStar3, imageViewArtistItemStar4, imageViewArtistItemStar5);

			if(getResources().getConfiguration().locale.getLanguage().equals("en")){
				firstLine.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			} else if(getResources().getConfiguration().locale.getLanguage().equals("ar")){
				firstLine.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
			}
			secondLine.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

			ImageView imageViewShareButton = (ImageView) view.findViewById(R.id.imageViewShareButton);
			LinearLayout layoutListItem = (LinearLayout)view.findViewById(R.id.layoutListItem);
			// Row content is sized to the screen width measured in doOnCreate.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutListItem.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutListItem.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams shareBtnLayoutParams = (LinearLayout.LayoutParams) imageViewShareButton.getLayoutParams();
	
			// Recycled rows carry state from earlier bindings, so each bind resets it. Only the
			// remembered position shows its share button with zero margin, every other row hides
			// it with the standard margin, and both translations are cleared so a leftover slide
			// offset does not carry over.
			if(shareButtonsOnScreenIndex == position ){
				imageViewShareButton.setVisibility(View.VISIBLE);
				shareBtnLayoutParams.leftMargin = 0;
			}else{
				imageViewShareButton.setVisibility(View.GONE);
				
				shareBtnLayoutParams.leftMargin = (int)getResources().getDimension(R.dimen.artist_item_share_margin_left);
			}	
			layoutListItem.invalidate();
			layoutListItem.setTranslationX(0);
			imageViewShareButton.setTranslationX(0);
			imageViewShareButton.setLayoutParams(shareBtnLayoutParams);
			
			firstLine.setText(artist.getName()!=null?artist.getName():"");
			firstLine.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			// Second line reads content count, tracks label, " | ", albums count, albums label.
			secondLine.setText(artist.getContentCount() + " " +getResources().getString(R.string.playlists_tracks)+" | " +artist.getAlbumsCount() + " " +
	
					getResources().getString(R.string.artist_albums));
	
			
			// Loads the artist image with the shared thumbnail size and placeholder.
			getImageFetcher().loadArtistImage(artist, imageView,imageConfiguration);

			// The click listener is replaced on every bind, so a recycled view always shares the
			// artist it currently shows.
			imageViewShareButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiEngine.shareButtonClick(context, artist);
				}
			});
			
			return view;
		}

	}
	
	
	
	
	/**
	 * Interprets raw list touches. Taps open an artist; scrolls show or hide the search box.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Set by onDown and cleared after the first onScroll, so the reveal check in onScroll
		 * applies only to the first scroll event of each gesture.
		 */
		boolean isFirstDownEvent = false;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int pos = -1;

			if (e != null) {
				// pointToPosition returns -1 when no row lies under the point.
				pos = artistListView.pointToPosition((int) e.getX(), (int) e.getY());
			}
			// Check for ads at the position clicked on
			pos = AdListAdapter.calculatePositionInList(pos, AdsManager.getInstance().getArtistsAdsMap());

			Logger.instance().v("Artist-singletap", "Single tap " + pos, false);

			// A position of -1 opens nothing.
			if (pos != -1) {

				Intent intent = null;
				Logger.instance().v("Artist-singletap", "filteres-list " + (filterList!=null?filterList.getItemList().size():"NULL"), false);
				// Indices past the list's size, such as the footer row, leave intent null and the
				// tap returns false.
				if (filterList != null) {
					if (pos < filterList.getItemList().size()) {
						intent = new Intent(ArtistListActivity.this, ArtistActivity.class);
						intent.putExtra("ArtistInfo", (Serializable) filterList.getItemList().get(pos) );
					}

				} else if (pos < artistCollection.getItemList().size()) {
					intent = new Intent(ArtistListActivity.this, ArtistActivity.class);
					intent.putExtra("ArtistInfo", (Serializable) artistCollection.getItemList().get(pos));
				}
				if (intent != null) {
					startActivity(intent);
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int pos1 = -1;
			int pos2 = -1;

			if (e1 != null)
					pos1 = artistListView.pointToPosition((int) e1.getX(), (int) e1.getY());
			if (e2 != null)
				pos2 = artistListView.pointToPosition((int) e2.getX(), (int) e2.getY());

			if (e1 != null && e2 != null) {

				// Vertical drift beyond REL_SWIPE_MAX_OFF_PATH rules out both horizontal cases.
				if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
					// fling is not horizontal
				} else if ((((e1.getX() - e2.getX())) > REL_SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)) {
					// right to left Fling
					Logger.instance().v("List-Gesture", "RTL <-- , " + pos1 + "  " + pos2 +  " y: " + (e1.getY() - e2.getY()), false);
					if (Math.abs(e1.getY() - e2.getY()) <= Y_MAX_SWIPE) {
						if (artistAdapter != null) {
						}
					}
				} else if (((e2.getX() - e1.getX()) > REL_SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)) {
					Logger.instance().v("List-Gesture", "--> LTR , " + pos1 + "  " + pos2 +  " y: " + (e2.getY() - e1.getY()), false);

					// left to right Fling
					if (Math.abs(e2.getY() - e1.getY()) <= Y_MAX_SWIPE) {
						if (artistAdapter != null) {
						}
					}
				}

				if (e2.getY() < e1.getY()) {
					// Moving upwards
				}
			}

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (e1 != null && e2 != null) {

				if (isFirstDownEvent && e1.getY() < e2.getY() && artistListView.getFirstVisiblePosition() == 0) {
					editTextArtistsListFormSearch.setVisibility(View.VISIBLE);
					imageViewArtistsListFormSearch.setBackgroundResource(UiEngine.getResIDFromAttrId(R.attr.artists_list_search_icon_pressed, ArtistListActivity.this));
				}

				if (e1.getY() > e2.getY()) {
					if (editTextArtistsListFormSearch.getText().length() == 0) {
						editTextArtistsListFormSearch.setVisibility(View.GONE);
						imageViewArtistsListFormSearch.setBackgroundResource(UiEngine.getResIDFromAttrId(R.attr.artists_list_search_icon, ArtistListActivity.this));
					}
				}

			}
			isFirstDownEvent = false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Marks the start of a gesture for onScroll.
			isFirstDownEvent = true;
			return super.onDown(e);
		}
	}
	
	private ImageConfiguration imageConfiguration;
	private BitmapDrawable bitmapDrawableBG;

		@Override
		protected boolean hasHelpScreen() {
			return true;
		}
		
		@Override
		protected void showHelpScreen() {
			// Shows the same help overlay again on request; tapping the overlay dismisses it.
			linearLayoutArtistListFormHelper.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onDestroy() {
			// Detaches the background drawable's callback, clears the header and icon backgrounds,
			// destroys the loading view and unbinds drawables under the main container so they do
			// not keep the finished activity's views referenced.
			super.onDestroy();
			
			if(bitmapDrawableBG !=null){
				bitmapDrawableBG.setCallback(null);
			}
			layoutHeaderArtist.setBackgroundResource(0);
			imageViewArtistsBack.setBackgroundResource(0);
			imageViewArtistsListFormSearch.setBackgroundResource(0);
			loadingView.destroyView();
			
			unbindDrawables(findViewById(R.id.layoutMainContainerArtistList));
		}
}
