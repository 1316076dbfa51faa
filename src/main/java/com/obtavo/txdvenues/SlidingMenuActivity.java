package com.obtavo.txdvenues;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * A screen with a rear (side) menu that slides in from the start edge over a content frame. The
 * subclass's layout holds the toolbar @id/toolbar, the DrawerLayout @id/drawer_layout whose start
 * drawer is the rear menu, and the content frame @id/content_frame.
 */
public class SlidingMenuActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;

    /**
     * Sets up the toolbar and its menu button; call after setContentView.
     */
    protected void setupRearMenu() {
        // The toolbar must be the support action bar before getSupportActionBar below, which is
        // null until then.
        setSupportActionBar((Toolbar) $(R.id.toolbar));
        mDrawerLayout = $(R.id.drawer_layout);
        // The toggle draws the menu button; the two strings describe the open and close actions
        // for accessibility.
        ActionBarDrawerToggle lToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.rear_menu_open, R.string.rear_menu_close);
        mDrawerLayout.addDrawerListener(lToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Matches the button's icon to the drawer's current state once the listener is attached.
        lToggle.syncState();
    }

    public boolean isRearMenuOpen() {
        // mDrawerLayout is null until setupRearMenu has run, so these calls need it first.
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openRearMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeRearMenu() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the fragment in the content frame in place of the one shown, and closes the rear menu.
     */
    public void showContent(Fragment pFragment) {
        // commit() schedules the swap rather than doing it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pFragment).commit();
        closeRearMenu();
    }

    /**
     * The toolbar's menu button opens and closes the rear menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == android.R.id.home) {
            if (isRearMenuOpen()) {
                closeRearMenu();
            } else {
                openRearMenu();
            }
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open rear menu first and only leaves the screen when it is shut.
        if (isRearMenuOpen()) {
            closeRearMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tells that a product, or some lines of the basket when no name is given, can't be ordered
     * now; pBeforePayment adds that the basket can't be paid as it is. With pFinishOnClose the
     * screen closes when the alert is dismissed.
     */
    public static void showProductUnavailability(Context pContext, String pProductName, boolean pFinishOnClose, boolean pBeforePayment) {
        // pContext must be a BaseActivity, or the cast below throws. A null or empty name gives
        // the basket-wide message; "Chips" before payment gives "Sorry, Chips is no longer
        // available. Please remove it from your basket before paying."
        String lMessage = pProductName != null && pProductName.length() > 0
                ? String.format("Sorry, %s is no longer available. Please remove it from your basket", pProductName)
                : "Some items in your basket are no longer available. Please remove them from your basket";
        lMessage += pBeforePayment ? " before paying." : ".";
        ((BaseActivity) pContext).showErrorDialog(pContext, "Unavailable", lMessage, pFinishOnClose);
    }
}
