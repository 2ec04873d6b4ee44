/*
 * Hosts the NEA bill payment flow. onCreate takes the NEA record from the intent extras, else from
 * saved state, else creates a new one, and shows NEABillCheckFragment for it. The record is saved
 * and restored under the "NEA" key and can be replaced through setNEA. callSD, a button handler,
 * copies the bill details into runtimeRecharge and uses the button label to choose a route. It
 * either opens the e-banking screen or calls the service and, for the SCT NPAY label, opens
 * SCTnPay with a URL-encoded form body built from the returned IDs.
 */
package com.daltador.batas.nea_bill_payment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.daltador.batas.LoadingFragment;
import com.daltador.batas.R;
import com.daltador.batas.SCTnPay;
import com.daltador.batas.WebService;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.singleton.Batas;
import com.daltador.batas.singleton.NEA;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.daltador.batas.utils.DialogUtils;
import com.daltador.batas.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.ksoap2.serialization.SoapObject;

public class NEABillsPayment extends AppCompatActivity {

    private static final String TAG = "NEABillsPayment";
    public RuntimeRecharge runtimeRecharge;
    private NEA nea;
    WebService webservice =new WebService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ActivityCompat.getColor(this, R.color.PrimaryDarkColor));
        }

        setContentView(R.layout.activity_neabills_payment);

        Bundle bundle = getIntent().getExtras();

        // Extras take precedence over saved state here; onRestoreInstanceState later overwrites
        // nea with the saved record when one exists.
        if(bundle != null){
            nea = bundle.getParcelable("NEA");
        } else {
            if (savedInstanceState != null)
                nea = savedInstanceState.getParcelable("NEA");
            else
                nea = new NEA();
        }

        // replace swaps out any fragment the fragment manager restored on recreation, so the frame
        // holds a single check fragment built from the current record.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, NEABillCheckFragment.newInstance(nea))
                .commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called after onCreate and only when there is saved state, so the saved record wins over
        // the one read from the extras.
        nea = savedInstanceState.getParcelable("NEA");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("NEA", nea);
    }

    public void setNEA(NEA nea) {
        this.nea = nea;
    }


    public void callSD(View v)
    {

        // The view must be a Button; its label decides between e-banking, SCT NPAY or the service
        // call alone.
        Button b =(Button)v;
        final String buttontext = b.getText().toString();
        final String office_code =nea.getOfficeCode();
        final String sc_no =nea.getSc_no();
        final String total_dueamt =nea.getTotalDueAmount();
        final String housecell =nea.getCustomerID();

        // The SDK path reads these values back from runtimeRecharge, while the e-banking path uses
        // the local copies taken above.
        runtimeRecharge.setSenderMobileNo("");
        runtimeRecharge.setReceiverMobileNo(sc_no);
        runtimeRecharge.setEmailID("gaigfi");
        runtimeRecharge.setAmount(total_dueamt);
        runtimeRecharge.setNeaconsumer_id(housecell);
        runtimeRecharge.setNeaoffice_code(office_code);

        // Every route dismisses this loader: e-banking before starting its activity, success and
        // cancel directly, and failure and error through showErrorDialog.
        LoadingFragment lf = new LoadingFragment();
        lf.show(getSupportFragmentManager(),"call_sdk");

        // The e-banking screen is started instead of the SDK call below.
        if(b.getText().toString().equalsIgnoreCase("E-Banking Payment")){
            // Returns after starting the e-banking screen, so no service call is made on this
            // route.
            Intent ebankingIntent = new Intent(NEABillsPayment.this, EbankingActivity.class);
            ebankingIntent.putExtra("senderMobileNo", "");
            ebankingIntent.putExtra("receiverPhoneNo", sc_no);
            ebankingIntent.putExtra("senderEmailID", "gaigfi");
            ebankingIntent.putExtra("amount", total_dueamt);
            ebankingIntent.putExtra("operator_no","");
            ebankingIntent.putExtra("account","");
            ebankingIntent.putExtra("advpay","");
            ebankingIntent.putExtra("NEAConsumerID",housecell);
            ebankingIntent.putExtra("NEA_OFFICE_CODE",office_code);
            DialogUtils.dismissSafelyLoadingFragment(lf);
            startActivity(ebankingIntent);
            return;
        }

        runtimeRecharge.callApiForSDK(NEABillsPayment.this, new Batas.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                // Only status "0" counts as success; any other value shows the generic error
                // dialog.
                String status = Utils.getValue(result,"status");
                if (status.equalsIgnoreCase("0")) {
                    DialogUtils.dismissSafelyLoadingFragment(lf);
                    String processid = Utils.getValue(result,"PROCESS_ID");
                    String sctid = Utils.getValue(result,"SCT_TXN_ID");
                    Log.d(TAG, "onPostExecute: the process id is " + processid);
                    Log.d(TAG, "onPostExecute: the sct id is" + sctid);

                    // paymode becomes "SCT" only after every encode succeeds; if encoding throws,
                    // it and the encoded IDs stay empty.
                    String paymode = "";
                    // For amount 500 and sc_no 012 this is "TopUp Amount 500 NPR to 012", which
                    // URLEncoder later turns into "TopUp+Amount+500+NPR+to+012".
                    String description = "TopUp Amount " + runtimeRecharge.getAmount() + " NPR to " + runtimeRecharge.getReceiverMobileNo();

                    String encoded_process_id = "";
                    String encoded_merchant_id = "";
                    String encoded_merchant_username = "";
                    String encoded_sct_txn_id = "";

                    try {
                        encoded_merchant_id = URLEncoder.encode("YOUR_MERCHANT_ID", "UTF-8");
                        encoded_merchant_username = URLEncoder.encode("YOUR_MERCHANT_USERNAME", "UTF-8");
                        encoded_process_id = URLEncoder.encode(processid, "UTF-8");
                        encoded_sct_txn_id = URLEncoder.encode(sctid, "UTF-8");
                        description = URLEncoder.encode(description, "UTF-8");
                        paymode = "SCT";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    // Any other label only dismisses the loader on success and starts no screen.
                    if (buttontext.equalsIgnoreCase("SCT NPAY Payment")){
                        // Builds a form body of name=value pairs joined by '&'; PayAmount is
                        // inserted as is, while the other values are encoded above.
                        String senderSCTData = "ProcessID=" + encoded_process_id + "&MerchantID=" + encoded_merchant_id + "&MerchantUsername="
                                + encoded_merchant_username + "&PayAmount=" + runtimeRecharge.getAmount() + "&Description=" + description + "&MerchantTxnID="
                                + encoded_sct_txn_id + "&PaymentMode=" + paymode;
                        Intent intent =new Intent(NEABillsPayment.this,SCTnPay.class);
                        // SCTnPay receives the whole form body in the "postdata" extra.
                        intent.putExtra("postdata",senderSCTData);
                        startActivity(intent);
                    }
                }
                else {
                    // Shows the fixed error string and title, not any message from the response.
                    DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.errorText)), getString(R.string.errorTitle), NEABillsPayment.this, lf);
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(lf);
            }

            @Override
            public void onError(Spanned errorMsg) {
                // Errors reported by callApiForSDK are shown with an empty title.
                DialogUtils.showErrorDialog(errorMsg, "", NEABillsPayment.this, lf);
            }
        });

    }




    /**
     * A view click handler that closes the payment screen.
     */
    public void close(View view) {
        finish();
    }
}
