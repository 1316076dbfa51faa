/*
 * Adds a thin separator line between rows of a RecyclerView laid out vertically or horizontally.
 * getItemOffsets reserves mSize pixels of gap after each row, and before the first row when asked.
 * onDraw paints a rectangle of the style colour into exactly those gaps, so the two must follow
 * the same rule, which they share through hasDividerAfter and the position-0 check. The colour is
 * read once from StyleHelper in the constructor.
 */
package com.obtavo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtavo.txdvenues.prefs.StyleHelper;

/**
 * A one-pixel line between the rows of a list, in the style's separator colour, inset from the
 * start by the given number of pixels. Optionally also above the first and below the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * mOrientation is compared only with LinearLayoutManager.VERTICAL; any other value lays the
     * lines out as for a horizontal list.
     */
    private final int mOrientation;
    private final int mInset;
    private final boolean mShowFirst;
    private final boolean mShowLast;
    private final Paint mPaint = new Paint();
    private final int mSize = 1;

    public DividerItemDecoration(Context pContext, int pOrientation, int pInset) {
        this(pContext, pOrientation, pInset, false, false);
    }

    public DividerItemDecoration(Context pContext, int pOrientation, int pInset, boolean pShowFirst, boolean pShowLast) {
        mOrientation = pOrientation;
        mInset = pInset;
        mShowFirst = pShowFirst;
        mShowLast = pShowLast;
        mPaint.setColor(Util.findColor(StyleHelper.getInstance().getListViewRowSeparatorColor()));
    }

    /**
     * With 4 items and mShowLast false, positions 0 to 2 get a line after them and position 3 does
     * not; with mShowLast true all four do.
     */
    private boolean hasDividerAfter(int pPosition, int pCount) {
        return pPosition < pCount - 1 || mShowLast;
    }

    @Override
    public void getItemOffsets(Rect pOutRect, View pView, RecyclerView pParent, RecyclerView.State pState) {
        int lPosition = pParent.getChildAdapterPosition(pView);
        // A view with no adapter position gets no reserved gap here and, in onDraw, no line.
        if (lPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int lBefore = lPosition == 0 && mShowFirst ? mSize : 0;
        int lAfter = hasDividerAfter(lPosition, pState.getItemCount()) ? mSize : 0;
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            pOutRect.set(0, lBefore, 0, lAfter);
        } else {
            pOutRect.set(lBefore, 0, lAfter, 0);
        }
    }

    @Override
    public void onDraw(Canvas pCanvas, RecyclerView pParent, RecyclerView.State pState) {
        for (int i = 0; i < pParent.getChildCount(); i++) {
            View lChild = pParent.getChildAt(i);
            int lPosition = pParent.getChildAdapterPosition(lChild);
            if (lPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The inset only moves the start of the line; the end stops at the parent's right
                // padding. For example, padding 16 and inset 72 on a 1080-wide list draws from
                // x=88 to x=1064.
                int lLeft = pParent.getPaddingLeft() + mInset;
                int lRight = pParent.getWidth() - pParent.getPaddingRight();
                if (lPosition == 0 && mShowFirst) {
                    pCanvas.drawRect(lLeft, lChild.getTop() - mSize, lRight, lChild.getTop(), mPaint);
                }
                if (hasDividerAfter(lPosition, pState.getItemCount())) {
                    pCanvas.drawRect(lLeft, lChild.getBottom(), lRight, lChild.getBottom() + mSize, mPaint);
                }
            } else {
                int lTop = pParent.getPaddingTop() + mInset;
                int lBottom = pParent.getHeight() - pParent.getPaddingBottom();
                if (lPosition == 0 && mShowFirst) {
                    pCanvas.drawRect(lChild.getLeft() - mSize, lTop, lChild.getLeft(), lBottom, mPaint);
                }
                if (hasDividerAfter(lPosition, pState.getItemCount())) {
                    pCanvas.drawRect(lChild.getRight(), lTop, lChild.getRight() + mSize, lBottom, mPaint);
                }
            }
        }
    }
}
