/*
 * Robolectric tests for NEABillsPayment, the electricity bill screen opened from the dashboard's
 * Utility tab (tab index 1). screen() waits until the branch spinner holds three branches with one
 * selected. The tests then type an SC number, fetch a bill through the SOAP service and check the
 * bill rows, totals, input checks, branch search and both payment routes. They also cover
 * reloading after a failed branch fetch, the help pictures and replies that arrive after the
 * screen turns. Host.withServiceDown points the app at a closed port to make requests fail.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.dashboard.MainActivity;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.nea_bill_payment.NEABillsPayment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The NEA electricity bill, from the Utility tab's tile to payment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class NeaTest {

    /** The NEA screen opened from its tile, with the branches loaded. */
    private static NEABillsPayment open() throws Exception {
        // Returns only the activity; tests that must recreate the screen call screen() to keep the
        // controller.
        return screen().get();
    }

    private static ActivityController<NEABillsPayment> screen() throws Exception {
        MainActivity main = Host.dashboard().get();
        Host.clickTile(main, 1, "Nepal Electricity Authority");
        // Builds the screen from the intent the tile click recorded and keeps the controller,
        // which Host.next would not return.
        ActivityController<NEABillsPayment> screen = Robolectric.buildActivity(NEABillsPayment.class,
                shadowOf(main).getNextStartedActivity()).setup();
        NEABillsPayment nea = screen.get();
        Spinner branches = nea.findViewById(R.id.branchsearchSpinner);
        // Three entries with one selected mean the branch request has finished and filled the
        // spinner.
        Host.waitUntil("branches", () -> branches.getAdapter().getCount() == 3 && branches.getSelectedItem() != null);
        assertEquals("Branch : ", text(nea, R.id.branchLabel));
        return screen;
    }

    private static String text(NEABillsPayment nea, int id) {
        return ((TextView) nea.findViewById(id)).getText().toString();
    }

    private static EditText field(NEABillsPayment nea, int layout) {
        return ((TextInputLayout) nea.findViewById(layout)).getEditText();
    }

    /** Types the text one character at a time, as a keyboard does. */
    private static void type(EditText edit, String text) {
        // Appending one character at a time lets the field's watcher reformat after each key,
        // which is how 01234567 becomes 012.34.567.
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private static void generate(NEABillsPayment nea, String scNo, String customer) {
        // The field is cleared first, so the typed digits are formatted from empty.
        field(nea, R.id.scNo).setText("");
        type(field(nea, R.id.scNo), scNo);
        field(nea, R.id.customer_id).setText(customer);
        // checkBtn sends the bill request; callers wait for the outcome themselves.
        nea.findViewById(R.id.checkBtn).performClick();
    }

    @Test
    public void utilityTileToGatewayPost() throws Exception {
        NEABillsPayment nea = open();
        generate(nea, "01234567", "5501");
        // Eight digits get a dot after the third and the fifth digit.
        assertEquals("012.34.567", field(nea, R.id.scNo).getText().toString());
        // checkBtn is hidden once the bill arrives, so its visibility marks the request as done.
        Host.waitUntil("bill", () -> nea.findViewById(R.id.checkBtn).getVisibility() == View.GONE);

        assertEquals("Ram Bahadur Thapa", field(nea, R.id.customerName).getText().toString());
        RecyclerView months = nea.findViewById(R.id.billDetailList);
        assertEquals(2, months.getAdapter().getItemCount());
        // row binds through the adapter directly, so a row can be read whether or not it is laid
        // out.
        View rebateRow = row(months, 0);
        assertEquals("2081 Bhadra", ((TextView) rebateRow.findViewById(R.id.monthYear)).getText().toString());
        assertEquals("31", ((TextView) rebateRow.findViewById(R.id.days)).getText().toString());
        // Row 0 has a rebate of 36.0 and no fine, while row 1 has a fine of 50.0; these amounts
        // show one decimal place.
        assertEquals("36.0", ((TextView) rebateRow.findViewById(R.id.rebate)).getText().toString());
        assertEquals("0.0", ((TextView) rebateRow.findViewById(R.id.fine)).getText().toString());
        assertEquals("50.0", ((TextView) row(months, 1).findViewById(R.id.fine)).getText().toString());
        // The total label and the bare amount agree at 2219.00, with two decimals.
        assertEquals("Total Amount(NEA) : NRS 2219.00", text(nea, R.id.payableAmount));
        assertEquals("2219.00", text(nea, R.id.payableAmountt));

        field(nea, R.id.email_ID).setText("ram@example.com");
        field(nea, R.id.mobileNo).setText("9801111111");
        nea.findViewById(R.id.sct_npay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sct_pay).performClick();
        Host.waitUntil("SCTnPay", () -> shadowOf(nea).peekNextStartedActivity() != null);
        Host.next(nea, SCTnPay.class);
        assertEquals("https://gateway.npay.com.np/pay.aspx", PostRecordingWebView.url);
        // The description encodes each colon as %3A and keeps the SC number in its dotted form,
        // followed by the customer id.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.matches("ProcessID=P\\d+&MerchantID=.*&PayAmount=2219\\.00"
                + "&Description=NEA\\+Bill\\+Payment\\+2219\\.00\\+NPR\\+to\\+SCNO%3A\\+012\\.34\\.567\\+and\\+Customer\\+ID%3A\\+5501&MerchantTxnID=SCT\\d+&PaymentMode=SCT"));
    }

    @Test
    public void turningTheScreenWhileARequestRunsShowsNothingOnTheOldScreen() throws Exception {
        ActivityController<NEABillsPayment> checking = screen();
        // A bill check fails, and its reply comes after the screen has turned.
        Host.withServiceDown(() -> {
            generate(checking.get(), "01234567", "5501");
            replyArrives();
        });
        // recreate destroys this instance and builds a new one; the old instance's pending reply
        // must not show an alert.
        checking.recreate();
        long checked = System.currentTimeMillis();
        // Runs the looper for more than 500 ms, so the queued reply does get handled.
        Host.waitUntil("the reply", () -> System.currentTimeMillis() - checked > 500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        // So does a payment's.
        ActivityController<NEABillsPayment> screen = screen();
        NEABillsPayment nea = screen.get();
        generate(nea, "01234567", "5501");
        Host.waitUntil("bill", () -> nea.findViewById(R.id.checkBtn).getVisibility() == View.GONE);
        field(nea, R.id.email_ID).setText("ram@example.com");
        field(nea, R.id.mobileNo).setText("9801111111");
        nea.findViewById(R.id.sct_npay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sct_pay).performClick();
        // The payment request's reply is waiting when the screen turns, and the old instance must
        // start no SCTnPay.
        replyArrives();
        screen.recreate();
        long turned = System.currentTimeMillis();
        Host.waitUntil("the reply", () -> System.currentTimeMillis() - turned > 500);
        assertNull(shadowOf(nea).getNextStartedActivity());
    }

    /** Waits, without running the screen's queue, until a request's reply is there to handle. */
    private static void replyArrives() {
        try {
            // Sleeps on the test thread while the main looper stays idle, so the request thread
            // can finish while nothing queued on the main thread runs; the test relies on the
            // reply being back within 1000 ms.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void scNumberAndIdsAreChecked() throws Exception {
        NEABillsPayment nea = open();
        EditText scNo = field(nea, R.id.scNo);
        // A letter is rejected at once with the format error, before any button is pressed.
        type(scNo, "12a");
        assertEquals("Format must be XXX.XX.XXXX", scNo.getError().toString());
        scNo.setText("");
        // An empty SC number is reported on the TextInputLayout, whereas the empty customer id
        // error sits on the EditText itself.
        nea.findViewById(R.id.checkBtn).performClick();
        assertEquals("Please provide SC No.", ((TextInputLayout) nea.findViewById(R.id.scNo)).getError().toString());
        type(scNo, "10120300");
        // Typed from empty, 10120300 becomes 101.20.300.
        assertEquals("101.20.300", scNo.getText().toString());
        field(nea, R.id.customer_id).setText("");
        nea.findViewById(R.id.checkBtn).performClick();
        assertEquals("Customer Id is Empty", field(nea, R.id.customer_id).getError().toString());
    }

    @Test
    public void unknownBillShowsTheServiceMessage() throws Exception {
        NEABillsPayment nea = open();
        // SC number 99999999 with customer 1 is a pair for which the service has no bill.
        generate(nea, "99999999", "1");
        Host.waitUntil("message", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("No bill found for this SC No. and customer ID",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the refusal checkBtn stays visible and billResultHolder stays hidden, so another
        // check can be made.
        assertEquals(View.VISIBLE, nea.findViewById(R.id.checkBtn).getVisibility());
        assertEquals(View.GONE, nea.findViewById(R.id.billResultHolder).getVisibility());
    }

    @Test
    public void otherBranchPayChecksAndBankingRoute() throws Exception {
        NEABillsPayment nea = open();
        Spinner branches = nea.findViewById(R.id.branchsearchSpinner);
        // The spinner opens a searchable dialog; findList walks its views for the ListView, and
        // the first child of the list's parent is the search field.
        branches.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView list = findList(search.getWindow().getDecorView());
        ((EditText) ((android.view.ViewGroup) list.getParent()).getChildAt(0)).setText("pokh");
        // Typing pokh filters the three branches down to one.
        Host.waitUntil("filter", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // Idles the looper so that the spinner handles the item click.
        Host.waitUntil("selection", () -> true);
        assertEquals("Pokhara DC", branches.getSelectedItem());

        generate(nea, "10120300", "7702");
        Host.waitUntil("bill", () -> nea.findViewById(R.id.checkBtn).getVisibility() == View.GONE);
        // This branch's bill comes to 885.00, which the cases below start from.
        assertEquals("885.00", text(nea, R.id.payableAmountt));

        // Each case breaks one field in turn: an amount of 0, an email with no dot after the @,
        // and a nine-digit contact number; layouts gives the TextInputLayout expected to show each
        // error.
        String[][] cases = {{"0", "a@b.com", "9801111111", "Please enter the valid Amount"},
                {"885", "a@b", "9801111111", "Enter valid email id"},
                {"885", "a@b.com", "980111111", "Please enter valid contact number."}};
        int[] layouts = {R.id.payAmount, R.id.email_ID, R.id.mobileNo};
        for (int i = 0; i < cases.length; i++) {
            field(nea, R.id.payAmount).setText(cases[i][0]);
            field(nea, R.id.email_ID).setText(cases[i][1]);
            field(nea, R.id.mobileNo).setText(cases[i][2]);
            Dialog before = ShadowDialog.getLatestDialog();
            nea.findViewById(R.id.sct_npay).performClick();
            // An unchanged latest dialog shows that the payment route dialog did not open.
            assertEquals(before, ShadowDialog.getLatestDialog());
            assertEquals(cases[i][3], ((TextInputLayout) nea.findViewById(layouts[i])).getError().toString());
        }
        // The last case left the amount at 885 and a valid email, so fixing the contact number is
        // enough.
        field(nea, R.id.mobileNo).setText("9801111111");
        nea.findViewById(R.id.sct_npay).performClick();
        // The mobile route passes the selected branch's office code (301), the customer id and the
        // typed amount as string extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mobile_pay).performClick();
        Intent banking = shadowOf(nea).getNextStartedActivity();
        assertEquals(EbankingActivity.class.getName(), banking.getComponent().getClassName());
        assertEquals("Mobile Payment", banking.getStringExtra("Banking"));
        assertEquals("NEA", banking.getStringExtra("operator_no"));
        assertEquals("301", banking.getStringExtra("NEA_OFFICE_CODE"));
        assertEquals("7702", banking.getStringExtra("NEAConsumerID"));
        assertEquals("885", banking.getStringExtra("amount"));

        // Editing the customer id after a bill is shown hides the result, so the shown bill no
        // longer stands next to fields it does not match.
        field(nea, R.id.customer_id).setText("7703");
        assertEquals(View.GONE, nea.findViewById(R.id.billResultHolder).getVisibility());
    }

    @Test
    public void branchesReloadAfterAFailure() throws Exception {
        MainActivity main = Host.dashboard().get();
        NEABillsPayment[] nea = new NEABillsPayment[1];
        // The tile click and the first branch fetch both run while the service is down, so the
        // fetch fails and reloadBranch appears.
        Host.withServiceDown(() -> {
            Host.clickTile(main, 1, "Nepal Electricity Authority");
            nea[0] = Host.next(main, NEABillsPayment.class);
            Host.waitUntil("failure", () -> nea[0].findViewById(R.id.reloadBranch).getVisibility() == View.VISIBLE);
        });
        // With no branches checkBtn is disabled; a reload with the service back fills three
        // branches, enables it and hides the reload button.
        assertEquals(false, nea[0].findViewById(R.id.checkBtn).isEnabled());
        nea[0].findViewById(R.id.reloadBranch).performClick();
        Spinner branches = nea[0].findViewById(R.id.branchsearchSpinner);
        Host.waitUntil("branches", () -> branches.getAdapter().getCount() == 3);
        assertTrue(nea[0].findViewById(R.id.checkBtn).isEnabled());
        assertEquals(View.GONE, nea[0].findViewById(R.id.reloadBranch).getVisibility());
    }

    @Test
    public void helpIconsShowTheirPictures() throws Exception {
        NEABillsPayment nea = open();
        // Each help icon opens a dialog with its picture loaded, and none of them starts an
        // activity.
        for (int icon : new int[]{R.id.img_branch, R.id.img_scNo, R.id.img_Id}) {
            nea.findViewById(icon).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            assertNotNull(((ImageView) help.findViewById(R.id.fullimage)).getDrawable());
            assertNull(shadowOf(nea).getNextStartedActivity());
        }
    }

    /** The list's row at the position, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // createViewHolder and bindViewHolder are the adapter's public entry points, so a row is
        // built and bound without being attached to the RecyclerView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
