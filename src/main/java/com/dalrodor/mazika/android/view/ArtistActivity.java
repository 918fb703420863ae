/*
 * Shows one artist's details screen: a header with picture, name, bio and rating stars, then a
 * list that switches between the artist's top tracks and albums. onStart reads either an artist id
 * or a serialized artist from the intent, may request an ad for this screen, then either downloads
 * the artist first or starts both collection downloads at once. Every backend result comes back to
 * handleRequestFinished, which fills the header, builds the matching adapter and shows Play All
 * once both collections have arrived. The fields isTopTracksSelected, isTopTracksDownloaded and
 * isAlbumsDownLoaded tie the tab buttons to download progress. Both adapters inflate the same
 * tab-button section header, so either list can switch to the other.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAdForSpecificWindowConstrained;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadArtistInfoFromArtistIdOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdConstraintTargetTypeEnum;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;
import com.dalrodor.mazika.android.model.robbocon.AlbumCollection;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.UiEngine.Bitmaps;
import com.dalrodor.mazika.android.view.UiEngine.Fonts;
import com.dalrodor.mazika.android.view.component.AdLayout;
import com.dalrodor.mazika.android.view.component.LoadingView;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

/**
 * Registers itself as the observer of every backend operation it starts, so all results arrive in
 * handleRequestFinished and are told apart by request id.
 */
public class ArtistActivity extends MazikaBaseActivity implements RequestObserver {

	/**
	 * Intent extra keys; onStart reads the id first and falls back to the serialized artist only
	 * when no id is given.
	 */
	public static final String EXTRA_ARTIST_INFO = "ArtistInfo";
	public static final String EXTRA_ARTIST_ID = "ArtistID";

	HeaderListView listViewArtist;
	View headerView;
	TextView mHeaderTextView, mArtistBioTextView, mArtistNameTextView;
	LinearLayout linearLayoutArtistFormHelperScreen,
			linearlayoutArtistHelperShare, linearLayoutImageViewHelpDownload;
	RelativeLayout mPlayAllLayout, relativeLayoutArtistFormShare,layoutHeaderArtist;
	ImageView mArtistPictureImageView, imageViewPlayAllBG,imageViewArtistBack,
			mPlayAllButton, imageViewArtistFormStar1, imageViewArtistFormStar2,
			imageViewArtistFormStar3, imageViewArtistFormStar4,
			imageViewArtistFormStar5;
	LinearLayout linearLayoutArtistBack;

	TracksAdapter tracksAdapter;
	AlbumsItemAdapter albumItemAdapter;
	private ArtistInfo artistInfo;
	private String artistId;
	private ImageConfiguration imageConfiguration;
	GuideScreens guideScreens;
	/**
	 * isTopTracksSelected tracks which tab is shown, and the two download flags record which
	 * collection has arrived, so tab clicks and late results can each decide whether to install an
	 * adapter or show the loading view.
	 */
	boolean isTopTracksSelected = true, isHeaderAdded = false,isTopTracksDownloaded = false,isAlbumsDownLoaded = false;
	private static final String REQUEST_ID_GET_ADS_OPERATION = "REQUEST_ID_GET_ADS_OPERATION";
	/**
	 * Ids passed to each operation and matched in handleRequestFinished; VIEW_TYPE_HEADER is also
	 * set as the tag of section header views so the adapters never reuse one as a row.
	 */
	private static final Integer REQUEST_ID_TOP_TRACKS = 0,
			REQUEST_ID_ALBUMS = 1, REQUEST_ID_DOWNLOAD_ALL_TRACKS = 2,
			REQUEST_ID_ARTIST_INFO_FROM_ID = 3, VIEW_TYPE_HEADER = 0;
	MazAdsBaseWindowDTO ad;
	Handler handler;
	LoadingView loadingViewArtistlist;
	AdLayout adLayoutArtist;

	private LinearLayout linearLayoutArtistTopSection;
	public ArtistActivity() {
		super(R.layout.artist, true, true);
	}

	/**
	 * Set in doOnCreate and used to park each row's options panel one screen width off to the
	 * left.
	 */
	int screenWidth = 0;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Created once; tab clicks and item clicks post their list updates through it.
		if (handler == null)
			handler = new Handler();
		guideScreens = UserManager.getInstance().loadHelpInfo();
		screenWidth = Utilities.getScreenWidth(this);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutArtistMainContent);
		mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
				Bitmaps.APP_BACKGROUND));

		linearLayoutArtistFormHelperScreen = (LinearLayout) findViewById(R.id.linearLayoutArtistFormHelperScreen);
		linearlayoutArtistHelperShare = (LinearLayout) findViewById(R.id.linearlayoutArtistHelperShare);
		// Share entry points start hidden; the header share layout below is hidden too.
		linearlayoutArtistHelperShare.setVisibility(View.GONE);
		linearLayoutArtistBack = (LinearLayout) findViewById(R.id.linearLayoutArtistBack);
		listViewArtist = (HeaderListView) findViewById(R.id.listViewArtist);

		listViewArtist.removeDivider();
		// Inflated without a parent because it is attached later as the list header, so its child
		// views are looked up on headerView rather than on the activity.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.artist_top_section, null);
		mArtistPictureImageView = (ImageView) headerView
				.findViewById(R.id.imageViewArtistTopSectionFormImage);

		mHeaderTextView = (TextView) findViewById(R.id.textViewArtistFormTitle);

		mArtistNameTextView = (TextView) headerView
				.findViewById(R.id.textViewArtistTopSectionFormArtistName);

		mArtistBioTextView = (TextView) headerView
				.findViewById(R.id.textViewArtistTopSectionFormArtistBio);

		mPlayAllLayout = (RelativeLayout) headerView
				.findViewById(R.id.relativeLayoutArtistTopSectionPlayAll);
		relativeLayoutArtistFormShare = (RelativeLayout) headerView
				.findViewById(R.id.relativeLayoutArtistFormShare);
		relativeLayoutArtistFormShare.setVisibility(View.GONE);
		layoutHeaderArtist = (RelativeLayout) findViewById(R.id.layoutHeaderArtist);
		linearLayoutImageViewHelpDownload = (LinearLayout) findViewById(R.id.linearLayoutImageViewHelpDownload);
		linearLayoutArtistTopSection = (LinearLayout)headerView.findViewById(R.id.linearLayoutArtistTopSection);
		mPlayAllButton = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormPlayAll);
		imageViewPlayAllBG = (ImageView) headerView
				.findViewById(R.id.imageViewPlayAll);
		
		imageViewArtistBack = (ImageView) findViewById(R.id.imageViewArtistBack);
		
		imageViewArtistFormStar1 = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormStar1);
		imageViewArtistFormStar2 = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormStar2);
		imageViewArtistFormStar3 = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormStar3);
		imageViewArtistFormStar4 = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormStar4);
		imageViewArtistFormStar5 = (ImageView) headerView
				.findViewById(R.id.imageViewArtistFormStar5);
		loadingViewArtistlist = (LoadingView)findViewById(R.id.loadingViewArtistlist);
		// Only English and Arabic get their own typefaces; any other language keeps the layout's
		// default font for these two views.
		if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("en")) {
			mHeaderTextView.setTypeface(Fonts.MAVEN_PRO_MEDIUM);
			mArtistNameTextView.setTypeface(Fonts.MAVEN_PRO_MEDIUM);
		} else if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar")) {
			mHeaderTextView.setTypeface(Fonts.GE_SS_TEXT_MEDIUM);
			mArtistNameTextView.setTypeface(Fonts.GE_SS_TEXT_MEDIUM);
		}

		FontUtils.setCustomFont(mPlayAllLayout, Fonts.HELVETICA_NEUE);
		FontUtils.setCustomFont(linearLayoutArtistFormHelperScreen,
				Fonts.SourceSansProRegular);

		mArtistBioTextView.setTypeface(Fonts.HELVETICA_NEUE_LIGHT);

		if (UiEngine.getSystemConfiguration().isDownloadsEnabled())
			linearLayoutImageViewHelpDownload.setVisibility(View.VISIBLE);
		else
			linearLayoutImageViewHelpDownload.setVisibility(View.GONE);
		
		// The guide overlay is shown only on the first visit, and the opened flag is saved at once
		// so later visits start with it hidden.
		if (!guideScreens.isArtistDetailsGuideOpened()) {
			linearLayoutArtistFormHelperScreen.setVisibility(View.VISIBLE);
			guideScreens.setArtistDetailsGuideOpened(true);
			UserManager.getInstance().saveHelpInfo(guideScreens);
		} else
			linearLayoutArtistFormHelperScreen.setVisibility(View.GONE);
		
		int imageWidth = (int) getResources().getDimension(
				R.dimen.artist_artist_image_width);
		imageConfiguration = new ImageConfiguration(false, true, imageWidth,
				imageWidth, this, R.drawable.place_holder);
		// The guard stops the header from being added twice, and isHeaderAdded also lets the
		// download handlers install an adapter only after the header is in place.
		if (!isHeaderAdded) {
			listViewArtist.addHeaderView(headerView);
		}
		isHeaderAdded = true;
		// Play All stays hidden until both the top tracks and the albums have downloaded.
		mPlayAllLayout.setVisibility(View.GONE);
		handleButtonsEvents();
	}

	/**
	 * Builds the ad view only once and adds it under the artist header; later calls do nothing, so
	 * a repeated ad result reuses the same layout.
	 */
	private void inflateAdView() {

		if (adLayoutArtist == null) {
			adLayoutArtist = new AdLayout(this);
			adLayoutArtist.setUpMazAd(ad);

			adLayoutArtist.setPadding(0, 0, 0,
					(int) getResources().getDimension(
							R.dimen.artist_share_paly_all_bottom_padd));
			adLayoutArtist.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayoutArtistTopSection.addView(adLayoutArtist);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		artistId = getIntent().getStringExtra(EXTRA_ARTIST_ID);
		// With no id extra, the serialized artist extra supplies both the header data and the id.
		if (artistId == null) {
			artistInfo = (ArtistInfo) getIntent().getSerializableExtra(
					EXTRA_ARTIST_INFO);
			artistId = artistInfo.getId();
		}
		// An ad is requested only when internal ads are on and a window exists for the artist
		// details screen, and the request is narrowed to this artist's id.
		if (UiEngine.isInternalAdsEnabled()) {
			ad = getArtistAd();
			if (ad != null) {
				GetAdForSpecificWindowConstrained getAdsOperation = new GetAdForSpecificWindowConstrained(
						REQUEST_ID_GET_ADS_OPERATION, false, this,
						MazAdApplicableScreensEnum.ARTIST_DETAILS, ad.getId(),
						MazAdConstraintTargetTypeEnum.ARTIST, artistId);
				getAdsOperation.addRequsetObserver(this);
				getAdsOperation.execute();
			}
		}
		// Hides the list while the artist is still unknown, and fills the header when it is known.
		updateArtistInfo();
		// A bare id needs the artist downloaded first; its result then starts the collection
		// downloads from handleRequestFinished.
		if (artistInfo == null)
			getArtistInfoFromId(artistId);
		else {
			loadArtistDetails();
		}
	}

	/**
	 * Shows the list and fills the name, bio, picture and stars only when artistInfo is set;
	 * otherwise it only hides the list.
	 */
	private void updateArtistInfo() {
		listViewArtist
				.setVisibility((artistInfo != null ? View.VISIBLE : View.GONE));
		if (artistInfo != null) {
			mArtistNameTextView.setText(artistInfo.getName());
			mArtistBioTextView.setText(artistInfo.getBio());
			getImageFetcher().loadArtistImage(artistInfo,
					mArtistPictureImageView, imageConfiguration);
			AlbumActivity.handleRatingAppearance(artistInfo.getRating(),
					imageViewArtistFormStar1, imageViewArtistFormStar2,
					imageViewArtistFormStar3, imageViewArtistFormStar4,
					imageViewArtistFormStar5);
		}

	}

	private void getArtistInfoFromId(String artistId) {

		// The artist is requested in Arabic when the current layout direction is right to left and
		// in English otherwise.
		String language = (UiEngine.isCurrentLanguageRTL(this) ? "ar" : "en");
		DownloadArtistInfoFromArtistIdOperation artistInfoDownload = new DownloadArtistInfoFromArtistIdOperation(
				REQUEST_ID_ARTIST_INFO_FROM_ID, false, this, language, artistId);
		artistInfoDownload.addRequsetObserver(this).execute();
	}

	/**
	 * Starts the top tracks and albums downloads together, so either result can arrive first; the
	 * top tracks request is marked by the "topTracks" extra, because both use the same artist and
	 * the same number.
	 */
	private void loadArtistDetails() {
		if (artistInfo != null) {
			mPlayAllLayout.setVisibility(View.GONE);
			CollectionCachingInfo topTracksCachingInfo = new CollectionCachingInfo(
					ContentCollection.class, artistInfo,
					24);
			topTracksCachingInfo.getExtras().put("topTracks", true);
			CollectionCachingInfo albumsCachingInfo = new CollectionCachingInfo(
					AlbumCollection.class, artistInfo,
					24);
			DownloadCollectionOperation downloadTopTracks = new DownloadCollectionOperation(
					REQUEST_ID_TOP_TRACKS, this, topTracksCachingInfo);
			DownloadCollectionOperation downloadAlums = new DownloadCollectionOperation(
					REQUEST_ID_ALBUMS, this, albumsCachingInfo);
			downloadTopTracks.addRequsetObserver(this).execute();
			downloadAlums.addRequsetObserver(this).execute();

		}
	}
	
	@Override
	public void onContentPlaying(Content current) {
		super.onContentPlaying(current);
	}

	@Override
	public void onContentComplete(Content completed, Throwable error) {
		super.onContentComplete(completed, error);
	}

	@Override
	public void onContentBuffering(Content current) {
		super.onContentBuffering(current);
	}

	/**
	 * Handles the results of every operation this screen starts and passes a Runnable that closes
	 * the screen to the base class's own handling; the branches below run only when error is null.
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		Logger.instance().v("Artist-Req finished",
				"Req ID: " + requestId + " ,Error: " + error + " ,Result: "
						+ resulObject, false);
		super.handleRequestFinished(requestId, error, resulObject,
				new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
		if (error == null) {
			// Stores the returned list in the shared ad map under the ad layout's key, then calls
			// setUpMazAd with no argument, so the layout must already exist and hold the ad
			// window.
			if (requestId.equals(REQUEST_ID_GET_ADS_OPERATION)) {
				if (resulObject != null) {
					inflateAdView();
					adLayoutArtist.setUpMazAd(ad);
					AdsManager
							.getInstance()
							.getAdsCheckSumMap()
							.put(adLayoutArtist.getKey(),
									(List) resulObject);
					adLayoutArtist.setUpMazAd();
				}
			}
			// Whichever collection finishes second shows Play All. For example, if albums finish
			// first, isAlbumsDownLoaded is set but Play All stays hidden; when top tracks follow,
			// isAlbumsDownLoaded is already true and the button appears.
			if (requestId == REQUEST_ID_TOP_TRACKS) {
				loadingViewArtistlist.setVisibility(View.GONE);
				isTopTracksDownloaded = true;
				if (isAlbumsDownLoaded)
					mPlayAllLayout.setVisibility(View.VISIBLE);
				tracksAdapter = new TracksAdapter();
				tracksAdapter
						.setContentCollection((ContentCollection) resulObject);
				// The new adapter is shown only when its tab is selected; otherwise it waits for a
				// tab click to install it.
				if (isTopTracksSelected && isHeaderAdded) {
					listViewArtist.setAdapter(tracksAdapter);
				}
			} else if (requestId == REQUEST_ID_ARTIST_INFO_FROM_ID) {
				// After the artist arrives by id, the header is filled and the collection
				// downloads start, as onStart does when it has the artist already.
				artistInfo = (ArtistInfo) resulObject;
				updateArtistInfo();
				loadArtistDetails();
			} else if (requestId == REQUEST_ID_ALBUMS) {
				loadingViewArtistlist.setVisibility(View.GONE);
				isAlbumsDownLoaded = true;
				if (isTopTracksDownloaded)
					mPlayAllLayout.setVisibility(View.VISIBLE);
				albumItemAdapter = new AlbumsItemAdapter(this);
				albumItemAdapter
						.setAlbumCollection((AlbumCollection) resulObject);
				if (!isTopTracksSelected && isHeaderAdded) {
					listViewArtist.setAdapter(albumItemAdapter);
				}
			} else if (requestId == REQUEST_ID_DOWNLOAD_ALL_TRACKS) {
				// Plays the full track list from its first item, with the artist's name as the
				// playlist title.
				getMediaPlayerService().playCollection(0,
						(ContentCollection) resulObject, artistInfo.getName());
			}
		}
	}

	/**
	 * Sizes a list to the full height of all its rows: each row is measured with an unspecified
	 * height and the heights are added, plus one divider between each pair of rows. With 3 rows of
	 * 50 px and 2 px dividers the height is 150 + 2 × 2 = 154 px. It returns without change when
	 * the list has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(
				listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view, so the adapter may reuse
			// one view for measuring every row.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Runs on every inflation of a section header: it sets the fonts, restores the button
	 * backgrounds from the current isTopTracksSelected value and wires both tab clicks, so a
	 * re-inflated header keeps the selected tab.
	 */
	private void handleTopTracksAndAlbumsButtonsEvents(View header) {
		final RelativeLayout relativeLayoutArtistFormTopTracks = (RelativeLayout) header
				.findViewById(R.id.relativeLayoutArtistFormTopTracks);
		final RelativeLayout relativeLayoutArtistFormAlbums = (RelativeLayout) header
				.findViewById(R.id.relativeLayoutArtistFormAlbums);

		if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("en")) {
			FontUtils.setCustomFont(relativeLayoutArtistFormTopTracks,
					Fonts.MAVEN_PRO_REGULAR);
			FontUtils.setCustomFont(relativeLayoutArtistFormAlbums,
					Fonts.MAVEN_PRO_REGULAR);
		} else if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar")) {
			FontUtils.setCustomFont(relativeLayoutArtistFormTopTracks,
					Fonts.GE_SS_TEXT_LIGHT);
			FontUtils.setCustomFont(relativeLayoutArtistFormAlbums,
					Fonts.GE_SS_TEXT_LIGHT);
		}
		handleTopTracksAndAlbumsButtonsBackground(isTopTracksSelected,
				relativeLayoutArtistFormTopTracks,
				relativeLayoutArtistFormAlbums);

		relativeLayoutArtistFormAlbums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleTopTracksAndAlbumsButtonsBackground(false,
						relativeLayoutArtistFormTopTracks,
						relativeLayoutArtistFormAlbums);
				// The adapter swap is posted through the handler so it runs after the click has
				// been handled; until albums arrive the loading view shows, and afterwards the
				// adapter is refreshed.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listViewArtist.setAdapter(albumItemAdapter);
						if (isAlbumsDownLoaded) {
							loadingViewArtistlist.setVisibility(View.GONE);
							albumItemAdapter.notifyDataSetChanged();
						} else
							loadingViewArtistlist.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		relativeLayoutArtistFormTopTracks
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handleTopTracksAndAlbumsButtonsBackground(true,
								relativeLayoutArtistFormTopTracks,
								relativeLayoutArtistFormAlbums);
						handler.post(new Runnable() {
							@Override
							public void run() {

								// Same as the albums tab: installs the tracks adapter, then
								// refreshes it if top tracks have arrived or shows the loading
								// view if they have not.
								listViewArtist.setAdapter(tracksAdapter);
								if (isTopTracksDownloaded) {
									loadingViewArtistlist.setVisibility(View.GONE);
									tracksAdapter.notifyDataSetChanged();
								} else
									loadingViewArtistlist.setVisibility(View.VISIBLE);
							}
						});
					}
				});

	}

	/**
	 * Writes the choice into the field as well as the backgrounds, because download results and
	 * later header inflations read that field to decide which list to show.
	 */
	private void handleTopTracksAndAlbumsButtonsBackground(
			boolean isTopTracksSelected,
			RelativeLayout relativeLayoutArtistFormTopTracks,
			RelativeLayout relativeLayoutArtistFormAlbums) {
		this.isTopTracksSelected = isTopTracksSelected;
		if (isTopTracksSelected) {
			relativeLayoutArtistFormAlbums
					.setBackgroundResource(R.drawable.artist_tracks_albums_unselected_btn_bg);
			relativeLayoutArtistFormTopTracks
					.setBackgroundResource(R.drawable.artist_tracks_albums_selected_btn_bg);
		} else {
			relativeLayoutArtistFormAlbums
					.setBackgroundResource(R.drawable.artist_tracks_albums_selected_btn_bg);
			relativeLayoutArtistFormTopTracks
					.setBackgroundResource(R.drawable.artist_tracks_albums_unselected_btn_bg);
		}

	}

	/**
	 * Wires the header and overlay controls: a tap on the guide overlay dismisses it, back closes
	 * the screen, share works only once the artist is known, and Play All requests the full track
	 * list.
	 */
	private void handleButtonsEvents() {

		linearLayoutArtistFormHelperScreen
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						linearLayoutArtistFormHelperScreen
								.setVisibility(View.GONE);

					}
				});
		linearLayoutArtistBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		relativeLayoutArtistFormShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (artistInfo != null) {
					UiEngine.shareButtonClick(ArtistActivity.this, artistInfo);
				}
			}
		});
		mPlayAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the same kind of caching info as the top tracks request, but without the
				// "topTracks" extra, and passes true to the operation; the result is played in
				// handleRequestFinished under REQUEST_ID_DOWNLOAD_ALL_TRACKS.
				CollectionCachingInfo artistAllTracks = new CollectionCachingInfo(
						ContentCollection.class, artistInfo,
						24);
				DownloadCollectionOperation downloadAllTracks = new DownloadCollectionOperation(
						REQUEST_ID_DOWNLOAD_ALL_TRACKS, ArtistActivity.this,
						artistAllTracks, true);
				downloadAllTracks.addRequsetObserver(ArtistActivity.this)
						.execute();
			}
		});
	}

	@Override
	protected boolean hasHelpScreen() {
		return true;
	}

	@Override
	protected void showHelpScreen() {
		// Shows the guide overlay on request whether or not it was seen before, without changing
		// the saved guide flag.
		linearLayoutArtistFormHelperScreen.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the first ad window configured for the artist details screen, or null when none
	 * exists, in which case onStart requests no ad.
	 */
	private MazAdsBaseWindowDTO getArtistAd() {
		List<MazAdsBaseWindowDTO> ads = AdsManager.getInstance()
				.getAdsBaseWindowDTOList();
		for (MazAdsBaseWindowDTO ad : ads) {
			if (ad.getScreen() == MazAdApplicableScreensEnum.ARTIST_DETAILS)
				return ad;
		}
		return null;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		layoutHeaderArtist.setBackgroundResource(0);
		imageViewArtistBack.setBackgroundResource(0);
		loadingViewArtistlist.destroyView();
		imageViewArtistFormStar1.setBackgroundResource(0);
		imageViewArtistFormStar2.setBackgroundResource(0);
		imageViewArtistFormStar3.setBackgroundResource(0);
		imageViewArtistFormStar4.setBackgroundResource(0);
		imageViewArtistFormStar5.setBackgroundResource(0);
		headerView.setBackgroundResource(0);
		mPlayAllButton.setBackgroundResource(0);
		imageViewPlayAllBG.setBackgroundResource(0);
		unbindDrawables(findViewById(R.id.layoutMainContainerArtist));
	}

	/**
	 * Top tracks list with one section, whose header is the tab button bar; each row has a
	 * swipe-in options panel, and at most one panel is open at a time, the one recorded in
	 * selectedPosition.
	 */
	public class TracksAdapter extends SectionAdapter {
		ContentCollection topTracks;

		/**
		 * -1 means no row has its options panel open.
		 */
		int selectedPosition = -1;
		LayoutInflater inflater;
		View linearLayoutTracksFormOptionsSelected;

		public TracksAdapter() {
			inflater = LayoutInflater.from(ArtistActivity.this);
		}

		public void setContentCollection(ContentCollection topTracks) {
			this.topTracks = topTracks;
		}

		/**
		 * Called by the swipe listener when a row's panel opens, so getRowView can keep that panel
		 * open when the row is rebound.
		 */
		public void setSelectedPosition(int position, View v) {
			selectedPosition = position;
			linearLayoutTracksFormOptionsSelected = v;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getRowView(int section, final int position,
				View convertView, ViewGroup parent) {
			View container = convertView;
			// A header view, tagged VIEW_TYPE_HEADER, is never rebound as a row; a fresh track row
			// is inflated in that case.
			if (container == null || container.getTag() == VIEW_TYPE_HEADER) {
				container = inflater.inflate(R.layout.tracks, parent, false);
			}
			final LinearLayout linearLayoutTracksFormOptions = (LinearLayout) container
					.findViewById(R.id.linearLayoutTracksFormOptions);
			LinearLayout linearLayoutTrackFormTrack = (LinearLayout) container
					.findViewById(R.id.linearLayoutTrackFormTrack);
			final ImageView imageViewTracksFavorite = (ImageView) container
					.findViewById(R.id.imageViewTracksFavorite);
			ImageView imageViewTracksAdd = (ImageView) container
					.findViewById(R.id.imageViewTracksAdd);
			ImageView imageViewTracksRbt = (ImageView) container
					.findViewById(R.id.imageViewTracksRbt);
			ImageView imageViewTracksShare = (ImageView) container
					.findViewById(R.id.imageViewTracksShare);

			final ImageView imageViewTracksDownload = (ImageView) container
					.findViewById(R.id.imageViewTracksDownload);

			// The per-track share button is always hidden, so its click handler below never runs.
			imageViewTracksShare.setVisibility(View.GONE);

			UiEngine.handleFavoriteButtonUI(
					topTracks.getContentList().get(position),
					R.drawable.track_like, R.drawable.track_like_selected,
					imageViewTracksFavorite);

			if (UiEngine.getSystemConfiguration().isDownloadsEnabled()) {
				imageViewTracksDownload.setVisibility(View.VISIBLE);
			} else
				imageViewTracksDownload.setVisibility(View.GONE);
			
			if (topTracks.getContentList().get(position).hasRBT()) {
				imageViewTracksRbt.setVisibility(View.VISIBLE);
			} else
				imageViewTracksRbt.setVisibility(View.GONE);
			
			imageViewTracksAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent addToPlaylistIntent = new Intent(
							ArtistActivity.this, AddPlaylistActivity.class);
					addToPlaylistIntent.putExtra("content",
							(Serializable) (topTracks.getContentList().get(
									position)));
					startActivity(addToPlaylistIntent);
				}
			});

			imageViewTracksRbt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UiEngine.rbtClick(
							topTracks.getContentList().get(position),
							ArtistActivity.this);
				}
			});

			imageViewTracksFavorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiEngine.handleFavoriteButtonClick(ArtistActivity.this,
							R.drawable.track_like,
							R.drawable.track_like_selected, topTracks
									.getContentList().get(position),
							imageViewTracksFavorite);
				}

			});

			imageViewTracksDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserManager.getInstance().downloadContent(
							topTracks.getContentList().get(position),
							ArtistActivity.this);
				}
			});

			imageViewTracksShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiEngine.shareButtonClick(
							ArtistActivity.this,
							(topTracks.getContentList().get(position)));
				}
			});

			FontUtils.setCustomFont(linearLayoutTrackFormTrack,
					Fonts.HELVETICA_NEUE);
			// The swipe listener slides the options panel and reads or writes the adapter's
			// selection through these callbacks; a tap plays the top tracks from the tapped
			// position and posts a refresh so the now-playing markers update.
			container.setOnTouchListener(new QuickMenuSwipeTouchListener(
					linearLayoutTracksFormOptions, position,
					listViewArtist.getListView(), screenWidth) {

				@Override
				public void setSelectedPosition(int position,
						View selectedPosisiton) {
					TracksAdapter.this.setSelectedPosition(position,
							selectedPosisiton);
				}

				@Override
				public View getSelectedView() {
					return linearLayoutTracksFormOptionsSelected;
				}

				@Override
				public int getSelectedPosition() {
					return TracksAdapter.this.getSelectedPosition();
				}

				@Override
				public void onItemClicked(int position) {
					getMediaPlayerService().playCollection(
							position,topTracks, getString(R.string.artist_top_tracks_small_letters, artistInfo.getName()));
					handler.post(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			});
			// Rebinding restores panel positions: the selected row's panel sits at x = 0, and
			// every other one is moved left by the screen width, e.g. x = -1080 on a 1080 px wide
			// screen.
			if (selectedPosition == position) {
				linearLayoutTracksFormOptions.setX(0);
				linearLayoutTracksFormOptionsSelected = linearLayoutTracksFormOptions;
			} else
				linearLayoutTracksFormOptions.setX(screenWidth * -1);

			Content track = topTracks.getContentList().get(position);

			TextView artistDetailsItemName = (TextView) linearLayoutTrackFormTrack
					.findViewById(R.id.artistDetailsItemName);

			TextView artistDetailsItemDate = (TextView) linearLayoutTrackFormTrack
					.findViewById(R.id.artistDetailsItemDetails);
			artistDetailsItemDate.setVisibility(View.GONE);

			TextView artistDetailsItemRightInfo = (TextView) linearLayoutTrackFormTrack
					.findViewById(R.id.artistDetailsItemRightInfo);

			LinearLayout nowPlayinglayoutTracks = (LinearLayout) linearLayoutTrackFormTrack
					.findViewById(R.id.nowPlayinglayoutTracks);
			
			ImageView imageViewTracksNotPlayingIcon=(ImageView)linearLayoutTrackFormTrack.
					findViewById(R.id.imageViewTracksNotPlayingIcon);
			
			// A row shows as playing only when its code matches the player's current content and
			// the player is playing, so a paused current track shows the not-playing icon.
			final boolean isPlaying = track.getCode().equals(
					getMediaPlayerService().getCurrentContenId())
					&& getMediaPlayerService().isPlaying();

			nowPlayinglayoutTracks.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
			imageViewTracksNotPlayingIcon.setVisibility(isPlaying?View.GONE:View.VISIBLE);
			
			
			artistDetailsItemName.setText(track.getName());

			artistDetailsItemRightInfo.setText(track.getDurationString());

			return container;
		}

		@Override
		public int numberOfSections() {
			return 1;
		}

		@Override
		public int numberOfRows(int section) {
			// No rows until setContentCollection supplies a collection, so an empty adapter still
			// shows the section header.
			return topTracks != null ? topTracks.getContentList().size() : 0;
		}

		@Override
		public Object getRowItem(int section, int row) {
			return topTracks != null ? topTracks.getContentList().get(row)
					: null;
		}

		@Override
		public boolean hasSectionHeaderView(int section) {
			return true;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			View headerContainer = getLayoutInflater().inflate(
					getResources().getLayout(R.layout.artist_top_buttons), null);
			handleTopTracksAndAlbumsButtonsEvents(headerContainer);
			headerContainer.setTag(VIEW_TYPE_HEADER);
			return headerContainer;
		}

		/**
		 * Turns an adapter index into a child index of the visible list by subtracting the first
		 * visible position, e.g. index 7 with position 5 first on screen gives child 2; an
		 * off-screen index gives null, as getChildAt does for out-of-range indexes.
		 */
		public View getBindedView(int index) {
			return listViewArtist.getListView().getChildAt(
					index
							- listViewArtist.getListView()
									.getFirstVisiblePosition());
		}
	}

	/**
	 * Album list with one section, sorted newest first, sharing the tab button header with the
	 * tracks list; tapping a row opens that album's screen.
	 */
	public class AlbumsItemAdapter extends SectionAdapter {
		LayoutInflater inflater;
		List<AlbumInfo> albumsList;
		MazikaBaseActivity context;
		ImageConfiguration imageConfiguration;

		/**
		 * Keeps its own image configuration sized for album covers, separate from the activity's
		 * artist picture configuration.
		 */
		public AlbumsItemAdapter(MazikaBaseActivity context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			int imageWidth = (int) context.getResources().getDimension(
					R.dimen.albums_item_album_img_width);
			imageConfiguration = new ImageConfiguration(false, false,
					imageWidth, imageWidth, context,
					R.drawable.place_holder);
		}

		@Override
		public boolean hasSectionHeaderView(int section) {
			return true;
		}

		/**
		 * Sorts the list from the collection in place before any row is bound, so row numbers in
		 * getRowView and the click handlers refer to the sorted order.
		 */
		public void setAlbumCollection(AlbumCollection albums) {
			this.albumsList = albums.getAlbumList();
			Collections.sort(albumsList, COMPARTOR_ALBUMS_YEAR);
		}

		@Override
		public int numberOfSections() {
			return 1;
		}

		@Override
		public int numberOfRows(int section) {
			return albumsList != null ? albumsList.size() : 0;
		}

		@Override
		public View getRowView(int section, final int row, View convertView,
				ViewGroup parent) {
			View container = convertView;

			// As in the tracks list, a header view is never reused as an album row.
			if (container == null || container.getTag() == VIEW_TYPE_HEADER) {
				container = inflater.inflate(R.layout.albums_item, parent,
						false);
			}

			LinearLayout linearlayoutAlbumsItemLayoutItem = (LinearLayout) container
					.findViewById(R.id.linearlayoutAlbumsItemLayoutItem);
			ImageView imageViewAlbumsItemAlbumImage = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemAlbumImage);

			TextView textViewAlbumsItemFormAlbumName = (TextView) container
					.findViewById(R.id.textViewAlbumsItemFormAlbumName);

			TextView textViewAlbumsItemFormAlbumYear = (TextView) container
					.findViewById(R.id.textViewAlbumsItemFormAlbumYear);

			textViewAlbumsItemFormAlbumName.setTypeface(Fonts.HELVETICA_NEUE);
			textViewAlbumsItemFormAlbumYear
					.setTypeface(Fonts.HELVETICA_NEUE_LIGHT);

			ImageView imageViewAlbumsItemstar1 = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemstar1);

			ImageView imageViewAlbumsItemstar2 = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemstar2);

			ImageView imageViewAlbumsItemstar3 = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemstar3);

			ImageView imageViewAlbumsItemstar4 = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemstar4);

			ImageView imageViewAlbumsItemstar5 = (ImageView) container
					.findViewById(R.id.imageViewAlbumsItemstar5);

			AlbumActivity.handleRatingAppearance(albumsList.get(row).getRating(),
					imageViewAlbumsItemstar1, imageViewAlbumsItemstar2,
					imageViewAlbumsItemstar3, imageViewAlbumsItemstar4,
					imageViewAlbumsItemstar5);

			textViewAlbumsItemFormAlbumYear.setText(albumsList.get(row)
					.getReleaseYear());
			textViewAlbumsItemFormAlbumName.setText(albumsList.get(row)
					.getName());

			getImageFetcher().loadAlbumCover(albumsList.get(row),
					imageViewAlbumsItemAlbumImage, imageConfiguration);
			// The row index is captured per binding, so a tap opens the album at the sorted
			// position bound there, passed under the "AlbumInfo" extra.
			linearlayoutAlbumsItemLayoutItem
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ArtistActivity.this,
									AlbumActivity.class);
							intent.putExtra("AlbumInfo",
									albumsList.get(row));
							startActivity(intent);
						}
					});
			return container;
		}

		@Override
		public Object getRowItem(int section, int row) {
			return albumsList != null ? albumsList.get(row) : null;
		}

		// newest release year first
		private Comparator<AlbumInfo> COMPARTOR_ALBUMS_YEAR = new Comparator<AlbumInfo>() {
			// Compares the second album's year with the first's, which reverses the natural order;
			// with years 2009 and 2015, 2015 sorts first.
			public int compare(AlbumInfo first, AlbumInfo second) {
				return second.getReleaseYear().compareTo(first.getReleaseYear());
			}
		};

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			View headerContainer = context.getLayoutInflater().inflate(
					context.getResources().getLayout(R.layout.artist_top_buttons), null);
			handleTopTracksAndAlbumsButtonsEvents(headerContainer);
			headerContainer.setTag(VIEW_TYPE_HEADER);
			return headerContainer;
		}
	}
}
