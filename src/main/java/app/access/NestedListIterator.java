package app.access;

import app.mailrequest.AccessEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks every inner list in order, skipping the first two entries of each, and returns the rest as
 * a flat sequence.
 */
public final class NestedListIterator implements Iterator {
    public final ArrayList<ArrayList<AccessRecord>> lists;
    public int outerIndex = 0;
    // The first two entries of every inner list are skipped.
    public int innerIndex = 2;

    public NestedListIterator(ArrayList<ArrayList<AccessRecord>> list) {
        this.lists = list;
    }


    @Override
    public final boolean hasNext() {
        // Only the next inner list is checked, and it counts only if it has more than two entries,
        // because its first two are skipped.
        return this.outerIndex < lists.size() &&
               (this.innerIndex < lists.get(this.outerIndex).size() ||
                (this.outerIndex < lists.size()-1 && lists.get(this.outerIndex+1).size() > 2));
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            // When the current list is used up, move to the next one and start again at index 2.
            // hasNext has already confirmed that list has a third entry.
            if (this.innerIndex >= this.lists.get(this.outerIndex).size()) {
                this.innerIndex = 2;
                ++this.outerIndex;
            }

            AccessEntry i = (AccessEntry) this.lists.get(outerIndex).get(


                    innerIndex++);
            return i;
        }
    }
}
