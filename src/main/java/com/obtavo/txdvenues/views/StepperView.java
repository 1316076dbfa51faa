/*
 * A counter widget that inflates a layout holding minus and plus image buttons around a text
 * label, and keeps an integer amount between minAmount and maxAmount. A click steps the amount by
 * one, and a long press on minus drops it straight to minAmount. Each such change updates the
 * label and then, if one is set, calls the listener. The attribute constructors run init before
 * setProperties, because reading attributes needs the bound views. The context-only constructor
 * skips attributes entirely.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

import java.util.EventListener;

/**
 * This view is just a button stepper implementation
 */
public class StepperView extends FrameLayout {
    /**
     * The XML namespace that setProperties searches for the textColour attribute.
     */
    private final String namespace = "http://schemas.android.com/apk/lib/txdvenues";

    private AttributeSet mAttributes;

    private Context context;

    private ImageButton btnStepperMinus;
    private ImageButton btnStepperPlus;
    private TextView txtStepperAmount;

    /**
     * The only check against minAmount and maxAmount is in the button handlers, so setAmount and
     * the bound setters can leave amount outside the range.
     */
    private int amount = 0;
    private int minAmount = 0;
    /**
     * The default leaves plus effectively unbounded, and the strict less-than test in the plus
     * handler keeps amount++ from overflowing.
     */
    private int maxAmount = Integer.MAX_VALUE;

    private int textColor = Color.BLACK;
    private int tintColor = Color.BLACK;
    private int tintTextColor = Color.WHITE;

    // LISTENERS
    private IStepperValueListener amountChangedListener = null;

    /**
     * Receives the new amount after a button changes it; setAmount does not call it.
     */
    public interface IStepperValueListener extends EventListener {
        void onChanged(int value);
    }

    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
        // Must come after init, since it colours txtStepperAmount and both buttons bound there.
        this.setProperties(attrs);
    }

    public StepperView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();
        this.setProperties(attrs);
    }

    public StepperView(Context context) {
        super(context);
        this.context = context;
        // Without attributes, the label colour and icon filters stay as the inflated layout
        // defines them.
        this.init();
    }

    /**
     * Passing false does nothing; it does not restore the normal button size.
     */
    public void setMiniStyle(boolean mini) {
        if (mini) {
            this.setMiniStepperStyle();
        }
    }

    public void setAmountChangedListener(IStepperValueListener listener) {
        this.amountChangedListener = listener;
    }

    public void setTextColor(final int color) {
        this.textColor = color;

        try {
            this.txtStepperAmount.setTextColor(this.textColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTintColor(final int color) {
        this.tintColor = color;

        try {
            // Both button backgrounds get the same colour, and any exception is printed and
            // swallowed.
            this.setMinusStepperColor(color);
            this.setPlusStepperColor(color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMinusStepperColor(final int color) {
        // mutate lets this background be recoloured without changing other views that share the
        // same drawable state. Only ShapeDrawable and GradientDrawable backgrounds are recoloured.
        // The icon filter below uses the StyleHelper button title colour, not the color argument.
        Drawable drawable = this.btnStepperMinus.getBackground().mutate();

        if (drawable instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        }

        // SET IMAGES TINT
        this.btnStepperMinus.getDrawable().setColorFilter(Util.findColor(
                StyleHelper.getInstance().getButtonNormalTitleColor()), PorterDuff.Mode.SRC_ATOP
        );
    }

    /**
     * Same steps as setMinusStepperColor, applied to the plus button.
     */
    public void setPlusStepperColor(final int color) {
        Drawable drawable = this.btnStepperPlus.getBackground().mutate();

        if (drawable instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        }

        // SET IMAGES TINT
        this.btnStepperPlus.getDrawable().setColorFilter(Util.findColor(
                StyleHelper.getInstance().getButtonNormalTitleColor()), PorterDuff.Mode.SRC_ATOP
        );
    }

    /**
     * Changing a bound does not move the current amount into range.
     */
    public void setMinAmount(final int amount) {
        this.minAmount = amount;
    }

    public void setMaxAmount(final int amount) {
        this.maxAmount = amount;
    }

    /**
     * Sets the value and label directly, with no bounds check and no listener call.
     */
    public void setAmount(final int amount) {
        this.amount = amount;
        this.txtStepperAmount.setText(String.valueOf(amount));
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this FrameLayout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_stepperview, this, true);

        // BIND UI ELEMENTS
        this.btnStepperMinus = (ImageButton) this.findViewById(R.id.btnStepperMinus);
        this.btnStepperPlus = (ImageButton) this.findViewById(R.id.btnStepperPlus);
        this.txtStepperAmount = (TextView) this.findViewById(R.id.txtStepperAmount);

        // ASSIGN LISTENERS
        this.btnStepperMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With minAmount 0 and amount 5, a long press sets amount to 0, shows "0",
                // notifies 0 and returns true, which consumes the press. At the minimum it returns
                // false, and the click that may follow is a no-op.
                if (amount > minAmount) {
                    amount = minAmount;
                    txtStepperAmount.setText(String.valueOf(amount));

                    if (amountChangedListener != null) {
                        amountChangedListener.onChanged(amount);
                    }
                    return true;
                }
                return false;
            }
        });
        this.btnStepperMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With minAmount 0, amount 1 becomes 0; at 0 nothing changes and the listener is
                // not called.
                if (amount > minAmount) {
                    amount--;
                    txtStepperAmount.setText(String.valueOf(amount));

                    if (amountChangedListener != null) {
                        amountChangedListener.onChanged(amount);
                    }
                }
            }
        });
        this.btnStepperPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxAmount 3, amount 3 stays 3, so the value can never pass maxAmount.
                if (amount < maxAmount) {
                    amount++;
                    txtStepperAmount.setText(String.valueOf(amount));

                    if (amountChangedListener != null) {
                        amountChangedListener.onChanged(amount);
                    }
                }
            }
        });
    }

    private void setMiniStepperStyle() {
        this.setSmallTypeDimension(this.btnStepperMinus);
        this.setSmallTypeDimension(this.btnStepperPlus);
    }

    private void setSmallTypeDimension(View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates them. The cast of the
        // layout params above requires the buttons' parent in the layout to be a LinearLayout.
        layoutParams.width = (int) this.context.getResources().getDimension(R.dimen.stepper_button_size_little);
        layoutParams.height = (int) this.context.getResources().getDimension(R.dimen.stepper_button_size_little);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The text colour is read from the "textColour" attribute in this view's own namespace as a
     * resource id; without it the layout's colour stays. The stored textColor and tintColor fields
     * are not updated here.
     */
    private void setProperties(final AttributeSet attr) {
        this.mAttributes = attr;

        // SET TEXT COLOR
        int textColour = this.mAttributes.getAttributeResourceValue(this.namespace, "textColour", -1);
        // -1 is the default passed above, meaning the attribute is absent or not a resource
        // reference.
        if (textColour != -1) {
            this.txtStepperAmount.setTextColor(this.getContext().getResources().getColor(textColour));
        }

        // SET IMAGES TINT
        this.btnStepperMinus.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // At construction both button icons are filtered white, whatever textColour says.
        this.btnStepperPlus.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reflects button steps and setAmount calls alike.
     */
    public int getAmount() {
        return amount;
    }
}
