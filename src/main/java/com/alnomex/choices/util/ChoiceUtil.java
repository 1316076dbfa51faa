package com.alnomex.choices.util;

import com.ixvonor.api.request.CheckBasketRequest;
import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.BasketItem;
import com.obtavo.model.Accessor;

import java.text.NumberFormat;

/**
 * Price and stock helpers for choice lines.
 */
public class ChoiceUtil {

    /**
     * The extra a choice line adds to the price of its line: its choice's supplement, 0 when the
     * venue data has no such choice.
     */
    public static float getSupplementaryPrice(BasketItem pChoice) {
        // The lookup needs both the group index and the display record uid. A line missing either
        // has no supplement.
        final AztecChoice lChoice = pChoice.getChoiceIndex() != null && pChoice.getDisplayRecordUId() != null
                ? CheckBasketRequest.getAztecChoice(pChoice) : null;
        // Quantity is not applied, so the result is the same whatever the line's quantity,
        // including -1.
        return lChoice != null ? (float) lChoice.getSupplementPrice() : 0f;
    }

    /**
     * Formats a price in the venue's currency; pSigned puts "+" before a positive price, as a
     * supplement is shown ("+£0.50").
     */
    public static String getFormatPrice(float pPrice, boolean pSigned) {
        // The currency and its format come from the venue's locale, not the device's.
        final String lPrice = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(pPrice);
        // Only a positive price gets "+". Zero has no sign, and a negative price keeps the
        // formatter's own minus.
        return pSigned && pPrice > 0 ? "+" + lPrice : lPrice;
    }

    /**
     * True when the line's product is marked out of stock.
     */
    public static boolean isOutOfStock(BasketItem pItem) {
        // A line with no display record or no product counts as in stock.
        return pItem.getDisplayRecord() != null && pItem.getDisplayRecord().getAztecProduct() != null
                && pItem.getDisplayRecord().getAztecProduct().getIsOutOfStock();
    }
}
