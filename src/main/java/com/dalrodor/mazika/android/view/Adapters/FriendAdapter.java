/*
 * Shows a list of friends, one row each with the name, playlist count and a photo loaded by the
 * activity's image fetcher. The list arrives through setListFriends after construction; until then
 * getCount returns 0. Every row gets the same click listener from the constructor, and getView
 * stores the friend's id and name as view tags so that listener can tell rows apart.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.Friend;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.util.List;

public class FriendAdapter extends BaseAdapter {
	// Variables
	MazikaBaseActivity activity;
	List<Friend> listFriends;

	TextView textViewFriendName;
	TextView textViewFriendPlaylistsNum;
	
	/**
	 * Square image settings sized from the friend image dimension, with a placeholder drawable.
	 */
	ImageConfiguration friendImageConfiguration;
	

	View.OnClickListener onClickListener ; 
	
	
	public FriendAdapter(MazikaBaseActivity activity,View.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;
		friendImageConfiguration = new ImageConfiguration(false, true, (int)activity.getResources().getDimension(R.dimen.friend_img_width_height), (int)activity.getResources().getDimension(R.dimen.friend_img_width_height),activity ,R.drawable.place_holder);
	}

	/**
	 * Only swaps the reference; the adapter is not notified here.
	 */
	public void setListFriends(List<Friend> listFriends) {
		this.listFriends = listFriends;
	}

	@Override
	public int getCount() {
		return (listFriends != null) ? listFriends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		// Inflate a brand new view in case its is null.
		if (view == null) {
			// Inflated only when there is no recycled row; a recycled row is rebound in place.
			view = LayoutInflater.from(activity).inflate(R.layout.friend, parent, false);
		}
		
		textViewFriendName = (TextView) view.findViewById(R.id.textViewFriendName);
		textViewFriendPlaylistsNum = (TextView) view.findViewById(R.id.textViewFriendPlaylistsNum);
		ImageView imageViewFriendImage = (ImageView) view.findViewById(R.id.imageViewFriendImage);
		
		// Bold name font picked by language direction; the count always uses the same font.
		if(!UiEngine.isCurrentLanguageRTL(activity)) 
			textViewFriendName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
		else if(UiEngine.isCurrentLanguageRTL(activity)) 
			textViewFriendName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
		
		textViewFriendPlaylistsNum.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
		
		Friend friend = listFriends.get(position);
		
		textViewFriendName.setText(friend.getName());
		// The count text is the number, a space, then the localized playlists label.
		textViewFriendPlaylistsNum.setText(friend.getPlaylistsNum()+ " " + activity.getResources().getString(R.string.playlists_of_friend));
		
        String photoURl = "http://203.0.113.14/maz-web/api" + "/file/resize/{hash}?reszieMode=ASPECT_FIT&targetWidth={width}&targetHeight={height}";
        // Substitutes the friend's photo hash into the resize request template before the image is
        // loaded.
        photoURl = photoURl.replace("{hash}", friend.getPhoto());
    	
    	activity.getImageFetcher().loadImage(photoURl, imageViewFriendImage, friendImageConfiguration,false);
		
		// Rebinding overwrites these tags, so a recycled row always carries the friend it
		// currently shows.
		view.setTag(R.id.profile_activity_friend_tag, friend.getId());
		view.setTag(R.id.profile_activity_friend_name_tag, friend.getName());
		view.setOnClickListener(onClickListener);
		
		return view;

	}
}
