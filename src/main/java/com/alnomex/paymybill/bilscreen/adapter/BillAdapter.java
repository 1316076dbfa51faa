/*
 * Flattens a bill into two parallel lists, rows and rowTypes, so that a RecyclerView can show a
 * course header before each run of items with the same course id. updateData rebuilds both lists
 * and stores the course quantity map. The view type at a position chooses both the layout and how
 * the holder is bound. A header reuses the first item of its course to read the course id and
 * name. Items must arrive grouped by course, because a course split into two runs gets two
 * headers.
 */
package com.alnomex.paymybill.bilscreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvonor.data.BillItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bill's items under a header row per course. The items must come sorted by course; the
 * header shows the course name and the quantity the course map gives for it.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {

    private static final int TYPE_COURSE = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * A header row holds the same BillItem as the item row after it. rowTypes at the same index
     * tells them apart, so the two lists always have the same size.
     */
    private final List<BillItem> rows = new ArrayList<>();
    private final List<Integer> rowTypes = new ArrayList<>();
    private Map<Integer, Integer> courseQuantities = new HashMap<>();

    public BillAdapter(List<BillItem> items) {
        // Starts with an empty course map; the quantities come with a later call to updateData.
        updateData(items, new HashMap<Integer, Integer>());
    }

    public void updateData(List<BillItem> items, Map<Integer, Integer> courseQuantities) {
        this.courseQuantities = courseQuantities;
        rows.clear();
        rowTypes.clear();
        for (int i = 0; i < items.size(); i++) {
            BillItem item = items.get(i);
            // A header is added whenever the course id differs from the previous item's. For
            // example, course ids 1, 1, 2 become header 1, item, item, header 2, item, which is
            // five rows.
            if (i == 0 || items.get(i - 1).getCourseId() != item.getCourseId()) {
                rows.add(item);
                rowTypes.add(TYPE_COURSE);
            }
            rows.add(item);
            rowTypes.add(TYPE_ITEM);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_COURSE ? R.layout.listitem_bill_course : R.layout.listitem_bill_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BillItem item = rows.get(position);
        if (rowTypes.get(position) == TYPE_COURSE) {
            holder.txtName.setText(item.getCourseName());
            // The header quantity is looked up in the map by course id, not counted from the rows.
            holder.txtQuantity.setText(String.valueOf(courseQuantities.get(item.getCourseId())));
            StyleHelper.getInstance().setStyledListViewSubHeader(holder.txtName);
            StyleHelper.getInstance().setStyledListViewSubHeader(holder.txtQuantity);
        } else {
            holder.txtName.setText(item.getName());
            holder.txtQuantity.setText(item.getQuantity() + "x");
            holder.txtPrice.setText(NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(item.getPrice()));
            StyleHelper.getInstance().setStyledTableViewPrimaryText(holder.txtName);
            StyleHelper.getInstance().setStyledTableViewPrimaryText(holder.txtQuantity);
            StyleHelper.getInstance().setStyledListViewRowSecondaryText(holder.txtPrice);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtQuantity;
        final TextView txtPrice;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtBillName);
            txtQuantity = itemView.findViewById(R.id.txtBillQuantity);
            txtPrice = itemView.findViewById(R.id.txtBillPrice);
        }
    }
}
