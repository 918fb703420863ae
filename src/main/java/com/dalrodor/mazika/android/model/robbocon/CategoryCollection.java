/*
 * A typed collection of categories that adds a lookup returning the first category whose item type
 * matches.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.util.List;

public class CategoryCollection extends Collection<CategoryInfo> {
    private static final long serialVersionUID = 2223026171170169556L;

    public List<CategoryInfo> getCategoryList() {
        return super.getItemList();
    }

	/**
	 * Scans in list order and returns the first match, compared by enum identity. It returns null
	 * when the list is empty or no category has that type.
	 */
	public CategoryInfo findCategoryByType(CategoryInfo.ItemType itemsType) {
		for(CategoryInfo categoryInfo : getCategoryList()) {
			if(categoryInfo.getItemsType() == itemsType) {
				return categoryInfo;
			}
		}
		return null;
	}
}
