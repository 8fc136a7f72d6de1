package com.alvefen.news.ui.story.header;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.UUID;

/**
 * Base of the story header rows. itemType tells the story page which holder a header row has:
 * 1 is the IMA video header, 2 the video header; image headers keep 0.
 */
public abstract class HeaderStoryItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    /**
     * Random per header and the only field equals and hashCode compare, so no two header items are
     * ever equal, even for the same story.
     */
    protected String id = UUID.randomUUID().toString();
    protected int itemType;

    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderStoryItem) {
            return id.equals(((HeaderStoryItem<?>) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
