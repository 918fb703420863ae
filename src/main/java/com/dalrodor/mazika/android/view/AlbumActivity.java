/*
 * Shows one album: its name, release year and track count, star rating, cover, a playable track
 * list and an optional ad. The album arrives either as a serialized AlbumInfo extra or as an id
 * extra. With only an id, doOnCreate starts an info download; its result in handleRequestFinished
 * fills the header and then starts the track download. With an AlbumInfo, the header is filled at
 * once and the tracks are fetched directly. Every backend operation reports back through
 * handleRequestFinished, keyed by the request ids declared here, and playback callbacks refresh
 * the now-playing marker on the affected on-screen row.
 */
package com.dalrodor.mazika.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAdForSpecificWindowConstrained;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadAlbumInfoFromAlbumIdOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdConstraintTargetTypeEnum;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.Adapters.SongsAdapter;
import com.dalrodor.mazika.android.view.component.AdLayout;
import com.dalrodor.mazika.android.view.component.LoadingView;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.util.List;

import net.cysalix.android.common.helper.Utilities;

public class AlbumActivity extends MazikaBaseActivity{

	/**
	 * Request ids passed to backend operations and matched in handleRequestFinished; only the
	 * details and info ids belong to requests started in this class.
	 */
	public static final Integer REQUEST_ID_ALBUM_DETAILS = 0;
	public static final Integer REQUEST_ID_ADD_TO_FAVORITE = 1;
	public static final Integer REQUEST_ID_REMOVE_FROM_FAVORITE = 2;
	public static final Integer REQUEST_ID_ALBUM_INFO = 4;


	/**
	 * Intent extra keys: an album id, which is read first, or a serialized AlbumInfo, which is
	 * read only when no id is given.
	 */
	public static final String EXTRA_ALBUM_INFO = "AlbumInfo" ;
	public static final String EXTRA_ALBUM_ID = "AlbumID" ;

	TextView 									textViewAlbumFormTitle;
	TextView            						textViewAlbumFormAlbumName;
	TextView          							textViewAlbumFormAlbumDescription;
	TextView          							textViewAlbumFormPlayAll;
	ListView          							listViewAlbumFormTracks;
	LinearLayout 								linearLayoutAlbumBack;
	RelativeLayout 								relativeLayoutAlbumFormPlayAll;
	RelativeLayout 								relativeLayoutAlbumFormShare;
	ImageView           						buttonAlbumFormPlayAll;

	SongsAdapter 						songsAdapter;

	/**
	 * Set from the intent extra or from the info download; it stays null until one of them
	 * supplies it, which the click handlers check for.
	 */
	private AlbumInfo albumInfo;

	/**
	 * Track collection from the details download; updateContentView uses its order to map a
	 * Content to a list row.
	 */
	private ContentCollection albumTracks;


	LinearLayout linearLayoutAlbumSharePlayAll ;

	AdLayout adLayoutAlbum ;


	ImageView                                	imageViewAlbumFormImage;
	ImageView                                	imageViewAlbumFormStar1;
	ImageView                                	imageViewAlbumFormStar2;
	ImageView                                	imageViewAlbumFormStar3;
	ImageView                                	imageViewAlbumFormStar4;
	ImageView                                	imageViewAlbumFormStar5;

	/**
	 * Cover size in pixels, used as both the width and the height of the image configuration.
	 */
	int											mImageThumbSize;
	private ImageConfiguration					mImageConfiguration;


	LoadingView loadingViewAlbum;

	private String albumId;

	public AlbumActivity() {
		super(R.layout.album, true, true);
	}

	/**
	 * First ad window configured for the album details screen, or null; chosen in doOnCreate and
	 * reused when the ad response arrives.
	 */
	MazAdsBaseWindowDTO ad ;

	/**
	 * String id for the ad request, compared with equals, unlike the Integer ids above.
	 */
	private static final String REQUEST_ID_GET_ADS_OPERATION = "REQUEST_ID_GET_ADS_OPERATION";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linearLayoutAlbumMainContent);
		mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));

		loadingViewAlbum = (LoadingView)findViewById(R.id.loadingViewAlbum);
		// get the album id provided in the intent.

		this.albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);

		// An id extra takes precedence, so the serialized AlbumInfo is read only when no id was
		// supplied.
		if(this.albumId==null)
			this.albumInfo = (AlbumInfo) getIntent().getSerializableExtra(EXTRA_ALBUM_INFO);

				textViewAlbumFormTitle = (TextView)findViewById(R.id.textViewAlbumFormTitle);
		textViewAlbumFormAlbumName = (TextView)findViewById(R.id.textViewAlbumFormAlbumName);
		textViewAlbumFormAlbumDescription = (TextView)findViewById(R.id.textViewAlbumFormAlbumDescription);
		textViewAlbumFormPlayAll = (TextView)findViewById(R.id.textViewAlbumFormPlayAll);
		listViewAlbumFormTracks = (ListView)findViewById(R.id.listViewAlbumFormTracks);
		linearLayoutAlbumBack = (LinearLayout)findViewById(R.id.linearLayoutAlbumBack);
		relativeLayoutAlbumFormPlayAll = (RelativeLayout)findViewById(R.id.relativeLayoutAlbumFormPlayAll);
		relativeLayoutAlbumFormShare = (RelativeLayout)findViewById(R.id.relativeLayoutAlbumFormShare);


		relativeLayoutAlbumFormShare.setVisibility(View.GONE);

		buttonAlbumFormPlayAll = (ImageView)findViewById(R.id.buttonAlbumFormPlayAll);

		linearLayoutAlbumSharePlayAll = (LinearLayout) findViewById(R.id.linearLayoutAlbumSharePlayAll);

		imageViewAlbumFormImage = (ImageView)findViewById(R.id.imageViewAlbumFormImage);
		imageViewAlbumFormStar1 = (ImageView)findViewById(R.id.imageViewAlbumFormStar1);
		imageViewAlbumFormStar2 = (ImageView)findViewById(R.id.imageViewAlbumFormStar2);
		imageViewAlbumFormStar3 = (ImageView)findViewById(R.id.imageViewAlbumFormStar3);
		imageViewAlbumFormStar4 = (ImageView)findViewById(R.id.imageViewAlbumFormStar4);
		imageViewAlbumFormStar5 = (ImageView)findViewById(R.id.imageViewAlbumFormStar5);


		// English and Arabic locales get their own title and name fonts; other languages keep the
		// layout's defaults.
		if(getResources().getConfiguration().locale.getLanguage().equals("en"))
		{
			textViewAlbumFormTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			textViewAlbumFormAlbumName.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
		}
		else if(getResources().getConfiguration().locale.getLanguage().equals("ar"))
		{
			textViewAlbumFormTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			textViewAlbumFormAlbumName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
		}

		textViewAlbumFormAlbumDescription.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
		textViewAlbumFormPlayAll.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);

		handleButtonsEvents();

		mImageThumbSize = (int) getResources().getDimension(R.dimen.artist_artist_image_width);


		mImageConfiguration = new ImageConfiguration(false,false,mImageThumbSize, mImageThumbSize, this,R.drawable.place_holder);

		songsAdapter = new SongsAdapter(this, Utilities.getScreenWidth(this), listViewAlbumFormTracks);

		// Empty, non-selectable footer whose minimum height leaves blank space after the last
		// track. It is added here, before handleRequestFinished sets the adapter, which older
		// ListView versions require.
		LinearLayout btnAddMore = new LinearLayout(this);
		btnAddMore.setMinimumHeight((int)getResources().getDimension(R.dimen.base_activity_emppty_space_height));
		listViewAlbumFormTracks.addFooterView(btnAddMore, null, false);
		listViewAlbumFormTracks.setFooterDividersEnabled(false);

		// The views and songsAdapter must already exist because updateAlbumInfo writes to both.
		// The id is then taken from the album so that the ad request below can target it.
		if (this.albumInfo != null)
		{
			updateAlbumInfo();
			this.albumId = albumInfo.getId();
		}

		// Exactly one download starts here: the info download when only an id is known, which
		// later triggers the track download, or otherwise the track download directly.
		if(this.albumInfo==null)
			downloadAlbumInfo(albumId);
		else
			downloadAlbumData();

		if(UiEngine.isInternalAdsEnabled())
		{
			ad = getAlbumAd();

			if(ad != null)
			{
				// Asks for the ad constrained to this album's id; the response comes back under
				// REQUEST_ID_GET_ADS_OPERATION.
				GetAdForSpecificWindowConstrained getAdsOperation = new GetAdForSpecificWindowConstrained(REQUEST_ID_GET_ADS_OPERATION ,
						false ,AlbumActivity.this, MazAdApplicableScreensEnum.ALBUM_DETAILS , ad.getId(),MazAdConstraintTargetTypeEnum.ALBUM, albumId);
				getAdsOperation.addRequsetObserver(this);
				getAdsOperation.execute();
			}
		}



	}

	/**
	 * Creates the ad layout once and appends it under the share and play-all row; later calls keep
	 * the existing layout.
	 */
	private void inflateAdView()
	{

		if(adLayoutAlbum==null)
		{
			adLayoutAlbum = new AdLayout(AlbumActivity.this);
			adLayoutAlbum.setUpMazAd(ad);
			linearLayoutAlbumSharePlayAll.addView(adLayoutAlbum);
			adLayoutAlbum.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.artist_share_paly_all_bottom_padd));
			adLayoutAlbum.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	private void updateAlbumInfo()
	{
		textViewAlbumFormAlbumName.setText(albumInfo.getName());

		// The year and the track count are joined with a separator only when the year is
		// non-empty. For example, year 2010 with 12 tracks gives "2010 | 12 " plus the tracks
		// string, while an empty year gives just "12 " plus that string.
		textViewAlbumFormAlbumDescription.setText(albumInfo.getReleaseYear() + (albumInfo.getReleaseYear().length() > 0?" | ":"") + albumInfo.getNumberOfTracks() + " " + getResources().getString(R.string.general_tracks));

		handleRatingAppearance(albumInfo.getRating(), imageViewAlbumFormStar1, imageViewAlbumFormStar2, imageViewAlbumFormStar3, imageViewAlbumFormStar4, imageViewAlbumFormStar5);

		getImageFetcher().loadAlbumCover(albumInfo, imageViewAlbumFormImage, mImageConfiguration);

		songsAdapter.setCollectionName(albumInfo.getName());
	}


	private void downloadAlbumInfo(String albumId) {
		// The info is requested in Arabic when the current language is right-to-left, otherwise in
		// English; a null id starts no request, so no album data arrives.
		String language = UiEngine.isCurrentLanguageRTL(this)?"ar":"en";
		if (albumId != null)
			new DownloadAlbumInfoFromAlbumIdOperation(REQUEST_ID_ALBUM_INFO ,
					false , this, language, albumId).addRequsetObserver(this).execute();
	}


	private void downloadAlbumData()
	{
		// Caches the album's collection with 7*24, that is 168, as the caching value; albumInfo
		// must be set before this is called.
		CollectionCachingInfo collectionInfo = new CollectionCachingInfo(ContentCollection.class, albumInfo, (7*24));

		new DownloadCollectionOperation(REQUEST_ID_ALBUM_DETAILS ,
				this, collectionInfo).addRequsetObserver(this).execute();
	}

	private void handleButtonsEvents()
	{
		linearLayoutAlbumBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		relativeLayoutAlbumFormShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(albumInfo != null)
					UiEngine.shareButtonClick(AlbumActivity.this, albumInfo);
				}
			});

		// Plays the whole loaded collection from index 0 under the album name, then refreshes the
		// rows so the now-playing state redraws. Nothing happens until both the tracks and the
		// album info are present.
		buttonAlbumFormPlayAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(songsAdapter.getContentCollection() != null && albumInfo != null)
				{
					getMediaPlayerService().playCollection(0,songsAdapter.getContentCollection(), albumInfo.getName());
					songsAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {

		// Successful results are dispatched by request id; any error goes to the base class
		// handling instead.
		if(error == null)
		{
			if(requestId.equals(REQUEST_ID_GET_ADS_OPERATION))
			{
				// An ad response is a list stored in the shared ads checksum map under this
				// layout's key, before the layout is set up again without arguments.
				if(resulObject != null)
				{
					inflateAdView();
					adLayoutAlbum.setUpMazAd(ad);
					AdsManager.getInstance().getAdsCheckSumMap().put(adLayoutAlbum.getKey(), (List)resulObject);
					adLayoutAlbum.setUpMazAd();
				}
			}


			// Integer ids are compared by reference against the same constants passed to the
			// operations. The track result hides the loading view, reveals play-all, and attaches
			// the adapter only now, after the footer was added.
			if (requestId == REQUEST_ID_ALBUM_DETAILS) {
				albumTracks = (ContentCollection) resulObject;
				loadingViewAlbum.setVisibility(View.GONE);
				relativeLayoutAlbumFormPlayAll.setVisibility(View.VISIBLE);
				songsAdapter.setContentCollectionTracks(albumTracks);
				listViewAlbumFormTracks.setAdapter(songsAdapter);

			} else if (requestId == REQUEST_ID_ADD_TO_FAVORITE) {
				Toast.makeText(this, R.string.song_added_to_favorite_playlist_msg,
						Toast.LENGTH_SHORT).show();
			} else if (requestId == REQUEST_ID_REMOVE_FROM_FAVORITE) {
				Toast.makeText(this, R.string.song_removed_to_favorite_playlist_msg,
						Toast.LENGTH_SHORT).show();
			} else if (requestId == REQUEST_ID_ALBUM_INFO) {
				// Info fetched by id fills the header first and then fetches the tracks, because
				// the track download needs albumInfo set.
				albumInfo = (AlbumInfo)resulObject;
				updateAlbumInfo();
				downloadAlbumData();
			}
		}
		else
		{
			super.handleRequestFinished(requestId, error, resulObject);
		}

	}

	/**
	 * Lights stars from the left, rounding the rating up to a whole number: 0.5 lights one star,
	 * 3.5 lights four and 5 lights all five. Ratings of zero or below, and ratings above five,
	 * leave all five stars off, because every star is reset first and no branch matches.
	 */
	public static void handleRatingAppearance(double rating, ImageView im1, ImageView im2, ImageView im3, ImageView im4, ImageView im5)
	{
		im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_OFF);
		im2.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_OFF);
		im3.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_OFF);
		im4.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_OFF);
		im5.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_OFF);

		// an unrated album keeps all stars off
		if(rating <= 0)
			return;

		if(rating <= 1 && rating > 0)
		{
			im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
		}
		else if(rating <= 2)
		{
			im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im2.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
		}
		else if(rating <= 3)
		{
			im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im2.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im3.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
		}
		else if(rating <= 4)
		{
			im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im2.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im3.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im4.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
		}
		else if(rating <=5)
		{
			im1.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im2.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im3.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im4.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
			im5.setImageBitmap(UiEngine.Bitmaps.RATING_STAR_ON);
		}
	}

	/**
	 * Returns the first configured ad window for the album details screen, or null when none
	 * exists.
	 */
	private MazAdsBaseWindowDTO getAlbumAd() {
		List<MazAdsBaseWindowDTO> ads = AdsManager.getInstance().getAdsBaseWindowDTOList();
		for(MazAdsBaseWindowDTO dto:ads)
		{
			if(dto.getScreen()== MazAdApplicableScreensEnum.ALBUM_DETAILS)
				return dto;
		}
		return null;
	}

    /**
     * Updates only the on-screen row of the given track. The content's index in the collection
     * minus the first visible position gives the child index; for example, track 7 with row 5 at
     * the top is child 2. Rows scrolled out of view have no child and are skipped. The marker
     * shows while that track is the service's current content and is playing or buffering.
     */
    private void updateContentView(Content content) {
        if (null != content && null != albumTracks) {
            int index = albumTracks.getContentList().indexOf(content);
            if (-1 != index) {
                // get the position of the view
                int p = index - listViewAlbumFormTracks.getFirstVisiblePosition();
                // get the nth Child View
                View contentView = listViewAlbumFormTracks.getChildAt(p);
                if (null != contentView) {

					LinearLayout 				nowPlayinglayoutTracks = (LinearLayout)contentView.findViewById(R.id.nowPlayinglayoutTracks);
					ImageView 					imageViewTracksNotPlayingIcon = (ImageView)contentView.findViewById(R.id.imageViewTracksNotPlayingIcon);
                    boolean visible = (content.getCode().equals(getMediaPlayerService().getCurrentContenId()) && (getMediaPlayerService().isPlaying() || getMediaPlayerService().isBuffering()));
                    nowPlayinglayoutTracks.setVisibility(visible ? View.VISIBLE : View.GONE);
                    imageViewTracksNotPlayingIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
                    songsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each playback callback keeps the base behaviour and then refreshes the affected row.
     */
    @Override
    public void onContentPlaying(Content content) {
        super.onContentPlaying(content);
        updateContentView(content);
    }

    @Override
    public void onContentComplete(Content content, Throwable exception) {
        super.onContentComplete(content, exception);
        updateContentView(content);
    }

    @Override
    public void onContentBuffering(Content content) {
        super.onContentBuffering(content);
        updateContentView(content);
    }
	/**
	 * Releases the drawables of the whole content tree after the base teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.linearLayoutAlbumMainContent));
	}

}
