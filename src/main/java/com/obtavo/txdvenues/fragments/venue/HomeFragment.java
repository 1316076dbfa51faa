package com.obtavo.txdvenues.fragments.venue;

import com.obtavo.txdvenues.fragments.CoreFragment;

/**
 * The venue's home banners (funnel step 3 in StepsLogHelper). The venue screen opens on its menu
 * instead, so nothing shows this fragment.
 */
public class HomeFragment extends CoreFragment {
}
