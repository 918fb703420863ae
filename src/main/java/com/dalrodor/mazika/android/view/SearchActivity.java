/*
 * Runs a search screen that sends the typed keyword to a paged backend search and shows the
 * matching songs, artists and albums in three lists, one per radio-button tab. A search starts
 * from the text watcher once three or more characters are typed, from the keyboard's search action
 * or from the search icon. Each path goes through doSearchOperation, which starts a
 * SearchOperation with the URL-encoded keyword and a page number. handleRequestFinished receives
 * the result, then either replaces the three collections (first page) or appends to them (load
 * more), and redraws whichever tab was last selected. The flags searchOperationActive,
 * deleteCachedLists and firstSearch, together with latestSearchKeyword and pageId, are shared by
 * all of these methods and decide whether a request may start and which view a tab shows.
 */
package com.dalrodor.mazika.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.robocon.SearchOperation;
import com.dalrodor.mazika.android.model.robbocon.AlbumCollection;
import com.dalrodor.mazika.android.model.robbocon.ArtistCollection;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.model.robbocon.SearchInfo;
import com.dalrodor.mazika.android.view.Adapters.SearchAlbumsAdapter;
import com.dalrodor.mazika.android.view.Adapters.SearchArtistsAdapter;
import com.dalrodor.mazika.android.view.Adapters.SearchSongsAdapter;
import com.dalrodor.mazika.android.view.dragginglist.PullAndLoadListView;
import com.dalrodor.mazika.android.view.dragginglist.PullAndLoadListView.OnLoadMoreListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cysalix.android.common.helper.Utilities;

/**
 * Registers itself on every SearchOperation through addRequsetObserver(this), so responses and
 * failures for both kinds of request arrive in handleRequestFinished.
 */
public class SearchActivity extends MazikaBaseActivity {

	/**
	 * Request id for a fresh search that fetches page 1 and replaces all three collections;
	 * handleRequestFinished compares ids with equals.
	 */
	public static final String REQUEST_ID_SEARCH_OPERATION = "REQUEST_ID_SEARCH_OPERATION";
	/**
	 * Request id for fetching the next page, whose results are appended to the existing
	 * collections instead of replacing them.
	 */
	public static final String REQUEST_ID_SEARCH_OPERATION_LOAD_MORE = "REQUEST_ID_SEARCH_OPERATION_LOAD_MORE";
	ImageView imageViewSearchBgBlurred;
	ImageView imageViewSearchCancel;
	ImageView imageViewSearchSearchIcon;
	RadioButton radioBtnSearchSongs, radioBtnSearchArtists, radioBtnSearchAlbums;
	RadioGroup radioGroupSearchSoArAl;
	EditText editTextSearchSearch;
	PullAndLoadListView listViewSearchSongs, listViewSearchArtists, listViewSearchAlbums;
	SearchSongsAdapter songsAdapter;
	SearchArtistsAdapter artistsAdapter;
	SearchAlbumsAdapter albumsAdapter;
	TextView textViewSearchNoResults, textViewSearchInstructions;

	ProgressBar progressBarSearchLoad;
	/**
	 * Set to true when a fresh search starts, and false when a load-more request starts; a tab
	 * with an empty collection shows the instructions while this is false and "no results" while
	 * it is true.
	 */
	boolean firstSearch = false;
	SearchOperation searchOperation;
	/**
	 * Read once in doOnCreate and handed to every new SearchSongsAdapter.
	 */
	int screenWidth;

	/**
	 * Start as empty collections so size checks before any search find empty lists; a first-page
	 * response replaces them with its own objects, and a load-more response appends into them.
	 */
	AlbumCollection albumsCollection;
	ArtistCollection artistsCollection;
	ContentCollection contentsCollection;
	Handler handlerUI;
	/**
	 * Page number the next request sends: doSearchOperation resets it to 1 and each applied
	 * response adds one, so a search asks for page 1, the first load-more asks for page 2, the
	 * next for page 3.
	 */
	int pageId = 1;
	// this will be primary used to not show a wrong list (using search
	// collection when all 3 collections are cleared instead)
	boolean deleteCachedLists = false;

	/**
	 * Totals reported by the last response, kept as strings because they are both shown on the
	 * radio buttons and parsed with Integer.parseInt for the load-more checks; the '%' shortcut
	 * sets them to "0".
	 */
	String totalArtistsNumber = "";
	String totalContentsNumber = "";
	String totalAlbumsNumber = "";

	/**
	 * Tab last chosen: 0 none yet, 1 songs, 2 artists, 3 albums;
	 * handleTabsListsAppearanceAfterSearch uses it to reopen the same tab after each response.
	 */
	int radiobtnClickedIndex;
	boolean searchOperationActive = false; // to avoid multiple search
											// operations from starting
	String latestSearchKeyword = "";
	/**
	 * Both star bitmaps are decoded once in doOnCreate and reused by every call of
	 * handleSearchRatingAppearance.
	 */
	private Bitmap ratingStarOff;
	private Bitmap ratingStarOn;

	/** This is the index and top of the first visible row */
	int indexSongs = 0;
	/**
	 * First visible row and the pixel offset of its top edge for each list, captured before
	 * load-more results redraw the lists, restored by setSelectionFromTop in the tab handlers and
	 * reset to 0 after a fresh search.
	 */
	int songsTop = 0;
	int indexArtists = 0;
	int artistsTop = 0;
	int indexAlbums = 0;
	int albumsTop = 0;



	/**
	 * Passes the layout resource to the base activity.
	 */
	public SearchActivity() {

		super(R.layout.serach);

	}

	/**
	 * Binds the views, creates empty collections, decodes the star bitmaps and wires every
	 * listener; idleStateRadioBtnsLists runs here while searchOperation is still null, so it only
	 * sets up the idle views and cancels nothing.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		this.radioBtnSearchSongs = (RadioButton) this.findViewById(R.id.radioBtnSearchSongs);
		this.radioBtnSearchArtists = (RadioButton) this.findViewById(R.id.radioBtnSearchArtists);
		this.radioBtnSearchAlbums = (RadioButton) this.findViewById(R.id.radioBtnSearchAlbums);
		this.radioGroupSearchSoArAl = (RadioGroup) this.findViewById(R.id.radioGroupSearchSoArAl);
		this.imageViewSearchCancel = (ImageView) this.findViewById(R.id.imageViewSearchCancel);
		this.imageViewSearchBgBlurred = (ImageView) this.findViewById(R.id.imageViewSearchBgBlurred);
		this.imageViewSearchSearchIcon = (ImageView) this.findViewById(R.id.imageViewSearchSearchIcon);
		this.editTextSearchSearch = (EditText) this.findViewById(R.id.editTextSearchSearch);
		this.listViewSearchArtists = (PullAndLoadListView) this.findViewById(R.id.listViewSearchArtists);
		this.listViewSearchAlbums = (PullAndLoadListView) this.findViewById(R.id.listViewSearchAlbums);
		this.listViewSearchSongs = (PullAndLoadListView) this.findViewById(R.id.listViewSearchSongs);
		this.textViewSearchNoResults = (TextView) this.findViewById(R.id.textViewSearchNoResults);
		this.textViewSearchInstructions = (TextView) this.findViewById(R.id.textViewSearchInstructions);
		this.progressBarSearchLoad = (ProgressBar) this.findViewById(R.id.progressBarSearchLoad);

		this.albumsCollection = new AlbumCollection();
		this.artistsCollection = new ArtistCollection();
		this.contentsCollection = new ContentCollection();

		// Together with SOFT_INPUT_STATE_VISIBLE below, this lets the keyboard open on the search
		// field as soon as the screen appears.
		editTextSearchSearch.setFocusableInTouchMode(true);
		editTextSearchSearch.requestFocus();
		
		ratingStarOff = UiEngine.drawableToBitmap(getResources().getDrawable(R.drawable.albums_item_star_unselected));
		ratingStarOn = UiEngine.drawableToBitmap(getResources().getDrawable(R.drawable.albums_item_star_selected));

		// show the keyboard when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Stays hidden until a fresh search starts.
		this.progressBarSearchLoad.setVisibility(View.GONE);

		// search operation call
		editTextSearchSearch.setOnEditorActionListener(new OnEditorActionListener() {

			// Reacts only to the keyboard's search action and returns true for it, so the keyboard
			// does not run its default action; any other action returns false. Empty text shows a
			// toast instead of searching.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (editTextSearchSearch.getText().toString() != null
							&& editTextSearchSearch.getText().toString().length() > 0) {
						try {
							// hide the keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editTextSearchSearch.getWindowToken(), 0);
							// Does nothing if a request is already running; a changed keyword is
							// then picked up when that request finishes.
							doSearchOperation();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						searchEmptyTxtHandle();
					}
					handled = true;
				}
				return handled;
			}
		});

		// load the next page when a list reaches its end
		listViewSearchSongs.setOnLoadMoreListener(new OnLoadMoreListener() {

			// Requests another page only while fewer songs are loaded than the reported total; a
			// load-more request fetches the next page for all three categories at once, so all
			// three listeners call the same method.
			public void onLoadMore() {
				try {
					if (contentsCollection.getContentList().size() < Integer.parseInt(totalContentsNumber)) {
						doSerachOperationOnLoadMore();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});

		listViewSearchAlbums.setOnLoadMoreListener(new OnLoadMoreListener() {

			public void onLoadMore() {
				try {
					if (albumsCollection.getAlbumList().size() < Integer.parseInt(totalAlbumsNumber)) {
						doSerachOperationOnLoadMore();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});

		listViewSearchArtists.setOnLoadMoreListener(new OnLoadMoreListener() {

			public void onLoadMore() {
				try {
					if (artistsCollection.getArtistList().size() < Integer.parseInt(totalArtistsNumber)) {
						doSerachOperationOnLoadMore();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});

		// Pull-to-refresh is turned off on all three lists, so only loading at the end of a list
		// is used.
		listViewSearchSongs.enablePull(false);
		listViewSearchArtists.enablePull(false);
		listViewSearchAlbums.enablePull(false);

		// Reuses the blurred background drawable held in a static field of HomeActivity.
		this.imageViewSearchBgBlurred.setBackgroundDrawable(HomeActivity.bitmapDrawableHomeBlurred);

		// screen width is passed to the songs adapter

		screenWidth = Utilities.getScreenWidth(this);

		idleStateRadioBtnsLists();

		
		// search as the user types
		searchListener();

		handleButtonsEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * onTextChanged runs on every edit. Three or more characters start a search at once. Fewer
	 * characters hide the lists, cancel any running request and mark the cached lists as outdated.
	 * Example: typing "abc" searches on the third character; typing "d" while that request runs is
	 * ignored by the guard, and when "abc" returns, handleRequestFinished sees "abcd" and searches
	 * again.
	 */
	private void searchListener() {
		editTextSearchSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sar, int arg1, int arg2, int arg3) {

				if (sar.toString().length() >= 3) {
					try {
						doSearchOperation();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// to hide not updated lists when typing
					deleteCachedLists = true;
					idleStateRadioBtnsLists();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Each radio button switches the visible tab. The cancel icon hides the keyboard and closes
	 * the screen with a slide-out animation. The search icon behaves like the keyboard's search
	 * action.
	 */
	private void handleButtonsEvents() {
		radioBtnSearchSongs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				songsClicked();

			}
		});
		radioBtnSearchArtists.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				artistsClicked();

			}
		});
		radioBtnSearchAlbums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				albumsClicked();

			}
		});
		imageViewSearchCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				SearchActivity.this.finish();
				// Called right after finish so the closing screen uses these animations instead of
				// the default transition.
				overridePendingTransition(R.anim.no_change, R.anim.push_right_out);
			}
		});
		imageViewSearchSearchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (editTextSearchSearch.getText().toString() != null
						&& editTextSearchSearch.getText().toString().length() > 0) {
					try {
						// hide the keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextSearchSearch.getWindowToken(), 0);
						doSearchOperation();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					searchEmptyTxtHandle();
				}
			}
		});
	}

	/**
	 * Uses the focused view's window token and does nothing when no view has focus.
	 */
	private void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Hides all three lists, then picks one view for the artists tab. Outdated lists reset to the
	 * idle state. A non-empty collection gets a new adapter and its saved scroll position
	 * restored. Before any fresh search the instructions are shown, and otherwise "no results" is
	 * shown together with the counts.
	 */
	private void artistsClicked() {
		radiobtnClickedIndex = 2;
		listViewSearchAlbums.setVisibility(View.GONE);
		listViewSearchSongs.setVisibility(View.GONE);
		listViewSearchArtists.setVisibility(View.GONE);

		if (deleteCachedLists) {
			idleStateRadioBtnsLists();
		} else if (artistsCollection != null && artistsCollection.getArtistList() != null
				&& artistsCollection.getArtistList().size() > 0) {
			artistsAdapter = new SearchArtistsAdapter(SearchActivity.this, artistsCollection, listViewSearchArtists);
			listViewSearchArtists.setAdapter(artistsAdapter);
			listViewSearchArtists.setVisibility(View.VISIBLE);
			textViewSearchNoResults.setVisibility(View.GONE);
			artistsAdapter.notifyDataSetChanged();
			listViewSearchArtists.setSelectionFromTop(indexArtists, artistsTop);
		} else if (!firstSearch) {
			// to avoid showing no results when user hasn't clicked search button
			textViewSearchNoResults.setVisibility(View.GONE);
			textViewSearchInstructions.setVisibility(View.VISIBLE);
		} else {
			textViewSearchNoResults.setVisibility(View.VISIBLE);
			textViewSearchInstructions.setVisibility(View.GONE);
			setNumberOfResultsOnRadioBtns();
		}

	}

	/**
	 * Shown when a search is asked for with an empty field.
	 */
	private void searchEmptyTxtHandle() {
		Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_empty_txt), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same four-way choice as artistsClicked, for the albums tab; this adapter receives its
	 * collection through a setter rather than its constructor.
	 */
	private void albumsClicked() {
		radiobtnClickedIndex = 3;
		listViewSearchAlbums.setVisibility(View.GONE);
		listViewSearchSongs.setVisibility(View.GONE);
		listViewSearchArtists.setVisibility(View.GONE);

		if (deleteCachedLists) {
			idleStateRadioBtnsLists();
		} else if (albumsCollection != null && albumsCollection.getAlbumList() != null
				&& albumsCollection.getAlbumList().size() > 0) {
			albumsAdapter = new SearchAlbumsAdapter(SearchActivity.this);
			albumsAdapter.setAlbumCollection(albumsCollection);
			listViewSearchAlbums.setAdapter(albumsAdapter);
			listViewSearchAlbums.setVisibility(View.VISIBLE);

			textViewSearchNoResults.setVisibility(View.GONE);
			albumsAdapter.notifyDataSetChanged();
			listViewSearchAlbums.setSelectionFromTop(indexAlbums, albumsTop);
		} else if (!firstSearch) {
			// to avoid showing no results when user hasn't clicked search button
			textViewSearchNoResults.setVisibility(View.GONE);
			textViewSearchInstructions.setVisibility(View.VISIBLE);
		} else {
			textViewSearchNoResults.setVisibility(View.VISIBLE);
			textViewSearchInstructions.setVisibility(View.GONE);
			setNumberOfResultsOnRadioBtns();
		}

	}

	/**
	 * Fetches page pageId, which was already advanced by the previous response, under the
	 * load-more request id. It skips the progress bar because the list shows its own loading
	 * footer, and it records the current text as the latest keyword. While a request is active it
	 * does nothing.
	 */
	private void doSerachOperationOnLoadMore() throws UnsupportedEncodingException {
		if (!searchOperationActive) {
			firstSearch = false;
			latestSearchKeyword = editTextSearchSearch.getText().toString();
			// URLEncoder with UTF-8 turns spaces into '+' and other reserved characters into %XX
			// escapes, so "a b" is sent as "a+b".
			searchOperation = new SearchOperation(REQUEST_ID_SEARCH_OPERATION_LOAD_MORE, false, SearchActivity.this, URLEncoder.encode(editTextSearchSearch.getText().toString(), "UTF-8"), pageId);
			searchOperation.addRequsetObserver(this);
			searchOperationActive = true;
			searchOperation.execute();
		}
	}

	/**
	 * Starts a fresh search unless a request is active. A keyword containing '%' never reaches the
	 * backend: the collections are cleared and zero counts with "no results" are shown locally.
	 */
	private void doSearchOperation() throws UnsupportedEncodingException {
		if (!searchOperationActive) {
			// a keyword containing % shows empty results without searching
			if(editTextSearchSearch.getText().toString().contains("%")){
				firstSearch = true;
				artistsCollection.getArtistList().clear();
				albumsCollection.getAlbumList().clear();
				contentsCollection.getContentList().clear();
				idleStateRadioBtnsLists();
				// Must follow idleStateRadioBtnsLists, which sets this flag to true when an
				// operation exists; leaving it true would send every tab back to the idle view
				// instead of "no results".
				deleteCachedLists = false;
				// Runs after the idle call because that call shows the instructions.
				textViewSearchInstructions.setVisibility(View.GONE);
				textViewSearchNoResults.setVisibility(View.VISIBLE);
				totalAlbumsNumber = "0";
				totalArtistsNumber = "0";
				totalContentsNumber = "0";
				setNumberOfResultsOnRadioBtns();
			}else {
				// show search tips if the search phrase is long
				
				if(editTextSearchSearch.getText().toString().length()>32){
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_long_phrase), Toast.LENGTH_SHORT).show();
				}
				
				firstSearch = true;
				// A fresh search always starts again from page 1.
				pageId = 1;
				latestSearchKeyword = editTextSearchSearch.getText().toString();
				searchOperation = new SearchOperation(REQUEST_ID_SEARCH_OPERATION, false, SearchActivity.this, URLEncoder.encode(editTextSearchSearch.getText().toString(), "UTF-8"), pageId);
				searchOperation.addRequsetObserver(this);
				searchOperationActive = true;
				searchOperation.execute();
				// The progress bar is shown only for a fresh search and is hidden again when its
				// response or failure arrives.
				progressBarSearchLoad.setVisibility(View.VISIBLE);
				textViewSearchInstructions.setVisibility(View.GONE);
				textViewSearchNoResults.setVisibility(View.GONE);
			}
		
		}
	}

	/**
	 * Same four-way choice as artistsClicked, for the songs tab; the adapter gets the screen width
	 * and receives the collection through a setter.
	 */
	private void songsClicked() {
		radiobtnClickedIndex = 1;
		listViewSearchAlbums.setVisibility(View.GONE);
		listViewSearchSongs.setVisibility(View.GONE);
		listViewSearchArtists.setVisibility(View.GONE);

		if (deleteCachedLists) {
			idleStateRadioBtnsLists();
		} else if (contentsCollection != null && contentsCollection.getContentList() != null
				&& contentsCollection.getContentList().size() > 0) {
			songsAdapter = new SearchSongsAdapter(SearchActivity.this, screenWidth, listViewSearchSongs);
			songsAdapter.setContentCollectionTracks(contentsCollection);
			listViewSearchSongs.setAdapter(songsAdapter);
			listViewSearchSongs.setVisibility(View.VISIBLE);
			textViewSearchNoResults.setVisibility(View.GONE);
			songsAdapter.notifyDataSetChanged();
			listViewSearchSongs.setSelectionFromTop(indexSongs, songsTop);
		} else if (!firstSearch) {
			// to avoid showing no results when user hasn't clicked search button
			textViewSearchNoResults.setVisibility(View.GONE);
			textViewSearchInstructions.setVisibility(View.VISIBLE);
		} else {
			textViewSearchNoResults.setVisibility(View.VISIBLE);
			textViewSearchInstructions.setVisibility(View.GONE);
			setNumberOfResultsOnRadioBtns();
		}

	}

	/**
	 * Shows a list's load footer while its loaded count differs from its total. Example: 20 of 45
	 * songs keeps loading enabled, and 45 of 45 disables it.
	 */
	private void handleLoadMoreVisibility() {
		if (contentsCollection.getContentList().size() != Integer.parseInt(totalContentsNumber)) {
			listViewSearchSongs.enableLoad();
		} else {
			listViewSearchSongs.disableLoad();
		}
		if (artistsCollection.getArtistList().size() != Integer.parseInt(totalArtistsNumber)) {
			listViewSearchArtists.enableLoad();
		} else {
			listViewSearchArtists.disableLoad();
		}
		if (albumsCollection.getAlbumList().size() != Integer.parseInt(totalAlbumsNumber)) {
			listViewSearchAlbums.enableLoad();
		} else {
			listViewSearchAlbums.disableLoad();
		}
	}

	/**
	 * A successful response is dropped when the text changed since the request. If the new text
	 * still has three or more characters a new search starts; if it is shorter the idle state is
	 * shown. Otherwise the response is applied as a fresh result or as an appended page, depending
	 * on its id.
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable throwable, Object resulObject) {
		if (throwable == null) {

			if (requestId.equals(REQUEST_ID_SEARCH_OPERATION)
					|| requestId.equals(REQUEST_ID_SEARCH_OPERATION_LOAD_MORE)) {
				if (resulObject instanceof SearchInfo) {
					// to make sure the search operation happens to the current
					// keyword in the edittext because this function could be
					// triggered
					// much after the user has changed the keyword
					if (!editTextSearchSearch.getText().toString().equals(latestSearchKeyword)
							&& editTextSearchSearch.getText().toString().length() >= 3) {
						try {
							// Must be cleared first, because doSearchOperation returns without
							// doing anything while the flag is set.
							searchOperationActive = false;
							doSearchOperation();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (!editTextSearchSearch.getText().toString().equals(latestSearchKeyword)
							&& editTextSearchSearch.getText().toString().length() < 3) {
						idleStateRadioBtnsLists();
					}

					else {
						if (requestId.equals(REQUEST_ID_SEARCH_OPERATION)) {
							// skip results of a cancelled search operation
							if (!searchOperation.isCancelled()) {
								listViewSearchAlbums.setVisibility(View.GONE);
								listViewSearchArtists.setVisibility(View.GONE);
								listViewSearchSongs.setVisibility(View.GONE);

								progressBarSearchLoad.setVisibility(View.GONE);

								// order of lists per each radio button
								// order =
								// songs=1, artists=2, albums=3,
								albumsCollection = ((SearchInfo) resulObject).albumsCollection;
								artistsCollection = ((SearchInfo) resulObject).artistsCollection;
								contentsCollection = ((SearchInfo) resulObject).contenetsCollection;

								totalArtistsNumber = ((SearchInfo) resulObject).getTotalArtistsNumber();
								totalAlbumsNumber = ((SearchInfo) resulObject).getTotalAlbumsNumber();
								totalContentsNumber = ((SearchInfo) resulObject).getTotalContentsNumber();
								deleteCachedLists = false;
								// After page 1 is applied the next load-more asks for page 2.
								pageId = pageId + 1;
								// A fresh result starts every list at its top.
								indexSongs = 0;
								songsTop = 0;
								indexArtists = 0;
								artistsTop = 0;
								indexAlbums = 0;
								albumsTop = 0;

								handleTabsListsAppearanceAfterSearch();

								// Cleared only after the tab is redrawn, so no other request can
								// start while the state is being updated.
								searchOperationActive = false;
								handleLoadMoreVisibility();
							}
						} else if (requestId.equals(REQUEST_ID_SEARCH_OPERATION_LOAD_MORE)) {
							// skip results of a cancelled search operation
							if (!searchOperation.isCancelled()) {
								progressBarSearchLoad.setVisibility(View.GONE);
								listViewSearchAlbums.setVisibility(View.GONE);
								listViewSearchArtists.setVisibility(View.GONE);
								listViewSearchSongs.setVisibility(View.GONE);

								// Totals are refreshed from every page, so the load-more checks
								// always compare against the latest counts.
								totalArtistsNumber = ((SearchInfo) resulObject).getTotalArtistsNumber();
								totalAlbumsNumber = ((SearchInfo) resulObject).getTotalAlbumsNumber();
								totalContentsNumber = ((SearchInfo) resulObject).getTotalContentsNumber();
								// One request serves all three lists, so all three loading footers
								// are stopped.
								listViewSearchSongs.onLoadMoreComplete();
								listViewSearchArtists.onLoadMoreComplete();
								listViewSearchAlbums.onLoadMoreComplete();

								// Save the scroll position of each list
								indexArtists = listViewSearchArtists.getFirstVisiblePosition();
								View vArt = listViewSearchArtists.getChildAt(0);
								artistsTop = (vArt == null) ? 0 : vArt.getTop();

								indexAlbums = listViewSearchAlbums.getFirstVisiblePosition();
								View vAl = listViewSearchAlbums.getChildAt(0);
								albumsTop = (vAl == null) ? 0 : vAl.getTop();

								indexSongs = listViewSearchSongs.getFirstVisiblePosition();
								View vSo = listViewSearchSongs.getChildAt(0);
								songsTop = (vSo == null) ? 0 : vSo.getTop();

								AlbumCollection tempAlbumCollection = new AlbumCollection();
								ArtistCollection tempArtistCollection = new ArtistCollection();
								ContentCollection tempContentCollection = new ContentCollection();

								tempAlbumCollection = ((SearchInfo) resulObject).albumsCollection;
								tempArtistCollection = ((SearchInfo) resulObject).artistsCollection;
								tempContentCollection = ((SearchInfo) resulObject).contenetsCollection;

								// Hands the page's three collections on to be appended to the
								// current ones.
								addSearchLoadMoreToExistingCollection(tempAlbumCollection, tempArtistCollection,
										tempContentCollection);

								deleteCachedLists = false;
								pageId = pageId + 1;

								handleTabsListsAppearanceAfterSearch();

								searchOperationActive = false;
								handleLoadMoreVisibility();

							}
						}
					}
				}
			}
		} else {
			// On failure the request flag is cleared and the progress bar and loading footers are
			// stopped, so a new search or load-more can start; the base class then handles the
			// error.
			if (requestId.equals(REQUEST_ID_SEARCH_OPERATION)
					|| requestId.equals(REQUEST_ID_SEARCH_OPERATION_LOAD_MORE)) {
				searchOperationActive = false;
				progressBarSearchLoad.setVisibility(View.GONE);
				listViewSearchSongs.onLoadMoreComplete();
				listViewSearchArtists.onLoadMoreComplete();
				listViewSearchAlbums.onLoadMoreComplete();
			}
			super.handleRequestFinished(requestId, throwable, resulObject);
		}
	}

	/**
	 * Appends a page to each collection only while that collection is below its total, using the
	 * totals just updated. Example: 40 albums with a total of 45 plus a page of 5 gives 45; a
	 * later page adds no albums, even while songs keep paging.
	 */
	private void addSearchLoadMoreToExistingCollection(AlbumCollection tempAlbumCollection,
			ArtistCollection tempArtistCollection, ContentCollection tempContentCollection) {
		if (albumsCollection.getAlbumList().size() < Integer.parseInt(totalAlbumsNumber)) {
			for (int i = 0; i < tempAlbumCollection.getAlbumList().size(); i++) {
				albumsCollection.getAlbumList().add(tempAlbumCollection.getAlbumList().get(i));
			}
		}

		if (artistsCollection.getArtistList().size() < Integer.parseInt(totalArtistsNumber)) {
			for (int i = 0; i < tempArtistCollection.getArtistList().size(); i++) {
				artistsCollection.getArtistList().add(tempArtistCollection.getArtistList().get(i));
			}
		}

		if (contentsCollection.getContentList().size() < Integer.parseInt(totalContentsNumber)) {
			for (int i = 0; i < tempContentCollection.getContentList().size(); i++) {
				contentsCollection.getContentList().add(tempContentCollection.getContentList().get(i));
			}
		}
	}

	/**
	 * Refreshes the counts on the buttons, then reopens the tab last chosen so that a new result
	 * does not switch tabs. With no tab chosen yet, the songs button is checked and the songs tab
	 * is shown.
	 */
	private void handleTabsListsAppearanceAfterSearch() {

		listViewSearchAlbums.setVisibility(View.GONE);
		listViewSearchArtists.setVisibility(View.GONE);
		listViewSearchSongs.setVisibility(View.GONE);
		setNumberOfResultsOnRadioBtns();
		textViewSearchInstructions.setVisibility(View.GONE);

		// check if a list was selected and if so then view the list that has
		// been selected before the recent search operation this is to avoid the
		// list changing automatically to a different one each time we do a
		// search operation
		if (radiobtnClickedIndex == 0) {
			// nothing was selected before so show songs list by default
			radioBtnSearchSongs.setChecked(true);
			songsClicked();
		} else if (radiobtnClickedIndex == 1) {
			songsClicked();
		} else if (radiobtnClickedIndex == 2) {
			artistsClicked();
		} else if (radiobtnClickedIndex == 3) {
			albumsClicked();
		}

	}

	/**
	 * Appends each total in parentheses to its tab label, so a songs total of "12" shows as the
	 * label followed by " (12)".
	 */
	private void setNumberOfResultsOnRadioBtns() {
		radioBtnSearchSongs.setText(getResources().getString(R.string.playlists_tracks) + " (" + totalContentsNumber
				+ ")");
		radioBtnSearchAlbums.setText(getResources().getString(R.string.artist_albums) + " (" + totalAlbumsNumber + ")");
		radioBtnSearchArtists.setText(getResources().getString(R.string.menu_artists) + " (" + totalArtistsNumber + ")");

	}

	/**
	 * Hides the lists and progress bar, removes the counts from the labels and shows the
	 * instructions. Once any operation has been created it is cancelled with interruption allowed,
	 * the cached lists are marked outdated and the request flag is cleared. searchOperation is
	 * never set back to null, so every later idle call does this as well.
	 */
	private void idleStateRadioBtnsLists() {
		listViewSearchAlbums.setVisibility(View.GONE);
		listViewSearchArtists.setVisibility(View.GONE);
		listViewSearchSongs.setVisibility(View.GONE);
		progressBarSearchLoad.setVisibility(View.GONE);
		radioBtnSearchSongs.setText(getResources().getString(R.string.playlists_tracks));
		radioBtnSearchAlbums.setText(getResources().getString(R.string.artist_albums));
		radioBtnSearchArtists.setText(getResources().getString(R.string.menu_artists));

		textViewSearchNoResults.setVisibility(View.GONE);
		textViewSearchInstructions.setVisibility(View.VISIBLE);

		if (searchOperation != null) {
			deleteCachedLists = true;
			searchOperation.cancel(true);
			searchOperationActive = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The base class's unbindDrawables is given the root container once the activity is
		// destroyed.
		unbindDrawables(findViewById(R.id.layoutMainContainerSearch));
	}
	
	/**
	 * Turns all five stars off, then turns on as many leading stars as the rating rounded up.
	 * Example: 2.3 falls in the "<= 3.0" branch and lights three stars. A rating of 0 or less, or
	 * above 5.0, leaves all five off.
	 */
	public void handleSearchRatingAppearance(double rating, ImageView im1, ImageView im2, ImageView im3, ImageView im4, ImageView im5) {
		im1.setImageBitmap(ratingStarOff);
		im2.setImageBitmap(ratingStarOff);
		im3.setImageBitmap(ratingStarOff);
		im4.setImageBitmap(ratingStarOff);
		im5.setImageBitmap(ratingStarOff);

		if (rating <= 0) {
			// unrated: all stars stay off
		} else if (rating <= 1.0) {
			im1.setImageBitmap(ratingStarOn);
		} else if (rating <= 2.0) {
			im1.setImageBitmap(ratingStarOn);
			im2.setImageBitmap(ratingStarOn);
		} else if (rating <= 3.0) {
			im1.setImageBitmap(ratingStarOn);
			im2.setImageBitmap(ratingStarOn);
			im3.setImageBitmap(ratingStarOn);
		} else if (rating <= 4.0) {
			im1.setImageBitmap(ratingStarOn);
			im2.setImageBitmap(ratingStarOn);
			im3.setImageBitmap(ratingStarOn);
			im4.setImageBitmap(ratingStarOn);
		} else if (rating <= 5.0) {
			im1.setImageBitmap(ratingStarOn);
			im2.setImageBitmap(ratingStarOn);
			im3.setImageBitmap(ratingStarOn);
			im4.setImageBitmap(ratingStarOn);
			im5.setImageBitmap(ratingStarOn);
		}

	}

}
