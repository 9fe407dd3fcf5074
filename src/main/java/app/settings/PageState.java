/*
 * Holds a paged menu as lists keyed by page index, plus the index currently shown, which
 * getCurrentItems reads.
 */
package app.settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class PageState {
    public int currentPage;

    public final HashMap<Integer, List<SettingsMenuItem>> pages;

    public PageState() {
        pages = new HashMap<>();
    }

    public List<SettingsMenuItem> getCurrentItems() {
        var page = pages.get(currentPage);
        if (page != null) {
            return page;
        } else {
            return Collections.emptyList();
        }
    }

    public void setCurrentPage(int id) {
        // Accepts 0 through the count of stored pages: with pages 0, 1 and 2 stored, 3 also passes
        // and then reads as an empty list.
        if (id >= 0 && id <= pages.size()) {
            currentPage = id;
        } else {
            throw new IllegalArgumentException(
                    "There is no page " + id
            );
        }
    }
}
