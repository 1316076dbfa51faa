/*
 * Reads a sales area id from the intent, queries the database for that area's tables, and shows
 * their numbers in a plain list. Tapping a row writes that number onto the current basket, saves
 * the basket, and finishes with the number as the result.
 */
package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.data.AztecTable;
import com.ixvonor.data.AztecTableDao;
import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tables of the sales area given in the "SalesAreaId" extra. The chosen table is set
 * on the current basket and returned under "TableNumber" with RESULT_OK.
 */
public class TableNumbersActivity extends BaseActivity {

    /**
     * Read as a long; when the extra is absent, the query below filters on -1.
     */
    public static final String INTENTKEY_SALES_AREA_ID = "SalesAreaId";
    public static final String INTENTKEY_TABLE_NUMBER = "TableNumber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a table phrase of "Table" gives the title "Choose your table".
        setContentView(R.layout.activity_table_numbers);
        ((TextView) $(R.id.txt_tableNumbersTitle)).setText(String.format("Choose your %s", StyleHelper.getInstance().getTablePhrase().toLowerCase()));

        final List<AztecTable> lTables = getAccessor().getDaoSession().getAztecTableDao().queryBuilder()
                .where(AztecTableDao.Properties.SalesAreaId.eq(getIntent().getLongExtra(INTENTKEY_SALES_AREA_ID, -1)))
                .list();
        // Built in the same order as lTables, so a list position indexes both; the click handler
        // reads the number from here.
        final List<String> lNumbers = new ArrayList<>();
        for (AztecTable lTable : lTables) {
            lNumbers.add(lTable.getTableNumber());
        }
        final ListView lListView = $(R.id.lv_tableNumbers);
        lListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lNumbers));
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String lNumber = lNumbers.get(position);
                // The basket is fetched at tap time, so the table goes on whichever basket is
                // current then.
                final Basket lBasket = Accessor.getCurrent().getCurrentBasket();
                lBasket.setTableNumber(lNumber);
                // update writes the change to the database; without it, only the in-memory basket
                // would hold the number.
                lBasket.update();
                // Leaving with Back sets no result, so the caller then gets RESULT_CANCELED and no
                // number.
                setResult(RESULT_OK, new Intent().putExtra(INTENTKEY_TABLE_NUMBER, lNumber));
                finish();
            }
        });
    }
}
