/*
 * A selectable tile that shows a tip percentage and the tip amount it gives, or, when no nonzero
 * percentage comes from XML, a centred "Set custom" tile with the amount label hidden. initTipBox
 * reads the percentage attribute, inflates the layout into this view and takes its first two
 * children as the percentage and amount labels. Callers push a computed amount in through
 * setTipAmount and toggle the highlight through setSelected, which recolours both labels and the
 * background. The public fields expose percentage, amount, selection and custom state for callers
 * to read.
 */
package com.alnomex.tip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

public class TipBox extends LinearLayout {

    /**
     * Stays 0 when the attribute is absent, and 0 is what marks the tile as custom in initTipBox.
     */
    public int mTipPercentage;
    public double mTipAmount;
    public boolean mIsSelected = false;
    public boolean mIsCustomBox;

    private TextView mTipPercentageLabel;
    private TextView mTipAmountLabel;

    public TipBox(Context context) {
        super(context);
    }

    public TipBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTipBox(context, attrs);
    }

    public TipBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTipBox(context, attrs);
    }

    public TipBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTipBox(context, attrs);
    }

    private void initTipBox(Context context, AttributeSet attrs) {
        // Reads the tipPercentage styleable; the TypedArray must be recycled once the value is
        // taken.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tipPercentage, 0, 0);

        // The integer is read only when the attribute has a value, so an absent attribute keeps
        // the default 0.
        if (a.getString(R.styleable.tipPercentage_label) != null) {
            mTipPercentage = a.getInt(R.styleable.tipPercentage_label, 0);
        }
        a.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this LinearLayout, so
        // getChildAt(0) and getChildAt(1) below rely on the layout's first two views being
        // TextViews in percentage, amount order.
        View view = inflater.inflate(R.layout.tip_box_layout, this, true);

        TextView percentage = view.findViewById(R.id.tipBoxPercentage);
        percentage.setTextColor(Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor()));

        // For example a value of 15 shows "15%"; a value of 0, set explicitly or by absence, gives
        // the custom tile.
        if (mTipPercentage != 0) {
            this.mTipPercentageLabel = (TextView) getChildAt(0);
            this.mTipAmountLabel = (TextView) getChildAt(1);
            this.mTipPercentageLabel.setText(String.valueOf(mTipPercentage) + "%");
        } else {
            mIsCustomBox = true;
            this.mTipPercentageLabel = (TextView) getChildAt(0);
            this.mTipAmountLabel = (TextView) getChildAt(1);
            this.mTipAmountLabel.setVisibility(View.GONE);
            this.setGravity(Gravity.CENTER);
            this.mTipPercentageLabel.setText("Set\ncustom");
            this.mTipPercentageLabel.setTextSize(17);
            this.mTipPercentageLabel.setMaxLines(2);
        }
    }

    /**
     * tipAmount is kept for callers while amount is the already formatted text shown;
     * mTipAmountLabel is only set by initTipBox.
     */
    public void setTipAmount(double tipAmount, String amount) {
        this.mTipAmount = tipAmount;
        this.mTipAmountLabel.setText(amount);
    }

    @Override
    public void setSelected(boolean selected) {
        int percentageColor = Util.findColor(StyleHelper.getInstance().getButtonNormalTitleColor());
        int amountColor = Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor());

        // Selected: both labels use the button title colour. Unselected: the percentage uses the
        // button background colour and the amount a fixed grey.
        mTipPercentageLabel.setTextColor(selected ? percentageColor : amountColor);
        mTipAmountLabel.setTextColor(selected ? percentageColor : Util.findColor("#727272"));

        if (selected) {
            // Selecting tints the current background with SRC_ATOP, while deselecting swaps in a
            // fresh tip_box_bg drawable, which drops the tint.
            this.getBackground().setColorFilter(Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.setBackground(getResources().getDrawable(R.drawable.tip_box_bg));
        }

        mIsSelected = selected;

        // Padding is set after the background change, since setBackground can apply the drawable's
        // own padding.
        final int px9dp = StyleHelper.getInstance().dp2px(9f);
        this.setPadding(0, px9dp, 0, px9dp);
    }
}
