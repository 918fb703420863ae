/*
 * Lists the albums of an AlbumCollection, newest release year first. Each row shows the cover,
 * name, year and a five-star rating, and tapping a row opens AlbumActivity for that album.
 * setAlbumCollection must be called before rows appear; until then the count is 0 and getItem
 * returns null. Covers are loaded at a square size taken from the row image width dimension, with
 * a placeholder image.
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
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
    
    // The view tag is used to check if a view is convertible or not.
    private static final Integer VIEW_TYPE_HEADER = 0;
    
    MazikaBaseActivity context;
    List<AlbumInfo> albumsList;
    ImageConfiguration imageConfiguration;
    
    public AlbumsAdapter(final MazikaBaseActivity context) {
        super();
        this.context = context;
        
        // The same dimension is used for both width and height, so requested thumbnails are
        // square.
        int imageThumbSize = (int) context.getResources().getDimension(R.dimen.albums_item_album_img_width);
        
        imageConfiguration = new ImageConfiguration(false, false, imageThumbSize, imageThumbSize, context,
        		R.drawable.place_holder);
    }
    
    public void setAlbumCollection(AlbumCollection albumCollection) {
        // Sorting once here lets getView and the click handler index albumsList directly by row.
        // No change notification is sent from this method.
        albumsList = albumCollection.getAlbumList();
        
        Collections.sort(albumsList, COMPARTOR_ALBUMS_YEAR);
    }
    
    @Override
    public int getCount() {
        return albumsList != null ? albumsList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Items are the AlbumInfo objects in their sorted order.
        return albumsList != null ? albumsList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View retval;
        
        LinearLayout linearlayoutAlbumsItemLayoutItem;
        ImageView imageViewAlbumsItemAlbumImage;
        TextView textViewAlbumsItemFormAlbumName;
        TextView textViewAlbumsItemFormAlbumYear;
        
        // Check if convert view is available to use or not.
        if ((convertView == null) || (convertView.getTag() == VIEW_TYPE_HEADER)) {
            retval = LayoutInflater.from(context).inflate(R.layout.albums_item, parent, false);
            
        } else
            retval = convertView;
        
        linearlayoutAlbumsItemLayoutItem = (LinearLayout) retval.findViewById(R.id.linearlayoutAlbumsItemLayoutItem);
        imageViewAlbumsItemAlbumImage = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemAlbumImage);
        textViewAlbumsItemFormAlbumName = (TextView) retval.findViewById(R.id.textViewAlbumsItemFormAlbumName);
        textViewAlbumsItemFormAlbumYear = (TextView) retval.findViewById(R.id.textViewAlbumsItemFormAlbumYear);
        
        // set fonts
        
        textViewAlbumsItemFormAlbumName.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
        textViewAlbumsItemFormAlbumYear.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
        
        ImageView imageViewAlbumsItemstar1 = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemstar1);
        ImageView imageViewAlbumsItemstar2 = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemstar2);
        ImageView imageViewAlbumsItemstar3 = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemstar3);
        ImageView imageViewAlbumsItemstar4 = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemstar4);
        ImageView imageViewAlbumsItemstar5 = (ImageView) retval.findViewById(R.id.imageViewAlbumsItemstar5);
        
        // The album's rating decides how the five star images are shown, through AlbumActivity's
        // shared helper.
        AlbumActivity.handleRatingAppearance(albumsList.get(position).getRating(), imageViewAlbumsItemstar1,
                imageViewAlbumsItemstar2, imageViewAlbumsItemstar3, imageViewAlbumsItemstar4, imageViewAlbumsItemstar5);
        
        textViewAlbumsItemFormAlbumYear.setText(albumsList.get(position).getReleaseYear());
        textViewAlbumsItemFormAlbumName.setText(albumsList.get(position).getName());
        
        // Every bind requests the cover through the activity's image fetcher, using the one
        // thumbnail configuration built in the constructor.
        context.getImageFetcher().loadAlbumCover(albumsList.get(position), imageViewAlbumsItemAlbumImage,
                imageConfiguration);
        
        // The listener is set again on each bind so a recycled row opens the album at its current
        // position. The album is read from albumsList at click time.
        linearlayoutAlbumsItemLayoutItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumActivity.class);
                // The whole AlbumInfo goes into the intent under the "AlbumInfo" key, which
                // putExtra accepts only for Parcelable or Serializable types.
                intent.putExtra("AlbumInfo", albumsList.get(position));
                context.startActivity(intent);
            }
        });
        
        return retval;
        
    }
    
    /**
     * Sorts albums by release year, newest first
     */
    private Comparator<AlbumInfo> COMPARTOR_ALBUMS_YEAR = new Comparator<AlbumInfo>() {
        
        @Override
        public int compare(AlbumInfo object1, AlbumInfo object2) {
            
            // Comparing the second album to the first gives descending order. Every album needs a
            // non-null release year, or the sort throws.
            return object2.getReleaseYear().compareTo(object1.getReleaseYear());
        }
    };
    
}
