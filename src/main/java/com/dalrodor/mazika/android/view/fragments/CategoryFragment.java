/*
 * Shows one category as a title above a horizontal ViewPager of artists, albums or songs. A host
 * builds it with newCategoryFragment, calls onLoaidngContent while fetching, then either
 * setItemsCollection with the data and a PlayerManager or onFailingGetContent with a reload
 * listener; the last two use the views without null checks, so they need onCreateView to have run.
 * The root view is inflated once and handed back on later onCreateView calls, and onStart rebuilds
 * the pager adapter from the stored collection. In Arabic the pages are mirrored: the adapter
 * reverses the index and the pager starts on its last page. Tapping a song plays the collection
 * from it, tapping an album opens AlbumActivity, and a destroyed page recycles its bitmap unless
 * it is the loading image.
 */
package com.dalrodor.mazika.android.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Collection;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.util.Locale;

public class CategoryFragment extends Fragment
{

    /**
     * The title and padding are also kept in the arguments bundle so a fragment re-created by the
     * system gets them back. The image fetcher is held only in a field and starts unset then.
     */
    public static CategoryFragment newCategoryFragment(String categoryName, int paddingTop, ImageFetcher imageFetcher)
    {
        // Fields are set directly so the returned instance has the fetcher at once; onCreate still
        // reads the title and padding back from the bundle.
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.categoryName = categoryName;
        categoryFragment.paddingTop = paddingTop;
        categoryFragment.mImageFetcher = imageFetcher;
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        args.putInt("paddingTop", paddingTop);
        categoryFragment.setArguments(args);
        return categoryFragment;

    }

    ViewPager viewPagerCategoryFragment;
    TextView textViewCategoryFragmentCategoryTitle;
    /**
     * Root view inflated on the first onCreateView and kept for the fragment's life, along with
     * the child views found in it.
     */
    View view;
    int paddingTop = 0;
    String categoryName;
    ProgressBar progressBarCategoryFragment;
    CollectionAdapter viewPagerAdapter;
    TextView textViewReloadCategoryFragment;
    /**
     * Collection and player from the last setItemsCollection, kept so onStart can build the pager
     * again.
     */
    Collection<?> collection;
    PlayerManager playerManager;
    /**
     * Null for a fragment re-created by the system, so every image load below is skipped then.
     */
    private ImageFetcher mImageFetcher;
    private ImageConfiguration imageConfiguration;
    Locale currentLocale;

    private int mImageThumbSize;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // A fragment built without newCategoryFragment has no arguments and keeps a null title and
        // zero padding.
        if (args != null)
        {
            categoryName = args.getString("categoryName");
            paddingTop = args.getInt("paddingTop");
        }
        currentLocale = getResources().getConfiguration().locale;

        mImageThumbSize = (int) getResources().getDimension(R.dimen.category_fragment_view_pager_item_width);
        // Images are requested at the item width for both sides; destroyItem compares against this
        // configuration's loading bitmap so it never recycles it.
        imageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, getActivity(),
                R.drawable.place_holder);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // A view can have only one parent, so the cached view is detached from an old container
        // before the fragment manager adds it again; otherwise adding it would throw.
        if (view != null)
        {
            // Reuse the already inflated view, detaching it from its previous parent
            ViewParent oldParent = view.getParent();
            if (oldParent != null && oldParent != container)
            {
                ((ViewGroup) oldParent).removeView(view);
            }
            return view;
        }
        else
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.category_fragment, container, false);

            progressBarCategoryFragment = (ProgressBar) view.findViewById(R.id.progressBarCategoryFragment);
            textViewCategoryFragmentCategoryTitle = (TextView) view.findViewById(R.id.textViewCategoryFragmentCategoryTitle);
            textViewReloadCategoryFragment = (TextView) view.findViewById(R.id.textViewReloadCategoryFragment);

            // English and Arabic get their own title font; any other language keeps the font from
            // the layout.
            if (getResources().getConfiguration().locale.getLanguage().equals("en"))
            {
                textViewCategoryFragmentCategoryTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
            }
            else if (getResources().getConfiguration().locale.getLanguage().equals("ar"))
            {
                textViewCategoryFragmentCategoryTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
            }
            viewPagerCategoryFragment = (ViewPager) view.findViewById(R.id.viewPagerCategoryFragment);
            textViewCategoryFragmentCategoryTitle.setText(categoryName);
            // Top padding comes from the caller, bottom padding from a dimension resource, with no
            // side padding.
            view.setPadding(0, paddingTop, 0, (int) getResources().getDimension(R.dimen.home_category_add_bottom_padd));
            handleButtonsEvents();
            return view;
        }

    }

    private void handleButtonsEvents()
    {
        // Returning false leaves every touch to the ViewPager's own handling, so swiping still
        // works.
        viewPagerCategoryFragment.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        viewPagerCategoryFragment.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        });
        // onFailingGetContent later replaces this listener with the caller's.
        textViewReloadCategoryFragment.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

            }
        });

    }

    public void onFailingGetContent(CategoryInfo categoryInfo, View.OnClickListener clickListener)
    {
        // The category is stored as the view's tag so the shared click listener can read which
        // category to reload.
        textViewReloadCategoryFragment.setTag(categoryInfo);
        textViewReloadCategoryFragment.setOnClickListener(clickListener);
        textViewReloadCategoryFragment.setVisibility(View.VISIBLE);
        progressBarCategoryFragment.setVisibility(View.GONE);

    }

    public void onLoaidngContent()
    {
        // Unlike the other callbacks this one checks for null, so it can be called before the
        // views exist.
        if (textViewReloadCategoryFragment != null)
        {

            textViewReloadCategoryFragment.setVisibility(View.GONE);
        }
        if (progressBarCategoryFragment != null)
        {

            progressBarCategoryFragment.setVisibility(View.VISIBLE);
        }
    }

    public void setItemsCollection(Collection<?> collection, PlayerManager mediaPlayer)
    {
        this.collection = collection;

        playerManager = mediaPlayer;
        progressBarCategoryFragment.setVisibility(View.GONE);
        textViewReloadCategoryFragment.setVisibility(View.GONE);

        // A new adapter is built on every call, so the pager rebuilds all its pages from the new
        // collection.
        viewPagerAdapter = new CollectionAdapter(getActivity(), collection);
        viewPagerCategoryFragment.setAdapter(viewPagerAdapter);

        // isAdded guards getResources, which needs the fragment attached to an activity. In Arabic
        // the pager scrolls to its last page, which the adapter maps to the first item: with 5
        // items, page 4 shows index 0.
        if (isAdded() && getResources().getConfiguration().locale.getLanguage().equals("ar") && collection != null
                && collection.getItemList() != null)
        {

            viewPagerCategoryFragment.setCurrentItem(collection.getItemList().size() - 1, true);
        }

    }

    /**
     * Reads its pages from the enclosing fragment's collection, categoryName, playerManager and
     * image fields.
     */
    public class CollectionAdapter extends PagerAdapter
    {
        Context context;

        ImageView imageViewSingerSongFormImage;
        LayoutInflater inflater;

        public CollectionAdapter(Context context, Collection<?> collection)
        {
            this.context = context;

        }

        @Override
        public int getCount()
        {
            // A null collection gives no pages; a set collection must have a non-null item list.
            return collection != null ? collection.getItemList().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough; the cast needs the item layout's root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public float getPageWidth(int position)
        {

            // Each page takes the item width plus the gap as a share of the screen width: with a
            // 120 pixel item, a 10 pixel gap and a 1080 pixel screen, each page is 130 / 1080,
            // about 0.12, so roughly eight pages fit across.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            float percentageImageWidth = (getResources().getDimension(R.dimen.category_fragment_view_pager_item_width) + getResources()
                    .getDimension(R.dimen.category_fragment_view_pager_between_items_width)) / width;
            return (percentageImageWidth);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            // Declare Variables
            TextView textViewSingerSongItemSinger;
            TextView textViewSingerSongItemSong;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.singer_song_item, container, false);

            textViewSingerSongItemSinger = (TextView) itemView.findViewById(R.id.textViewSingerSongItemSinger);
            textViewSingerSongItemSong = (TextView) itemView.findViewById(R.id.textViewSingerSongItemSong);
            textViewSingerSongItemSong.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_MEDIUM);
            textViewSingerSongItemSinger.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
            // This field is overwritten for each page, so the loads below use the image view of
            // the page being built.
            imageViewSingerSongFormImage = (ImageView) itemView.findViewById(R.id.imageViewSingerSongFormImage);
            Locale locale = getResources().getConfiguration().locale;
            final int i;
            // In Arabic the order is reversed: with 5 items, position 0 shows index 4 and position
            // 4 shows index 0.
            if (getResources().getConfiguration().locale.getLanguage().equals("ar"))
            {
                i = collection.getItemList().size() - 1 - position;
            }
            else
            {
                i = position;
            }

            // The index and item are final so the click listener below keeps the ones for this
            // page.
            final Object collectionItem = collection.getItemList().get(i);

            itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // A song plays the whole collection starting at this index, which needs the
                    // collection to be a ContentCollection; any failure, including a failed cast,
                    // is only printed. Artist items do nothing when tapped.
                    if (collectionItem instanceof Content)
                    {
                        try {
                            if (collection != null)
                            {
                                playerManager.playCollection(i, (ContentCollection) collection, categoryName);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    else if (collectionItem instanceof AlbumInfo)
                    {
                    	try {
                    		if (collection != null)
                            {
                                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                                // This putExtra overload needs AlbumInfo to be Parcelable or
                                // Serializable.
                                intent.putExtra("AlbumInfo", (AlbumInfo) collection.getItemList().get(i));
                                startActivity(intent);
                            }
						} catch (Throwable t) {
							t.printStackTrace();
						}

                    }

                }
            });

            // Artists fill only the singer line and hide the song line.
            if (collectionItem instanceof ArtistInfo)
            {
                textViewSingerSongItemSinger.setText(((ArtistInfo) collectionItem).getName());
                textViewSingerSongItemSong.setVisibility(View.GONE);

                if (mImageFetcher != null)
                {
                    mImageFetcher.loadArtistImage((ArtistInfo)collectionItem, imageViewSingerSongFormImage, imageConfiguration);
                }
            }
            else if (collectionItem instanceof AlbumInfo)
            {
                textViewSingerSongItemSong.setText(((AlbumInfo) collectionItem).getName());

                // More than one artist shows the many_artists string, exactly one shows its name,
                // and an empty or null list leaves the singer line as inflated.
                if (((AlbumInfo) collectionItem).getArtistList() != null && ((AlbumInfo) collectionItem).getArtistList().size() > 0)
                {
                    if (((AlbumInfo) collectionItem).getArtistList().size() > 1)
                    {
                        textViewSingerSongItemSinger.setText(getResources().getString(R.string.many_artists));
                    }
                    else
                    {
                        textViewSingerSongItemSinger.setText(((AlbumInfo) collectionItem).getArtistList().get(0).getName());
                    }
                }
                if (mImageFetcher != null)
                {
                    mImageFetcher.loadAlbumCover((AlbumInfo)collectionItem, imageViewSingerSongFormImage, imageConfiguration);
                }
            }
            else if (collectionItem instanceof Content)
            {
                Content song = (Content) collectionItem;
                // Songs show artist and title, which needs getArtist to be non-null.
                textViewSingerSongItemSinger.setText(song.getArtist().getName());
                textViewSingerSongItemSong.setText(song.getName());

                if (mImageFetcher == null)
                {
                    // No fetcher after re-creation; the layout's image stays.
                }
                else if (song.getAlbum() != null)
                {
                    // The album cover is preferred; the song's own preview image is used only when
                    // it has no album.
                    mImageFetcher.loadAlbumCover(song.getAlbum(), imageViewSingerSongFormImage, imageConfiguration);
                }
                else
                {
                    mImageFetcher.loadSongPreviewImage(song, imageViewSingerSongFormImage, imageConfiguration);
                }

            }
            // Add the item view to the ViewPager
            container.addView(itemView);

            // Returning the page view, already added to the container above, makes it the key that
            // isViewFromObject and destroyItem receive.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View itemView = ((View) object);

            // Remove the item view from the ViewPager
            ((ViewPager) container).removeView(itemView);

            // The page's bitmap is recycled to free memory once it leaves the pager; with a
            // two-layer TransitionDrawable the second layer holds the image shown last.
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewSingerSongFormImage);
            if (imageView != null)
            {
                Bitmap bitmap = null;
                Drawable drawable = imageView.getDrawable();

                if (drawable instanceof BitmapDrawable)
                {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
                else if (drawable instanceof TransitionDrawable)
                {
                    if (((TransitionDrawable) drawable).getNumberOfLayers() == 2)
                    {
                        Drawable layerDrawable = ((TransitionDrawable) drawable).getDrawable(1);

                        if (layerDrawable instanceof BitmapDrawable)
                        {
                            bitmap = ((BitmapDrawable) layerDrawable).getBitmap();
                        }
                    }
                }
                if (bitmap == imageConfiguration.getLoadingBitmap())
                {
                    LogManager.info("CategoryFragement: was trying to recycle loading image");
                }

                // The loading bitmap belongs to imageConfiguration and outlives this page, so only
                // other bitmaps are recycled.
                if (bitmap != null && bitmap != imageConfiguration.getLoadingBitmap())
                {
                    LogManager.info("CategoryFragement: Deleting Bitmap");
                    bitmap.recycle();
                }
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Rebuilds the pager whenever data has already arrived, for example when the fragment
        // becomes visible again with its cached view.
        if (collection != null && playerManager != null)
        {
            setItemsCollection(collection, playerManager);
        }

    }

}
