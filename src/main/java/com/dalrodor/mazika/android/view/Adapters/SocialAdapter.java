/*
 * Feeds a list of friends' activity. Position 0 is a transparent header view, and each later
 * position shows the SocialInfo at position minus one. Item rows use a ViewHolder stored in the
 * row tag. Each is filled with the friend's image and name, the event time, and either a played
 * song with its album cover or a started radio with its image. Clicks are not handled here: the
 * add and play areas carry an action string and the SocialInfo as view tags, and all share the
 * listener given to the constructor.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SocialAdapter extends BaseAdapter {

    List<SocialInfo> socialInfoList;
    MazikaBaseActivity context;
    /**
     * Built once with the artist image dimension as width and height and the placeholder drawable;
     * song covers and radio images both use it.
     */
    ImageConfiguration artistImageConfiguartion;
    View.OnClickListener onClickListener;
    /**
     * Chosen once per adapter from the locale language, so a locale change after construction
     * keeps the old pattern.
     */
    SimpleDateFormat SDF_DATE;
    /**
     * Header view, inflated once and returned for every request of position 0.
     */
    View emptyRow;

    public SocialAdapter(MazikaBaseActivity context, List<SocialInfo> socialInfoList,
            View.OnClickListener onClickListener) {
        super();
        this.context = context;
        this.socialInfoList = socialInfoList;
        artistImageConfiguartion = new ImageConfiguration(false, false,
                (int) context.getResources().getDimension(R.dimen.social_item_artist_img_width_height), (int) context
                        .getResources().getDimension(R.dimen.social_item_artist_img_width_height), context,
                R.drawable.place_holder);
        // English uses a pattern with the weekday name and a literal "at"; every other language
        // gets date and time only. Locale.US keeps weekday names, AM/PM markers and digits in
        // English whatever the device locale.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            SDF_DATE = new SimpleDateFormat("EEEE dd-MM-yyyy 'at' hh:mm a", Locale.US);
        } else {
            SDF_DATE = new SimpleDateFormat("dd-MM-yyyy  hh:mm a", Locale.US);
        }
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so 5 items give 6 rows; a null list gives zero, so not
        // even the header appears.
        return (socialInfoList != null) ? socialInfoList.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed; the click tags set on the views carry the item instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // the first row is a transparent header, the social items follow it
        if (position == 0) {
            if (emptyRow == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                emptyRow = inflater.inflate(R.layout.transparent_header, parent, false);
            }
            return emptyRow;
        }
        else {
            ViewHolder viewHolder;

            // The header view has no ViewHolder tag, so a recycled header is not reused for an
            // item; a fresh item row is inflated instead.
            if ((row == null) || (row == emptyRow)) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.social_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textViewSocialItemName = (TextView) row.findViewById(R.id.textViewSocialItemName);
                viewHolder.textViewSocialItemDeatilsFirstLine = (TextView) row
                        .findViewById(R.id.textViewSocialItemDeatilsFirstLine);
                viewHolder.textViewSocialItemDetailsSecondLine = (TextView) row
                        .findViewById(R.id.textViewSocialItemDetailsSecondLine);
                viewHolder.textViewSocialItemAdd = (TextView) row.findViewById(R.id.textViewSocialItemAdd);
                viewHolder.textViewSocialItemPlay = (TextView) row.findViewById(R.id.textViewSocialItemPlay);
                viewHolder.textViewSocialItemTime = (TextView) row.findViewById(R.id.textViewSocialItemTime);
                viewHolder.imageViewSocialItemFriendImage = (ImageView) row
                        .findViewById(R.id.imageViewSocialItemFriendImage);
                viewHolder.imageViewSocialItemArtistImage = (ImageView) row
                        .findViewById(R.id.imageViewSocialItemArtistImage);
                viewHolder.linearLayoutSocialItemAdd = (LinearLayout) row.findViewById(R.id.linearLayoutSocialItemAdd);
                viewHolder.linearLayoutSocialItemItemPlay = (LinearLayout) row
                        .findViewById(R.id.linearLayoutSocialItemItemPlay);

                row.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

          // Position 1 maps to the first SocialInfo because position 0 is the header.
          final  SocialInfo socialInfo = socialInfoList.get(position - 1);
            // Only English and Arabic set the bold typefaces; other languages keep the typeface
            // the layout gave the row.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                viewHolder.textViewSocialItemName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
                viewHolder.textViewSocialItemAdd.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
                viewHolder.textViewSocialItemPlay.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
            } else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                viewHolder.textViewSocialItemName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
                viewHolder.textViewSocialItemAdd.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
                viewHolder.textViewSocialItemPlay.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
            }
            viewHolder.textViewSocialItemDeatilsFirstLine.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
            viewHolder.textViewSocialItemDetailsSecondLine.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
            viewHolder.textViewSocialItemTime.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
            // Built on each bind, unlike the artist configuration, with its own size dimension and
            // a different second flag but the same placeholder.
            ImageConfiguration friendImageConfiguration = new ImageConfiguration(false, true,
                    (int) context.getResources().getDimension(R.dimen.social_item_inside_image_width_height),
                    (int) context.getResources().getDimension(R.dimen.social_item_inside_image_width_height), context,
                    R.drawable.place_holder);
            context.getImageFetcher().loadUserImage(socialInfo.getUser(), viewHolder.imageViewSocialItemFriendImage,
                    friendImageConfiguration);
            if (PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY.equals(socialInfo.getType())) {
                // Both detail lines are cleared first so that, if reading the song payload throws
                // part way, text from a previously bound item does not stay on the row.
                viewHolder.textViewSocialItemDeatilsFirstLine.setText("");
                viewHolder.textViewSocialItemDetailsSecondLine.setText("");
                try {
                    context.getImageFetcher().loadAlbumCover(socialInfo.getContent().getAlbum(),
                            viewHolder.imageViewSocialItemArtistImage, artistImageConfiguartion);
                    viewHolder.textViewSocialItemDeatilsFirstLine.setText(context.getResources()
                            .getString(R.string.played)
                            + " " + socialInfo.getContent().getName());
                    viewHolder.textViewSocialItemDetailsSecondLine.setVisibility(View.VISIBLE);
                    // Second line reads "Artist - Album (year)".
                    viewHolder.textViewSocialItemDetailsSecondLine.setText(socialInfo.getContent().getArtist().getName()
                            + " - " + socialInfo.getContent().getAlbum().getName() + " ("
                            + socialInfo.getContent().getAlbum().getReleaseYear() + ")");
                } catch (Exception e) {
                    /* if the payload of the item is wrong show the placeholder image instead */
                    viewHolder.imageViewSocialItemArtistImage.setImageResource(R.drawable.place_holder);
                }
            } else if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
                try {
                    // The radio URL holds {width} and {height} placeholders, both filled with the
                    // artist image dimension truncated to whole pixels; a dimension of 96.0 gives
                    // "96" for each.
                    String radioImageUrl = socialInfo.getRadioUrl().replace(
                            "{width}",
                            Integer.toString((int) context.getResources().getDimension(
                                    R.dimen.social_item_artist_img_width_height)));
                    radioImageUrl = radioImageUrl.replace(
                            "{height}",
                            Integer.toString((int) context.getResources().getDimension(
                                    R.dimen.social_item_artist_img_width_height)));

                    context.getImageFetcher().loadImage(radioImageUrl, viewHolder.imageViewSocialItemArtistImage,
                            artistImageConfiguartion, false);
                    viewHolder.textViewSocialItemDeatilsFirstLine.setText(context.getResources()
                            .getString(R.string.played)
                            + " " + socialInfo.getRadioName());

                    // Radio items have no second detail line; it is hidden here and shown again
                    // when a recycled row binds a song.
                    viewHolder.textViewSocialItemDetailsSecondLine.setVisibility(View.GONE);
                } catch (Exception e) {
                    /* if the payload of the item is wrong just ignore it */
                }
            }

            // Name and time are set for every item type, after the type-specific details.
            viewHolder.textViewSocialItemName.setText(socialInfo.getUser().getName());
            String time = SDF_DATE.format(socialInfo.getEventTime());
            viewHolder.textViewSocialItemTime.setText(time);

            // INVISIBLE rather than GONE keeps the add area's space in the layout for radio items.
            if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
                viewHolder.linearLayoutSocialItemAdd.setVisibility(View.INVISIBLE);
            } else
                viewHolder.linearLayoutSocialItemAdd.setVisibility(View.VISIBLE);

            // Tags are rewritten on every bind because the row may be recycled; the two tag keys
            // carry the action name and the item to the shared listener.
            viewHolder.linearLayoutSocialItemAdd.setTag(R.id.social_activity_view_tag_action, "addToPlayList");
            viewHolder.linearLayoutSocialItemAdd.setTag(R.id.social_activity_view_tag_object, socialInfo);
            viewHolder.linearLayoutSocialItemAdd.setOnClickListener(onClickListener);

            viewHolder.linearLayoutSocialItemItemPlay.setTag(R.id.social_activity_view_tag_action, "playItem");
            viewHolder.linearLayoutSocialItemItemPlay.setTag(R.id.social_activity_view_tag_object, socialInfo);
            viewHolder.linearLayoutSocialItemItemPlay.setOnClickListener(onClickListener);

        }

        return row;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {

        public TextView textViewSocialItemName;
        public TextView textViewSocialItemDeatilsFirstLine;
        public TextView textViewSocialItemDetailsSecondLine;
        public TextView textViewSocialItemAdd;
        public TextView textViewSocialItemPlay;
        public TextView textViewSocialItemTime;

        public ImageView imageViewSocialItemFriendImage;
        public ImageView imageViewSocialItemArtistImage;

        public LinearLayout linearLayoutSocialItemAdd;
        public LinearLayout linearLayoutSocialItemItemPlay;

    }
}
