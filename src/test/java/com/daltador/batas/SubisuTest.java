/*
 * Opens the Subisu bill screen from tab 2 of the dashboard, fills its five fields in FIELDS order
 * and pays. One test takes the SCT route twice and checks the post that PostRecordingWebView kept.
 * The other walks the field checks one failure at a time, then follows the mobile-payment route to
 * EbankingActivity.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.daltador.batas.dashboard.MainActivity;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.internet_bill_payment.SubisuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Subisu bill, its views bound through ButterKnife. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class SubisuTest {
    /**
     * Customer id, amount, mobile, email and contact number. This order is the order of values in
     * fill and of the field index in the cases below.
     */
    private static final int[] FIELDS = {R.id.text_customer_id, R.id.text_subisu_amount, R.id.text_subisu_mobile,
            R.id.text_addemail, R.id.text_addcontactno};

    private static SubisuActivity open() throws Exception {
        MainActivity main = Host.dashboard().get();
        Host.clickTile(main, 2, "Subisu Bill Payment");
        return Host.next(main, SubisuActivity.class);
    }

    /**
     * Only the first five values are set, so a case row's trailing field index and message name
     * are ignored here.
     */
    private static void fill(SubisuActivity screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void subisuTileToGatewayPost() throws Exception {
        SubisuActivity screen = open();
        fill(screen, "SUB100", "1000", "9801234567", "sub@example.com", "9812345678");
        // Paid twice from the same screen, each payment opens the gateway once.
        for (int payment = 0; payment < 2; payment++) {
            // Each pass opens a new sheet and takes its SCT button.
            screen.findViewById(R.id.btn_subisu_pay).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sct_pay).performClick();
            Host.waitUntil("SCTnPay", () -> shadowOf(screen).peekNextStartedActivity() != null);
            Host.next(screen, SCTnPay.class);
            // Once next has taken the gateway no other start is queued, so the payment started
            // exactly one screen.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // The static fields hold only the second post. It carries 1000.00 as the amount and the
        // customer id SUB100 as the receiver in the description, with spaces as plus signs.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.matches("ProcessID=P\\d+&MerchantID=84&MerchantUsername=demomerchant"
                + "&PayAmount=1000\\.00&Description=TopUp\\+Amount\\+1000\\+NPR\\+to\\+SUB100&MerchantTxnID=SCT\\d+&PaymentMode=SCT"));
    }

    @Test
    public void fieldsAreCheckedThenBankingRoute() throws Exception {
        SubisuActivity screen = open();
        // Fields are checked one failure at a time: an empty customer id, then 599 and 30001 just
        // outside the 600 to 30000 range, then mobile 9501234567, then email a@b, then a
        // nine-digit contact number.
        String[][] cases = {
                // values of the five fields, the field with the error, its message
                {"", "1000", "9801234567", "a@b.com", "9812345678", "0", "provide_customername"},
                {"S1", "599", "9801234567", "a@b.com", "9812345678", "1", "provide_valid_subisu_amount"},
                {"S1", "30001", "9801234567", "a@b.com", "9812345678", "1", "provide_valid_subisu_amount"},
                {"S1", "30000", "9501234567", "a@b.com", "9812345678", "2", "provide_valid_mobileNo"},
                {"S1", "600", "9801234567", "a@b", "9812345678", "3", "provide_valid_email"},
                {"S1", "600", "9801234567", "a@b.com", "981234567", "4", "provide_valid_mobileNo"},
        };
        for (String[] c : cases) {
            fill(screen, c);
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.btn_subisu_pay).performClick();
            // A failed check opens no dialog, so the latest dialog is the same one as before the
            // click.
            assertEquals(before, ShadowDialog.getLatestDialog());
            // Finds the expected message by its string resource name, then compares it with the
            // error on the EditText at the case's field index.
            int message = screen.getResources().getIdentifier(c[6], "string", screen.getPackageName());
            assertEquals(screen.getString(message),
                    ((EditText) screen.findViewById(FIELDS[Integer.parseInt(c[5])])).getError().toString());
        }
        // 600 is the lowest accepted amount, so this fill passes and opens the sheet.
        fill(screen, "S1", "600", "9801234567", "a@b.com", "9812345678");
        screen.findViewById(R.id.btn_subisu_pay).performClick();
        assertNotEquals(null, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mobile_pay).performClick();
        Intent banking = shadowOf(screen).getNextStartedActivity();
        assertEquals(EbankingActivity.class.getName(), banking.getComponent().getClassName());
        assertEquals("Mobile Payment", banking.getStringExtra("Banking"));
        // Subisu reaches EbankingActivity with operator number 16 and the customer id as the
        // account extra.
        assertEquals("16", banking.getStringExtra("operator_no"));
        assertEquals("S1", banking.getStringExtra("account"));
        assertEquals("600", banking.getStringExtra("amount"));
    }
}
