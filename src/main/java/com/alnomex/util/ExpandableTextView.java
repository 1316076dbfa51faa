/*
 * A text view that shows at most maxLines lines, default 5, ending in a coloured bold "...more",
 * and on click switches to the full text ending in " less". setText(String) arms a one-shot layout
 * listener that, once laid out, checks whether the text exceeds the limit and truncates it. Clicks
 * alternate expandText and hideText using the clicked flag, and both restore originalText before
 * truncating again. getMaxLines and setMaxLines are overridden to keep the limit in a field; the
 * TextView's real limit is set only through super.setMaxLines.
 */
package com.alnomex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Taken from the style once, when the view is constructed.
     */
    private final int readMoreColor = Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor());
    private CharSequence originalText;
    private String transformation;
    /**
     * The view's own line limit, separate from the limit held by the TextView superclass.
     */
    private int maxLines = 5;
    private boolean needExpandText;
    private boolean clicked = false;
    /**
     * -1 means the cut position has not been measured yet; it is measured once per text and then
     * reused.
     */
    private int initialTextLength = -1;

    private String MORE_TEXT = "...more";
    private String LESS_TEXT = " less";

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        this.setOnClickListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the check runs once per setText(String).
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Compares the laid-out line count with the stored limit; when it fits,
                // truncateText just shows the transformed original.
                needExpandText = getLineCount() > getMaxLines();
                truncateText(MORE_TEXT, getMaxLines());
            }
        });
    }

    /**
     * Only this String overload stores originalText, forgets the last text's cut position and
     * re-arms the layout check; CharSequence setText calls do none of these.
     */
    public void setText(String text) {
        super.setText(text);
        init();
        this.originalText = text;
        this.initialTextLength = -1;
    }

    public void truncateText(String trim, int line_num) {
        if (!needExpandText) {
            setText((CharSequence) StyleHelper.getInstance().transformString((String) originalText, getTransitionName()));
            return;
        }

        // Measured once per text: the offset where the last allowed line ends, for a limit of 5
        // the end of line index 4.
        if (initialTextLength == -1)
            initialTextLength = getLayout() != null ? getLayout().getLineEnd(getMaxLines() - 1) : -1;

        // When collapsing (line_num equals the limit) the measured cut is used; otherwise full
        // length plus LESS_TEXT length minus 1 makes the substring below keep the whole text.
        int tempInitialTextLength = line_num == getMaxLines() ? initialTextLength : getText().toString().length() + LESS_TEXT.length() - 1;

        if (tempInitialTextLength != -1) {
            // Example collapsed: cut 150 and "...more" (7 chars) keep characters 0 to 143, then
            // append the suffix. Expanded with text length 200: 200 + 5 - 1 = 204, and 204 - 5 + 1
            // = 200 keeps all text before " less".
            String s = getText().subSequence(0, tempInitialTextLength - trim.length() + 1) + trim;
            s = StyleHelper.getInstance().transformString(s, getTransitionName());
            SpannableString spannableString = new SpannableString(s);
            // Both spans cover only the appended suffix.
            spannableString.setSpan(new ForegroundColorSpan(readMoreColor), s.length() - trim.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), s.length() - trim.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString, BufferType.SPANNABLE);
            // Applies the limit to the TextView itself, since this class's setMaxLines only stores
            // the field.
            super.setMaxLines(line_num);
        }
    }

    public void expandText() {
        // 1000 differs from the stored limit, so truncateText takes the full-length branch and
        // appends " less".
        setLines(1000, LESS_TEXT);
    }

    public void hideText() {
        setLines(getMaxLines(), MORE_TEXT);
    }

    private void setLines(int num, String trim) {
        super.setMaxLines(num);
        // originalText is a CharSequence, so this calls the plain TextView setText, which does not
        // re-arm the layout check or reset the measured cut.
        setText(originalText);
        truncateText(trim, num);
    }

    @Override
    public void onClick(View v) {
        if (clicked) {
            hideText();
        } else {
            expandText();
        }
        // true means the text is currently expanded.
        clicked = !clicked;
    }

    @Override
    public int getMaxLines() {
        // Returns the stored field, not the TextView's current limit.
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
