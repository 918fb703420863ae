/*
 * Feeds a ListView of downloaded songs: a transparent header row sits at position 0 and each
 * Content follows, so list position p shows contentsList item p - 1. getView reads each item's
 * download queue status from UserManager to show a play button, a progress spinner or a retry
 * button, and binds the delete, play and retry clicks. One row at a time can slide open to reveal
 * a delete button. showDeleteButton and hideDeleteButton record that row's list position in
 * deleteButtonOnScreenIndex and animate the row if it is on screen, and getView uses the same
 * index to lay out rows as they are rebound. Deleting removes the item in UserManager and from the
 * list, then refreshes the adapter.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.DownloadQueueItem;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.util.List;

import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class DownloadsAdapter extends BaseAdapter {
	// Variables
	private MazikaBaseActivity activity;
	/**
	 * Same list object the caller passed in; the delete click removes items from it directly.
	 */
	private List<Content> contentsList;
	/**
	 * Read once in the constructor; getView sets every row's main panel to this full width.
	 */
	private int screenWidth = 0;
	/**
	 * List position of the row whose delete button is showing, counting the header, or -1 when no
	 * row is open.
	 */
	private int deleteButtonOnScreenIndex ;
	/**
	 * Used by getBindedView to find the on-screen child for a list position.
	 */
	private ListView listViewDownloads;
	// XML variables
	private ImageView imageViewDownloadsItemArtistImg;
	/**
	 * These fields point at the views of whichever row getView bound last. The click listeners do
	 * not use them, so they only hold meaning during a getView call.
	 */
	private ImageView imageViewDownloadsItemPlay;
	private ImageView imageViewDownloadsItemDelete;
	private ImageView imageViewDownloadsItemRetry;
	private TextView textViewDownloadsItemSongName;
	private TextView textViewDownloadsItemSongDetails;
	private ProgressBar progressBarDownloadsItemLoading;
	private LinearLayout linearLayoutDownloadsItemWithoutDelete;

	/**
	 * Square thumbnail settings sized from the artist image dimension, with a placeholder
	 * drawable.
	 */
	private ImageConfiguration imageConfiguration;
	private int mImageThumbSize;

	/**
	 * Reused by every play click; its content list is replaced before each playback request.
	 */
	private ContentCollection tempContentCollection;
	
	public DownloadsAdapter(MazikaBaseActivity activity, List<Content> contentsList, ListView listViewDownloads) {

		this.activity = activity;
		this.contentsList = contentsList;
		this.screenWidth = Utilities.getScreenWidth(activity);
		// Starts with no row open.
		this.deleteButtonOnScreenIndex = -1;
		this.listViewDownloads = listViewDownloads;
		this.tempContentCollection = new ContentCollection();
		mImageThumbSize = (int) activity.getResources().getDimension(R.dimen.downloads_item_artist_img_width);
		imageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, activity, R.drawable.place_holder);
	}
	
	/**
	 * Delegates to UserManager; the play click uses the result as the list handed to the media
	 * player.
	 */
	private List<Content> filterDownloadedContents(List<Content> contentsList) {
		return UserManager.getInstance().filterDownloadedContents(contentsList);
	}

	@Override
	public int getCount() {
		// One extra slot for the header. A list of 3 gives 4 rows, an empty list gives 1 (header
		// only), and a null list gives none.
		return (contentsList != null) ? contentsList.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Header view inflated once and returned for position 0 on every call.
	 */
	View emptyRow;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// Get correct view or set an empty row
			View view = convertView;
			if (position == 0) {
				if (emptyRow == null)
					emptyRow = LayoutInflater.from(activity).inflate(R.layout.transparent_header, parent, false);
				view = emptyRow;

			} else {
				// Set items view
				if (view == null || view == emptyRow) {

					// The header layout has none of the item views, so a recycled header is never
					// reused as an item row.
					view = LayoutInflater.from(activity).inflate(R.layout.downloads_item, parent, false);
				} else {
					// Stops any view animation left on a recycled row before it is rebound.
					view.clearAnimation();
				}

				// Offset by one for the header: position 1 shows contentsList item 0.
				final Content content = contentsList.get(position - 1);
				// Status is looked up by content code; with no queue entry, the play, progress and
				// retry views keep whatever visibility they already had.
				DownloadQueueItem downloadQueueItem = UserManager.getInstance().getDownloadQueueItemFromContentCode(content.getCode());

				this.imageViewDownloadsItemArtistImg = (ImageView) view.findViewById(R.id.imageViewDownloadsItemArtistImg);
				this.imageViewDownloadsItemPlay = (ImageView) view.findViewById(R.id.imageViewDownloadsItemPlay);
				this.imageViewDownloadsItemDelete = (ImageView) view.findViewById(R.id.imageViewDownloadsItemDelete);
				this.imageViewDownloadsItemRetry = (ImageView) view.findViewById(R.id.imageViewDownloadsItemRetry);
				this.textViewDownloadsItemSongName = (TextView) view.findViewById(R.id.textViewDownloadsItemSongName);
				this.textViewDownloadsItemSongDetails = (TextView) view.findViewById(R.id.textViewDownloadsItemSongDetails);
				this.progressBarDownloadsItemLoading = (ProgressBar) view.findViewById(R.id.progressBarDownloadsItemLoading);
				this.linearLayoutDownloadsItemWithoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDownloadsItemWithoutDelete);
				
				if (downloadQueueItem != null) {
					if (downloadQueueItem.getDownloadStatus().equals(DownloadQueueItem.DownloadStatus.downloading)) {
						this.imageViewDownloadsItemPlay.setVisibility(View.GONE);
						this.progressBarDownloadsItemLoading.setVisibility(View.VISIBLE);
						this.imageViewDownloadsItemRetry.setVisibility(View.GONE);
					} else if (downloadQueueItem.getDownloadStatus().equals(DownloadQueueItem.DownloadStatus.downloaded)) {
						this.imageViewDownloadsItemPlay.setVisibility(View.VISIBLE);
						this.progressBarDownloadsItemLoading.setVisibility(View.GONE);
						this.imageViewDownloadsItemRetry.setVisibility(View.GONE);
					} else if (downloadQueueItem.getDownloadStatus().equals(DownloadQueueItem.DownloadStatus.failedDownload)) {
						this.imageViewDownloadsItemPlay.setVisibility(View.GONE);
						this.progressBarDownloadsItemLoading.setVisibility(View.GONE);
						this.imageViewDownloadsItemRetry.setVisibility(View.VISIBLE);
					}
				}

				// Set view width of downloads item
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutDownloadsItemWithoutDelete.getLayoutParams();
				layoutParams.width = screenWidth  ;
				linearLayoutDownloadsItemWithoutDelete.setLayoutParams(layoutParams);

				final LinearLayout.LayoutParams deleteBtnLayoutParams = (LinearLayout.LayoutParams) imageViewDownloadsItemDelete.getLayoutParams();

				// Rows are recycled, so the delete button state is reapplied on every bind. Only
				// the row at deleteButtonOnScreenIndex shows the button, with no right margin;
				// every other row hides it and gets the padding margin back.
				if (deleteButtonOnScreenIndex == position) {
					imageViewDownloadsItemDelete.setVisibility(View.VISIBLE);
					deleteBtnLayoutParams.rightMargin = 0;
				} else {
					imageViewDownloadsItemDelete.setVisibility(View.GONE);
					deleteBtnLayoutParams.rightMargin = (int) activity.getResources().getDimension(R.dimen.downloads_item_delete_img_right_padd);
				}
				linearLayoutDownloadsItemWithoutDelete.invalidate();
				// The slide animations set translationX on these views. Without this reset, a
				// recycled row could appear shifted left by the slide distance.
				linearLayoutDownloadsItemWithoutDelete.setTranslationX(0);
				imageViewDownloadsItemDelete.setTranslationX(0);
				imageViewDownloadsItemDelete.setLayoutParams(deleteBtnLayoutParams);

				// The typefaces are chosen by the current language direction.
				if (UiEngine.isCurrentLanguageRTL(activity)) {// GE SS Text
					textViewDownloadsItemSongName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
					textViewDownloadsItemSongDetails.setTypeface(UiEngine.Fonts.GE_SS_TEXT_LIGHT);
				} else {// MAVEN PRO
					textViewDownloadsItemSongName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
					textViewDownloadsItemSongDetails.setTypeface(UiEngine.Fonts.MAVEN_PRO_REGULAR);
				}

				textViewDownloadsItemSongName.setText(content.getName());
				// The details line is the artist name, a vertical bar, then the album name.
				textViewDownloadsItemSongDetails.setText(content.getArtist().getName() + " | " + content.getAlbum().getName());
				activity.getImageFetcher().loadAlbumCover(content.getAlbum(), imageViewDownloadsItemArtistImg,imageConfiguration);


				/*****************************************************************
				 * 
				 * Delete listener of delete image
				 * 
				 *****************************************************************/
				imageViewDownloadsItemDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the content captured at bind time rather than the position. It
						// clears the open row and notifies the adapter, so every row is rebound
						// against the shorter list.
						UserManager.getInstance().delteContentFromDownloads(content.getCode());
						contentsList.remove(content);
						deleteButtonOnScreenIndex = -1;
						DownloadsAdapter.this.notifyDataSetChanged();
					}
				});

				/*****************************************************************
				 * 
				 * Play listener of play image
				 * 
				 *****************************************************************/
				imageViewDownloadsItemPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The player gets the filtered list, so the clicked item's index there can
						// differ from position - 1. For example, if only items 0 and 2 pass the
						// filter, clicking item 2 starts playback at index 1.
						tempContentCollection.setContentList(filterDownloadedContents(contentsList));
						int tempPosition = getContentPositionInList(contentsList.get(position - 1),tempContentCollection.getContentList());
						activity.getMediaPlayerService().playCollection(tempPosition, tempContentCollection,activity.getResources().getString(R.string.my_downloads));
					}
				});
							
				/*****************************************************************
				 * 
				 * Retry listener of retry image
				 * 
				 *****************************************************************/
				imageViewDownloadsItemRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Queues the same content for download again through UserManager.
						UserManager.getInstance().downloadContent(content,activity);
					}
				});
				
			}
			
		return view;
	}

	/**
	 * Linear search by equals that returns the first match. If the item is absent it returns 0, so
	 * playback starts from the first entry.
	 */
	private int getContentPositionInList(Content content ,List<Content> contentsList) {
		int tempPosition = 0;
		for (int i = 0; i < contentsList.size(); i++) {
			if(contentsList.get(i).equals(content))
				return i;
		}
		return tempPosition;
	}

	private View getBindedView(int positionToBeBinded) {
		// Converts an adapter position to a child index among the visible rows: position 7 with
		// first visible position 4 gives child 3. Rows that are off screen give null.
		return listViewDownloads.getChildAt(positionToBeBinded - listViewDownloads.getFirstVisiblePosition());
	}

	public void showDeleteButton(final int index) {
		// Opening the row that is already open does nothing.
		if( this.deleteButtonOnScreenIndex  == index)
			return;
		
		// Only one row may be open, so the previous one is slid closed first; hideDeleteButton
		// resets the index to -1.
		if (this.deleteButtonOnScreenIndex  != -1) {
			hideDeleteButton(this.deleteButtonOnScreenIndex );
		}
		
		// Reached with index -1 after closing another row, this returns. So showDeleteButton(-1)
		// simply closes whichever row was open.
		if( this.deleteButtonOnScreenIndex  == index)
			return;
		
		
		// The index is recorded even when the row is off screen, so getView shows the button when
		// that row is next bound.
		this.deleteButtonOnScreenIndex = index;
		View view = getBindedView(index);
		
		if (view != null) {

			// The slide distance reuses the artist image width dimension.
			int deleteWidth =  (int) activity.getResources().getDimension(R.dimen.downloads_item_artist_img_width);

			LinearLayout layoutListItem = (LinearLayout) view.findViewById(R.id.linearLayoutDownloadsItemWithoutDelete);
			// The row panel and the delete button both move left by the same distance, so they
			// slide together.
			setLayoutSliding(layoutListItem, 0, -deleteWidth, null);

			ImageView imageViewDeleteButton = (ImageView) view.findViewById(R.id.imageViewDownloadsItemDelete);
			imageViewDeleteButton.setVisibility(View.VISIBLE);
			setLayoutSliding(imageViewDeleteButton, 0, -deleteWidth, null);

		}

	}

	public void hideDeleteButton(final int index) {

		// Only the open row can be closed; any other index is ignored.
		if( this.deleteButtonOnScreenIndex  != index){
			return;
		}
		// Cleared before the view lookup, so a later getView binds the row closed even if it is
		// off screen now.
		this.deleteButtonOnScreenIndex = -1;
		View view = getBindedView(index);
		if (view == null) {
			Logger.instance().v("Hide SHare Button", "View == null, Index= " + index, false);
		} else {
			
			LinearLayout layoutListItem = (LinearLayout) view.findViewById(R.id.linearLayoutDownloadsItemWithoutDelete);
			ImageView imageViewDeleteButton = (ImageView) view.findViewById(R.id.imageViewDownloadsItemDelete);
			
			int deleteWidth = (int) activity.getResources().getDimension(R.dimen.downloads_item_artist_img_width);
			
            LinearLayout.LayoutParams deleteBtnLayoutParams = (LinearLayout.LayoutParams) imageViewDeleteButton.getLayoutParams();
            deleteBtnLayoutParams.rightMargin = (int) activity.getResources().getDimension(R.dimen.artist_item_share_margin_left);
            
			imageViewDeleteButton.setLayoutParams(deleteBtnLayoutParams);
			
			// Slides the panel from -deleteWidth back to 0 and the button from +deleteWidth to 0.
			// The button stays visible until getView rebinds the row and hides it.
			setLayoutSliding(layoutListItem, -deleteWidth, 0, null);

			imageViewDeleteButton.setVisibility(View.VISIBLE);
			setLayoutSliding(imageViewDeleteButton, deleteWidth, 0, null);
			
		}

	}
	
	private void setLayoutSliding(View panel, float xValueFrom, float xValueTo, Animator.AnimatorListener animationListener) {
		// Translation is zeroed before the animator applies xValueFrom. It then runs from
		// xValueFrom to xValueTo over 300 ms, and the listener is optional.
		panel.setTranslationX(0);
		ObjectAnimator mover = ObjectAnimator.ofFloat(panel, "translationX", xValueFrom, xValueTo);
		if (animationListener != null) {
			mover.addListener(animationListener);
		}
		mover.setDuration(300);
		mover.start();
	}
}
