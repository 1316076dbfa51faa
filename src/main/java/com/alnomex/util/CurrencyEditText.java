package com.alnomex.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obtavo.model.Accessor;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * An amount field that keeps its text as money in the venue's currency. The digits in it are read
 * as minor units, so typing 2, 5, 0 shows "£2.50", and setting "2.50" shows "£2.50" too. Every
 * change is reported to the listener with the formatted text ("" when empty).
 */
public class CurrencyEditText extends AppCompatEditText {

    public interface CurrencyEditTextLisener {
        void onAmountChanged(String amount);
    }

    private CurrencyEditTextLisener mListener;

    public CurrencyEditText(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onFormatAmount(s.toString(), this);
            }
        });
    }

    public void setListener(CurrencyEditTextLisener pListener) {
        mListener = pListener;
    }

    private void onFormatAmount(String pText, TextWatcher pWatcher) {
        NumberFormat lFormat = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale());
        // Every non-digit is dropped, so the currency sign and separators of the shown text never
        // count. Typing 5 after "£2.50" reads "2505" and shows "£25.05".
        String lDigits = pText.replaceAll("[^0-9]", "");
        // The point moves left by the locale's fraction digits. With two, "250" becomes 2.50; a
        // currency with none keeps the whole number.
        String lAmount = lDigits.isEmpty() ? "" : lFormat.format(new BigDecimal(lDigits).movePointLeft(lFormat.getMaximumFractionDigits()));
        // Text that is already formatted comes out unchanged, so the rewrite does not repeat.
        if (!lAmount.equals(pText)) {
            // The watcher is off while the formatted text replaces the typed one.
            removeTextChangedListener(pWatcher);
            setText(lAmount);
            // The cursor goes to the end, where the next digit becomes the smallest unit.
            setSelection(lAmount.length());
            addTextChangedListener(pWatcher);
        }
        // The listener runs once per edit, because the rewrite above happens with the watcher
        // removed.
        if (mListener != null) {
            mListener.onAmountChanged(lAmount);
        }
    }
}
