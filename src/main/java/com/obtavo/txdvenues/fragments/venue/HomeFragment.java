/*
 * Shows the current venue's name and styles two ordering buttons that share one click handler. A
 * tap stores the chosen ordering mode in the Accessor, then replaces the content with a new
 * MenuListFragment. The host must be a SlidingMenuActivity, since onClick casts to it.
 */
package com.obtavo.txdvenues.fragments.venue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SlidingMenuActivity;
import com.obtavo.txdvenues.fragments.CoreFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;

/**
 * The venue's home (funnel step 3 in StepsLogHelper): the venue's name and a button per ordering
 * mode of a basket. Each sets the ordering mode and shows the menu.
 */
public class HomeFragment extends CoreFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lView = pInflater.inflate(R.layout.fragment_home, pContainer, false);
        ((TextView) lView.findViewById(R.id.txt_homeVenueName)).setText(Accessor.getCurrent().getCurrentVenue().getName());
        // Both buttons use this fragment as listener; onClick tells them apart by view id.
        for (int lId : new int[] {R.id.btn_homeOrderAndPay, R.id.btn_homeClickAndCollect}) {
            StyleHelper.getInstance().setStyledButton((Button) lView.findViewById(lId));
            lView.findViewById(lId).setOnClickListener(this);
        }
        return lView;
    }

    @Override
    public void onClick(View pView) {
        // Any id other than the click-and-collect button maps to ORDER_AND_PAY. The mode is set
        // before MenuListFragment is created because its onCreateView reads the mode to show or
        // hide the wait-time row.
        Accessor.getCurrent().setOrderingMode(pView.getId() == R.id.btn_homeClickAndCollect
                ? Basket.EOrderingMode.CLICK_AND_COLLECT : Basket.EOrderingMode.ORDER_AND_PAY);
        ((SlidingMenuActivity) requireActivity()).showContent(new MenuListFragment());
    }
}
