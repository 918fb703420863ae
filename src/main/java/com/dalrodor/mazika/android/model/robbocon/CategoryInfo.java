/*
 * Describes one browse category: the kind of items it lists, its display order and an image URL.
 * The item type also chooses which Collection subclass holds the category's contents. The category
 * id is passed as both id and catId to CollectionInfo.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;

public class CategoryInfo extends CollectionInfo implements Serializable {


	private static final long serialVersionUID = 35954913916904624L;

	/**
	 * The kind of entries a category lists. Each value except BROWSE is mapped to a collection
	 * class below.
	 */
	public enum ItemType {
		ARTIST, ALBUM, SONG, BROWSE, MIX;
	}
	
    private ItemType itemsType ;
    /**
     * A plain integer used for ordering, with no range check. It defaults to 0.
     */
    private int order ;
    private String imageUrl;
    
	/**
	 * Passes catId to the superclass as both the id and the category id, so the two are always
	 * equal for categories.
	 */
	public CategoryInfo(String catId, ItemType itemsType) {
        super(catId,catId);
		this.itemsType = itemsType;
	}

	public ItemType getItemsType() {
		return itemsType;
	}
	
    @SuppressWarnings("unchecked")
	public Class<? extends Collection<?>> getItemsCollectionClass() {
		Class<? extends Collection<?>> retval = null ;
		
		switch(itemsType) {
		case ARTIST :
			retval = ArtistCollection.class ;
			break;
		case ALBUM :
			retval = AlbumCollection.class ;
			break ;
		case SONG :
			retval = ContentCollection.class ;
			break ;
		case MIX:
			retval = CategoryCollection.class ;
		}
		
		return retval ;
	}

	public void setItemsType(ItemType itemsType) {
		this.itemsType = itemsType;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Leaves itemsType null. Call setItemsType before getItemsCollectionClass, or the switch there
	 * throws.
	 */
	public CategoryInfo(String catId) {
        super(catId,catId);
    }


	@Override
	public long getExpireAfterInHours() {
		return 24;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
