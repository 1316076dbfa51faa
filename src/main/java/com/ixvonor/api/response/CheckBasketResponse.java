package com.ixvonor.api.response;

import com.ixvonor.data.IBasketableVisitor.Basketable;

import java.util.List;

/**
 * The lines, vouchers and rewards of a priced basket, as CheckBasketRequest read them.
 */
public final class CheckBasketResponse {

    private final List<Basketable> mBasketables;

    /**
     * The list is stored as given, not copied, so the caller's later changes show through
     * getBasketables.
     */
    public CheckBasketResponse(final List<Basketable> pBasketables) {
        mBasketables = pBasketables;
    }

    public List<Basketable> getBasketables() {
        return mBasketables;
    }
}
