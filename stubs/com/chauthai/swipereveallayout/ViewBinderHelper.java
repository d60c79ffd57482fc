// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout), which is not
// served: keeps, per item id, whether its row is open, so a recycled SwipeRevealLayout shows the
// state of the item it is bound to; with setOpenOnlyOne(true), opening one row closes the others.
package com.chauthai.swipereveallayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Ties the layout to the item id and shows that item's open or closed state at once. */
    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        // A recycled layout may still be tied to the item it showed before.
        layouts.values().remove(swipeLayout);
        layouts.put(id, swipeLayout);
        swipeLayout.setStateListener(null);
        if (openIds.contains(id)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setStateListener((layout, opened) -> {
            if (opened) {
                openIds.add(id);
                if (openOnlyOne) {
                    closeOthers(id);
                }
            } else {
                openIds.remove(id);
            }
        });
    }

    /** Closes the item's row, animated if it is on screen. */
    public void closeLayout(String id) {
        openIds.remove(id);
        final SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    private void closeOthers(String keptId) {
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (!entry.getKey().equals(keptId) && openIds.contains(entry.getKey())) {
                entry.getValue().close(true);
            }
        }
        openIds.retainAll(Collections.singleton(keptId));
    }
}
