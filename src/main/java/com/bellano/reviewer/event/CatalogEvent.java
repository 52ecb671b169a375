/*
 * Event sent by a ReviewerWindow that carries the ItemSelection it concerns; the item is stored as
 * given, null included.
 */
package com.bellano.reviewer.event;

import com.bellano.reviewer.ItemSelection;
import com.bellano.reviewer.ReviewerWindow;

import java.util.EventObject;

public class CatalogEvent extends EventObject {
    protected ItemSelection item;

    public CatalogEvent(ReviewerWindow sender, ItemSelection item) {
        super(sender);
        this.item = item;
    }

    public ItemSelection getItem() {
        return item;
    }
}
