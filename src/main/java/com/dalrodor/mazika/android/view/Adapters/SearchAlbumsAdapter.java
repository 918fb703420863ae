/*
 * Feeds album search results into a list view. setAlbumCollection takes the album list from a
 * collection and sorts it newest release year first. Each getView call inflates or reuses an
 * albums_item row, then fills in the name, the artist-and-year line, the star rating and the cover
 * image, and makes the row open AlbumActivity with that album. Until setAlbumCollection runs, the
 * adapter reports zero rows. The hosting activity supplies resources and the image fetcher, and
 * draws the stars when it is a SearchActivity.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.robbocon.AlbumCollection;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.SearchActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchAlbumsAdapter extends BaseAdapter {

    private static final Integer VIEW_TYPE_HEADER = 0;
    MazikaBaseActivity context;
    List<AlbumInfo> albumsList;
    ImageConfiguration imageConfiguration;

    public SearchAlbumsAdapter(MazikaBaseActivity context) {
        super();
        this.context = context;


        // Thumbnails are requested square, using the configured album image width for both sides.
        // The configuration is built once here and shared by every row.
        int mImageThumbSize = (int) context.getResources().getDimension(R.dimen.albums_item_album_img_width);
        imageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, context, R.drawable.place_holder);
    }


    /**
     * Sorts the list object it receives in place rather than a copy, so any other holder of that
     * same list also sees the year order. A null collection throws here.
     */
    public void setAlbumCollection(AlbumCollection albumCollection) {

        albumsList = albumCollection.getAlbumList();
        Collections.sort(albumsList, COMPARTOR_ALBUMS_YEAR);
    }

    /**
     * Comparing object2 against object1 reverses the natural order, so release years 2015, 2009,
     * 2012 come out as 2015, 2012, 2009.
     */
    private Comparator<AlbumInfo> COMPARTOR_ALBUMS_YEAR = new Comparator<AlbumInfo>() {
        @Override
        public int compare(AlbumInfo object1, AlbumInfo object2) {

            return (object2.getReleaseYear().compareTo(object1.getReleaseYear()));
        }
    };

    @Override
    public int getCount() {
        // The null checks cover the time before setAlbumCollection runs, when the view may ask for
        // rows before any data is set.
        return albumsList != null ? albumsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return albumsList != null ? albumsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused unless it is null or tagged VIEW_TYPE_HEADER. Otherwise a fresh
        // albums_item is inflated without attaching it, because the list attaches the returned
        // view itself.
        if (convertView == null || convertView.getTag() == VIEW_TYPE_HEADER)
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.albums_item, parent, false);

        LinearLayout linearlayoutAlbumsItemLayoutItem = (LinearLayout) convertView.findViewById(R.id.linearlayoutAlbumsItemLayoutItem);
        ImageView imageViewAlbumsItemAlbumImage = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemAlbumImage);
        TextView textViewAlbumsItemFormAlbumName = (TextView) convertView.findViewById(R.id.textViewAlbumsItemFormAlbumName);
        TextView textViewAlbumsItemFormAlbumYear = (TextView) convertView.findViewById(R.id.textViewAlbumsItemFormAlbumYear);

        textViewAlbumsItemFormAlbumName.setTextColor(context.getResources().getColor(R.color.white));
        textViewAlbumsItemFormAlbumYear.setTextColor(context.getResources().getColor(R.color.white));

        textViewAlbumsItemFormAlbumName.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
        textViewAlbumsItemFormAlbumYear.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

        // Selecting the text views is what lets a TextView set up for marquee scroll its text.
        textViewAlbumsItemFormAlbumName.setSelected(true);
        textViewAlbumsItemFormAlbumYear.setSelected(true);

        ImageView imageViewAlbumsItemstar1 = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemstar1);
        ImageView imageViewAlbumsItemstar2 = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemstar2);
        ImageView imageViewAlbumsItemstar3 = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemstar3);
        ImageView imageViewAlbumsItemstar4 = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemstar4);
        ImageView imageViewAlbumsItemstar5 = (ImageView) convertView.findViewById(R.id.imageViewAlbumsItemstar5);

        // Stars are only updated when the host is a SearchActivity. In any other host the five
        // star views keep whatever state the inflated or recycled row had.
        if (context instanceof SearchActivity) {
            ((SearchActivity) context).handleSearchRatingAppearance(albumsList.get(position).getRating()
                    , imageViewAlbumsItemstar1, imageViewAlbumsItemstar2, imageViewAlbumsItemstar3, imageViewAlbumsItemstar4, imageViewAlbumsItemstar5);
        }

        // The prefix comes from getArtistName, so one artist and year 2010 read as "Name | 2010",
        // and an album with no artists shows just "2010".
        textViewAlbumsItemFormAlbumYear.setText(getArtistName(position) + albumsList.get(position).getReleaseYear());
        textViewAlbumsItemFormAlbumName.setText(albumsList.get(position).getName());

        context.getImageFetcher().loadAlbumCover(albumsList.get(position), imageViewAlbumsItemAlbumImage, imageConfiguration);


        // The listener captures this call's position and looks the album up in albumsList only
        // when tapped, so it reads the list as it is at tap time.
        linearlayoutAlbumsItemLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(context, AlbumActivity.class);
                newActivity.putExtra("AlbumInfo", albumsList.get(position));
                context.startActivity(newActivity);
            }
        });
        return convertView;
    }

    /**
     * Builds the prefix for the year line. One artist gives its name plus " | ", more than one
     * gives the many_artists string plus " | ", and none gives an empty string.
     */
    String getArtistName(int pos) {

        if (albumsList != null && albumsList.get(pos).getArtistList().size() == 1) {
            return albumsList.get(pos).getArtistList().get(0).getName() + " | ";
        } else {
            if (albumsList != null && (albumsList.get(pos).getArtistList().size() > 1))
                return context.getResources().getString(R.string.many_artists) + " | ";
            else
                return "";
        }
    }
}
