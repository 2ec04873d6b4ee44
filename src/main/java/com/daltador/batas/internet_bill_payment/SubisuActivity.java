/*
 * Collects a Subisu customer ID, amount, recipient mobile, contact mobile and email, validates
 * them, and lets the user pick a payment channel from a bottom sheet. The SCT NPAY choice sends
 * the payment through SubisuViewModel and, once a successful result arrives on checkPaymentResult,
 * opens SCTnPay with form-encoded post data built from the returned IDs and amount. The mobile and
 * e-banking choices skip the view model and pass the form values to EbankingActivity as intent
 * extras. buttonText carries the chosen channel from pay to the result observer.
 */
package com.daltador.batas.internet_bill_payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltador.batas.R;
import com.daltador.batas.SCTnPay;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.singleton.VianetUser;
import com.daltador.batas.utils.StaticClassUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubisuActivity extends AppCompatActivity {

    @BindView(R.id.btn_subisu_pay)
    Button btn_subisu_pay;

    @BindView(R.id.text_customer_id)
    EditText textSubisuid;

    @BindView(R.id.text_subisu_amount)
    EditText textSubisuAmount;

    @BindView(R.id.text_subisu_mobile)
    EditText textSubisuMobileNo;

    @BindView(R.id.text_addemail)
    EditText textEmail;

    @BindView(R.id.text_addcontactno)
    EditText textaddmobile;

    private SubisuViewModel subisuViewModel;
    private ProgressDialog progressDialog;
    /**
     * The payment sheet currently shown, kept so a new pay tap or a channel choice can dismiss it.
     */
    BottomSheetDialog actionsheet;
    /**
     * Label of the last chosen channel; it selects the branch both in pay and in the SUCCESS
     * handler.
     */
    private String buttonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ActivityCompat.getColor(this, R.color.AccentColor));
        }
        setContentView(R.layout.activity_subisu);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // ButterKnife.bind must follow setContentView so the annotated views exist; the click
        // listeners below use them.
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        getSupportActionBar().setTitle(R.string.subisu_bill_payment);
        // Any tap on the toolbar, not only the up arrow, leaves the screen through the parent back
        // handling.
        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubisuActivity.super.onBackPressed();
            }
        });

        subisuViewModel = ViewModelProviders.of(this).get(SubisuViewModel.class);
        // The sheet is built only when every field passes isValid, and any earlier sheet is
        // dismissed first so two are not left open.
        btn_subisu_pay.setOnClickListener(view -> {
            if (isValid()) {
                if (actionsheet != null) {
                    actionsheet.dismiss();
                }

                try {
                    View view1 = getLayoutInflater().inflate(R.layout.dialog_action_sheet, null);

                    actionsheet = new BottomSheetDialog(this);
                    actionsheet.setContentView(view1);
                    actionsheet.show();
                    FrameLayout bottomSheet = actionsheet.findViewById(R.id.design_bottom_sheet);
                    // Clearing the frame's background lets the inflated layout's own background
                    // show; the lookup uses the BottomSheetDialog's design_bottom_sheet container.
                    bottomSheet.setBackground(null);
                    TextView btn_sct_pay = bottomSheet.findViewById(R.id.btn_sct_pay);
                    TextView btn_mobile_pay = bottomSheet.findViewById(R.id.btn_mobile_pay);
                    TextView btn_e_pay = bottomSheet.findViewById(R.id.btn_e_pay);
                    TextView btn_cancel_pay = bottomSheet.findViewById(R.id.btn_cancel_pay);

                    // All three channel buttons share pay, which tells them apart by view ID.
                    btn_sct_pay.setOnClickListener(view2 -> pay(view2));

                    btn_mobile_pay.setOnClickListener(view2 -> pay(view2));

                    btn_e_pay.setOnClickListener(view3 -> pay(view3));

                    btn_cancel_pay.setOnClickListener(view3 -> closeActionSheet(view3));

                } catch (Exception e) {
                    // A failure while building the sheet is only printed, leaving the screen
                    // without a sheet.
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void closeActionSheet(View view) {
        actionsheet.dismiss();
    }

    /**
     * Maps the tapped button to a channel label, then either pays through the view model for SCT
     * NPAY or hands off to the e-banking screen for the other two.
     */
    private void pay(View view){

        switch (view.getId()) {
            case R.id.btn_e_pay:
                buttonText = "E-Banking Payment";
                break;
            case R.id.btn_mobile_pay:
                buttonText = "Mobile Payment";
                break;
            case R.id.btn_sct_pay:
                buttonText = "SCT NPAY Payment";
                break;
        }
        actionsheet.dismiss();

        // On the SCT path the progress dialog stays up until the observer in initState receives a
        // result.
        if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
            progressDialog.setMessage(buttonText);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // Operator number "16" is fixed for this screen and is also sent as the operator_no
            // extra on the other path.
            subisuViewModel.paySubisuBill(
                    textSubisuid.getText().toString(),
                    textSubisuAmount.getText().toString(),
                    "16",
                    textSubisuMobileNo.getText().toString(),
                    textaddmobile.getText().toString(),
                    textEmail.getText().toString()
            );
            // The observer is attached after the request starts; LiveData hands its current value
            // to a new observer straight away, which is why the observer returns early on null.
            initState();
        }
        else {
            // Here the dialog is shown and dismissed before startActivity, so it is gone when the
            // next screen opens; values are trimmed on this path but not on the SCT path.
            progressDialog.setMessage(buttonText);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            Intent intent = new Intent(this, EbankingActivity.class);
            intent.putExtra("senderMobileNo", textaddmobile.getText().toString().trim());
            intent.putExtra("receiverPhoneNo", textSubisuMobileNo.getText().toString().trim());
            intent.putExtra("senderEmailID", textEmail.getText().toString().trim());
            intent.putExtra("amount", textSubisuAmount.getText().toString().trim());
            // advpay and the NEA fields are passed empty, and Banking carries the chosen channel
            // label.
            intent.putExtra("operator_no", "16");
            intent.putExtra("account", textSubisuid.getText().toString().trim());
            intent.putExtra("advpay", "");
            intent.putExtra("NEAConsumerID", "");
            intent.putExtra("NEA_OFFICE_CODE", "");
            intent.putExtra("Banking", buttonText);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startActivity(intent);
        }

    }

    /**
     * Checks fields in screen order and stops at the first failure, marking that field with an
     * error and focusing it; an empty customer ID, for example, stops the check before the amount
     * is looked at.
     */
    private Boolean isValid() {
        if (textSubisuid.getText().toString().isEmpty()) {
            textSubisuid.setError(getString(R.string.provide_customername));
            textSubisuid.requestFocus();
            return false;
        }
        // The amount must be non-empty and pass StaticClassUtils.isValidSubisuAmount.
        if (textSubisuAmount.getText().toString().isEmpty() || !StaticClassUtils.isValidSubisuAmount(textSubisuAmount.getText().toString())) {
            textSubisuAmount.setError(getString(R.string.provide_valid_subisu_amount));
            textSubisuAmount.requestFocus();
            return false;
        }
        if (!StaticClassUtils.isValidMobile(textSubisuMobileNo.getText().toString())) {
            textSubisuMobileNo.setError(getString(R.string.provide_valid_mobileNo));
            textSubisuMobileNo.requestFocus();
            return false;
        }
        // Email is checked before the contact number, so with both wrong only the email shows an
        // error.
        if (!StaticClassUtils.isEmailFormatValid(textEmail.getText().toString())) {
            textEmail.setError(getString(R.string.provide_valid_email));
            textEmail.requestFocus();
            return false;
        }
        if (!StaticClassUtils.isValidMobile(textaddmobile.getText().toString())) {
            textaddmobile.setError(getString(R.string.provide_valid_mobileNo));
            textaddmobile.requestFocus();
            return false;
        }
        return true;
    }

    private void initState() {
        // One observer per screen: the one from an earlier payment would fire as well.
        subisuViewModel.checkPaymentResult.removeObservers(this);
        subisuViewModel.checkPaymentResult.observe(this, networkState -> {
            // Null means no result yet and is ignored.
            if (networkState == null) return;
            switch (networkState.getStatus()) {
                case SUCCESS:
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (networkState.getData() != null) {
                        if (networkState.getData() instanceof VianetUser) {
                            VianetUser vianetUser = (VianetUser) networkState.getData();
                            String postdata;
                            String PROCESS_ID = "";
                            String MerchantID = "";
                            String MerchantUsername = "";
                            String PayAmount  = "";
                            // Built from the current field text before encoding; an amount of
                            // "500" and ID "abc" give "TopUp Amount 500 NPR to abc", which
                            // URLEncoder turns into "TopUp+Amount+500+NPR+to+abc".
                            String Description = "TopUp Amount " + this.textSubisuAmount.getText().toString() + " NPR to " + this.textSubisuid.getText().toString();
                            String MerchantTxnID = "";
                            String PaymentMode = "";
                            try {
                                // Each value except PaymentMode is URL-encoded so characters such
                                // as & or = in a returned ID cannot break the key=value pairs
                                // joined below.
                                MerchantID = URLEncoder.encode("84", "UTF-8");
                                MerchantUsername = URLEncoder.encode("demomerchant", "UTF-8");
                                PROCESS_ID = URLEncoder.encode(vianetUser.getPROCESS_ID(), "UTF-8");
                                MerchantTxnID = URLEncoder.encode(vianetUser.getSCT_TXN_ID(), "UTF-8");
                                PayAmount  = URLEncoder.encode(vianetUser.getCostPrice(), "UTF-8");
                                Description = URLEncoder.encode(Description, "UTF-8");
                                PaymentMode = "SCT";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Only the SCT NPAY channel builds post data; buttonText holds the
                            // label set by the last pay call.
                            if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
                                // Pairs are joined with & in a fixed order into one form-encoded
                                // string that SCTnPay receives as the postdata extra.
                                postdata = "ProcessID=" + PROCESS_ID + "&" +
                                        "MerchantID=" + MerchantID + "&" +
                                        "MerchantUsername=" + MerchantUsername + "&" +
                                        "PayAmount=" + PayAmount + "&" +
                                        "Description=" + Description + "&" +
                                        "MerchantTxnID=" + MerchantTxnID + "&" +
                                        "PaymentMode=" + PaymentMode;
                                Intent intent = new Intent(this, SCTnPay.class);
                                intent.putExtra("postdata", postdata);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                startActivity(intent);

                            }
                        }
                    }
                    break;
                case FAILED:
                    // A failure shows the server or exception message in a dialog that closes only
                    // through OK, then hides the progress dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.failed_bill_paymenbt)
                            .setMessage(networkState.getMessage())
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, i) -> {
                                dialog.dismiss();
                            })
                            .show();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    break;
            }
        });
    }
}
