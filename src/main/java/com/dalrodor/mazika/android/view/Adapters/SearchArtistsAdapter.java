/*
 * Backs the artist search list with a filterable adapter and swipe gestures on the list view. The
 * constructor gives the ListView a touch listener that feeds a GestureDetector. A tap opens
 * ArtistActivity for the tapped row, a left-to-right fling slides a share button into that row,
 * and a right-to-left fling slides it back. shareButtonsOnScreenIndex records which adapter
 * position has its share button open, or -1, and getView reads it so recycled rows redraw in the
 * matching state. The filter rebuilds the shown collection from the full collection kept at
 * construction, and publishing a result closes any open share button.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.robbocon.ArtistCollection;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.view.ArtistActivity;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.SearchActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.io.Serializable;
import java.util.Locale;

import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

@SuppressLint("DefaultLocale")
public class SearchArtistsAdapter extends BaseAdapter implements Filterable {


    private final MazikaBaseActivity context;
    /**
     * The collection the list currently shows. getCount, getItem and getView read it, and
     * publishResults replaces it with each filter result.
     */
    private ArtistCollection artistCollection;
    /**
     * The full, unfiltered collection kept from the constructor. Every filter pass searches this
     * one, so each constraint is matched against all artists rather than against the previous
     * result.
     */
    private ArtistCollection artistCollectionFilterd;
    private ValueFilter valueFilter;
    /**
     * Holds the shown collection while a non-empty constraint is active and null otherwise.
     * onSingleTapUp uses it to decide which collection a tapped position indexes.
     */
    private ArtistCollection filterList;
    private ImageConfiguration imageConfiguration;
    private View.OnTouchListener gestureListener;
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;
    /**
     * The largest vertical drift, in raw pixels without density scaling, that still lets a fling
     * toggle the share button.
     */
    private int Y_MAX_SWIPE = 100;
    /**
     * The adapter position whose share button is open, or -1 when none is.
     */
    int shareButtonsOnScreenIndex;
    private ListView artistListView;
    private int screenWidth = 0;
    private int mImageThumbSize;

    public SearchArtistsAdapter(MazikaBaseActivity context, ArtistCollection artistCollection, ListView artistListView) {
        super();
        this.context = context;
        this.artistCollection = artistCollection;
        this.artistCollectionFilterd = artistCollection;
        this.artistListView = artistListView;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 120, 250 and 200 density-independent units to rounded pixels. At densityDpi 320
        // they become a 240 px swipe distance, a 500 px off-path limit and a 400 px/s velocity; at
        // 160 they stay 120, 250 and 200.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250 * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200 * dm.densityDpi / 160.0f + 0.5);

        final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener returns whatever the detector reports, so touches the detector does
                // not claim still reach the ListView's own handling, such as scrolling.
                return gestureDetector.onTouchEvent(event);
            }
        };
        artistListView.setOnTouchListener(gestureListener);

        shareButtonsOnScreenIndex = -1;
        screenWidth = Utilities.getScreenWidth(context);

        mImageThumbSize = (int) context.getResources().getDimension(R.dimen.artist_item_artist_image_width);
        imageConfiguration = new ImageConfiguration(false, true, mImageThumbSize, mImageThumbSize, context, R.drawable.place_holder);
    }

    @Override
    public int getCount() {

        // Counts the shown, possibly filtered collection, not the full one.
        return artistCollection.getArtistList().size();
    }

    @Override
    public Object getItem(int position) {

        return artistCollection.getArtistList().get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ArtistInfo artist = (ArtistInfo) getItem(position);

        // A recycled row may still carry an animation from a share slide, so it is cleared before
        // rebinding.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.artist_item, parent, false);
        } else
            convertView.clearAnimation();

        TextView firstLine = (TextView) convertView.findViewById(R.id.artistItemFirstLine);
        TextView secondLine = (TextView) convertView.findViewById(R.id.artistItemSecondLine);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.artistItemImageView);

        firstLine.setTextColor(context.getResources().getColor(R.color.white));
        secondLine.setTextColor(context.getResources().getColor(R.color.white));

        firstLine.setSelected(true);

        ImageView imageViewArtistItemStar1 = (ImageView) convertView.findViewById(R.id.imageViewArtistItemStar1);
        ImageView imageViewArtistItemStar2 = (ImageView) convertView.findViewById(R.id.imageViewArtistItemStar2);
        ImageView imageViewArtistItemStar3 = (ImageView) convertView.findViewById(R.id.imageViewArtistItemStar3);
        ImageView imageViewArtistItemStar4 = (ImageView) convertView.findViewById(R.id.imageViewArtistItemStar4);
        ImageView imageViewArtistItemStar5 = (ImageView) convertView.findViewById(R.id.imageViewArtistItemStar5);

        if (context instanceof SearchActivity) {
            ((SearchActivity) context).handleSearchRatingAppearance(artist.getRating()
                    , imageViewArtistItemStar1, imageViewArtistItemStar2, imageViewArtistItemStar3, imageViewArtistItemStar4, imageViewArtistItemStar5);
        }
        // Only English and Arabic get a font here. Further down, every non-Arabic locale is given
        // MAVEN_PRO_BOLD anyway.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            firstLine.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        } else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            firstLine.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
        }

        secondLine.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
        final ImageView imageViewShareButton = (ImageView) convertView.findViewById(R.id.imageViewShareButton);
        final LinearLayout layoutListItem = (LinearLayout) convertView.findViewById(R.id.layoutListItem);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutListItem.getLayoutParams();

        // Each row's content layout is forced to the full screen width.
        layoutParams.width = screenWidth;
        layoutListItem.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams shareBtnLayoutParams = (LinearLayout.LayoutParams) imageViewShareButton.getLayoutParams();

        // Only the row at shareButtonsOnScreenIndex shows its share button, flush with no left
        // margin. Every other row hides it and restores the resting margin, undoing any state a
        // recycled view carries.
        if (shareButtonsOnScreenIndex == position) {
            imageViewShareButton.setVisibility(View.VISIBLE);
            shareBtnLayoutParams.leftMargin = 0;
        } else {
            imageViewShareButton.setVisibility(View.GONE);
            shareBtnLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.artist_item_share_margin_left);
        }

        layoutListItem.invalidate();
        // Translations left over from slide animations on a recycled view are reset, so the row
        // starts unshifted.
        layoutListItem.setTranslationX(0);
        imageViewShareButton.setTranslationX(0);

        imageViewShareButton.setLayoutParams(shareBtnLayoutParams);
        firstLine.setText(artist.getName());
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            firstLine.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        // For example, 12 content items and 3 albums give "12 <tracks> | 3 <albums>" with the
        // localized strings.
        secondLine.setText(artist.getContentCount() + " " + context.getResources().getString(R.string.playlists_tracks) + " | " + artist.getAlbumsCount() + " " + context.getResources().getString(R.string.artist_albums));

        context.getImageFetcher().loadArtistImage(artist, imageView, imageConfiguration);

        // The listener captures this row's artist, so sharing acts on the artist bound here.
        imageViewShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UiEngine.shareButtonClick(context, artist);
            }
        });
        return convertView;
    }

    /**
     * Turns raw touches on the list view into taps and horizontal flings.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        boolean isFirstDownEvent = false;
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int adjacentViewIndex = -1;
            if (e != null) {
                // pointToPosition returns -1 when the point is on no row, and that leaves the tap
                // unhandled.
                adjacentViewIndex = artistListView.pointToPosition((int) e.getX(), (int) e.getY());
            }
            Logger.instance().v("Artist-singletap", "Single tap " + adjacentViewIndex, false);
            if (adjacentViewIndex != -1) {
                Intent intent = null;

                Logger.instance().v("Artist-singletap", "filteres-list " + (filterList != null ? filterList.getItemList().size() : "NULL"), false);
                // While a filter is active, the tapped position indexes the filtered collection;
                // otherwise it indexes the shown collection. A position past the end of the list
                // starts nothing.
                if (filterList != null) {
                    if (adjacentViewIndex < filterList.getItemList().size()) {
                        intent = new Intent(context, ArtistActivity.class);
                        intent.putExtra("ArtistInfo", (Serializable) filterList.getItemList().get(adjacentViewIndex));
                    }
                } else {
                    if (adjacentViewIndex < artistCollection.getItemList().size()) {
                        intent = new Intent(context, ArtistActivity.class);
                        intent.putExtra("ArtistInfo", (Serializable) artistCollection.getItemList().get(adjacentViewIndex));
                    }
                }
                if (intent != null) {
                    context.startActivity(intent);
                    // Returning true consumes the tap, so the ListView does not also process it.
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            int from = -1;
            int to = -1;
            // These are the start and end rows of the fling. When the start point hits no row, the
            // end row is used instead.
            if (e1 != null) {
                from = artistListView.pointToPosition((int) e1.getX(), (int) e1.getY());
            }
            if (e2 != null) {
                to = artistListView.pointToPosition((int) e2.getX(), (int) e2.getY());
            }

            if (e1 != null && e2 != null) {
                // A fling that drifts vertically more than the off-path limit counts as a scroll
                // and is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
                    return false;
                } else if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    Logger.instance().v("List-Gesture", "RTL <-- , " + from + "  " + to + " y: " + (e1.getY() - e2.getY()), false);

                    // A horizontal fling must also stay within Y_MAX_SWIPE vertically. At
                    // densityDpi 320, a fast 300 px fling with 150 px of vertical drift passes the
                    // 500 px off-path check but is dropped here.
                    if (Math.abs(e1.getY() - e2.getY()) <= Y_MAX_SWIPE) {
                        // hideShareButton ignores any row that is not the open one, so a
                        // right-to-left fling on a closed row does nothing.
                        hideShareButton(from == -1 ? to : from);
                    }
                } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    Logger.instance().v("List-Gesture", "--> LTR , " + from + "  " + to + " y: " + (e2.getY() - e1.getY()), false);
                    // left to right swipe

                    if (Math.abs(e2.getY() - e1.getY()) <= Y_MAX_SWIPE) {
                        // Opens the share button on the fling's starting row, closing any other
                        // open row first.
                        showShareButton(from == -1 ? to : from);
                    }
                }
                if (e2.getY() < e1.getY()) {
                    /* swype up */

                }
            }
            // Always reports the fling as unconsumed, whether or not it toggled a share button.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            /* reset on each new initial touch */
            isFirstDownEvent = true;
            return super.onDown(e);

        }
    }

    /**
     * Opening a row first closes any other open row, so at most one share button is open. A
     * repeated request for the row that is already open returns at once.
     */
    public void showShareButton(int pos) {
        Logger.instance().v("ArtistListActivity", "showShareButton: " + shareButtonsOnScreenIndex + "  " + pos, false);

        if (shareButtonsOnScreenIndex == pos)
            return;

        if (shareButtonsOnScreenIndex != -1)
            hideShareButton(shareButtonsOnScreenIndex);

        if (shareButtonsOnScreenIndex != pos)
            shareButtonsOnScreenIndex = pos;
        else
            return;

        // If the row is scrolled off screen the index stays recorded, so getView draws the button
        // when the row returns, but no animation runs.
        View currentView = getBindedView(pos);

        if (currentView == null) {
            Logger.instance().v("Hide SHare Button", "View == null, Index= " + pos, false);
            return;
        }

        int width = (int) context.getResources().getDimension(R.dimen.artist_item_share_width);
        LinearLayout layout = (LinearLayout) currentView.findViewById(R.id.layoutListItem);
        // The row content and the share button both slide right by the share width.
        setLayoutSliding(layout, 0, (float) width, null);

        ImageView share = (ImageView) currentView.findViewById(R.id.imageViewShareButton);
        share.setVisibility(View.VISIBLE);
        setLayoutSliding(share, 0, width, null);
    }

    public void hideShareButton(int pos) {

        // Only the open position can be closed. The index is cleared before the view is looked up,
        // so an off-screen row is still marked closed.
        if (shareButtonsOnScreenIndex == pos)
            shareButtonsOnScreenIndex = -1;
        else
            return;

        View currentView = getBindedView(pos);

        if (currentView == null) {
            Logger.instance().v("Hide SHare Button", "View == null, Index= " + pos, false);
            return;
        }

        LinearLayout layout = (LinearLayout) currentView.findViewById(R.id.layoutListItem);
        ImageView share = (ImageView) currentView.findViewById(R.id.imageViewShareButton);

        int width = (int) context.getResources().getDimension(R.dimen.artist_item_share_width);

        LinearLayout.LayoutParams shareBtnLayoutParams = (LinearLayout.LayoutParams) share.getLayoutParams();
        // Restores the resting left margin that getView gives closed rows before animating.
        shareBtnLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.artist_item_share_margin_left);
        share.setLayoutParams(shareBtnLayoutParams);
        // The content slides back from the share width to 0 while the button slides from +width to
        // -width.
        setLayoutSliding(layout, width, 0, null);
        share.setVisibility(View.VISIBLE);
        setLayoutSliding(share, width, -width, null);
    }

    /**
     * Maps an adapter position to the ListView child showing it. With first visible position 10,
     * position 12 is child 2. getChildAt returns null when the position is not on screen.
     */
    public View getBindedView(int positionInAdapter) {

        return artistListView.getChildAt(positionInAdapter - artistListView.getFirstVisiblePosition());
    }

    /**
     * Resets translationX to 0, then animates it from fromX to toX over 300 ms, adding the
     * listener only when one is given.
     */
    public void setLayoutSliding(View panel, float fromX, float toX, Animator.AnimatorListener listener) {
        panel.setTranslationX(0);
        ObjectAnimator mover = ObjectAnimator.ofFloat(panel, "translationX", fromX, toX);
        if (listener != null) {
            mover.addListener(listener);
        }
        mover.setDuration(300);
        mover.start();
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused after that.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test after upper-casing both sides with the
            // default locale. The constraint "am" matches "Amr" because "AMR" contains "AM".
            if (constraint != null && constraint.length() > 0) {
                ArtistCollection filtered = new ArtistCollection();
                for (int i = 0; i < artistCollectionFilterd.getArtistList().size(); i++) {
                    if (artistCollectionFilterd.getArtistList().get(i).getName().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                        ArtistInfo matchingArtist = artistCollectionFilterd.getArtistList().get(i);
                        filtered.getArtistList().add(matchingArtist);
                    }
                }
                // count is set to 1 whatever the number of matches, so an empty match list still
                // reports 1.
                results.count = 1;
                results.values = filtered;
            } else {
                // the full list is shown again
                results.count = 1;
                // Returns the full collection object itself, not a copy.
                results.values = artistCollectionFilterd;
            }
            return results;
        }

        /**
         * Notify about filtered list to ui
         *
         * @param constraint text
         * @param results    filtered result
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result becomes the shown collection.
            artistCollection = (ArtistCollection) results.values;
            // taps must not resolve against an old filter once the full list is shown again
            filterList = (constraint != null && constraint.length() > 0) ? artistCollection : null;
            // Positions change after filtering, so the open share button index is dropped before
            // the list redraws.
            shareButtonsOnScreenIndex = -1;
            notifyDataSetChanged();
        }
    }
}
