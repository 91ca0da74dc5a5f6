// Stand-in for the sectioned-recyclerview-adapter library (not served by a registry): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A run of items in a SectionedRecyclerViewAdapter, all inflated from one item layout. */
public abstract class Section {
    private final int itemResourceId;

    protected Section(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    /** Layout resource inflated for each item of this section. */
    public final int getItemResourceId() {
        return itemResourceId;
    }

    /** Number of items this section shows. */
    public abstract int getContentItemsTotal();

    /** Wraps a view inflated from the item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at {@code position}, counted from the start of this section. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
