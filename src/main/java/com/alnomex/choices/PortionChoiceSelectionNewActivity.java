package com.alnomex.choices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.AztecChoiceGroup;
import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.ChoiceGroupDisplayRecord;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.DisplayRecord;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the choices of a basket line. The line comes in the "INTENTKEY_PARENT_BASKETITEM" extra;
 * its portion's choice groups and their choices are read from the database, one check box per
 * choice, checked where the line holds that choice. "Done" removes the line's old choice rows and
 * returns the line, with the checked choices as its new children, under the same extra.
 */
public class PortionChoiceSelectionNewActivity extends BaseActivity {

    public static final String INTENTKEY_PARENT_BASKETITEM = "INTENTKEY_PARENT_BASKETITEM";

    private BasketItem mParent;
    private final List<ChoiceBox> mChoiceBoxes = new ArrayList<>();

    /** A choice's check box, with its group and the group's index in the portion. */
    private static final class ChoiceBox {
        CheckBox box;
        int groupIndex;
        AztecChoiceGroup group;
        AztecChoice choice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portion_choice_selection);
        final DaoSession lSession = Accessor.getCurrent().getDaoSession();
        mParent = getIntent().getParcelableExtra(INTENTKEY_PARENT_BASKETITEM);
        // The line arrives from a parcel without a DAO session. getDisplayRecord and getChildren
        // below load through that session, so it must be set first.
        mParent.__setDaoSession(lSession);

        final DisplayRecord lRecord = mParent.getDisplayRecord();
        ((TextView) $(R.id.txt_choiceProductTitle)).setText(lRecord.getDisplayName());
        StyleHelper.getInstance().setStyledTableViewPrimaryText((TextView) $(R.id.txt_choiceProductTitle));
        final LinearLayout lGroups = $(R.id.ll_choiceGroups);
        // The line's portion type decides which choice groups are listed.
        final AztecPortion lPortion = lRecord.getAztecProduct().getPortionById(mParent.getPortionTypeId());
        final List<PortionChoiceGroupDisplay> lGroupDisplays = lPortion.getPortionChoiceGroupDisplayList();
        // lIndex is the group's position in the portion's list, and choice rows store it as
        // choiceIndex. If that list is reordered, saved choices would match the wrong group.
        for (int lIndex = 0; lIndex < lGroupDisplays.size(); lIndex++) {
            final ChoiceGroupDisplayRecord lGroupRecord = lGroupDisplays.get(lIndex).getDisplayRecord();
            final TextView lGroupTitle = new TextView(this);
            lGroupTitle.setText(lGroupRecord.getDisplayName());
            StyleHelper.getInstance().setStyledPlainListViewHeader(lGroupTitle);
            lGroups.addView(lGroupTitle);
            final AztecChoiceGroup lGroup = lGroupRecord.getAztecChoiceGroup();
            for (AztecChoice lChoice : lGroup.getAztecChoiceList()) {
                final ChoiceBox lEntry = new ChoiceBox();
                lEntry.box = new CheckBox(this);
                lEntry.groupIndex = lIndex;
                lEntry.group = lGroup;
                lEntry.choice = lChoice;
                final DisplayRecord lChoiceRecord = lSession.getDisplayRecordDao().load(lChoice.getDisplayRecordUId());
                // A choice with no display record is labelled with its raw uid.
                lEntry.box.setText(lChoiceRecord != null ? lChoiceRecord.getDisplayName() : lChoice.getDisplayRecordUId());
                // The initial state is set before the listener is attached. Otherwise, checking
                // defaults in a single-choice group would uncheck boxes already added.
                lEntry.box.setChecked(isChosen(lIndex, lChoice));
                lEntry.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton pButton, boolean pChecked) {
                        onChoiceChecked(lEntry, pChecked);
                    }
                });
                lGroups.addView(lEntry.box);
                // Boxes are kept in group order, then choice order, and onDone adds the new
                // children in that same order.
                mChoiceBoxes.add(lEntry);
            }
        }

        final Button lDone = $(R.id.btn_choicesDone);
        StyleHelper.getInstance().setStyledButton(lDone);
        lDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    /**
     * A line's child of that group index and display record decides: a positive quantity is
     * chosen, -1 records a default that was taken off. With no such child a default is chosen.
     */
    private boolean isChosen(int pGroupIndex, AztecChoice pChoice) {
        // The first child matching both the group index and the display record decides. A quantity
        // of 0 counts as not chosen.
        for (BasketItem lChild : mParent.getChildren()) {
            if (lChild.getChoiceIndex() != null && lChild.getChoiceIndex() == pGroupIndex
                    && pChoice.getDisplayRecordUId().equals(lChild.getDisplayRecordUId())) {
                return lChild.getQuantity() > 0;
            }
        }
        return pChoice.getIsDefault();
    }

    /**
     * In a group that takes one choice at most, checking a choice unchecks the others.
     */
    private void onChoiceChecked(ChoiceBox pEntry, boolean pChecked) {
        // Only a limit of exactly one is applied here; larger limits are not checked. Unchecking a
        // box never changes the other boxes.
        if (pChecked && pEntry.group.getMaxChoices() == 1) {
            for (ChoiceBox lOther : mChoiceBoxes) {
                // Groups are told apart by index, not id. Unchecking another box runs this method
                // with pChecked false, which does nothing, so there is no loop.
                if (lOther != pEntry && lOther.groupIndex == pEntry.groupIndex) {
                    lOther.box.setChecked(false);
                }
            }
        }
    }

    private void onDone() {
        // The old choice rows are removed from the database before the new ones are built. If the
        // screen is left without "Done", they stay as they were.
        for (BasketItem lOld : mParent.getChildren()) {
            lOld.__setDaoSession(Accessor.getCurrent().getDaoSession());
            lOld.deleteDeep();
        }
        // The in-memory list is cleared too, so addChild does not append after rows that were just
        // deleted.
        mParent.getChildren().clear();
        for (ChoiceBox lEntry : mChoiceBoxes) {
            final AztecChoice lChoice = lEntry.choice;
            final boolean lChecked = lEntry.box.isChecked();
            // A default choice that is taken off is kept as a "No ..." line (quantity -1).
            if (lChecked || lChoice.getIsDefault()) {
                final BasketItem lChild = new BasketItem();
                lChild.setDisplayRecordUId(lChoice.getDisplayRecordUId());
                lChild.setChoiceIndex(lEntry.groupIndex);
                lChild.setChoiceGroupId(lEntry.group.getId());
                lChild.setIsDefault(lChoice.getIsDefault());
                lChild.setQuantity(lChecked ? 1 : -1);
                mParent.addChild(lChild);
            }
        }
        // The result carries the whole line with its rebuilt children under the same extra key it
        // arrived with.
        setResult(RESULT_OK, new Intent().putExtra(INTENTKEY_PARENT_BASKETITEM, mParent));
        finish();
    }
}
