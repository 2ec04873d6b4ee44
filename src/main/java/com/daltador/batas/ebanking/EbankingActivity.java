/*
 * Lets the user pick a bank from a list and then starts a payment that is completed on a bank web
 * page. onCreate maps the "Banking" extra to a list type, observes the bank list and its loading
 * state from EBankingActivityViewModel, and reveals Continue only once a non-empty list arrives.
 * Continue copies the payment details from the launching intent into fields, calls
 * EBankingViewModel.callPaymentApi and observes checkResult. On success the service's ids and
 * amount, plus the chosen bank's code, are URL-encoded into a form string for EBankingWebView; on
 * failure a dialog shows the message. The result observer reads eBank, amount and receiverPhoneNo,
 * so these fields must be set before the call.
 */
package com.daltador.batas.ebanking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.daltador.batas.R;
import com.daltador.batas.WebService;
import com.daltador.batas.ebanking.Adapter.BanklistAdapater;
import com.daltador.batas.ebanking.model.RoomModels.EBank;
import com.daltador.batas.ebanking.model.State;
import com.daltador.batas.ebanking.viewmodel.EBankingActivityViewModel;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.daltador.batas.singleton.VianetUser;
import com.victor.loading.rotate.RotateLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EbankingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "EbankingActivity";
    private String postDat = "";
    AlertDialog alert;
    Toolbar toolbar;
    Intent intent;
    /**
     * The list shown by the adapter, refilled in place by bankListObserver.
     */
    List<EBank> eBankList = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    BanklistAdapater banklistAdapater;
    EBankingActivityViewModel eBankingActivityViewModel;
    EBankingViewModel eBankingViewModel;
    Button continue_btn;
    ArrayAdapter<CharSequence> adapter ;
    String selectedBankType;
    MutableLiveData<String> etAmountLiveData;
    /**
     * The bank selected when Continue was accepted; the success branch sends its bank code as the
     * payment mode.
     */
    EBank eBank;
    WebService webservice;
    private RotateLoading rotateLoading;
    private RuntimeRecharge runtimeRecharge;
    /**
     * Elapsed-realtime of the last accepted Continue tap, used for the one-second debounce in
     * onClick.
     */
    private long mLastClickTime = 0;

    /**
     * Copied from the launching intent on each accepted Continue; the result observer later reads
     * amount and receiverPhoneNo to build the description.
     */
    String senderMobileNo = "";
    String receiverPhoneNo = "";
    String senderEmailID = "";
    String amount = "";
    String operator_no = "";
    String account = "";
    String advpay = "";
    String NEAConsumerID = "";
    String NEA_OFFICE_CODE = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_ebanking);
        toolbar = findViewById(R.id.toolbarrr);    //set the toolbar finding its id
        setSupportActionBar(toolbar);   //set it to support action bar
        getSupportActionBar().setTitle(R.string.select_ebanking);  //set the title of activity
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(8);
        intent = getIntent();

        etAmountLiveData = new MutableLiveData<>();
        recyclerView = findViewById(R.id.bankListRecyclerView);
        continue_btn = findViewById(R.id.continueBtn);
        continue_btn.setOnClickListener(this);



        rotateLoading = findViewById(R.id.newtonload);
        rotateLoading.setLoadingColor(Color.rgb(56, 142, 60));
        rotateLoading.start();

        banklistAdapater = new BanklistAdapater(this, eBankList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(banklistAdapater);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Stays hidden until bankListObserver receives a non-empty list.
        continue_btn.setVisibility(View.GONE);

        webservice = new WebService();


        eBankingActivityViewModel = ViewModelProviders.of(this).get(EBankingActivityViewModel.class);
        eBankingViewModel = ViewModelProviders.of(this).get(EBankingViewModel.class);



        // Required, because filterBankList calls equals on this value and a missing extra makes it
        // throw.
        selectedBankType = getIntent().getStringExtra("Banking");

        Log.i("BankType",selectedBankType);

        filterBankList(selectedBankType);

         adapter= ArrayAdapter.createFromResource(this,R.array.bank_filter,android.R.layout.simple_spinner_item);
         adapter.setDropDownViewResource(R.layout.spin_item);

        // Drives the loading indicator and the error dialog; the bank entries themselves arrive
        // through bankListObserver.
        eBankingActivityViewModel.getBankListState().observe(this,state->{
            bankListstateListener(state);
        });

        // Only creates the dialog; it is first shown when Continue is tapped.
        showprogressdialog();
    }


    private void showprogressdialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    /**
     * Maps the screen label to the list type the view model expects: "E-Banking Payment" becomes
     * EBANK and "Mobile Payment" becomes MBANK. Any other label requests no list, so the loader
     * keeps spinning and Continue stays hidden.
     */
    private void filterBankList(String bankType) {
        if (bankType.equals("E-Banking Payment")){
            getSupportActionBar().setTitle(R.string.select_ebanking);
            selectedBankType = "EBANK";
            eBankingActivityViewModel.getBankList(selectedBankType).observe(this,bankListObserver);
            setUpBankList();
        }else if (bankType.equals("Mobile Payment")){
            getSupportActionBar().setTitle(R.string.mobile_banking);
            selectedBankType = "MBANK";
            eBankingActivityViewModel.getBankList(selectedBankType).observe(this,bankListObserver);
            setUpBankList();
        }


    }

    /**
     * Rebinds a fresh adapter to eBankList; onCreate already added one divider, so the count check
     * keeps a second divider from being drawn.
     */
    private void setUpBankList() {
        banklistAdapater = new BanklistAdapater(this, eBankList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(banklistAdapater);
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }


    private void bankListstateListener(State state){
        // 0: loading, 1: loaded, 2: error
        switch (state.getState()){
            case 0:
                rotateLoading.start();
                break;
            // Needs no action here: bankListObserver stops the loader, and it does so only for a
            // non-empty list.
            case 1:
                break;
            // The loader is not stopped on error, so this dialog is the only feedback.
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("SORRY!!");
                builder.setMessage("Sorry Something went wrong");
                builder.setPositiveButton("Dismiss",(dialogInterface, i) -> dialogInterface.dismiss());
                builder.show();
                break;
        }
    }


    private void fundStateListener(State state) {
        Log.d(TAG, "fundStateListener: "+ state.getMessage());
        switch (state.getState()){
            case 0:
                alert.dismiss();
                progressDialog.show();
                break;
            case 1:
                progressDialog.dismiss();
                break;
        }

    }

    /**
     * Null or empty lists are ignored, which leaves the loader running and Continue hidden; a
     * non-empty list replaces the current entries and redraws them.
     */
    private Observer<List<EBank>> bankListObserver =  list->{
        if (list != null) {
            if (list.size()>0) {
                rotateLoading.setVisibility(View.GONE);
                rotateLoading.stop();
                continue_btn.setVisibility(View.VISIBLE);
                eBankList.clear();
                eBankList.addAll(list);
                banklistAdapater.notifyDataSetChanged();
            }
        }
    };





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                alert.dismiss();
                break;
            case R.id.continueBtn:
                progressDialog.show();
                // With a previous accepted tap at 5000 ms, a tap at 5400 ms gives 400 < 1000 and
                // is dropped without updating mLastClickTime; a tap at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Null when the adapter has no selection, which leads to the toast below.
                eBank = banklistAdapater.getSelectedItem();
                if (eBank != null) {
                    Log.i("API Called"," Called");



                    // The extras are read again on every accepted tap and kept in fields, because
                    // the result arrives later in the observer set up by initView.
                    receiverPhoneNo = intent.getStringExtra("receiverPhoneNo");
                    senderMobileNo = intent.getStringExtra("senderMobileNo");
                    senderEmailID = intent.getStringExtra("senderEmailID");
                    amount = intent.getStringExtra("amount");
                    operator_no = intent.getStringExtra("operator_no");
                    account = intent.getStringExtra("account");
                    advpay = intent.getStringExtra("advpay");
                    NEAConsumerID = intent.getStringExtra("NEAConsumerID");
                    NEA_OFFICE_CODE = intent.getStringExtra("NEA_OFFICE_CODE");





                    eBankingViewModel.callPaymentApi( senderMobileNo, receiverPhoneNo, senderEmailID,
                      amount, operator_no,  account,  advpay,
                      NEAConsumerID,  NEA_OFFICE_CODE);


                   // This runs in the same main-thread turn as the request, and results are posted
                   // back to the main thread, so no result can arrive before this observer is
                   // attached.
                   initView();
                } else {
                    Toast.makeText(this, "Please make a selection", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                break;

        }
    }


    private void initView() {
        // One observer per screen, where each Continue would otherwise add another.
        eBankingViewModel.checkResult.removeObservers(this);
        eBankingViewModel.checkResult.observe(this, networkState -> {
            // Null is both the reset value from callPaymentApi and the value delivered when the
            // observer attaches, and it is skipped.
            if (networkState == null)
                return;

            progressDialog.dismiss();

            switch (networkState.getStatus()) {
                case SUCCESS: {
                    // A success without VianetUser data returns with the progress dialog already
                    // dismissed and nothing opened.
                    if (!(networkState.getData() instanceof VianetUser))
                        return;
                    VianetUser user = (VianetUser) networkState.getData();


                    // Example: amount "100" and receiverPhoneNo "5551234" give "TopUp Amount 100
                    // NPR to 5551234", which URL-encodes to "TopUp+Amount+100+NPR+to+5551234".
                    String description = "TopUp Amount "+amount+" NPR to "+ receiverPhoneNo;

                    String processId = "";
                    String merchantId = "";
                    String merchantUsername = "";
                    String merchantTxnId = "";
                    String payAmount = "";
                    String paymentMode = "";

                    // Every Java runtime must support UTF-8, so these catch blocks are not
                    // expected to run.
                    try {
                        processId = URLEncoder.encode(user.getPROCESS_ID(), "UTF-8");
                        merchantId = URLEncoder.encode("YOUR_MERCHANT_ID", "UTF-8");
                        merchantUsername = URLEncoder.encode("YOUR_MERCHANT_USERNAME", "UTF-8");
                        merchantTxnId = URLEncoder.encode(user.getSCT_TXN_ID(), "UTF-8");
                        payAmount = URLEncoder.encode(user.getCostPrice(), "UTF-8");
                        description = URLEncoder.encode(description, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Encoded in its own try block, so the bank code is still set even if the
                    // block above stopped early.
                    try {
                        paymentMode = URLEncoder.encode(eBank.getBankCode(), "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Pairs are joined in a fixed order as a form-encoded body, such as
                    // "ProcessID=p1&...&PaymentMode=b1"; EBankingWebView POSTs the bytes of this
                    // string.
                    String postData = "ProcessID=" + processId + "&MerchantID=" + merchantId + "&MerchantUsername=" + merchantUsername + "&PayAmount=" + payAmount + "&Description=" + description + "&MerchantTxnID=" + merchantTxnId + "&PaymentMode=" + paymentMode;
                    Log.d("EbankingActivity", "onClick:the postdata is ");

                    // This local variable shadows the field that holds the launch extras; only the
                    // "postdata" extra is set on it.
                    Intent intent = new Intent(EbankingActivity.this, EBankingWebView.class);
                    intent.putExtra("postdata", postData);
                    startActivity(intent);
                    break;
                }

                case FAILED: {
                    String message = networkState.getMessage();
                    // Exceptions without a message post a null message, so no dialog appears for
                    // them.
                    if (message == null)
                        return;

                    // Not cancelable, so OK is the only way to close it.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.failed_bill_paymenbt)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                    break;
                }
            }

        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up leaves through the framework's back handling directly, with no confirmation
            // dialog, and the item is then still passed to super.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

}
