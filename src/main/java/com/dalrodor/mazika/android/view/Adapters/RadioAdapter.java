/*
 * Fills a list of radio channel rows, and the AdListAdapter base class places the radio ads among
 * those rows for the RADIO screen. Each row shows the channel's name and image and a play or
 * playing icon taken from the current PlayerManager state. Its second line appears only after
 * setRadioDetailsAsDownloaded has cached a track count and total length for that channel. A single
 * click listener is shared by all rows, and each row carries its channel in the view tag.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter for the list of radio channels, with the radio ads placed in the list.
 *
 */
public class RadioAdapter extends AdListAdapter {

    MazikaBaseActivity context;

    List<CategoryInfo> channelsCategoryInfo;

    /**
     * Second-line text cached per channel; a channel that has no entry gets no details line.
     */
    private HashMap<CategoryInfo, String> radioItemViewSecondLineTextMap;

    private View.OnClickListener clickListener;

    private int mImageThumbSize;

    private ImageFetcher mImageFetcher;

    private ImageConfiguration mImageConfiguration;

    /**
     * One reusable holder for theme attribute lookups, overwritten on each row bind.
     */
    private TypedValue typedValue;

    public RadioAdapter(MazikaBaseActivity context, List<CategoryInfo> channelsCategoryInfo, View.OnClickListener listener) {
        // pass the radio ads to the ad list
        super(channelsCategoryInfo, AdsManager.getInstance().getRadioAdsMap(), context);
        this.context = context;
        this.channelsCategoryInfo = channelsCategoryInfo;
        this.clickListener = listener;
        mImageThumbSize = (int) context.getResources().getDimension(R.dimen.radio_item_height);
        mImageFetcher = context.getImageFetcher();
        mImageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, context,
                R.drawable.place_holder);
        radioItemViewSecondLineTextMap = new HashMap<CategoryInfo, String>();
        typedValue = new TypedValue();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the channel at that position of the channel list, or null when that entry is
        // null.
        return (channelsCategoryInfo.get(pos) != null ? channelsCategoryInfo.get(pos) : null);
    }

    @Override
    public long getItemId(int pos) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Builds text such as "12 tracks | 1 hour 5 minutes" from the song count and the summed
     * durations, stores it for the channel, then refreshes the list so the row shows it.
     */
    public void setRadioDetailsAsDownloaded(CategoryInfo radio, ContentCollection songs) {
        // Create and cache the views string to show
        radioItemViewSecondLineTextMap.put(radio,
                songs.getContentList().size() + " " + context.getResources().getString(R.string.playlists_tracks) + " | "
                        + calculateTracksLength(songs));
        notifyDataSetChanged();
    }

    /**
     * Calculates the total duration of the given songs.
     *
     * @param contentCollection the songs
     * @return the duration as hours and minutes text
     */
    private String calculateTracksLength(ContentCollection contentCollection) {
        // Durations are summed as whole seconds in a long, then split into hours and leftover
        // minutes, and any leftover seconds are dropped. For example, 1800 + 1500 + 600 = 3900 s
        // gives hours 1 and minutes (3900 % 3600) / 60 = 5. A total under 60 s gives an empty
        // string, and a total under one hour gives text that begins with a space.
        long duration = 0;
        List<Content> contentList = contentCollection.getContentList();
        for (Content content : contentList) {
            duration += content.getDurationSeconds();
        }
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60;
        String durationString = "";
        if (hours > 0)
            durationString +=
                    context.getResources().getQuantityString(R.plurals.numberOfHours, (int) hours, (int) hours);
        if (minutes > 0)
            durationString +=
                    " " + context.getResources().getQuantityString(R.plurals.numberOfMinutes, (int) minutes, (int) minutes);
        return durationString;
    }

    @Override
    public View doGetView(int position, View convertView, ViewGroup container) {
        View view = convertView;

        // A recycled row is reused, and every part of it is reset below so no state from its
        // previous channel is left over.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.radio_item, container, false);

        // Only the first row shows the transparent header.
        if (position == 0)
            view.findViewById(R.id.layoutTransparentHeader).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.layoutTransparentHeader).setVisibility(View.GONE);

        CategoryInfo radioChannel = channelsCategoryInfo.get(position);
        TextView nameRadioItemTextView = (TextView) view.findViewById(R.id.nameRadioItemTextView);
        TextView detailsRadioItemTextView = (TextView) view.findViewById(R.id.detailsRadioItemTextView);
        ImageView imageRadioItemImageView = (ImageView) view.findViewById(R.id.imageRadioItemImageView);
        if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            nameRadioItemTextView.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        } else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            nameRadioItemTextView.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        }

        detailsRadioItemTextView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
        // A channel without an image URL gets the placeholder directly, so that a recycled row
        // does not keep the previous channel's image.
        if (radioChannel.getImageUrl() != null) {
            mImageFetcher.loadRadioImage(radioChannel, imageRadioItemImageView, mImageConfiguration);
        } else {
            imageRadioItemImageView.setImageResource(R.drawable.place_holder);
        }
        nameRadioItemTextView.setText(radioChannel.getName());

        if (radioItemViewSecondLineTextMap.containsKey(radioChannel)) {
            detailsRadioItemTextView.setText(radioItemViewSecondLineTextMap.get(radioChannel));
            detailsRadioItemTextView.setVisibility(View.VISIBLE);
        } else
            detailsRadioItemTextView.setVisibility(View.GONE);

        ImageView imageViewRadioItemPlayIcon = (ImageView) view.findViewById(R.id.imageViewRadioItemPlayIcon);
        CategoryInfo currentRadio = PlayerManager.getInstance().getRadioChannel();
        // The playing icon is shown only when the player's current channel has the same id and is
        // not paused; otherwise the play icon is shown.
        if (currentRadio != null && currentRadio.getId().equals(radioChannel.getId())
                && !PlayerManager.getInstance().isPaused()) {
            // The icon comes from a theme attribute, so the drawable used depends on the active
            // theme.
            context.getTheme().resolveAttribute(R.attr.radio_item_playing_icon, typedValue, true);
            imageViewRadioItemPlayIcon.setBackgroundResource(typedValue.resourceId);
        } else {
            context.getTheme().resolveAttribute(R.attr.radio_item_play_icon, typedValue, true);
            imageViewRadioItemPlayIcon.setBackgroundResource(typedValue.resourceId);
        }

        view.setOnClickListener(clickListener);
        // The shared click listener reads this tag to learn which channel was tapped.
        view.setTag(radioChannel);
        return view;
    }

    /**
     * Tells the ad list base class which screen's ad rules apply.
     */
    @Override public MazAdApplicableScreensEnum getScreenEnum() {
        return MazAdApplicableScreensEnum.RADIO;
    }

}
