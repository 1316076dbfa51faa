package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for daimajia's AndroidSwipeLayout, which no registry serves here: a small working
 * swipe row with only the members the basket list calls (setSwipeEnabled, open) plus close.
 * The first child is the bottom view (the actions), the last child is the surface view. Dragging
 * the surface to the left, or open(), slides it over by the bottom view's width; dragging it back,
 * or close(), puts it back.
 */
public class SwipeLayout extends FrameLayout {

    private boolean mSwipeEnabled = true;
    private float mDownX;
    private boolean mDragging;
    private final int mTouchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    /**
     * Slides the surface to show the bottom view. Does nothing while swiping is disabled.
     */
    public void open() {
        if (mSwipeEnabled && getChildCount() > 1) {
            // The surface jumps straight to the open position in this stub, unlike the library's
            // open(), which slides it there with an animation by default.
            getSurfaceView().setTranslationX(-getBottomView().getWidth());
        }
    }

    public void close() {
        if (getChildCount() > 0) {
            getSurfaceView().setTranslationX(0);
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        final float lWidth = getBottomView().getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                final float lX = getSurfaceView().getTranslationX() + ev.getX() - mDownX;
                getSurfaceView().setTranslationX(Math.max(-lWidth, Math.min(0, lX)));
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (getSurfaceView().getTranslationX() < -lWidth / 2) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
