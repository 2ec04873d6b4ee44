/*
 * Drives the recharge screen from a dashboard tile. A test opens the screen with openFromTile,
 * fills the receiver, email and mobile fields with fill, and submits with submit. submit returns
 * the payment sheet only when validation let one open. The tests then follow the sheet's routes:
 * to the SCTnPay screen, whose post PostRecordingWebView keeps in static fields; to
 * EbankingActivity through intent extras; or to a refusal dialog. Validation is checked case by
 * case through the error texts on the TextInputLayouts, and the contact picker is answered by the
 * Contacts provider. ReportTest reuses openFromTile, fill and submit.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;


import com.daltador.batas.dashboard.MainActivity;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.recharge.RechargeActivity;
import com.daltador.batas.report.ReportProvider;
import com.daltador.batas.utils.ContactInfoPreference;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Recharge from a dashboard tile to the gateway post, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class RechargeTest {

    /** The recharge screen of the named operator, opened from its dashboard tile. */
    static RechargeActivity openFromTile(MainActivity main, int tab, String title) {
        // Clicks the tile by tab index and visible title, then takes the activity the dashboard
        // started as a RechargeActivity.
        Host.clickTile(main, tab, title);
        return Host.next(main, RechargeActivity.class);
    }

    /**
     * Sets all three text fields at once; tests pass empty strings to leave email or mobile blank,
     * which makes the email check fail with Empty Field.
     */
    static void fill(RechargeActivity screen, String receiver, String email, String mobile) {
        ((TextView) screen.findViewById(R.id.num)).setText(receiver);
        ((TextView) screen.findViewById(R.id.emailch)).setText(email);
        ((TextView) screen.findViewById(R.id.contactno)).setText(mobile);
    }

    /**
     * A null result means the field passed its check.
     */
    static CharSequence error(RechargeActivity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    /** Submits and returns the payment sheet, or null when none opened. */
    static Dialog submit(RechargeActivity screen) {
        // Reading the latest dialog before the call tells a sheet left over from an earlier submit
        // in the same test apart from a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // callSDK is invoked directly, with the recharge button as its view argument.
        screen.callSDK(screen.findViewById(R.id.recharge_btn));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only a new dialog that is showing counts. When validation failed, the latest dialog is
        // still the old one or null, so null is returned, which the validation tests assert.
        return sheet != before && sheet != null && sheet.isShowing() ? sheet : null;
    }

    @Test
    public void topUpTileToGatewayPost() throws Exception {
        MainActivity main = Host.dashboard().get();
        RechargeActivity screen = openFromTile(main, 0, "NTC - Prepaid");
        Spinner amounts = screen.findViewById(R.id.recharge_amt_spinner);
        // Selecting and checking the label follow only once the spinner has an adapter, the
        // condition given to waitUntil.
        Host.waitUntil("amounts", () -> amounts.getAdapter() != null);
        assertEquals("Select Amount", ((TextView) screen.findViewById(R.id.spinnerLabel)).getText().toString());
        assertEquals("Recharge Now", ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.recharge_btn)).getChildAt(0)).getText().toString());
        // Item 2 of the loaded amounts is 100, which appears in the post below as PayAmount=100.00
        // and in the description.
        amounts.setSelection(2);
        fill(screen, "9841234567", "ram@example.com", "9801111111");
        screen.findViewById(R.id.recharge_btn).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        // The latest dialog is the sheet this click opened; its SCT button leads to the SCTnPay
        // screen.
        sheet.findViewById(R.id.btn_sct_pay).performClick();
        Host.waitUntil("SCTnPay", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // next is called only once an activity start is queued on the recharge screen.
        SCTnPay gateway = Host.next(screen, SCTnPay.class);
        // PostRecordingWebView stands in for the WebView's postUrl, so its static fields hold what
        // the gateway screen posted.
        assertEquals("https://gateway.npay.com.np/pay.aspx", PostRecordingWebView.url);
        // The body is form-encoded with spaces as plus signs, so TopUp Amount 100 NPR to
        // 9841234567 becomes TopUp+Amount+100+NPR+to+9841234567. ProcessID and MerchantTxnID vary,
        // so only their digits are matched.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.matches(
                "ProcessID=P\\d+&MerchantID=.*&PayAmount=100\\.00&Description=TopUp\\+Amount\\+100\\+NPR\\+to\\+9841234567"
                        + "&MerchantTxnID=SCT\\d+&PaymentMode=SCT"));
        // After this route the email typed on the screen is the one ContactInfoPreference returns.
        assertEquals("ram@example.com", ContactInfoPreference.getInfo(screen).getEmailID());
        // One payment leaves exactly one row in the report provider.
        try (Cursor rows = screen.getContentResolver().query(ReportProvider.Report_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }

        // Back on the gateway screen shows a dialog and keeps the screen from finishing.
        gateway.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gateway.isFinishing());
    }

    @Test
    public void amountsReloadAfterAFailure() throws Exception {
        MainActivity main = Host.dashboard().get();
        // A one-element array carries the screen out of the lambda, because a lambda can only
        // capture effectively final locals.
        RechargeActivity[] screen = new RechargeActivity[1];
        // Inside withServiceDown the first load of amounts must end with the reload control
        // visible.
        Host.withServiceDown(() -> {
            screen[0] = openFromTile(main, 1, "SIM TV Recharge");
            Host.waitUntil("failure", () -> screen[0].findViewById(R.id.reloadDeno).getVisibility() == View.VISIBLE);
        });
        // After the failure the label still reads Select Amount and the recharge button stays
        // disabled, so nothing can be submitted without amounts.
        assertEquals("Select Amount", ((TextView) screen[0].findViewById(R.id.spinnerLabel)).getText().toString());
        assertFalse(screen[0].findViewById(R.id.recharge_btn).isEnabled());
        // The reload runs outside withServiceDown. This time the amounts load: 300 is selected,
        // the button is enabled and the reload control is gone.
        screen[0].findViewById(R.id.reloadDeno).performClick();
        Spinner amounts = screen[0].findViewById(R.id.recharge_amt_spinner);
        Host.waitUntil("amounts", () -> amounts.getAdapter() != null);
        assertEquals("300", amounts.getSelectedItem());
        assertTrue(screen[0].findViewById(R.id.recharge_btn).isEnabled());
        assertEquals(View.GONE, screen[0].findViewById(R.id.reloadDeno).getVisibility());
    }

    @Test
    public void contactButtonAsksThenPicksANumber() throws Exception {
        RechargeActivity screen = openFromTile(Host.dashboard().get(), 0, "NTC - Prepaid");
        // Registers the Contacts provider below under the contacts authority, so it answers the
        // screen's lookups of the picked contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first click asks for READ_CONTACTS before any pick starts.
        screen.findViewById(R.id.retrieveContact).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by calling the permission callback directly with request code 2;
        // only after it does the screen start the ACTION_PICK intent read next.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Contact 1 has the single number +977 984-1234567. The field gets only its digits,
        // 9779841234567, and no choice dialog opens.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("9779841234567", ((TextView) screen.findViewById(R.id.num)).getText().toString());

        // The permission is already granted, so this click starts the pick at once.
        screen.findViewById(R.id.retrieveContact).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
        // Contact 2 has two numbers, so both are listed in an AlertDialog instead of one being
        // filled in.
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        android.widget.ListView numbers = ((androidx.appcompat.app.AlertDialog) choice).getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        // Item 1 is 986-111-1111, which reaches the receiver field as 9861111111 with its hyphens
        // removed.
        shadowOf(numbers).performItemClick(1);
        assertEquals("9861111111", ((TextView) screen.findViewById(R.id.num)).getText().toString());
    }

    /** The phone's contacts: contact 1 has one number, contact 2 two. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds the two columns the screen reads, number and display name; projection,
            // selection and sort order are not applied.
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // Expects the contact id as the first selection argument. Id 1 gets one row, and any
            // other id gets contact 2's two rows.
            if (args[0].equals("1")) {
                rows.addRow(new Object[]{"+977 984-1234567", "Hari"});
            } else {
                rows.addRow(new Object[]{"9841111111", "Sita"});
                rows.addRow(new Object[]{"986-111-1111", "Sita"});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // The provider has no state to set up, so it reports itself loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * These contacts are read-only: insert returns no uri, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void receiverNumbersFollowTheirOperatorsRules() throws Exception {
        MainActivity main = Host.dashboard().get();
        // For example, NTC - Prepaid rejects 9801234567 with its own message but accepts
        // 9779861234567 with the 977 prefix, and the 8-digit 98412345 gets the general message. A
        // landline number with a leading 0 gets the area-code message, and the nine-digit
        // 144123456 gets the 8-digit one.
        String[][] cases = {
                // operator tab, title, number, the error it gets (null: accepted)
                {"0", "NTC - Prepaid", "9801234567", "Please enter NTC - Prepaid's valid mobile number."},
                {"0", "NTC - Prepaid", "9779861234567", null},
                {"0", "NTC - Prepaid", "98412345", "Please enter valid mobile number."},
                {"0", "NCELL - Prepaid/Postpaid", "9841234567", "Please enter NCELL - Prepaid/Postpaid's valid mobile number."},
                {"0", "NTC - Post Paid", "9851234567", null},
                {"0", "NTC-CDMA Recharge", "9841234567", "Please enter NTC-CDMA Recharge's valid mobile number."},
                {"0", "SMART CELL", "9611234567", null},
                {"0", "SMART CELL", "9631234567", "Please enter SMART CELL's valid mobile number."},
                {"0", "UTL - Pinless", "972123456", "Please enter UTL - Pinless's valid mobile number."},
                {"1", "Dish Home", "0C12AB34CD", null},
                {"1", "NTC - Land Line PSTN", "014412345", "Please enter valid number * (E.g. 56 for Chitwan, 1 for Kathmandu)"},
                {"1", "NTC - Land Line PSTN", "144123456", "Please enter 8 digit valid number without 0."},
                {"2", " ADSL Unlimited", "14412345", null},
                {"2", "NTC - ADSL Volume Base", "014412345", "Please enter valid number * (E.g. 56 for Chitwan, 1 for Kathmandu)"},
        };
        for (String[] c : cases) {
            RechargeActivity screen = openFromTile(main, Integer.parseInt(c[0]), c[1]);
            // The operator name shown matches the tile title as it stands, leading space of ADSL
            // Unlimited included.
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.recharge_operator_name)).getText().toString());
            assertNotNull(((TextInputLayout) screen.findViewById(R.id.recharge_phone_no)).getHint());
            // Email and mobile stay empty so that, once the number passes, the email check is the
            // one that fails.
            fill(screen, c[2], "", "");
            // No case may reach the payment sheet, accepted numbers included, because the email is
            // still empty.
            assertNull(c[1] + " " + c[2], submit(screen));
            CharSequence error = error(screen, R.id.recharge_phone_no);
            assertEquals(c[1] + " " + c[2], c[3], error == null ? null : error.toString());
            if (c[3] == null) {
                assertEquals("Empty Field", error(screen, R.id.email_ID).toString());
            }
        }
    }

    @Test
    public void ncellAmountAndSenderChecks() throws Exception {
        RechargeActivity screen = openFromTile(Host.dashboard().get(), 0, "NCELL - Prepaid/Postpaid");
        // NCELL opens with 100 in the amount field, the amount paymentSheetRoutes later expects in
        // the extras.
        assertEquals("100", ((TextView) screen.findViewById(R.id.amnt)).getText().toString());
        // Each row breaks one check: 9 and 5001 fall just outside 10 to 5000, an empty amount has
        // its own message, and a@b and the eleven-digit 98011111112 are refused.
        String[][] cases = {
                // amount, email, mobile, field with the error, its text
                {"9", "a@b.com", "9801111111", "amount", "Please enter amount between Rs 10 and Rs 5000"},
                {"5001", "a@b.com", "9801111111", "amount", "Please enter amount between Rs 10 and Rs 5000"},
                {"", "a@b.com", "9801111111", "amount", "Amount is Empty"},
                {"10", "a@b", "9801111111", "email", "Enter valid email id"},
                {"10", "a@b.com", "98011111112", "mobile", "Please enter valid contact number."},
        };
        for (String[] c : cases) {
            fill(screen, "9801234567", c[1], c[2]);
            ((TextView) screen.findViewById(R.id.amnt)).setText(c[0]);
            assertNull(c[0], submit(screen));
            // Picks the TextInputLayout that should carry the error for the field named in the
            // case.
            int field = c[3].equals("amount") ? R.id.recharge_amt_txt : c[3].equals("email") ? R.id.email_ID : R.id.mobileNo;
            assertEquals(c[4], error(screen, field).toString());
        }
        fill(screen, "9801234567", "a@b.com", "9801111111");
        ((TextView) screen.findViewById(R.id.amnt)).setText("5000");
        assertNotNull(submit(screen));
        // A domain with a subdomain, digits and a hyphen is a valid email too.
        fill(screen, "9801234567", "ram.k@mail2.my-isp.com.np", "9801111111");
        assertNotNull(submit(screen));
    }

    @Test
    public void paymentSheetRoutes() throws Exception {
        MainActivity main = Host.dashboard().get();
        RechargeActivity screen = openFromTile(main, 0, "NCELL - Prepaid/Postpaid");
        fill(screen, "9801234567", "a@b.com", "9801111111");

        Dialog sheet = submit(screen);
        // Cancel closes the sheet and starts no activity.
        sheet.findViewById(R.id.btn_cancel_pay).performClick();
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Both buttons open EbankingActivity, and only the Banking extra tells the two routes
        // apart.
        String[][] routes = {{"btn_mobile_pay", "Mobile Payment"}, {"btn_e_pay", "E-Banking Payment"}};
        for (String[] route : routes) {
            // Each route submits again for a fresh sheet and finds its button by resource name.
            submit(screen).findViewById(screen.getResources().getIdentifier(route[0], "id", screen.getPackageName())).performClick();
            Intent banking = shadowOf(screen).getNextStartedActivity();
            assertEquals(EbankingActivity.class.getName(), banking.getComponent().getClassName());
            assertEquals(route[1], banking.getStringExtra("Banking"));
            // For NCELL the extras carry operator number 1, the default amount 100 and the
            // receiver filled in above.
            assertEquals("1", banking.getStringExtra("operator_no"));
            assertEquals("100", banking.getStringExtra("amount"));
            assertEquals("9801234567", banking.getStringExtra("receiverPhoneNo"));
        }

        // Map.put returns the previous pin, which is kept so it can be put back.
        Map<String, String> agent = Host.record("agent");
        String pin = agent.put("pin", "0000");
        try {
            // With the pin set to 0000, the SCT route must end in an AlertDialog showing errorText
            // and start no gateway screen.
            submit(screen).findViewById(R.id.btn_sct_pay).performClick();
            Host.waitUntil("refusal", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            assertEquals(screen.getString(R.string.errorText),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so the agent record gets its original pin back.
            agent.put("pin", pin);
        }
    }
}
