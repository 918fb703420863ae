/*
 * Supplies the pages of a ViewPager, one per SocialInfo, each showing a friend's image and name,
 * the event time and what they played. instantiateItem inflates a fresh page, fills it, adds it to
 * the container and returns the page itself as its key. isViewFromObject matches by identity and
 * destroyItem removes that same view, so all three rely on the key being the page view.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SocialMenuPagerAdapter extends PagerAdapter {
    MazikaBaseActivity context;
    LayoutInflater inflater;
    List<SocialInfo> listSocialInfo;
    /**
     * Pattern chosen once by text direction: left-to-right languages get the weekday and "at",
     * right-to-left ones date and time only.
     */
    SimpleDateFormat SDF_DATE;

    public SocialMenuPagerAdapter(MazikaBaseActivity context, List<SocialInfo> listSocialInfo) {
        this.context = context;
        this.listSocialInfo = listSocialInfo;
        if (!UiEngine.isCurrentLanguageRTL(context)) {
            SDF_DATE = new SimpleDateFormat("EEEE dd-MM-yyyy 'at' hh:mm a", Locale.US);
        } else if (UiEngine.isCurrentLanguageRTL(context)) {
            SDF_DATE = new SimpleDateFormat("dd-MM-yyyy  hh:mm a", Locale.US);
        }
    }

    /**
     * Casts the key to LinearLayout, so the root of the inflated page layout must be a
     * LinearLayout for this and isViewFromObject to work.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);

    }

    @Override
    public int getCount() {
        return (listSocialInfo != null) ? listSocialInfo.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are inflated anew on each call rather than recycled, so no text from another item
        // carries over.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.menu_social, container, false);
        SocialInfo socialInfo = listSocialInfo.get(position);

        ImageView imageViewMenuSocialFriendImage = (ImageView) itemView
                .findViewById(R.id.imageViewMenuSocialFriendImage);
        TextView textViewMenuSocialFriendName = (TextView) itemView.findViewById(R.id.textViewMenuSocialFriendName);
        TextView textViewMenuSocialSongPlayed = (TextView) itemView.findViewById(R.id.textViewMenuSocialSongPlayed);
        TextView textViewMenuSocialTime = (TextView) itemView.findViewById(R.id.textViewMenuSocialTime);
        if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            textViewMenuSocialFriendName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        } else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewMenuSocialFriendName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
        }
        textViewMenuSocialSongPlayed.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
        textViewMenuSocialTime.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

        context.getImageFetcher().loadUserImage(socialInfo.getUser(), imageViewMenuSocialFriendImage,
                UiEngine.ImageConfigs.MENU_SOCIAL_FEED_STORY_IMAGE);
        textViewMenuSocialFriendName.setText(socialInfo.getUser().getName());
        String time = SDF_DATE.format(socialInfo.getEventTime());
        textViewMenuSocialTime.setText(time);

        // Radio pages read the played string plus the radio name; song pages read the played
        // string, the artist, " - " and the song name, leaving out the artist when it is null. A
        // page with no content keeps the layout's text.
        if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
            textViewMenuSocialSongPlayed.setText(context.getResources().getString(R.string.played) + " "
                    + socialInfo.getRadioName());
        } else {
            if (socialInfo.getContent() != null) {
                ArtistInfo artist = socialInfo.getContent().getArtist();
                String artistName = (artist != null) ? (" " + artist.getName()) : "";
                textViewMenuSocialSongPlayed.setText(context.getResources().getString(R.string.played)
                        + artistName + " - " + socialInfo.getContent().getName());
            }
        }

        // PagerAdapter expects the page to be added here; the returned view is the key later
        // passed to destroyItem and isViewFromObject.
        container.addView(itemView);
        return itemView;
    }

}
