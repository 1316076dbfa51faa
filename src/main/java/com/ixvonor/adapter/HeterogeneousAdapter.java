package com.ixvonor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list whose rows each bring their own layout: an element's view type is its layout id, the
 * row is that layout inflated, and the element binds it.
 */
public class HeterogeneousAdapter<T extends HeterogeneousAdapter.Element> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row: the layout it inflates and how it fills it.
     */
    public static abstract class Element {

        public abstract int getResourceId();

        /**
         * Does nothing by default, for rows whose layout needs no data.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {
        }
    }

    /**
     * Fills a row built by a shared element factory.
     */
    public interface IBindFormat {
        void onBindViewHolder(RecyclerView.ViewHolder pViewHolder);
    }

    private static final class ElementViewHolder extends RecyclerView.ViewHolder {
        ElementViewHolder(View pItemView) {
            super(pItemView);
        }
    }

    private final List<T> mItems;

    public HeterogeneousAdapter(List<T> pItems) {
        // Kept by reference, not copied; changes made through getItems() show only after a notify
        // call.
        mItems = pItems;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getItemViewType(int pPosition) {
        // The view type is the layout id itself, so onCreateViewHolder can inflate it directly and
        // rows that share a layout share recycled holders.
        return mItems.get(pPosition).getResourceId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        // The parent is passed so the layout's own LayoutParams apply, but it is not attached,
        // because RecyclerView adds the row itself.
        return new ElementViewHolder(LayoutInflater.from(pParent.getContext()).inflate(pViewType, pParent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int pPosition) {
        mItems.get(pPosition).onBindViewHolder(pHolder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
