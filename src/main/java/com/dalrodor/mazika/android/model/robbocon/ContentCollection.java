/*
 * A typed collection of songs that also lets callers replace the whole song list.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.util.List;

public class ContentCollection extends Collection<Content> {
    private static final long serialVersionUID = -7007386319111435116L;

    public List<Content> getContentList() {
        return super.getItemList();
    }

    /**
     * Makes the inherited protected setItemList public. The given list becomes the live backing
     * list, not a copy.
     */
    public void setContentList(List<Content> contentList) {
        super.setItemList(contentList);
    }
}
