/*
 * Shows a bottom sheet where the user picks a tip, either from percentage boxes priced off the
 * basket total or from a custom box that swaps in a currency entry field. The chosen amount is
 * kept in currentTip and the way it was chosen in tipAdditionMethod. Box taps, typed amounts and
 * the layout toggle all update these two fields, and each change refreshes the add button's label.
 * The add button returns the rounded tip to the TipListener and the decline button returns zero;
 * both then close the sheet. Taps, additions and cancels are logged to analytics.
 */
package com.obtavo.txdvenues.fragments.venue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixvonor.api.iOrderClient;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.fragments.CoreBottomSheetDialogFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.TipLogsType;
import com.alnomex.logs.TipParameters;
import com.alnomex.tip.TipBox;
import com.alnomex.tip.TipHelper;
import com.alnomex.util.CurrencyEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BottomSheetTippingFragment extends CoreBottomSheetDialogFragment {

    private TextView txtBasketTip, txtSupportive;
    private Button btnAddTip, btnDontAddTip, btnSetPercentageTip;
    private HorizontalScrollView hsvTipBoxes;
    private CurrencyEditText etCustomTipValue;
    private ArrayList<TipBox> mTipBoxList;
    private boolean firstChangeText = true;
    private TipHelper.TipListener mTipListener;
    /**
     * Boxed so that null marks a sheet built without a total, in which case the box prices are
     * never filled.
     */
    private Double mBasketTotal;
    /**
     * Starts from the tip already saved on the basket, so a reopened sheet shows and returns the
     * earlier tip until the user changes it.
     */
    private double currentTip = Accessor.getCurrent().getCurrentBasket().tip;
    /**
     * Stays null until a box is tapped, and the add button passes whatever it holds to the
     * listener and the analytics event.
     */
    private String tipAdditionMethod;
    /**
     * Only the first tap on the entry field refills it from currentTip; later taps leave typed
     * text alone.
     */
    private boolean firsttime = true;

    /**
     * The system re-creates a shown sheet through this constructor, after a rotation or a restored
     * process. The listener belonged to the screen that opened the sheet and cannot be restored, so
     * onCreate closes such a sheet.
     */
    public BottomSheetTippingFragment() {
    }

    public BottomSheetTippingFragment(TipHelper.TipListener tipListener, double basketTotal) {
        mTipListener = tipListener;
        mBasketTotal = basketTotal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is built in onCreateDialog to take effect.
        setStyle(STYLE_NORMAL,R.style.DialogStyle);

        // A re-created sheet has no listener to return the tip to; the tip row opens a new one.
        if (mTipListener == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);


        //Load view
        final View view = View.inflate(getActivity(),
                R.layout.fragment_bottom_sheet_tipping,
                null);

        //Set view on activity

        dialog.setContentView(view);

        // Forces the sheet fully open on show, instead of stopping at its collapsed peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        //Load view elements
        txtBasketTip = (TextView) view.findViewById(R.id.basket_total);
        btnAddTip = (Button) view.findViewById(R.id.btnAddTip);
        btnDontAddTip = (Button) view.findViewById(R.id.btnDontAddTip);
        hsvTipBoxes = (HorizontalScrollView) view.findViewById(R.id.hsv_tip_boxes);
        btnSetPercentageTip = (Button) view.findViewById(R.id.btnSetPercentageTip);
        etCustomTipValue = (CurrencyEditText) view.findViewById(R.id.et_custom_tip);
        txtSupportive = (TextView) view.findViewById(R.id.txt_tipping_supporting_text);

        //Style elements
        StyleHelper.getInstance().setStyledButton(btnAddTip);
        StyleHelper.getInstance().setStyledButtonText(btnDontAddTip);
        btnDontAddTip.setTextColor(Color.BLACK);

        // Labels the add button from the starting currentTip before any box is touched.
        updateButtonText();
        setTippingSupportiveText();

        //Set listeners
        etCustomTipValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        onEdittextTap();

                        break;
                }

                // Returning false leaves the touch to the field itself, so it still takes focus
                // and moves the cursor.
                return false;
            }
        });

        // Every change in the typed amount is parsed straight into currentTip.
        etCustomTipValue.setListener(new CurrencyEditText.CurrencyEditTextLisener() {
            @Override
            public void onAmountChanged(String amount) {
                onTipAmountChanged(amount);
            }
        });

        btnAddTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip is handed over before the sheet closes; the analytics event records how
                // it was chosen.
                onLeaveTipFragment();
                dismiss();
                FirebaseAnalyticsLogs.logEventRegister(getActivity(), TipLogsType.ADDED_TIP, TipParameters.getInstance(tipAdditionMethod));
            }
        });

        btnDontAddTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining reports a zero tip with an empty method.
                mTipListener.onTipReturned(0.0, "");
                dismiss();
            }
        });

        // Goes back from typed entry to the boxes with no box selected, while the label still
        // shows the typed amount kept in currentTip.
        btnSetPercentageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(v);
                switchTippingLayout(false);
                resetTipBoxes();
                updateButtonText();
            }
        });

        final View.OnClickListener tipBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TipBox) {
                    final TipBox selectedBox = ((TipBox) v);
                    // Asks the box's grandparent to treat the box as focused, so a scrolling
                    // container can bring a partly hidden box into view.
                    selectedBox.getParent().getParent().requestChildFocus((selectedBox), (selectedBox));
                    // Tapping an unselected box clears every box first, so at most one stays
                    // selected.
                    if (!selectedBox.mIsSelected) {
                        resetTipBoxes();
                        selectedBox.setSelected(true);

                        if (selectedBox.mIsCustomBox) {
                            // The custom box leaves currentTip unchanged and loads it into the
                            // entry field for editing.
                            switchTippingLayout(true);
                            tipAdditionMethod = "Custom";
                            FirebaseAnalyticsLogs.logEventRegister(getActivity(), TipLogsType.TAP_CUSTOM_TIP, TipParameters.getInstance(tipAdditionMethod));

                        } else {
                            // Uses the amount setTipValues priced for this box.
                            currentTip = selectedBox.mTipAmount;
                            txtBasketTip.setText(TipHelper.getTipValue(selectedBox.mTipAmount));
                            tipAdditionMethod = selectedBox.mTipPercentage + "%";
                            FirebaseAnalyticsLogs.logEventRegister(getActivity(), TipLogsType.TAP_PERCENTAGE_TIP, TipParameters.getInstance(tipAdditionMethod));

                        }
                        updateButtonText();
                    } else {
                        // Tapping the selected box again deselects it and drops the tip to zero.
                        selectedBox.setSelected(false);
                        currentTip = 0;
                        txtBasketTip.setText(TipHelper.getTipValue(0.0));
                        updateButtonText();
                    }
                }
            }
        };

        // Setup TipBoxes
        mTipBoxList = new ArrayList<TipBox>() {{
            add((TipBox) view.findViewById(R.id.tipBox5));
            add((TipBox) view.findViewById(R.id.tipBox10));
            add((TipBox) view.findViewById(R.id.tipBox15));
            add((TipBox) view.findViewById(R.id.tipBox20));
            add((TipBox) view.findViewById(R.id.tipBoxEdit));
        }};



        for (TipBox t : mTipBoxList) {
            t.setOnClickListener(tipBoxClickListener);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // Sizes each box to the screen width divided by 4.1, so four boxes fit and a sliver of
            // the next one shows. For example, 1080 px gives (int) 263.41 = 263 px per box.
            t.getLayoutParams().width = (int)(width / 4.1);
        }

        if (mBasketTotal != null) {
            Locale locale = Accessor.getCurrent().getCurrentVenue().getVenueLocale();

            // Only a sheet built with a basket total shows the helper's current tip value and
            // prices the boxes.
            txtBasketTip.setText(TipHelper.getCurrentTipValue());
            setTipValues(locale);
        }

        return dialog;
    }

    private void onLeaveTipFragment(){
        // Formatted in Locale.US, so the decimal separator is the point Double.parseDouble reads,
        // whatever the device locale.
        mTipListener.onTipReturned(Double.parseDouble(String.format(Locale.US, "%.2f",currentTip)),tipAdditionMethod);
    }

    //Method to reset Tip Boxes
    private void resetTipBoxes() {
        // Clears every box, the custom one included.
        for (TipBox t : mTipBoxList) {
            t.setSelected(false);
        }
    }

    //Fill Tip boxes with data
    private void setTipValues(Locale locale) {

        // US symbols keep the point as the decimal separator, so Double.parseDouble can read the
        // formatted text back.
        DecimalFormat numberFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        for (TipBox t : mTipBoxList) {
            // Boxes with a zero percentage get no price.
            if (t.mTipPercentage == 0) continue;
            // Each percentage tip is rounded up to a whole minor unit before scaling down. For
            // example, 15% of 12.34 gives ceil(185.1) = 186, which becomes 1.86. The product is
            // taken in decimal, so 15% of 16.60 is exactly 249 (2.49), not 249.00000000000003
            // rounded up to 2.50. The DecimalFormat round-trip then trims any binary fraction left
            // by the division.
            double amount = Double.parseDouble(numberFormat.format(BigDecimal.valueOf(mBasketTotal).multiply(BigDecimal.valueOf(t.mTipPercentage)).setScale(0, RoundingMode.CEILING).doubleValue() / 100));
            // Shows the same amount in the venue's own currency format.
            String tipValue = NumberFormat.getCurrencyInstance(locale).format(amount);
            t.setTipAmount(amount, tipValue);
        }
    }


    /**
     * Fills the field with the tip in venue currency on the first tap only. For example, a
     * currentTip of 2.5 in a UK venue becomes "£2.50" with the cursor at the end.
     */
    private void onEdittextTap(){
        if(firsttime) {
            String currentTipValue = getTipCurrencyText(currentTip);
            changeEditTextValue(currentTipValue);
            etCustomTipValue.setCursorVisible(true);
            firsttime = false;
        }
    }

    private void changeEditTextValue(String value){

        // Pad a single decimal digit to two
        String currencyValueAfterPoint = value.substring(value.indexOf(".")+1);
        String modifiedValue = currencyValueAfterPoint.length()==1? value + "0" : value;
        etCustomTipValue.setText(modifiedValue);

        // Posted, so the cursor moves to the end only after the field has handled the new text.
        etCustomTipValue.post(new Runnable() {
            @Override
            public void run() {
                etCustomTipValue.setSelection(etCustomTipValue.length());
            }
        });
    }

    private String getTipCurrencyText(double amount){

        // Rounds to two places through a point-separated string before applying the venue currency
        // format.
        String tipValueFormat = String.format(Locale.US, "%.2f",amount);
        Locale locale = Accessor.getCurrent().getCurrentVenue().getVenueLocale();
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);

        return numberFormat.format(Double.parseDouble(tipValueFormat));
    }

    private void onTipAmountChanged(String amount) {

        // The field's text is reduced to a plain number before parsing. For example, "£1,234.50"
        // loses the pound sign and grouping comma and becomes 1234.5. Empty text, or text that was
        // only those characters, counts as zero.
        if (amount.length() > 0) {

            amount = amount.replace("£","");
            amount = amount.replace(",","");

            if(amount.length()>0) {
                currentTip = Double.parseDouble(amount);
            } else {
                currentTip = 0.0;
            }
        } else {
            currentTip = 0.0;
        }

        updateButtonText();

        if (firstChangeText && amount.length() > 0 && currentTip > 0) {
            firstChangeText = false;
        }
    }

    //Switches layout between text entry/Selections
    private void switchTippingLayout(boolean isEdittext) {
        if (isEdittext) {
            etCustomTipValue.setVisibility(View.VISIBLE);
            txtBasketTip.setVisibility(View.GONE);
            btnSetPercentageTip.setVisibility(View.VISIBLE);
            btnDontAddTip.setVisibility(View.GONE);
            hsvTipBoxes.setVisibility(View.GONE);

            // For example, a tip of 2.5 gives "2.5" and 0.0 gives "0.0", and changeEditTextValue
            // pads both to two decimals.
            String value = String.valueOf(currentTip);

            changeEditTextValue(value);

            etCustomTipValue.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks for the keyboard only after the field holds focus, so the input goes into it.
            inputMethodManager.showSoftInput(etCustomTipValue, InputMethodManager.SHOW_IMPLICIT);

        } else {
            etCustomTipValue.setVisibility(View.GONE);
            txtBasketTip.setVisibility(View.VISIBLE);
            txtBasketTip.setText(TipHelper.getTipValue(currentTip));
            btnSetPercentageTip.setVisibility(View.GONE);
            btnDontAddTip.setVisibility(View.VISIBLE);
            hsvTipBoxes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The verb depends on the tip saved on the basket, not on currentTip: any nonzero saved tip
     * gives "Amend Tip". The amount shown is always currentTip, e.g. "Add Tip (£1.86)".
     */
    private void updateButtonText() {
        String buttonText = "Add Tip (";
        if(!(Accessor.getCurrent().getCurrentBasket().tip == 0)) {
            buttonText = "Amend Tip (";
        }
        String currenttipvalue = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(currentTip);
        buttonText = buttonText +currenttipvalue + ")" ;
        btnAddTip.setText(buttonText);
    }

    /**
     * Cancelling by back press or an outside tap only logs the dismissal; the listener is not
     * called.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        FirebaseAnalyticsLogs.logEventRegister(getActivity(),TipLogsType.DISMISS_TIP_SCREEN, TipParameters.getInstance(""));
    }

    private void setTippingSupportiveText() {
        String tippingSuportiveText = StyleHelper.getInstance().getTippingSuportiveText();
        // Hides the supporting text view when StyleHelper's text fails iOrderClient.isValidEntity.
        if(iOrderClient.isValidEntity(tippingSuportiveText)){
            txtSupportive.setText(tippingSuportiveText);
        } else {
            txtSupportive.setVisibility(View.GONE);
        }
    }

}
