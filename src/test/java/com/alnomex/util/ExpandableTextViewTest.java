/*
 * ExpandableTextView must cut long text to about five lines ending in "...more", show the full
 * text plus " less" on a tap, and restore the same cut on the next tap. A reused view must
 * recompute the cut for new text, and short text must stay whole. Native graphics mode makes the
 * width measurements real. The main looper is idled after each setText and click, so the view's
 * queued work runs before its text is read.
 */
package com.alnomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obtavo.txdvenues.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * N2: ExpandableTextView shows five lines with "...more", expands on a tap and collapses again.
 * Native graphics, so that text is measured and broken into lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandableTextViewTest {

    /** A view 300 pixels wide on a shown screen. */
    private static ExpandableTextView shownView() {
        // The fixed 300-pixel width makes where lines break depend only on the text. Wrap-content
        // height lets the view take as many lines as it needs.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ExpandableTextView view = new ExpandableTextView(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        return view;
    }

    @Test
    public void expandsAndCollapsesOnTap() {
        ExpandableTextView view = shownView();
        StringBuilder text = new StringBuilder();
        // 400 words of the form word0, word1 and so on run far past five lines at 300 pixels.
        for (int i = 0; i < 400; i++) {
            text.append("word").append(i).append(' ');
        }
        // Trimming removes the final space, so the expanded text must equal exactly this string
        // plus " less".
        String original = text.toString().trim();
        view.setText(original);
        ShadowLooper.idleMainLooper();

        String collapsed = view.getText().toString();
        assertTrue(collapsed, collapsed.endsWith("...more"));
        assertTrue(collapsed.length() < original.length());
        // Without its suffix, the collapsed text must be a true prefix of the original, not
        // rewritten text.
        assertTrue(original.startsWith(collapsed.substring(0, collapsed.length() - "...more".length())));

        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(original + " less", view.getText().toString());

        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(collapsed, view.getText().toString());
    }

    @Test
    public void aSecondTextIsCutAtItsOwnFifthLine() {
        ExpandableTextView view = shownView();
        // Narrow letters fit many characters into five lines, while the wide W text needs far
        // fewer. A cut point kept from the first text would overrun, so the line count of 5 shows
        // the cut was computed again.
        view.setText("ill ".repeat(200).trim());
        ShadowLooper.idleMainLooper();
        // The same view (as a reused list row is) given wider text: fewer characters fill five lines.
        String second = "WWW ".repeat(60).trim();
        view.setText(second);
        ShadowLooper.idleMainLooper();

        String collapsed = view.getText().toString();
        assertTrue(collapsed, collapsed.endsWith("...more"));
        assertTrue(second.startsWith(collapsed.substring(0, collapsed.length() - "...more".length())));
        assertEquals(5, view.getLineCount());
    }

    @Test
    public void shortTextIsLeftWhole() {
        ExpandableTextView view = shownView();
        // Two words fit on one line, so no suffix is added and the text is unchanged.
        view.setText("Two words");
        ShadowLooper.idleMainLooper();
        assertEquals("Two words", view.getText().toString());
    }
}
