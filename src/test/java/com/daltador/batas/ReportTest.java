/*
 * Fills the report by submitting recharges through RechargeTest's helpers, then opens
 * ReportActivity with an explicit intent. It checks the order of the list and a direct query of
 * ReportProvider; with nothing stored it checks the empty message instead. openReport waits for
 * whichever of the two states the screen reaches.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.recharge.RechargeActivity;
import com.daltador.batas.report.ReportActivity;
import com.daltador.batas.report.ReportProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The report of stored recharges, opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private static ReportActivity openReport() {
        // setup takes the activity through creation to resumed before the wait below.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)).setup().get();
        // While the label is visible the wait lasts until the list has at least one child;
        // otherwise it lasts until the no-transaction message shows. One helper thus serves both
        // the filled and the empty report.
        Host.waitUntil("report", () -> report.findViewById(R.id.label).getVisibility() == View.VISIBLE
                ? ((RecyclerView) report.findViewById(R.id.reportList)).getChildCount() > 0
                : report.findViewById(R.id.noTransactionMsg).getVisibility() == View.VISIBLE);
        return report;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredRechargesNewestFirst() throws Exception {
        RechargeActivity screen = RechargeTest.openFromTile(Host.dashboard().get(), 0, "NCELL - Prepaid/Postpaid");
        RechargeTest.fill(screen, "9801234567", "a@b.com", "9801111111");
        // Each submit stores one row. Dismissing the sheet is enough, and no payment route is
        // taken.
        RechargeTest.submit(screen).dismiss();
        RechargeTest.fill(screen, "9812345678", "a@b.com", "9801111111");
        ((TextView) screen.findViewById(R.id.amnt)).setText("250");
        RechargeTest.submit(screen).dismiss();

        RecyclerView rows = openReport().findViewById(R.id.reportList);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Child 0 is the later recharge, 250 to 9812345678, numbered 1; the earlier one, the
        // default 100 to 9801234567, is number 2.
        View newest = rows.getChildAt(0);
        assertEquals("1", cell(newest, R.id.sn));
        assertEquals("250", cell(newest, R.id.amount));
        assertEquals("9812345678", cell(newest, R.id.receiver));
        assertEquals("2", cell(rows.getChildAt(1), R.id.sn));
        assertEquals("9801234567", cell(rows.getChildAt(1), R.id.receiver));

        // Another reader of the report provider gets the rows and columns it asks for.
        try (Cursor found = screen.getContentResolver().query(ReportProvider.Report_URI, new String[]{"col_amount"},
                "col_destination_no = ?", new String[]{"9812345678"}, null)) {
            // The provider applies the projection and selection: one row with only col_amount,
            // holding 250.
            assertEquals(1, found.getCount());
            assertEquals(1, found.getColumnCount());
            found.moveToFirst();
            assertEquals("250", found.getString(0));
        }
    }

    @Test
    public void withNoRechargeSaysSo() {
        ReportActivity report = openReport();
        // The empty state hides the label and shows the message; it rests on no recharge being
        // stored in this test's application.
        assertEquals(View.GONE, report.findViewById(R.id.label).getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.noTransactionMsg).getVisibility());
    }
}
