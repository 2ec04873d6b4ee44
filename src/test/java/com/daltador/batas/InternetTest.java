/*
 * Robolectric tests for InternertActivity, the bill screen opened from the dashboard's Internet
 * tab (tab index 2) or started directly with an extra that names the provider. Each test looks up
 * an account through the SOAP service and checks the filled fields, plan choice and input checks.
 * It then follows one of two payment routes: SCT through SCTnPay's gateway post, or banking
 * through the extras of the EbankingActivity intent.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.dashboard.MainActivity;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.internet_bill_payment.InternertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Vianet and Worldlink bills (and MeroTV on the same screen) from the Internet tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class InternetTest {

    /**
     * Each open signs in afresh through Host.dashboard, so every test starts from a new dashboard.
     */
    private static InternertActivity openTile(String title) throws Exception {
        MainActivity main = Host.dashboard().get();
        Host.clickTile(main, 2, title);
        return Host.next(main, InternertActivity.class);
    }

    private static String text(InternertActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The wait ends when progressView is gone, which covers both a found account and a refusal.
     */
    private static void search(InternertActivity screen, String id) {
        ((EditText) screen.findViewById(R.id.text_userid)).setText(id);
        screen.findViewById(R.id.btn_search_username).performClick();
        Host.waitUntil("account", () -> screen.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }

    /**
     * Sets both sender fields directly; nothing is validated until btn_sct is clicked.
     */
    private static void sender(InternertActivity screen, String email, String contact) {
        ((EditText) screen.findViewById(R.id.emailch)).setText(email);
        ((EditText) screen.findViewById(R.id.contactno)).setText(contact);
    }

    @Test
    public void vianetTileToGatewayPost() throws Exception {
        InternertActivity screen = openTile("Vianet Bill Payment");
        assertEquals("Vianet Bill Payment", screen.getSupportActionBar().getTitle().toString());
        search(screen, "123456");
        assertEquals("Hari Prasad Sharma", text(screen, R.id.txtCustomerName));
        assertEquals("Bill due for Mangsir", text(screen, R.id.message));
        // This provider's lookup returns a fixed amount and hides the plan field.
        assertEquals("1500", text(screen, R.id.cal_amount));
        assertEquals(View.GONE, screen.findViewById(R.id.etInternetPlans).getVisibility());

        sender(screen, "hari@example.com", "9801111111");
        screen.findViewById(R.id.btn_sct).performClick();
        // btn_sct opens a dialog of payment routes, and btn_sct_pay in it leads to SCTnPay once
        // the request returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sct_pay).performClick();
        Host.waitUntil("SCTnPay", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Host.next(screen, SCTnPay.class);
        assertEquals("https://gateway.npay.com.np/pay.aspx", PostRecordingWebView.url);
        // The amount 1500 is posted as 1500.00, and the account id stands in the description where
        // a recharge puts a phone number.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.matches("ProcessID=P\\d+&MerchantID=.*&PayAmount=1500\\.00"
                + "&Description=TopUp\\+Amount\\+1500\\+NPR\\+to\\+123456&MerchantTxnID=SCT\\d+&PaymentMode=SCT"));
    }

    @Test
    public void worldlinkPlansPayChecksAndBankingRoute() throws Exception {
        InternertActivity screen = openTile("Worldlink Bill Payment");
        search(screen, "wl_gita");
        // This provider shows the plan field and leaves the amount empty until a plan is picked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etInternetPlans).getVisibility());
        assertEquals("", text(screen, R.id.cal_amount));

        sender(screen, "gita@example.com", "9801111111");
        screen.findViewById(R.id.btn_sct).performClick();
        // Paying with no plan shows a message dialog; dismissing it makes the plan list the next
        // latest dialog.
        assertEquals(screen.getString(R.string.select_preferrred_plan),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.etInternetPlans).performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        RecyclerView list = plans.findViewById(R.id.recyclerView);
        // Plans load into the dialog's list after it opens; two rows are expected.
        Host.waitUntil("plans", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // Picking row 1 puts its name in the plan field and its price, 3300, in the amount.
        assertEquals("Worldlink 3 Months 40 Mbps", text(screen, R.id.etInternetPlans));
        assertEquals("3300", text(screen, R.id.cal_amount));

        // Each case breaks one field: first an email ending in @, then an eight-digit contact
        // number against the ten digits accepted.
        String[][] cases = {{"gita@", "9801111111", "Enter valid email id"}, {"gita@example.com", "98011111", "Please enter valid contact number."}};
        for (String[] c : cases) {
            sender(screen, c[0], c[1]);
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.btn_sct).performClick();
            // An unchanged latest dialog shows that no route dialog opened; the field holding the
            // error is chosen by whether the email ends with @.
            assertEquals(before, ShadowDialog.getLatestDialog());
            EditText field = screen.findViewById(c[0].endsWith("@") ? R.id.emailch : R.id.contactno);
            assertEquals(c[2], field.getError().toString());
        }
        sender(screen, "gita@example.com", "9801111111");
        screen.findViewById(R.id.btn_sct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_e_pay).performClick();
        // Every extra is read as a string, so the plan's amount is compared as the text 3300.
        Intent banking = shadowOf(screen).getNextStartedActivity();
        assertEquals(EbankingActivity.class.getName(), banking.getComponent().getClassName());
        assertEquals("E-Banking Payment", banking.getStringExtra("Banking"));
        assertEquals("14", banking.getStringExtra("operator_no"));
        assertEquals("wl_gita", banking.getStringExtra("account"));
        assertEquals("WL3M", banking.getStringExtra("advpay"));
        assertEquals("3300", banking.getStringExtra("amount"));
    }

    @Test
    public void accountLookupRefusesEmptyAndUnknownIdsAndServesMeroTv() throws Exception {
        InternertActivity screen = openTile("Vianet Bill Payment");
        ((EditText) screen.findViewById(R.id.text_userid)).setText("");
        screen.findViewById(R.id.btn_search_username).performClick();
        // An empty id is refused on the spot: the field gets an error, no request starts and the
        // progress view stays hidden.
        assertEquals(screen.getString(R.string.enter_id), ((EditText) screen.findViewById(R.id.text_userid)).getError().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progressView).getVisibility());

        search(screen, "999");
        // An unknown id shows the service's message as the field error and hides the result
        // layout.
        assertEquals("No vianet customer with ID 999", ((EditText) screen.findViewById(R.id.text_userid)).getError().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout).getVisibility());

        // Built directly from an intent whose internet extra selects the provider, as the toolbar
        // title then shows.
        InternertActivity meroTv = Robolectric.buildActivity(InternertActivity.class,
                new Intent(screen, InternertActivity.class).putExtra("internet", "meroTV")).setup().get();
        assertEquals(screen.getString(R.string.meroTV_bill_payment), meroTv.getSupportActionBar().getTitle().toString());
        search(meroTv, "778899");
        assertEquals("Binod Rai", text(meroTv, R.id.txtCustomerName));
        assertEquals("700", text(meroTv, R.id.cal_amount));
    }
}
