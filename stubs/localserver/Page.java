/*
 * Local stand-in for the app's content server: one page of a filtered list, with the
 * total_record and is_next_page values the app's list screens page by.
 */
package localserver;

import java.util.Collections;
import java.util.List;

final class Page<T> {

    final List<T> items;
    final int total;
    final boolean hasNext;

    private Page(List<T> items, int total, boolean hasNext) {
        this.items = items;
        this.total = total;
        this.hasNext = hasNext;
    }

    /**
     * Page numbers start at 1 (a smaller value counts as 1). An item count of 0 or less means
     * "everything on one page". For example 23 records, page 3, 10 per page: items 21..23, no next page.
     */
    static <T> Page<T> of(List<T> all, int page, int itemCount) {
        int total = all.size();
        if (itemCount <= 0) {
            return new Page<>(all, total, false);
        }
        int p = Math.max(page, 1);
        long from = (long) (p - 1) * itemCount;
        if (from >= total) {
            return new Page<>(Collections.<T>emptyList(), total, false);
        }
        int to = (int) Math.min(from + itemCount, total);
        return new Page<>(all.subList((int) from, to), total, to < total);
    }
}
