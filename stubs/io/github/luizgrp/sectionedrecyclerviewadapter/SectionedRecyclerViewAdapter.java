// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp), which is not served:
// a RecyclerView.Adapter that lays out its visible sections, in the order they were added, one
// after another, and maps adapter positions to a section and a position inside it.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    // A section's view types are 2 * its index (header) and 2 * its index + 1 (rows).
    private final List<Section> typeOwners = new ArrayList<>();

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        typeOwners.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) count += section.getSectionItemsTotal();
        }
        return count;
    }

    /**
     * The visible section that holds the adapter position.
     */
    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) continue;
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) return section;
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * The position among the section's content rows; a header gives -1.
     */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) continue;
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * The adapter position of a content row of the section added under tag.
     */
    public int getPositionInAdapter(String tag, int positionInSection) {
        Section target = sections.get(tag);
        if (target == null) throw new IllegalArgumentException("Invalid tag " + tag);
        int start = 0;
        for (Section section : sections.values()) {
            if (section == target) return start + (section.hasHeader() ? 1 : 0) + positionInSection;
            if (section.isVisible()) start += section.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid tag " + tag);
    }

    @Override
    public int getItemViewType(int position) {
        Section section = getSectionForPosition(position);
        int base = 2 * typeOwners.indexOf(section);
        return getPositionInSection(position) < 0 ? base + VIEW_TYPE_HEADER : base + VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = typeOwners.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, inSection);
        }
    }
}
