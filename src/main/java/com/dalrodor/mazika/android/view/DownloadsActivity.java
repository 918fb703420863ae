/*
 * Shows the user's downloaded contents in a list, or a "no downloads" message when there are none.
 * Horizontal flings on the list reveal or hide a delete button on the touched row through the
 * adapter. The fling limits are computed from screen density in doOnCreate and read by
 * RightGestureDetector. A receiver for DownloadManager completion broadcasts redraws the list when
 * a download succeeds or fails. That receiver is registered in doOnCreate and unregistered in
 * onDestroy.
 */
package com.dalrodor.mazika.android.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.view.Adapters.DownloadsAdapter;

import java.util.List;

import net.cysalix.android.common.helper.Logger;

public class DownloadsActivity extends MazikaBaseActivity {
	
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	/**
	 * Unlike the three limits above, this stays in raw pixels and is not scaled by density. It is
	 * checked after the REL_SWIPE_MAX_OFF_PATH test, so the stricter of the two decides.
	 */
	private int Y_MAX_SWIPE = 100;		// Max vertical distance for a horizontal swipe to still count

	View.OnTouchListener gestureListener;

	
	ListView listViewDownloadsList;
	LinearLayout linearLayoutDownloadsBack;
	TextView textviewNoDownloads;
	
    List<Content> downloadContentsList;
    DownloadsAdapter downloadsAdapter;
	
	BroadcastReceiver broadcastReceiver;
	
	public DownloadsActivity() {
		super(R.layout.downloads,true,true);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp-style constants to pixels for this screen; adding 0.5 before the int cast
		// rounds to nearest. At densityDpi 240: distance 120*240/160 = 180 px, off-path 375 px,
		// velocity 300 px/s.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

		final GestureDetector gestureDetector = new GestureDetector(new RightGestureDetector());
		gestureListener = new View.OnTouchListener() {
		        @Override
				public boolean onTouch(View v, MotionEvent event) {
		            // The detector's result is passed back; returning false leaves the touch to
		            // the ListView, so scrolling and row clicks still work.
		            return gestureDetector.onTouchEvent(event);
		        }
		};
		
		linearLayoutDownloadsBack		= (LinearLayout) findViewById(R.id.linearLayoutDownloadsBack);
		listViewDownloadsList			= (ListView) findViewById(R.id.listViewDownloadsList);
		textviewNoDownloads				= (TextView) findViewById(R.id.textviewNoDownloads);
		
		downloadContentsList = UserManager.getInstance().getListDownloadedContents(false);       // Get Downloaded Playlist Items and fill Them in Adapter
		// The adapter holds this same list object, so later redraws show whatever that list
		// contains; nothing here re-fetches it.
		downloadsAdapter  = new DownloadsAdapter(this,downloadContentsList,listViewDownloadsList); // Set Downloaded Items in Adpapter and Set Adapter to ListView
		
		listViewDownloadsList.setOnTouchListener(gestureListener);
		listViewDownloadsList.setAdapter(downloadsAdapter);

		// Picks either the empty-state text or the list, never both.
		if (downloadContentsList.size()>0) {
			textviewNoDownloads.setVisibility(View.GONE);
			listViewDownloadsList.setVisibility(View.VISIBLE);
		} else {
			textviewNoDownloads.setVisibility(View.VISIBLE);
			listViewDownloadsList.setVisibility(View.GONE);
		}
		
		////// Notify Adapter When download finish
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {				
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				    // The id defaults to 0 when the extra is missing, and the query then simply
				    // finds no row.
				    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				    DownloadManager.Query query = new DownloadManager.Query();
				    query.setFilterById(downloadId);
				    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				    Cursor c = dm.query(query);
				    // moveToFirst is false when DownloadManager no longer knows the id; in that
				    // case nothing changes.
				    if (c.moveToFirst()) {
				        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				        // Success and failure both count as finished, so either one refreshes the
				        // rows. The broadcast arrives for any completed download, not only this
				        // screen's.
				        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)|| DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
				            // process download
		 				    downloadsAdapter.notifyDataSetChanged();
							
							// Switches to the list even if the empty-state message was showing
							// before.
							textviewNoDownloads.setVisibility(View.GONE);
							listViewDownloadsList.setVisibility(View.VISIBLE);
				        }
				    }
				    // The cursor is closed whether or not a row was found.
				    c.close();
				 }
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


		
		handleButtonsEvents();
	}
	
	public class RightGestureDetector extends GestureDetector.SimpleOnGestureListener{   // Gesture Class for Capture Right and left Geture and Show Delite button

		@Override
		public boolean onDown(MotionEvent e) {
			isFirstDownEvent = true;
	     	return super.onDown(e);
		}

		boolean isFirstDownEvent = false;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// Both positions stay -1 (ListView.INVALID_POSITION) when an event is missing or falls
			// outside any row. pos2 comes from the fling's start point and pos1 from its end
			// point.
			int pos1 = -1;
			int pos2 = -1;
			if (e1!= null)
				pos2 = listViewDownloadsList.pointToPosition((int)e1.getX(), (int)e1.getY());
			if (e2!=null)
				pos1 = listViewDownloadsList.pointToPosition((int)e2.getX(), (int)e2.getY());
			
            if (e1 == null || e2 == null)
                return false;
            
			// Rejects flings that drift too far vertically before either direction is tested.
			if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
				return false;
			
			//right to left swipe
			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

				Logger.instance().v("List-Gesture", "RTL <-- , "+ pos1 + "  " +pos2 +" y: "+ (e1.getY()-e2.getY()), false);
				if (Math.abs(e1.getY()-e2.getY())<= Y_MAX_SWIPE){
					if (downloadsAdapter!= null){
						// Uses the row under the end point, and falls back to the start row when
						// the finger left the list. Example: start on row 3, end off-list gives
						// pos1 = -1, so row 3 gets the button.
						downloadsAdapter.showDeleteButton(pos1==-1 ? pos2 : pos1);
					}
				}
											
			}//end if
			//left to right swipe
			else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				Logger.instance().v("List-Gesture", "--> LTR , "+ pos1+ "  " + pos2 +" y: "+ (e2.getY()-e1.getY()), false);
				if (Math.abs(e2.getY()-e1.getY())<= Y_MAX_SWIPE){
					if (downloadsAdapter!= null){
						downloadsAdapter.hideDeleteButton(pos1==-1 ? pos2 : pos1);
					}
				}
			} 
			//vertical Down to Top
            if (e2.getY() < e1.getY()) {                                
            	
            }
	         
			// Always reports the fling as not consumed, so the list's own handling is not
			// suppressed.
			return false;
		}

	}

	private void handleButtonsEvents() {
		
		linearLayoutDownloadsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
	}

	@Override
	protected void onDestroy() {
	
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
		// Runs after the base teardown, and only after the receiver has been removed.
		unbindDrawables(findViewById(R.id.layoutMainContainerDownloads));
	}

}
