package com.obtavo.txdvenues;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnomex.loyalty.loyaltycardscreen.mvp.view.LoyaltyCardFragment;
import com.alnomex.paymybill.tablescreen.mvp.view.SelectTableActivity;
import com.ixvonor.fragment.app.SettingsFragment;
import com.ixvonor.fragment.user.VaultFragment;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.obtavo.txdvenues.fragments.venue.HomeFragment;
import com.obtavo.txdvenues.fragments.venue.MenuListFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;

/**
 * The venue screen: the current venue's home or menu in the content frame, and the rear menu that
 * opens the basket, the user's orders, loyalty card, payment methods, settings, sign-up or account
 * and pay my bill, and signs out. Extras: "fragment" ("myOrders" shows the orders, "menuList" the
 * menu, otherwise the home), "autolaunch" ("BasketActivity" opens the basket),
 * INTENTKEY_OPEN_REAR_MENU_ON_LOAD, and
 * the flags UserOrdersFragment.OPEN_SHARE_INTENT (share the order) and OPEN_RATING_INTENT (ask for
 * a rating).
 */
public class VenueActivity extends SlidingMenuActivity implements View.OnClickListener {

    public static final String INTENTKEY_OPEN_REAR_MENU_ON_LOAD = "INTENTKEY_OPEN_REAR_MENU_ON_LOAD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        setupRearMenu();
        ViewGroup lRearMenu = $(R.id.ll_rearMenu);
        // Every child of the rear menu gets this listener and onClick dispatches by id, so a new
        // row needs a branch there.
        for (int i = 0; i < lRearMenu.getChildCount(); i++) {
            lRearMenu.getChildAt(i).setOnClickListener(this);
        }
        ((TextView) $(R.id.txt_rearMenuLoyaltyCard)).setText(StyleHelper.getInstance().getRearMenuLoyaltyCardPhrase());
        // Only on first creation: after recreation the fragment manager restores the content, and
        // the extras must not run again, which would reopen the basket or the share sheet.
        if (savedInstanceState == null) {
            onOpenExtras(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-in and sign-out happen on other screens, so the rows are refreshed whenever this
        // screen returns.
        updateRearMenu();
    }

    /**
     * The rear menu follows the sign-in state, which other screens change.
     */
    private void updateRearMenu() {
        boolean lSignedIn = getAccessor().isSignedIn();
        // The loyalty row follows the style alone, not the sign-in state.
        $(R.id.txt_rearMenuLoyaltyCard).setVisibility(StyleHelper.getInstance().isLoyaltySupported() ? View.VISIBLE : View.GONE);
        $(R.id.txt_rearMenuPaymentMethods).setVisibility(lSignedIn ? View.VISIBLE : View.GONE);
        $(R.id.txt_rearMenuSignOut).setVisibility(lSignedIn ? View.VISIBLE : View.GONE);
        ((TextView) $(R.id.txt_rearMenuAccount)).setText(lSignedIn ? R.string.rear_menu_my_account : R.string.rear_menu_sign_in);
    }

    private void onOpenExtras(Bundle pExtras) {
        // Unknown or missing "fragment" values show the home.
        if ("myOrders".equals(pExtras.getString("fragment"))) {
            showScreen(new UserOrdersFragment(), getString(R.string.rear_menu_my_orders));
        } else if ("menuList".equals(pExtras.getString("fragment"))) {
            showScreen(new MenuListFragment(), null);
        } else {
            showScreen(new HomeFragment(), null);
        }
        // The basket opens over this screen, so back from it lands here.
        if ("BasketActivity".equals(pExtras.getString("autolaunch"))) {
            startActivity(new Intent(this, BasketActivity.class));
        }
        if (pExtras.getBoolean(INTENTKEY_OPEN_REAR_MENU_ON_LOAD)) {
            openRearMenu();
        }
        // Share and rating are exclusive; with both flags set only the share sheet opens.
        if (pExtras.getBoolean(UserOrdersFragment.OPEN_SHARE_INTENT)) {
            Intent lShare = new Intent(Intent.ACTION_SEND);
            lShare.setType("text/plain");
            lShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_order_text, getAccessor().getCurrentVenue().getName()));
            startActivity(Intent.createChooser(lShare, getString(R.string.share_order_title)));
        } else if (pExtras.getBoolean(UserOrdersFragment.OPEN_RATING_INTENT)) {
            alert(getString(R.string.rating_title), getString(R.string.rating_message), getString(R.string.rating_rate),
                    getString(R.string.rating_not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            // The store page of this app's own package.
                            openWebPageActivity("https://play.google.com/store/apps/details?id=" + getPackageName());
                        }
                    }, null, true);
        }
    }

    /**
     * Shows the fragment under the title, or under the venue's name when none is given.
     */
    private void showScreen(Fragment pFragment, String pTitle) {
        // A null title needs a current venue for its name.
        setBarTitle(pTitle != null ? pTitle : getAccessor().getCurrentVenue().getName());
        showContent(pFragment);
    }

    @Override
    public void onClick(View pView) {
        int lId = pView.getId();
        // The menu closes before each action, so it is shut when the user comes back.
        closeRearMenu();
        if (lId == R.id.txt_rearMenuBasket) {
            startActivity(new Intent(this, BasketActivity.class));
        } else if (lId == R.id.txt_rearMenuOrders) {
            showScreen(new UserOrdersFragment(), getString(R.string.rear_menu_my_orders));
        } else if (lId == R.id.txt_rearMenuLoyaltyCard) {
            showScreen(new LoyaltyCardFragment(), null);
        } else if (lId == R.id.txt_rearMenuPaymentMethods) {
            showScreen(new VaultFragment(), null);
        } else if (lId == R.id.txt_rearMenuSettings) {
            showScreen(new SettingsFragment(), getString(R.string.rear_menu_settings));
        } else if (lId == R.id.txt_rearMenuAccount) {
            // The sign-in while signed out, the account while signed in.
            onLaunchNativeSignUp(null, true);
        } else if (lId == R.id.txt_rearMenuPayMyBill) {
            startActivity(new Intent(this, SelectTableActivity.class));
        } else if (lId == R.id.txt_rearMenuSignOut) {
            // The screens that need a signed-in user close on the event signOut posts.
            getAccessor().signOut();
            // Refreshed here as well, since onResume doesn't run again while this screen stays in
            // front.
            updateRearMenu();
        }
    }

    /**
     * Closes the fragment the venue screen's content frame shows, going back to the menu; another
     * screen that shows the fragment closes.
     */
    public static void finishContentFrame(Activity pActivity) {
        // Any other activity showing the fragment simply finishes.
        if (pActivity instanceof VenueActivity) {
            ((VenueActivity) pActivity).showScreen(new MenuListFragment(), null);
        } else {
            pActivity.finish();
        }
    }
}
