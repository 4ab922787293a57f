// Stands in for the adapter side of a sticky-headers RecyclerView library that no registry serves
// (header-decor), under the name the app's code uses. Written from its callers.
package stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows fall into sections, each drawn under a header by
 * StickyHeaderDecoration. Rows with the same header id share a header.
 */
public interface StickyHeaderAdapter {

    /**
     * The id of the header of the row at this position.
     */
    long getHeaderId(int position);

    /**
     * Creates the holder of a header view.
     */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Binds a header holder for the row at this position.
     */
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemCount();
}
