// Stand-in for the sectioned-recyclerview-adapter library (not served by a registry): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the items of its sections one after another, in the current order of the sections map.
 * Each section gets its own view type, so a holder is only ever bound by the section that made it.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final IdentityHashMap<Section, Integer> typeOfSection = new IdentityHashMap<>();
    private final HashMap<Integer, Section> sectionOfType = new HashMap<>();
    private int nextViewType = 0;

    /** Adds (or replaces) the section under {@code tag}; a new tag goes to the end. */
    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    /** Removes the section under {@code tag}, if any. */
    public void removeSection(String tag) {
        sections.remove(tag);
    }

    /** The adapter's own map: changes to it (order included) show after a notify call. */
    public LinkedHashMap<String, Section> getSectionsMap() {
        return sections;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (Section section : sections.values()) {
            total += section.getContentItemsTotal();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = sectionAt(position);
        Integer type = typeOfSection.get(section);
        if (type == null) {
            forgetRemovedSections();
            type = nextViewType++;
            typeOfSection.put(section, type);
            sectionOfType.put(type, section);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionOfType.get(viewType);
        if (section == null) {
            throw new IllegalStateException("No section for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int size = section.getContentItemsTotal();
            if (position < start + size) {
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private Section sectionAt(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            start += section.getContentItemsTotal();
            if (position < start) {
                return section;
            }
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** Drops view types of sections no longer in the map, so they can be collected. */
    private void forgetRemovedSections() {
        Iterator<Map.Entry<Section, Integer>> it = typeOfSection.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Section, Integer> entry = it.next();
            if (!containsSection(entry.getKey())) {
                sectionOfType.remove(entry.getValue());
                it.remove();
            }
        }
    }

    private boolean containsSection(Section section) {
        for (Section s : sections.values()) {
            if (s == section) {
                return true;
            }
        }
        return false;
    }
}
