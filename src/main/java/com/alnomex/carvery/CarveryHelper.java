package com.alnomex.carvery;

import com.ixvonor.data.BasketItem;
import com.obtavo.model.Accessor;

import java.util.List;

/**
 * A carvery item is a basket line of a course named "Carvery" (carvery plates are collected at
 * the counter, so no kitchen wait time applies to them).
 */
public class CarveryHelper {

    /**
     * Lower case, because it is compared against the lower-cased group name.
     */
    private static final String CARVERY = "carvery";

    /**
     * pAllItems asks whether every line of the current basket is a carvery item, pAnyItem whether
     * at least one is; either answer that holds makes it true. An empty basket is not a carvery
     * basket.
     */
    public static boolean isCarverybasket(boolean pAllItems, boolean pAnyItem) {
        final List<BasketItem> lItems = Accessor.getCurrent().getCurrentBasket().getItems();
        int lCarveryItems = 0;
        for (BasketItem lItem : lItems) {
            // Matches any group name containing "carvery" in any case, such as "Sunday Carvery". A
            // line with no group name never counts.
            if (lItem.getBasketGroupName() != null && lItem.getBasketGroupName().toLowerCase().contains(CARVERY)) {
                lCarveryItems++;
            }
        }
        // When pAnyItem is true, pAllItems makes no difference.
        return lCarveryItems > 0 && ((pAllItems && lCarveryItems == lItems.size()) || pAnyItem);
    }
}
