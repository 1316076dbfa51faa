/*
 * Screen asking the user whether they have a loyalty card to associate. onCreate binds the views,
 * styles them from StyleHelper, then builds the presenter, which at once sets the card image
 * through this view. User events go to the presenter, and it calls back here to log analytics,
 * open verification or close. closeScreen is used by back, the toolbar close icon and the
 * presenter, and it always sets RESULT_OK.
 */
package com.alnomex.loyalty.cardassociation.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.ILogType;
import com.alnomex.logs.LoyaltyLogsType;
import com.alnomex.loyalty.cardassociation.mvp.presenter.LoyaltyCardSelectionPresenter;
import com.alnomex.loyalty.cardassociation.mvp.presenter.LoyaltyCardSelectionPresenterImpl;
import com.alnomex.util.ExpandableTextView;

public class LoyaltyCardSelectionActivity extends BaseActivity implements LoyaltyCardSelectionView {

    /**
     * Created in onCreate after the views are bound; the listeners set in setViews and setStyles
     * read it only when they fire.
     */
    private LoyaltyCardSelectionPresenter presenter;
    private Button buttonContinue;
    private TextView textViewTitle;
    private ExpandableTextView textViewDescription;
    private RadioButton radioButtonNo,radioButtonYes;
    private ImageView imageViewLoyalty;
    private SimpleDraweeView simpleDraweeViewImg;
    private LinearLayout linearLayoutRoot;
    private RadioGroup radioGroupSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_card_selection);

        setViews();
        setToolbar();
        setStyles();

        // Must come after setViews and setStyles, because the presenter constructor calls
        // showCardImage or showDefaultCardicon, which use the image views bound in setViews.
        presenter = new LoyaltyCardSelectionPresenterImpl(this);

        // Done after the presenter exists, because checking a button in the group triggers the
        // group listener, which calls into the presenter.
        radioButtonNo.setChecked(true); // set no by default

    }

    private void setViews(){
        buttonContinue = findViewById(R.id.buttonContinue);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDescription = findViewById(R.id.textViewDescription);
        radioButtonNo= findViewById(R.id.radioButtonNo);
        radioButtonYes= findViewById(R.id.radioButtonYes);
        imageViewLoyalty = findViewById(R.id.imageViewLoyalty);
        simpleDraweeViewImg = findViewById(R.id.imageViewLoyaltyUri);
        linearLayoutRoot = findViewById(R.id.root);
        radioGroupSelection = findViewById(R.id.radioSelection);

        // Forwards the checked button's id; the presenter compares it with R.id.radioButtonNo and
        // R.id.radioButtonYes to pick the analytics event.
        radioGroupSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                presenter.onOptionChanged(checkedId);

            }
        });
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title so only the close icon shows in the toolbar.
        setTitle("");
        // getSupportActionBar can return null, so the icon setup is guarded.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp); // set close icon
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up item is shown as a close icon, so it logs a close and ends the screen instead of
        // navigating up.
        if(item.getItemId() == android.R.id.home) {
            setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_CLOSE); // firebase
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setStyles(){
        StyleHelper.getInstance().setStyledViewBackground(linearLayoutRoot);
        buttonContinue.setText(StyleHelper.getInstance().getAddLoyaltyCardSelectionButtonText());
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only whether yes is selected; since no is checked by default, continuing
                // without changing the choice closes the screen.
                presenter.onButtonClicked( radioButtonYes.isChecked());
            }
        });
        StyleHelper.getInstance().setStyledButton(buttonContinue, false);
        textViewTitle.setText(StyleHelper.getInstance().getAddLoyaltyCardTitleAfterSignUp());
        StyleHelper.getInstance().setEmptyViewTitleStyle(textViewTitle);
        textViewDescription.setTransitionName(StyleHelper.getInstance().getEmptyViewDetailTextTransformation());
        textViewDescription.setText(StyleHelper.getInstance().getAddLoyaltyCardDescription());
        StyleHelper.getInstance().setEmptyViewDetailStyle(textViewDescription);
        radioButtonNo.setText(StyleHelper.getInstance().getAddLoyaltyCardSelectionNoText());
        radioButtonYes.setText(StyleHelper.getInstance().getAddLoyaltyCardSelectionYesText());

        StyleHelper.getInstance().setStyledTableViewPrimaryText(radioButtonNo);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(radioButtonYes);
        StyleHelper.getInstance().setStyledListViewRow(radioButtonNo, false);
        StyleHelper.getInstance().setStyledListViewRow(radioButtonYes, false);
        // The selector goes in the end slot (third argument), placing it after the text on both
        // buttons.
        radioButtonNo.setCompoundDrawablesWithIntrinsicBounds(null,null, StyleHelper.getInstance().getRadioButtonSelector(this),null);
        radioButtonYes.setCompoundDrawablesWithIntrinsicBounds(null,null, StyleHelper.getInstance().getRadioButtonSelector(this),null);
    }

    @Override
    public void showDefaultCardicon(){
        // Visibility is swapped so only one of the two image views shows.
        imageViewLoyalty.setVisibility(View.VISIBLE);
        simpleDraweeViewImg.setVisibility(View.GONE);
        imageViewLoyalty.setImageResource(R.drawable.empty_loyalty_black);
        // The tint is applied after the drawable is set; SRC_ATOP keeps the icon's shape while
        // recolouring it with the style's empty-view tint.
        imageViewLoyalty.getDrawable().setColorFilter(Util.findColor(StyleHelper.getInstance().getEmptyViewImageTintColor()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void showCardImage(Uri uri){
        // INVISIBLE rather than GONE keeps the plain image view's space in the layout while the
        // Fresco view loads the URI.
        imageViewLoyalty.setVisibility(View.INVISIBLE);
        simpleDraweeViewImg.setVisibility(View.VISIBLE);
        simpleDraweeViewImg.setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }

    @Override
    public void closeScreen() {
        // Always reports RESULT_OK, whether the user chose no, closed the screen or finished
        // verification, so the caller cannot tell these apart by result code.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void openVerificationScreen() {
        // Started for a result with REQUEST_VERIFICATION, so the answer comes back through
        // onActivityResult to the presenter.
        openLoyaltyCardVerificationScreen(true, LoyaltyCardSelectionPresenterImpl.REQUEST_VERIFICATION);
    }

    @Override
    public void setFirebaseAnalytics(ILogType iLogType){
        FirebaseAnalyticsLogs.logEventRegister(this, iLogType ,1L);

    }
    @Override
    public void onBackPressed() {
        // Back is handled like the close icon: it logs a close and returns RESULT_OK instead of
        // the default back behaviour.
        setFirebaseAnalytics(LoyaltyLogsType.LOYALTY_CARD_SELECTION_CLOSE); // firebase
        closeScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results are forwarded; the presenter filters by request code and closes only after a
        // successful verification.
        presenter.onActivityResult(requestCode, resultCode);
    }
}
