// Stand-in for the sectioned-recyclerview-adapter library (not served by a registry): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** A section with items only (no header, footer or loading/failed states). */
public abstract class StatelessSection extends Section {
    public StatelessSection(int itemResourceId) {
        super(itemResourceId);
    }
}
