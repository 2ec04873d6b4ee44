/*
 * Robolectric tests for the bank-selection screen reached from a prepaid recharge's payment
 * routes. Each test builds a recharge, taps the e-banking or mobile-banking route and waits for
 * two bank rows. It then checks the posted gateway form, a missing pick, the stored list on a
 * later visit or a refused transfer. PostRecordingWebView replaces WebView, so the posted URL,
 * body and post count can be read from its static fields.
 */
package com.daltador.batas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.ebanking.EBankingWebView;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.recharge.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** E-banking and mobile banking, from a payment sheet to the gateway post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class EbankingTest {

    /** The bank screen opened from an NCELL recharge's payment sheet, its banks shown. */
    private static EbankingActivity open(RechargeActivity recharge, int route) {
        // The route argument is the id of a route button in what RechargeTest.submit returns, here
        // btn_e_pay or btn_mobile_pay.
        RechargeTest.submit(recharge).findViewById(route).performClick();
        EbankingActivity banks = Host.next(recharge, EbankingActivity.class);
        RecyclerView list = banks.findViewById(R.id.bankListRecyclerView);
        // The list fills after the banks arrive, so the wait is on laid-out rows; each test
        // expects exactly two.
        Host.waitUntil("banks", () -> list.getChildCount() == 2);
        return banks;
    }

    private static RechargeActivity recharge() throws Exception {
        // The number passed to fill reappears at the end of the posted description, as in
        // to+9801234567.
        RechargeActivity recharge = RechargeTest.openFromTile(Host.dashboard().get(), 0, "NCELL - Prepaid/Postpaid");
        RechargeTest.fill(recharge, "9801234567", "a@b.com", "9801111111");
        return recharge;
    }

    /**
     * Taps Continue once the screen's one-second tap guard has passed: it counts from 0 on the
     * clock since boot, which a device passed long ago but Robolectric's starts near 0.
     */
    private static void tapContinue(EbankingActivity banks) {
        // The 1500 ms threshold leaves margin over the one-second guard; each waitUntil round
        // advances the looper clock by 20 ms, so this takes about 75 rounds.
        Host.waitUntil("a second since boot", () -> android.os.SystemClock.elapsedRealtime() > 1500);
        banks.findViewById(R.id.continueBtn).performClick();
    }

    private static String bank(EbankingActivity banks, int row) {
        // This reads the row's view rather than the adapter's data, so only rows laid out on
        // screen can be read.
        View view = ((RecyclerView) banks.findViewById(R.id.bankListRecyclerView)).getChildAt(row);
        return ((TextView) view.findViewById(R.id.ebanking_name)).getText().toString();
    }

    @Test
    public void eBankingSheetToGatewayPost() throws Exception {
        EbankingActivity banks = open(recharge(), R.id.btn_e_pay);
        assertEquals(banks.getString(R.string.select_ebanking), banks.getSupportActionBar().getTitle().toString());
        assertEquals("Nabil Bank E-Banking", bank(banks, 0));
        assertEquals(View.VISIBLE, banks.findViewById(R.id.continueBtn).getVisibility());

        RecyclerView list = banks.findViewById(R.id.bankListRecyclerView);
        // The radio button is checked only once the click is handled on the main looper, hence the
        // wait.
        list.getChildAt(1).performClick();
        Host.waitUntil("pick", () -> ((RadioButton) list.getChildAt(1).findViewById(R.id.ebanking_radioBtn)).isChecked());
        tapContinue(banks);
        Host.waitUntil("gateway", () -> shadowOf(banks).peekNextStartedActivity() != null);
        EBankingWebView gateway = Host.next(banks, EBankingWebView.class);
        assertEquals("https://gateway.npay.com.np/pay.aspx", PostRecordingWebView.url);
        // The body is form-encoded with spaces as +, the amount has two decimals (100.00), the
        // transaction id starts with SCT and the e-banking mode is NIC_EB.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.matches("ProcessID=P\\d+&MerchantID=.*&PayAmount=100\\.00"
                + "&Description=TopUp\\+Amount\\+100\\+NPR\\+to\\+9801234567&MerchantTxnID=SCT\\d+&PaymentMode=NIC_EB"));

        // The page fails and keeps failing, as with no network: it is posted again once, not in a loop.
        android.webkit.WebView page = gateway.findViewById(R.id.ebanking_webview);
        // Three host-lookup errors on the page must add exactly one post, which shows the repost
        // is bounded.
        int posts = PostRecordingWebView.posts;
        for (int failure = 0; failure < 3; failure++) {
            shadowOf(page).getWebViewClient().onReceivedError(page, android.webkit.WebViewClient.ERROR_HOST_LOOKUP,
                    "net::ERR_NAME_NOT_RESOLVED", PostRecordingWebView.url);
        }
        assertEquals(posts + 1, PostRecordingWebView.posts);

        // Back on the gateway asks first: a dialog shows and the activity keeps running.
        gateway.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gateway.isFinishing());
    }

    @Test
    public void noBankPickedMobileKindAndStoredList() throws Exception {
        RechargeActivity recharge = recharge();
        EbankingActivity banks = open(recharge, R.id.btn_mobile_pay);
        // The mobile route changes both the toolbar title and the bank list.
        assertEquals(banks.getString(R.string.mobile_banking), banks.getSupportActionBar().getTitle().toString());
        assertEquals("Global IME Mobile Banking", bank(banks, 0));
        assertEquals("Prabhu Bank Mobile Banking", bank(banks, 1));

        // Tapping Continue with no row picked shows a toast and starts nothing.
        tapContinue(banks);
        assertEquals("Please make a selection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(banks).getNextStartedActivity());

        // A later visit shows the stored list, even when the service would now refuse it.
        Map<String, String> merchant = Host.record("merchant");
        // A changed merchant password makes the service refuse the bank list, so rows appearing on
        // this open must come from what the earlier load stored.
        String password = merchant.put("password", "changed");
        try {
            assertEquals("Nabil Bank E-Banking", bank(open(recharge, R.id.btn_e_pay), 0));
        } finally {
            merchant.put("password", password);
        }
    }

    @Test
    public void refusedTransferShowsTheServiceMessage() throws Exception {
        RechargeActivity recharge = recharge();
        EbankingActivity banks = open(recharge, R.id.btn_e_pay);
        ((RecyclerView) banks.findViewById(R.id.bankListRecyclerView)).getChildAt(0).performClick();
        Map<String, String> agent = Host.record("agent");
        String pin = agent.put("pin", "0000");
        try {
            tapContinue(banks);
            Host.waitUntil("refusal", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            // The alert shows the service's refusal text as it was sent, and no gateway screen
            // starts.
            assertEquals("Invalid PIN or signature",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(banks).getNextStartedActivity());
        } finally {
            agent.put("pin", pin);
        }
    }
}
