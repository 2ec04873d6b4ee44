/*
 * Takes a subscriber id for one of three providers chosen by the "internet" intent extra and looks
 * the account up through InternetBillViewModel.checkAccount; the checkResult observer then fills
 * in the customer name, message, renewal plans or amount. Once a plan or amount and the contact
 * details are set, payment_method validates the form and opens an action sheet. The choice there
 * is stored in buttonText and read twice: first by pay to call payBill or open EbankingActivity,
 * then by the checkPaymentResult observer to build the post data for the matching screen.
 * internetUserName, plan_id and buttonText carry state across these steps.
 */
package com.daltador.batas.internet_bill_payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltador.batas.R;
import com.daltador.batas.SCTnPay;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.singleton.VianetUser;
import com.daltador.batas.utils.ContactInfoPreference;
import com.daltador.batas.utils.StaticClassUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InternertActivity extends AppCompatActivity {
    EditText textUserid;
    TextView message, cust, wld, amount, textView, txtCustomerName, txtUsername;
    Button btnSearchUsername, sctpay;
    EditText calAmount, contactNo, email, etInternetPlans;
    /**
     * Payment-route sheet, rebuilt on every payment_method call and dismissed by pay or
     * closeActionSheet.
     */
    BottomSheetDialog actionsheet;
    CardView progressView, plansContainer;
    /**
     * Label of the chosen payment route; empty until pay runs, and read again by the
     * payment-result observer.
     */
    String buttonText = "";
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Created with the activity so initDialogs can attach it and the lookup observer can submit
     * plans to it.
     */
    private InternetPlanListAdapter internetPlanListAdapter = new InternetPlanListAdapter();
    private ProgressDialog progressDialog;
    /**
     * internet is the provider key from the intent; plan_id is the chosen renewal plan;
     * internetUserName is the customer id returned by the lookup, not the typed text.
     */
    String internet = "", plan_id = "", internetUserName = "";
    private InternetBillViewModel internetBillViewModel;
    private ContactInfoPreference contactInfo;
    LinearLayout linear_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ActivityCompat.getColor(this, R.color.AccentColor));
        }

        setContentView(R.layout.activity_vianet);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wld = findViewById(R.id.wld);
        textUserid = findViewById(R.id.text_userid);
        btnSearchUsername = findViewById(R.id.btn_search_username);
        textView = findViewById(R.id.textView);
        message = findViewById(R.id.message);
        plansContainer = findViewById(R.id.plansContainer);
        progressView = findViewById(R.id.progressView);
        calAmount = findViewById(R.id.cal_amount);
        txtUsername = findViewById(R.id.txtUsername);
        cust = findViewById(R.id.cust);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        etInternetPlans = findViewById(R.id.etInternetPlans);
        amount = findViewById(R.id.amount);
        email = findViewById(R.id.emailch);
        contactNo = findViewById(R.id.contactno);
        sctpay = findViewById(R.id.btn_sct);
        linear_layout = findViewById(R.id.linear_layout);


        // Prefills contact number and email from stored contact info.
        contactInfo = ContactInfoPreference.getInfo(this);

        contactNo.setText(contactInfo.getContactNo());
        email.setText(contactInfo.getEmailID());

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a payment request is pending.
        progressDialog.setCancelable(false);


        Intent intent = getIntent();
        // Only the three keys checked below change the label, title or input type; any other value
        // leaves the layout defaults.
        internet = intent.getStringExtra("internet");

        if (internet.equalsIgnoreCase("vianet")) {
            wld.setText(R.string.vianet_customer_id);
            // Numeric keyboard for providers whose id is numeric; the middle branch keeps text
            // input for a username.
            textUserid.setInputType(InputType.TYPE_CLASS_NUMBER);
            getSupportActionBar().setTitle(R.string.vianet_bill_payment);
        } else if (internet.equalsIgnoreCase("worldlink")) {
            wld.setText(R.string.worldlink_username);
            getSupportActionBar().setTitle(R.string.worldlink_bill_payment);
        } else if (internet.equalsIgnoreCase("meroTV")) {
            wld.setText(R.string.meroTV_username);
            textUserid.setInputType(InputType.TYPE_CLASS_NUMBER);
            getSupportActionBar().setTitle(R.string.meroTV_bill_payment);
        }

        // Activity-scoped, so it survives configuration changes and the observers below reattach
        // to the same LiveData.
        internetBillViewModel = ViewModelProviders.of(this).get(InternetBillViewModel.class);

        btnSearchUsername.setOnClickListener(view -> {
            // Clears the earlier plan, amount and message so results from a previous lookup do not
            // linger while the new one runs.
            etInternetPlans.setText(null);
            calAmount.setText(null);
            message.setText(null);

            if (TextUtils.isEmpty(textUserid.getText().toString())) {
                textUserid.setError(getString(R.string.enter_id));
                return;
            }


            // Shown here and hidden again by either observer on any non-null state.
            progressView.setVisibility(View.VISIBLE);
            internetBillViewModel.checkAccount(textUserid.getText().toString(), internet);
        });

        // Both observers are registered once, tied to this activity's lifecycle, so results are
        // delivered only while it is started.
        accountResponse();

        etInternetPlans.setOnClickListener(this::showPlans);

        initDialogs();

        initViewState();


        sctpay.setOnClickListener(this::payment_method);


    }

    @SuppressLint("NewApi")
    private void payment_method(View view) {


        // The amount is filled only by a plan choice or by a lookup with no plans; "", " " and "0"
        // are rejected.
        if (calAmount.getText().toString().isEmpty() || calAmount.getText().toString().equalsIgnoreCase(" ") || calAmount.getText().toString().equalsIgnoreCase("0")) {
            showAlert(getString(R.string.select_preferrred_plan), null);
            calAmount.requestFocus();
            return;
        }

        // Checks run in order: amount, email format, empty contact, contact length. The first
        // failure sets focus and stops.
        if (!StaticClassUtils.isEmailFormatValid(email.getText().toString())) {
            email.setError("Enter valid email id");
            contactNo.setFocusable(true);
            email.requestFocus();
            return;
        }

        if (contactNo.getText().toString().isEmpty()) {
            contactNo.setError("Empty Field");
            contactNo.setFocusable(true);
            contactNo.requestFocus();
            return;
        }

        // Accepts exactly 10 or 13 characters; for example, a 9- or 11-character entry is
        // rejected.
        if (!(contactNo.getText().toString().length() == 10 || (contactNo.getText().toString().length() == 13))) {
            contactNo.setError("Please enter valid contact number.");
            contactNo.requestFocus();
            return;
        }


        // Dismisses an earlier sheet before building a new one, so repeated taps do not stack
        // sheets.
        if (actionsheet != null) {
            actionsheet.dismiss();
        }

        try {
            View view2 = getLayoutInflater().inflate(R.layout.dialog_action_sheet, null);
            actionsheet = new BottomSheetDialog(InternertActivity.this);
            actionsheet.setContentView(view2);
            actionsheet.show();
            // design_bottom_sheet is the material library's sheet container; clearing its
            // background lets the inflated layout's own background show.
            FrameLayout bottomSheet = actionsheet.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);

            TextView btnSctPay = bottomSheet.findViewById(R.id.btn_sct_pay);
            TextView btnMobilePay = bottomSheet.findViewById(R.id.btn_mobile_pay);
            TextView btneBanking = bottomSheet.findViewById(R.id.btn_e_pay);
            TextView btnCancel = bottomSheet.findViewById(R.id.btn_cancel_pay);

            // All three route buttons share pay, which tells them apart by view id.
            btnSctPay.setOnClickListener(this::pay);
            btnMobilePay.setOnClickListener(this::pay);
            btneBanking.setOnClickListener(this::pay);
            btnCancel.setOnClickListener(this::closeActionSheet);

        } catch (Exception e) {

            // Any failure while building the sheet is only printed, and the form stays as it was.
            e.printStackTrace();
        }


    }

    public void pay(View view) {
        // An id matching no case leaves buttonText at its previous choice.
        switch (view.getId()) {
            case R.id.btn_sct_pay:
                buttonText = "SCT NPAY Payment";
                break;
            case R.id.btn_mobile_pay:
                buttonText = "Mobile Payment";
                break;
            case R.id.btn_e_pay:
                buttonText = "E-Banking Payment";
                break;
        }

        actionsheet.dismiss();

        // In-app route: shows progress labelled with the route and calls payBill; the outcome
        // arrives through checkPaymentResult.
        if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
            progressDialog.setMessage(buttonText);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            String senderMobileNo = contactNo.getText().toString().trim();
            String amt = calAmount.getText().toString().trim();

            String emailId = email.getText().toString().trim();
            internetBillViewModel.payBill(amt, internetUserName, internet, senderMobileNo, emailId, plan_id);

        } else {
            // Mobile and e-banking routes both open EbankingActivity with the form values as
            // extras, and buttonText goes in "Banking" so that screen can tell them apart.
            Intent intentEbank = new Intent(this, EbankingActivity.class);
            intentEbank.putExtra("senderMobileNo", contactNo.getText().toString().trim());
            intentEbank.putExtra("receiverPhoneNo", "");
            intentEbank.putExtra("senderEmailID", email.getText().toString().trim());
            intentEbank.putExtra("amount", calAmount.getText().toString().trim());
            // Each provider key maps to its own operator_no value.
            if (internet.equalsIgnoreCase("vianet")) {
                intentEbank.putExtra("operator_no", "15");
            } else if (internet.equalsIgnoreCase("worldlink")) {
                intentEbank.putExtra("operator_no", "14");
            } else if (internet.equalsIgnoreCase("meroTV")) {
                intentEbank.putExtra("operator_no", "17");
            }
            // The account is the customer id from the lookup, and advpay is the chosen plan id (""
            // if no plan was picked).
            intentEbank.putExtra("account", internetUserName);
            intentEbank.putExtra("advpay", plan_id);
            intentEbank.putExtra("NEAConsumerID", "");
            intentEbank.putExtra("NEA_OFFICE_CODE", "");
            intentEbank.putExtra("Banking", buttonText);
            startActivity(intentEbank);
        }
    }

    public void closeActionSheet(View view) {
        actionsheet.dismiss();

    }


    /**
     * The sheet is built in initDialogs; its list stays empty until a lookup submits plans.
     */
    private void showPlans(View view) {
        bottomSheetDialog.show();
    }

    /**
     * Built once in onCreate, before any tap can reach showPlans.
     */
    private void initDialogs() {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_list_layout);

        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recyclerView);
        TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.select_plan);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(internetPlanListAdapter);

        internetPlanListAdapter.setOnItemClickListener(this::onPlanSelected);
    }

    /**
     * Fills the plan name and amount and keeps the plan id for pay.
     */
    private void onPlanSelected(VianetUser.RenewalPlan data) {
        etInternetPlans.setText(data.getPlanName());
        calAmount.setText(data.getPlanAmount());

        bottomSheetDialog.dismiss();
        plan_id = data.getPlanId();
    }


    private void accountResponse() {
        internetBillViewModel.checkResult.observe(InternertActivity.this, state -> {
            if (state == null) {
                return;
            }

            // Hides the progress view for every non-null state; statuses other than the two below
            // do nothing more.
            progressView.setVisibility(View.GONE);

            switch (state.getStatus()) {
                case FAILED:
                    plansContainer.setVisibility(View.GONE);

                    // The lookup's message is shown as an error on the id field, and the plan area
                    // is hidden.
                    textUserid.setError(state.getMessage());
                    break;
                case SUCCESS:
                    // Locks the id field so the customer id used at payment matches the account
                    // that was looked up.
                    textUserid.setFocusable(false);
                    textUserid.setFocusableInTouchMode(false);
                    textUserid.setClickable(false);

                    linear_layout.setVisibility(View.VISIBLE);

                    // With no data, the form is revealed but the plans and customer fields are
                    // left untouched.
                    if (state.getData() == null) {
                        return;
                    }

                    if (state.getData() instanceof VianetUser) {
                        VianetUser data = (VianetUser) state.getData();

                        plansContainer.setVisibility(View.VISIBLE);

                        // This id, not the typed text, is sent as the account on both payment
                        // routes.
                        internetUserName = data.getCustomerId();
                        txtCustomerName.setText(data.getCustomerName());
                        message.setText(data.getMessage());

                        // With no renewal plans, the picker is hidden and the amount returned by
                        // the lookup is used directly; plan_id keeps its previous value.
                        if (data.getRenewalPlanList().isEmpty()) {
                            etInternetPlans.setFocusable(false);
                            etInternetPlans.setClickable(false);
                            etInternetPlans.setVisibility(View.GONE);
                            calAmount.setText(data.getAmount());
                        } else {
                            // With plans, the amount is cleared so the user must pick one, and
                            // payment_method enforces that.
                            internetPlanListAdapter.submitList(data.getRenewalPlanList());

                            etInternetPlans.setFocusable(true);
                            etInternetPlans.setClickable(true);
                            etInternetPlans.setVisibility(View.VISIBLE);
                            calAmount.setText(null);
                        }
                    }
                    break;
            }
        });
    }

    private void initViewState() {
        internetBillViewModel.checkPaymentResult.observe(this, state -> {
            if (state == null) {
                return;
            }

            // Hides the progress view for every non-null state; only FAILED and SUCCESS do more.
            progressView.setVisibility(View.GONE);

            switch (state.getStatus()) {
                case FAILED:
                    // Both outcomes dismiss the progress dialog shown by pay.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The failure message goes in a non-cancelable dialog that closes only through
                    // OK.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.failed_bill_paymenbt)
                            .setMessage(state.getMessage())
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            })
                            .show();

                    break;
                case SUCCESS:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // With no data nothing is launched; the progress dialog is already gone.
                    if (state.getData() == null) {
                        return;
                    }

                    if (state.getData() instanceof VianetUser) {
                        VianetUser data = (VianetUser) state.getData();

                        String description, process_id, txnId, payAmount, merchantId, merchantName, balance;
                        // Every part starts as "", so if encoding throws, postData is still built
                        // with empty pieces.
                        merchantId = merchantName = process_id = txnId = balance = payAmount = description = "";


                        // For example, amount "1000" and user "abc" give "TopUp Amount 1000 NPR to
                        // abc", which encoding below turns into "TopUp+Amount+1000+NPR+to+abc".
                        description = "TopUp Amount " + calAmount.getText().toString() + " NPR to " + internetUserName;

                        // App SCT NPAY Payment, Mobile Payment ,EBanking Payment
                        String payment_mode = "";
                        try {
                            // Each value is URL-encoded because they are joined into a
                            // form-urlencoded string below; UTF-8 is a standard Java charset, so
                            // the catch is not expected to run.
                            merchantId = URLEncoder.encode("YOUR_MERCHANT_ID", "UTF-8");
                            merchantName = URLEncoder.encode("YOUR_MERCHANT_USERNAME", "UTF-8");
                            process_id = URLEncoder.encode(data.getPROCESS_ID(), "UTF-8");
                            txnId = URLEncoder.encode(data.getSCT_TXN_ID(), "UTF-8");
                            // PayAmount comes from the response's cost price, not from the amount
                            // field.
                            payAmount = URLEncoder.encode(data.getCostPrice(), "UTF-8");
                            description = URLEncoder.encode(description, "UTF-8");
                            // Set only after every encoding succeeds, so an encoding failure
                            // leaves payment_mode empty.
                            payment_mode = "SCT";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


//              :::::::::::: Payment Mode :::::::::::::
                        if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
                            // The in-app route adds PaymentMode and opens the in-app payment
                            // screen; the other route omits it and passes only postdata to
                            // EbankingActivity.
                            String postData = "ProcessID=" + process_id + "&MerchantID=" + merchantId + "&MerchantUsername=" + merchantName + "&PayAmount=" + payAmount + "&Description=" + description + "&MerchantTxnID=" + txnId + "&PaymentMode=" + payment_mode;
                            Intent sctPayReq = new Intent(this, SCTnPay.class);
                            sctPayReq.putExtra("postdata", postData);
                            startActivity(sctPayReq);
                        } else {
                            String postData = "ProcessID=" + process_id + "&MerchantID=" + merchantId + "&MerchantUsername=" + merchantName + "&PayAmount=" + payAmount + "&Description=" + description + "&MerchantTxnID=" + txnId;
                            Intent ebankPayReq = new Intent(this, EbankingActivity.class);
                            ebankPayReq.putExtra("postdata", postData);
                            startActivity(ebankPayReq);
                        }
                    }

                    break;
            }
        });
    }

    private void showAlert(String msg, DialogInterface.OnClickListener clickListener) {
        // Non-cancelable; a null clickListener still lets the button close the dialog, since
        // AlertDialog dismisses on button clicks.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_msg)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(R.string.dismiss, clickListener)
                .create()
                .show();
    }

}
