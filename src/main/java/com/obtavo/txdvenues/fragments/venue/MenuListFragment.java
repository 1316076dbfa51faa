package com.obtavo.txdvenues.fragments.venue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvonor.data.Course;
import com.ixvonor.data.CourseDao;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DisplayRecord;
import com.ixvonor.data.DisplayRecordDao;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.fragments.CoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the current sales area, course by course, under the wait-time row.
 */
public class MenuListFragment extends CoreFragment {

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lView = pInflater.inflate(R.layout.fragment_menu_list, pContainer, false);
        RelativeLayout lWaitTimeLayout = reconcileWaitTimeLayout(lView);
        setupWaitTime(lWaitTimeLayout);
        lWaitTimeLayout.setVisibility(Accessor.getCurrent().getOrderingMode().isWaitTimeSupported() ? View.VISIBLE : View.GONE);

        List<String> lEntries = new ArrayList<>();
        DaoSession lSession = Accessor.getCurrent().getDaoSession();
        long lSalesAreaId = Accessor.getCurrent().getPreferences().getSalesAreaId();
        for (Course lCourse : lSession.getCourseDao().queryBuilder().where(CourseDao.Properties.SalesAreaId.eq(lSalesAreaId))
                .orderAsc(CourseDao.Properties.SortOrder).list()) {
            lEntries.add(lCourse.getName().toUpperCase());
            for (DisplayRecord lRecord : lSession.getDisplayRecordDao().queryBuilder().where(DisplayRecordDao.Properties.CourseId.eq(lCourse.getId()))
                    .orderAsc(DisplayRecordDao.Properties.SortOrder).list()) {
                lEntries.add(lRecord.getDisplayName());
            }
        }
        ((ListView) lView.findViewById(R.id.lv_menu)).setAdapter(new ArrayAdapter<>(pInflater.getContext(), android.R.layout.simple_list_item_1, lEntries));
        return lView;
    }

    /**
     * The wait-time row of a screen: the one the container holds, or a new one added at its top
     * (below a leading toolbar); null when the container can hold none.
     */
    public static RelativeLayout reconcileWaitTimeLayout(View pContainer) {
        if (!(pContainer instanceof ViewGroup)) {
            return null;
        }
        RelativeLayout lLayout = pContainer.findViewById(R.id.rl_waitTime);
        if (lLayout == null) {
            ViewGroup lGroup = (ViewGroup) pContainer;
            lLayout = (RelativeLayout) LayoutInflater.from(pContainer.getContext()).inflate(R.layout.view_wait_time, lGroup, false);
            lGroup.addView(lLayout, lGroup.getChildAt(0) instanceof Toolbar ? 1 : 0);
        }
        return lLayout;
    }

    /**
     * Shows the current venue's wait time in the row's indicator, e.g. "15 mins".
     */
    public static void setupWaitTime(RelativeLayout pWaitTimeLayout) {
        TextView lIndicator = pWaitTimeLayout.findViewById(R.id.txtWaitTimeIndicator);
        lIndicator.setText(Accessor.getCurrent().currentWaitTime() + " mins");
    }
}
