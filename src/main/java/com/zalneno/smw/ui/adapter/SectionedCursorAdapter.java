/*
 * Cursor-backed list adapter that hands every section lookup to a SectionIndexer supplied later
 * through setSectionIndexer, and uses the results to drive a pinned header in
 * PinnedHeaderListView. The list asks getPinnedHeaderState for the header state of a position and
 * calls configurePinnedHeader to fill the header, which passes the section title to the subclass's
 * bindSectionHeader. Until an indexer is set, every lookup returns -1, so getPinnedHeaderState
 * reports 0 for every position.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.zalneno.smw.ui.widget.PinnedHeaderListView;

/**
 * A simple adapter implementation with sections
 */
public abstract class SectionedCursorAdapter extends CursorAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    // the last position that was pinned
    private int lastPinnedPosition = -1;

    private SectionIndexer sectionIndexer;

    public SectionedCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for a negative position, for a position equal to lastPinnedPosition, or for a
        // row that is outside any section.
        if (position < 0
                || (lastPinnedPosition != -1 && lastPinnedPosition == position)
                || (getSectionForPosition(position) == -1)) {
            return 0;
        }
        lastPinnedPosition = -1;
        int section = getSectionForPosition(position);
        // Returns 2 for the last row before the next section begins: with sections starting at
        // rows 0 and 5, row 4 gives 2 and row 3 gives 1. When the indexer returns -1 for the
        // section after the last one, every row of that last section gives 1.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position,
            int alpha) {

        int section = getSectionForPosition(position);
        if (section < 0) {
            return;
        }
        // The title is cast to String, so the indexer's sections must be strings.
        String title = (String) getSections()[section];
        bindSectionHeader(headerView, title);
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public Object[] getSections() {
        if (sectionIndexer == null) {
            return new String[] { " " };
        } else {
            return sectionIndexer.getSections();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionIndexer == null) {
            return -1;
        }
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer == null) {
            return -1;
        }
        return sectionIndexer.getSectionForPosition(position);
    }

    /**
     * This method allows subclasses to bind their own header views to the
     * header component.
     * 
     * @param header header's view
     * @param section section's title
     */
    protected abstract void bindSectionHeader(View header, String section);
}
