/*
 * Shows a list of radio channels: it downloads the channel list, then starts one song download per
 * channel, and plays or stops a channel when its row is tapped. The list request uses a fixed
 * Integer id, while each channel request uses its CategoryInfo as the id, so handleRequestFinished
 * tells results apart by id identity and type. Downloaded songs are kept in radioContentMap.
 * Tapping a channel whose download is still running sets pendingToPlay and shows a waiting dialog,
 * which that channel's completion dismisses, whether it succeeds or fails.
 */
package com.dalrodor.mazika.android.view;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.model.robbocon.RadioCollectionInfo;
import com.dalrodor.mazika.android.view.Adapters.RadioAdapter;

import java.util.HashMap;
import java.util.List;

import net.cysalix.android.common.controller.backend.BaseOperation;

public class RadioChannelsActivity extends MazikaBaseActivity implements View.OnClickListener {

	/**
	 * handleRequestFinished matches this id with ==, so the id handed back must be this same
	 * object.
	 */
	private static final Integer REQUEST_ID_DOWNLOAD_CHANNELS = Integer.valueOf(0);
	private CategoryInfo pendingToPlay = null;
	/**
	 * Holds only channels whose song download succeeded; a channel missing here cannot be played
	 * from a tap.
	 */
	private HashMap<CategoryInfo, ContentCollection> radioContentMap;

	public RadioChannelsActivity() {
		super(R.layout.radio, true, true);
	}

	ImageView imageViewRadioBack;
	ListView radioChannelsRadioListView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		View mainContentView = findViewById(R.id.viewRadioMainContent);
		mainContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));

		imageViewRadioBack = (ImageView) findViewById(R.id.imageViewRadioBack);
		radioChannelsRadioListView = (ListView) findViewById(R.id.radioChannelsRadioListView);
		radioContentMap = new HashMap<CategoryInfo, ContentCollection>();
		// An empty layout used as a non-selectable footer, so the list ends with blank space of
		// the given height.
		LinearLayout btnAddMore = new LinearLayout(this);
		btnAddMore.setMinimumHeight((int) getResources().getDimension(R.dimen.base_activity_emppty_space_height));

		radioChannelsRadioListView.addFooterView(btnAddMore, null, false);
		radioChannelsRadioListView.setFooterDividersEnabled(false);

		downloadRadioChannels();

		imageViewRadioBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	RadioAdapter radioAdapter;

	private void downloadRadioChannels() {
		RadioCollectionInfo radioListCollectionInfo = new RadioCollectionInfo();
		CollectionCachingInfo cachingInfo = new CollectionCachingInfo(CategoryCollection.class, radioListCollectionInfo);
		new DownloadCollectionOperation(REQUEST_ID_DOWNLOAD_CHANNELS, this, cachingInfo, true)
				.addRequsetObserver(this).execute();

	}

	@Override
	public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
		super.handleRequestFinished(requestId, error, resulObject);
		// Channel list arrived, so one song download is started for each channel, with the
		// CategoryInfo itself as the request id.
		if (requestId == REQUEST_ID_DOWNLOAD_CHANNELS && error == null) {
			CategoryCollection radioChannels = (CategoryCollection) resulObject;
			List<CategoryInfo> radioList = radioChannels.getCategoryList();
			
			// download the songs of each radio channel
			for (CategoryInfo categoryInfo : radioList) {
				CollectionCachingInfo cachingInfo = new CollectionCachingInfo(ContentCollection.class, categoryInfo,
						24);
				new DownloadCollectionOperation(categoryInfo, this, cachingInfo, false).addRequsetObserver(this)
						.execute();
			}

			radioAdapter = new RadioAdapter(this, radioList, this);

			radioChannelsRadioListView.setAdapter(radioAdapter);
		} else if (requestId instanceof CategoryInfo && error==null) {
			ContentCollection songList = (ContentCollection) resulObject;
			radioAdapter.setRadioDetailsAsDownloaded((CategoryInfo) requestId, songList);
			radioContentMap.put((CategoryInfo) requestId, songList);
			
			// Reference comparison: playback resumes only if this result is for the exact object
			// the user tapped while its download was running.
			if(pendingToPlay == requestId){
				if(waitingDialog != null){
					waitingDialog.dismiss();
					waitingDialog = null;
				}
				 
				getMediaPlayerService().playRadioChannel(pendingToPlay, songList);
				pendingToPlay = null;
			}
		} else if (requestId instanceof CategoryInfo && pendingToPlay == requestId) {
			if(waitingDialog != null){
				waitingDialog.dismiss();
				waitingDialog = null;
			}
			pendingToPlay = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getTag() != null) {
			Object tag = v.getTag();
			if (tag instanceof CategoryInfo) {
				// clicked on one of the radio channels.
				playPauseRadioChannel((CategoryInfo) tag, v);
			}
		}

	}
	Dialog waitingDialog;
	private void playPauseRadioChannel(CategoryInfo radioChannel, View v) {
		// Channels are matched by catId, so tapping the channel that is playing now stops it
		// instead of restarting it.
		if (getMediaPlayerService().getRadioChannel() != null
				&& getMediaPlayerService().getRadioChannel().getCatId().equals(radioChannel.getCatId())) {
			// stop the radio channel
			getMediaPlayerService().stop();
			ImageView imageViewRadioItemPlayIcon = (ImageView) v.findViewById(R.id.imageViewRadioItemPlayIcon);
			imageViewRadioItemPlayIcon.setBackgroundResource(UiEngine.getResIDFromAttrId(R.attr.radio_item_play_icon,
					this));
			radioAdapter.notifyDataSetChanged();
		} else {
			// play a radio channel
			if(BaseOperation.getActiveOperationByRequestId(radioChannel) != null){
				waitingDialog = new Dialog(this);
				UiEngine.showWaitingDialog(this, waitingDialog);
				pendingToPlay = radioChannel;
				return;
			}
				
			
			// Null when the download failed, in which case the tap does nothing.
			ContentCollection radioSongs = radioContentMap.get(radioChannel);
			if (radioSongs != null) {
				getMediaPlayerService().playRadioChannel(radioChannel, radioSongs);
				if (v != null) {
					ImageView imageViewRadioItemPlayIcon = (ImageView) v.findViewById(R.id.imageViewRadioItemPlayIcon);
					imageViewRadioItemPlayIcon.setBackgroundResource(UiEngine.getResIDFromAttrId(
							R.attr.radio_item_playing_icon, this));
					radioAdapter.notifyDataSetChanged();
				}
			}
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing pendingToPlay as well stops a late download result from starting playback after
		// the user has left the wait.
		if(waitingDialog != null){
			waitingDialog.dismiss();
			waitingDialog =null;
			pendingToPlay =null;
		}
	}
	
	@Override
    public void onContentComplete(Content completed, Throwable error) {
        super.onContentComplete(completed, error);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the main view, including the background bitmap set in
		// doOnCreate.
		unbindDrawables(findViewById(R.id.viewRadioMainContent));
	}

}
