/*
 * Fills a fresh PageState by appending each item to the list for its page, creating that list on
 * first use.
 */
package app.settings;

import java.util.ArrayList;

public final class PageBuilder {
    public final PageState state;

    public PageBuilder() {
        this.state = new PageState();
    }

    public void addItem(int pageIndex, SettingsMenuItem item) {
        // Appends in call order, so the order of addItem calls for a page is the order of its
        // items.
        state.pages.computeIfAbsent(pageIndex,
                aInt -> new ArrayList<>())
                .add(item);
    }
}
