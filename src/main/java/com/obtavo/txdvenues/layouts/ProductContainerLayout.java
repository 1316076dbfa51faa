package com.obtavo.txdvenues.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of a product or choice row. An out-of-stock row is drawn faded.
 */
public class ProductContainerLayout extends RelativeLayout {

    /**
     * Half opacity for rows that are out of stock.
     */
    private static final float OUT_OF_STOCK_ALPHA = 0.5f;

    public ProductContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutOfStock(boolean outOfStock) {
        // false restores full opacity, so a reused row drawn faded before is reset.
        setAlpha(outOfStock ? OUT_OF_STOCK_ALPHA : 1f);
    }
}
