package com.obtavo.txdvenues.fragments.venue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alnomex.logs.StepAction;
import com.alnomex.logs.StepsLogHelper;
import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.AztecChoiceGroup;
import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Course;
import com.ixvonor.data.CourseDao;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DisplayRecord;
import com.ixvonor.data.DisplayRecordDao;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.fragments.CoreFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The menu of the current sales area, course by course, under the wait-time row. A tap on a dish
 * puts it in the basket (funnel step 6 in StepsLogHelper).
 */
public class MenuListFragment extends CoreFragment {

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lView = pInflater.inflate(R.layout.fragment_menu_list, pContainer, false);
        // The row is always set up and is only hidden when the ordering mode has no wait time, so
        // switching modes needs no new row.
        RelativeLayout lWaitTimeLayout = reconcileWaitTimeLayout(lView);
        setupWaitTime(lWaitTimeLayout);
        lWaitTimeLayout.setVisibility(Accessor.getCurrent().getOrderingMode().isWaitTimeSupported() ? View.VISIBLE : View.GONE);

        // lEntries and lRecords run in parallel: the same index is the same list row. For example,
        // a course "Starters" with dishes A and B gives entries ["STARTERS", "A", "B"] and records
        // [null, A, B].
        List<String> lEntries = new ArrayList<>();
        // The dish of each entry, null for a course header.
        final List<DisplayRecord> lRecords = new ArrayList<>();
        DaoSession lSession = Accessor.getCurrent().getDaoSession();
        // -1 when no sales area is chosen.
        long lSalesAreaId = Accessor.getCurrent().getPreferences().getSalesAreaId();
        // Courses and the dishes within them are both listed by their SortOrder.
        for (Course lCourse : lSession.getCourseDao().queryBuilder().where(CourseDao.Properties.SalesAreaId.eq(lSalesAreaId))
                .orderAsc(CourseDao.Properties.SortOrder).list()) {
            // Course names are upper-cased in the device's default locale to set them apart as
            // headers.
            lEntries.add(lCourse.getName().toUpperCase());
            lRecords.add(null);
            for (DisplayRecord lRecord : lSession.getDisplayRecordDao().queryBuilder().where(DisplayRecordDao.Properties.CourseId.eq(lCourse.getId()))
                    .orderAsc(DisplayRecordDao.Properties.SortOrder).list()) {
                lEntries.add(lRecord.getDisplayName());
                lRecords.add(lRecord);
            }
        }
        ListView lMenu = lView.findViewById(R.id.lv_menu);
        lMenu.setAdapter(new ArrayAdapter<>(pInflater.getContext(), android.R.layout.simple_list_item_1, lEntries));
        lMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pRow, int pPosition, long pId) {
                // Taps on course headers do nothing.
                if (lRecords.get(pPosition) != null) {
                    addToBasket(lRecords.get(pPosition));
                }
            }
        });
        return lView;
    }

    /**
     * Adds one of the dish to the current basket in its first portion, with the choices that the
     * venue marks as default as its child lines, and tells the user.
     */
    private void addToBasket(DisplayRecord pRecord) {
        Accessor lAccessor = Accessor.getCurrent();
        // Only the first portion is used; a product with no portions makes get(0) throw.
        AztecPortion lPortion = pRecord.getAztecProduct().getAztecPortionList().get(0);
        // The course is loaded for its sort order, which the basket line carries.
        Course lCourse = lAccessor.getDaoSession().getCourseDao().load(pRecord.getCourseId());
        // The line belongs to the current basket and is stamped with the dish's course and that
        // course's sort order.
        BasketItem lItem = new BasketItem(null, lAccessor.getCurrentBasket().getId(), null, pRecord.getId(), null, lPortion.getPortionId(), 1,
                pRecord.getCourseId(), lCourse.getSortOrder(), null, null, null, false, new Date());
        List<PortionChoiceGroupDisplay> lGroups = lPortion.getPortionChoiceGroupDisplayList();
        // The index i is the group's position in the portion and is stored on each default child
        // with the group id, so children keep the portion's group order.
        for (int i = 0; i < lGroups.size(); i++) {
            AztecChoiceGroup lGroup = lGroups.get(i).getDisplayRecord().getAztecChoiceGroup();
            for (AztecChoice lChoice : lGroup.getAztecChoiceList()) {
                if (lChoice.getIsDefault()) {
                    // Child lines carry no basket id; addBasketItem links them to the parent by
                    // parent id once the parent is stored.
                    lItem.addChild(new BasketItem(null, null, null, lChoice.getDisplayRecordUId(), null, null, 1, null, 0, null, i, lGroup.getId(), true, new Date()));
                }
            }
        }
        // The line and all its children are stored before the current basket is reset.
        addBasketItem(lItem);
        lAccessor.resetCurrentBasket();
        StepsLogHelper.logAction(requireContext(), StepAction.SELECT_PRODUCT);
        Toast.makeText(requireContext(), getString(R.string.menu_added_to_basket, pRecord.getDisplayName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the line, then its child lines below it, as UserOrderActivity.addBasketItem does.
     */
    private static void addBasketItem(BasketItem pItem) {
        // The insert's returned id is set on the line before the children are visited, so each
        // child can point at it. Recursion also stores grandchildren.
        pItem.setId(Accessor.getCurrent().getDaoSession().getBasketItemDao().insert(pItem));
        for (BasketItem lChild : pItem.getChildren()) {
            lChild.setParentId(pItem.getId());
            addBasketItem(lChild);
        }
        pItem.resetChildren();
    }

    /**
     * The wait-time row of a screen: the one the container holds, or a new one added at its top
     * (below a leading toolbar); null when the container can hold none.
     */
    public static RelativeLayout reconcileWaitTimeLayout(View pContainer) {
        // Only a ViewGroup can take a new row.
        if (!(pContainer instanceof ViewGroup)) {
            return null;
        }
        // An existing row is reused, so repeated calls never add a second one.
        RelativeLayout lLayout = pContainer.findViewById(R.id.rl_waitTime);
        if (lLayout == null) {
            ViewGroup lGroup = (ViewGroup) pContainer;
            // Inflated without attaching so it gets layout params from lGroup, then added at the
            // chosen index.
            lLayout = (RelativeLayout) LayoutInflater.from(pContainer.getContext()).inflate(R.layout.view_wait_time, lGroup, false);
            // Index 1 keeps a leading Toolbar at the top; otherwise the row becomes the first
            // child.
            lGroup.addView(lLayout, lGroup.getChildAt(0) instanceof Toolbar ? 1 : 0);
        }
        return lLayout;
    }

    /**
     * Shows the current venue's wait time in the row's indicator, e.g. "15 mins".
     */
    public static void setupWaitTime(RelativeLayout pWaitTimeLayout) {
        TextView lIndicator = pWaitTimeLayout.findViewById(R.id.txtWaitTimeIndicator);
        // For example, a wait of 15 shows "15 mins".
        lIndicator.setText(Accessor.getCurrent().currentWaitTime() + " mins");
    }
}
