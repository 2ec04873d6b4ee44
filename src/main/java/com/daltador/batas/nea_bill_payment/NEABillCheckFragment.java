/*
 * Lets the user pick a branch, enter an SC No. and customer ID, fetch the NEA bill and pay it.
 * Branches come from nea.loadBranches into a name-to-code map that feeds the searchable spinner.
 * checkBtn sends the inputs through nea.checkBill, and storeBillDetailList turns the SOAP rows
 * into NEABillDetail items for BillDetailAdapter and stores the totals on nea. Editing the branch,
 * SC No. or customer ID calls setBillInfoChanged(true), which hides the results and returns the
 * screen to check mode. Payment runs payment_method validation, then an action sheet whose choice
 * pay either forwards to EbankingActivity or sends as a SOAP request before opening SCTnPay.
 */
package com.daltador.batas.nea_bill_payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltador.batas.Batham;
import com.daltador.batas.LoadingFragment;
import com.daltador.batas.R;
import com.daltador.batas.SCTnPay;
import com.daltador.batas.WebService;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.singleton.Batas;
import com.daltador.batas.singleton.NEA;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.daltador.batas.singleton.User;
import com.daltador.batas.utils.ContactInfoPreference;
import com.daltador.batas.utils.CustomTextUtils;
import com.daltador.batas.utils.DialogUtils;
import com.daltador.batas.utils.NumberUtils;
import com.daltador.batas.utils.StaticClassUtils;
import com.daltador.batas.utils.Utils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NEABillCheckFragment extends Fragment {

    private static final String TAG = NEABillCheckFragment.class.getSimpleName();
    private TextInputLayout payAmount;
    private ImageView nea_id;
    LoadingFragment lf;
    private ImageView   nea_branch,nea_scno;
    /**
     * Backing list of the spinner's adapter; loadBranches appends names to it and then notifies
     * the adapter.
     */
    private ArrayList<String> branches;
    private TextInputLayout senderEmailID;
    private TextInputLayout senderMobileNo;
    CardView checkBtn;
    NEABillsPayment neaBillsPayment;
    private TextView branchLabel;
    /**
     * Label of the payment channel picked in the action sheet; pay sets it, and its value picks
     * the path taken there and in onPostExecute.
     */
    private String buttonText;
    private SearchableSpinner branchSpinner;
    private ArrayAdapter<String> adapter;
    /**
     * Maps each branch name shown in the spinner to its BranchCode, so the check can turn the
     * selected name into nea's office code; a repeated name keeps the last code put.
     */
    private HashMap<String, String> branchMap;
    /**
     * Summary label that shows the total due as HTML after a successful check; it is separate from
     * the editable payable_Amount.
     */
    private TextView payableAmount;
    private ContactInfoPreference contactInfo;
    private TextInputLayout customerName;
    private AppCompatImageView reloadBranch;
    private LinearLayout billResultHolder;
    private TextInputLayout customerID;
    private RecyclerView billDetailList;
    private TextInputLayout scNo;
    /**
     * Carries the branch code, SC No., customer ID and bill totals, passed in the arguments and
     * saved across recreation under the key NEA.
     */
    private NEA nea;
    /**
     * Amount text that payment_method validates and pay sends; storeBillDetailList fills it with
     * the total due.
     */
    private TextInputEditText payable_Amount;
    public RuntimeRecharge runtimeRecharge;
    WebService webservice = new WebService();
    /**
     * False while the inputs still need a bill check (button reads Generate Bill), true after a
     * successful check (Pay Now); only setBillInfoChanged changes it.
     */
    private boolean isReadyToPay = false;

    /**
     * One bill row parsed by storeBillDetailList and shown by BillDetailAdapter. Every field
     * starts as an empty string, so an unset value shows blank instead of null.
     * storeBillDetailList leaves serviceCharge and totalDueAmount empty and puts those values on
     * nea instead.
     */
    public class NEABillDetail{
        String scNo="", customerName ="", dueBillOf="", payableAmount="",
                customerID = "", offCode = "", office= "", billDate="",
                noOfDays = "", billAmt = "", fineRate = "", rebate = "",
                processID = "", serviceCharge = "", totalDueAmount = "";

        public String getScNo() {
            return scNo;
        }

        public void setScNo(String scNo) {
            this.scNo = scNo;
        }

        public String getServiceCharge() {
            return serviceCharge;
        }

        public void setServiceCharge(String serviceCharge) {
            this.serviceCharge = serviceCharge;
        }

        public String getTotalDueAmount() {
            return totalDueAmount;
        }

        public void setTotalDueAmount(String totalDueAmount) {
            this.totalDueAmount = totalDueAmount;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getDueBillOf() {
            return dueBillOf;
        }

        public void setDueBillOf(String dueBillOf) {
            this.dueBillOf = dueBillOf;
        }

        public String getPayableAmount() {
            return payableAmount;
        }

        public void setPayableAmount(String payableAmount) {
            this.payableAmount = payableAmount;
        }

        public String getCustomerID() {
            return customerID;
        }

        public void setCustomerID(String customerID) {
            this.customerID = customerID;
        }

        public String getOffCode() {
            return offCode;
        }

        public void setOffCode(String offCode) {
            this.offCode = offCode;
        }

        public String getOffice() {
            return office;
        }

        public void setOffice(String office) {
            this.office = office;
        }

        public String getBillDate() {
            return billDate;
        }

        public void setBillDate(String billDate) {
            this.billDate = billDate;
        }

        public String getNoOfDays() {
            return noOfDays;
        }

        public void setNoOfDays(String noOfDays) {
            this.noOfDays = noOfDays;
        }

        public String getBillAmt() {
            return billAmt;
        }

        public void setBillAmt(String billAmt) {
            this.billAmt = billAmt;
        }

        public String getFineRate() {
            return fineRate;
        }

        public void setFineRate(String fineRate) {
            this.fineRate = fineRate;
        }

        public String getProcessID() {
            return processID;
        }

        public void setProcessID(String processID) {
            this.processID = processID;
        }

        public String getRebate() {
            return rebate;
        }

        public void setRebate(String rebate) {
            this.rebate = rebate;
        }
    }

    /**
     * Stores nea under the key NEA, the same key that onViewCreated, onSaveInstanceState and
     * onViewStateRestored use.
     */
    public static NEABillCheckFragment newInstance(NEA nea) {
        Bundle args = new Bundle();
        args.putParcelable("NEA",nea);

        NEABillCheckFragment fragment = new NEABillCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by the customer ID and SC No. fields, so any keystroke there invalidates the shown
     * bill and puts the button back into check mode.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setBillInfoChanged(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * With true the results are hidden, isReadyToPay becomes false and the label reads Generate
     * Bill; with false the results show and the label reads Pay Now. The card's first child is
     * cast to TextView without a check, so the layout must keep a TextView there.
     */
    private void setBillInfoChanged(boolean changed) {
        billResultHolder.setVisibility(changed ? View.GONE : View.VISIBLE);
        isReadyToPay = !changed;
        ((TextView)checkBtn.getChildAt(0)).setText(changed ? "Generate Bill" : "Pay Now");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_neabill_check,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments take priority over saved state here; onViewStateRestored later replaces nea
        // with the saved copy when one exists. A new empty NEA is used only when neither is
        // present.
        Bundle args = getArguments();
        if (args != null){
            nea = args.getParcelable("NEA");
        } else if(savedInstanceState != null){
            nea = savedInstanceState.getParcelable("NEA");
        } else {
            nea = new NEA();
        }
        checkBtn = view.findViewById(R.id.checkBtn);
        branchLabel = view.findViewById(R.id.branchLabel);
        branchSpinner = view.findViewById(R.id.branchsearchSpinner);
        reloadBranch = view.findViewById(R.id.reloadBranch);
        customerID = view.findViewById(R.id.customer_id);
        scNo = view.findViewById(R.id.scNo);
        payAmount = view.findViewById(R.id.payAmount);
        payable_Amount = view.findViewById(R.id.payableAmountt);

        billDetailList = view.findViewById(R.id.billDetailList);
        billResultHolder = view.findViewById(R.id.billResultHolder);
        customerName = view.findViewById(R.id.customerName);
        payableAmount = view.findViewById(R.id.payableAmount);
        sctpay = view.findViewById(R.id.sct_npay);
        senderMobileNo = view.findViewById(R.id.mobileNo);
        senderEmailID = view.findViewById(R.id.email_ID);
        nea_id = view.findViewById(R.id.img_Id);
        nea_branch = view.findViewById(R.id.img_branch);
        nea_scno = view.findViewById(R.id.img_scNo);

        // Attach the invalidating watcher, then start in check mode so no results show before the
        // first check.
        customerID.getEditText().addTextChangedListener(textWatcher);
        scNo.getEditText().addTextChangedListener(textWatcher);
        setBillInfoChanged(true);

        // Prefill the contact fields from stored preferences; the SCT NPAY path in pay writes them
        // back.
        contactInfo = ContactInfoPreference.getInfo(getContext());
        senderMobileNo.getEditText().setText(contactInfo.getContactNo());
        senderEmailID.getEditText().setText(contactInfo.getEmailID());

        // The separate pay button goes through payment_method validation before any channel is
        // offered.
        sctpay.setOnClickListener(NEABillCheckFragment.this :: payment_method);
        loadBranches();
        // The reload button only becomes visible after a cancelled or failed branch load.
        reloadBranch.setOnClickListener(v -> loadBranches());

        branchSpinner.setTitle("Select Branch");
        branchSpinner.setPositiveButton("OK");
        // Choosing another branch invalidates the current bill and brings back the check button,
        // which storeBillDetailList hides after a successful check.
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setBillInfoChanged(true);
                checkBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each info icon opens loadPhoto with the drawable for that input field.
        nea_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto(R.drawable.img_nea_cid,80,80);
            }
        });


        nea_scno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto(R.drawable.img_nea_scno,80,80);
            }
        });

        nea_branch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto(R.drawable.img_nea_branch,80,80);
            }
        });


        // The error is cleared when the text is non-empty and isValidNEAAmount returns false for
        // it; in every other case, including an emptied field, the error is set and the field
        // takes focus.
        payable_Amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!payable_Amount.getText().toString().isEmpty() && !StaticClassUtils.isValidNEAAmount(payable_Amount.getText().toString())){
                    payAmount.getEditText().setError(null);
                }else {
                    payAmount.getEditText().setError("Please enter the valid Amount");
                    payAmount.getEditText().requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Besides the shared watcher, this one flags an emptied ID and, for non-empty input,
        // re-shows the check button that a previous successful check hid.
        customerID.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (customerID.getEditText().getText().toString().isEmpty()){
                    customerID.getEditText().setError("Customer Id is Empty");
                    customerID.getEditText().requestFocus();
                }else {
                    customerID.getEditText().setError(null);
                    setBillInfoChanged(true);
                    checkBtn.setVisibility(View.VISIBLE);
                    Log.i("ChangedCID", customerID.getEditText().getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This listener stays in place only until the first SC No. text change, when the watcher
        // below installs its own key listener; a view keeps a single OnKeyListener.
        scNo.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_A || i == KeyEvent.KEYCODE_B){
                    Log.i("dot1","dot1");
                    return false;
                }
                return true;
            }
        });

        scNo.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Backspace right after an auto-inserted dot removes the dot together with the digit before it
                scNo.getEditText().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // The listener is installed again on every text change. Example: 123.45.
                        // has length 7, and if ValidNEASecondDecimal accepts it, one DEL removes
                        // the last two characters, leaving 123.4; at length 4, 123. becomes 12.
                        if ((keyCode == KeyEvent.KEYCODE_DEL) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && ((scNo.getEditText().length() == 4 && StaticClassUtils.ValidNEAFirstDecimal(scNo.getEditText().getText().toString())) || (scNo.getEditText().length() == 7 && StaticClassUtils.ValidNEASecondDecimal(scNo.getEditText().getText().toString())))){
                            if (scNo.getEditText().getText().toString().substring(3, 4).equalsIgnoreCase(".") || scNo.getEditText().getText().toString().substring(6, 7).equalsIgnoreCase(".")){
                                scNo.getEditText().getText().delete(scNo.getEditText().getText().toString().length()-2,scNo.getEditText().getText().toString().length());
                                Log.i("Called","true");
                                return true;
                            }


                        }
                        return false;
                    }
                });


                // i1 is the number of replaced characters, so 0 means pure insertion and deleting
                // back to three characters never adds a dot. Example: typing the third digit of
                // 123 gives 123. if ValidNEAFirstGroup accepts it. The append re-enters this
                // watcher at length 4, which matches neither branch.
                if (scNo.getEditText().getText().toString().length() == 3 && i1 == 0){
                    if (StaticClassUtils.ValidNEAFirstGroup(scNo.getEditText().getText().toString())) {
                        scNo.getEditText().append(".");
                    }
                }

                // Same rule for the second dot: when insertion brings the text to 6 characters and
                // ValidNEASecondGroup accepts it, a dot is appended, giving length 7.
                if (scNo.getEditText().getText().toString().length() == 6 && i1 == 0){
                    if (StaticClassUtils.ValidNEASecondGroup(scNo.getEditText().getText().toString())) {
                        scNo.getEditText().append(".");
                    }
                }

                // This runs after any dot was appended, so ValidNEA sees the final text; a valid
                // number puts the screen back into check mode.
                if ((!StaticClassUtils.ValidNEA(scNo.getEditText().getText().toString()))) {
                    scNo.getEditText().setError("Format must be XXX.XX.XXXX");
                    scNo.getEditText().requestFocus();
                } else {
                    setBillInfoChanged(true);
                    checkBtn.setVisibility(View.VISIBLE);
                    Log.i("ChangedSC", scNo.getEditText().getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        // The list and the spinner adapter both use the host activity captured in onAttach as
        // their context.
        billDetailList.setLayoutManager(new LinearLayoutManager(neaBillsPayment));
        billDetailAdapter = new BillDetailAdapter();
        billDetailList.setAdapter(billDetailAdapter);
        branches = new ArrayList<>();
        branchMap = new HashMap<>();
        adapter = new ArrayAdapter<>(neaBillsPayment, android.R.layout.simple_list_item_1, android.R.id.text1, branches);
        branchSpinner.setAdapter(adapter);
        // In pay mode the button only checks that an amount is present; payment itself starts from
        // the separate pay button. In check mode it hides the keyboard, validates SC No. and
        // customer ID, fills nea from the inputs and the selected branch's code, and asks the
        // service for the bill.
        checkBtn.setOnClickListener(v -> {
            if (isReadyToPay){
                if(getText(payAmount).isEmpty()){
                    payAmount.getEditText().requestFocus();
                    payAmount.setError("Please enter the Amount");
                    return;
                } else {
                    payAmount.setError(null);
                }

            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) neaBillsPayment.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);


                if (getText(scNo).isEmpty()){
                    scNo.setError("Please provide SC No.");
                    scNo.getEditText().requestFocus();
                    return;
                }else {
                    scNo.setError(null);
                }

                if (customerID.getEditText().getText().toString().isEmpty()){
                    customerID.getEditText().setError("Customer Id is Empty");
                    customerID.getEditText().requestFocus();
                    return;
                }else {
                    customerID.getEditText().setError(null);
                }

                // The button stays disabled until one of the three callbacks re-enables it, so a
                // second check cannot start while one is pending.
                checkBtn.setEnabled(false);
                final LoadingFragment loadingFragment = new LoadingFragment();
                loadingFragment.show(getChildFragmentManager(),"nea_detail_loading");
                // The selected branch name is looked up in branchMap to get the office code.
                nea.setOfficeCode(branchMap.get(branchSpinner.getSelectedItem().toString()));
                nea.setSc_no(getText(scNo));
                nea.setCustomerID(getText(customerID));
                // Each callback returns early when the screen was left while the check ran.
                nea.checkBill(neaBillsPayment, new Batas.ResultListener() {
                    @Override
                    public void onResult(SoapObject result) {
                        if (!isAdded()) return;
                        DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                        // On success storeBillDetailList switches the screen to pay mode, and the
                        // adapter shows the rows it returns.
                        billDetailAdapter.updateData(storeBillDetailList(result));
                        checkBtn.setEnabled(true);
                    }

                    @Override
                    public void onCancel() {
                        if (!isAdded()) return;
                        DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.error_title)), getString(R.string.error_msg),neaBillsPayment,loadingFragment);
                        checkBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Spanned msg) {
                        if (!isAdded()) return;
                        DialogUtils.showErrorDialog(msg,getString(R.string.error_msg),neaBillsPayment,loadingFragment);
                        checkBtn.setEnabled(true);
                    }
                });
            }


        });
    }

    Button sctpay;
    BottomSheetDialog actionsheet;
    /**
     * Checks, in order, the amount, customer ID, SC No. format, email, mobile presence and mobile
     * length, and stops at the first failure with an error and focus on that field. The amount
     * passes when it is neither blank nor 0 and isValidNEAAmount returns false for it. The channel
     * sheet is shown only when every check passes.
     */
    private void payment_method(View view) {
        String mobile = CustomTextUtils.getStringValue(senderMobileNo);

        if (!StaticClassUtils.isValidNEAAmount(payable_Amount.getEditableText().toString()) && !payable_Amount.getEditableText().toString().trim().equalsIgnoreCase("0") && !payable_Amount.getEditableText().toString().trim().isEmpty()){
            payAmount.getEditText().setError(null);

            if (customerID.getEditText().getText().toString().isEmpty()){
                customerID.getEditText().setError("Customer Id is Empty");
                customerID.getEditText().requestFocus();
                return;
            }else {
                customerID.getEditText().setError(null);
            }

            if (!StaticClassUtils.ValidNEA(scNo.getEditText().getText().toString())) {
                scNo.getEditText().setError("Format must be XXX.XX.XXXXX");
                scNo.getEditText().requestFocus();
                return;
            }else {
                scNo.getEditText().setError(null);
            }

            if (!StaticClassUtils.isEmailFormatValid(CustomTextUtils.getStringValue(senderEmailID))) {
                senderEmailID.setError("Enter valid email id");
                senderEmailID.getEditText().requestFocus();
                return;
            } else {
                senderEmailID.setError(null);

            }


            if (CustomTextUtils.getStringValue(senderMobileNo).isEmpty()) {
                senderMobileNo.setError("Empty Field");
                senderMobileNo.getEditText().requestFocus();
                return;
            } else {
                senderMobileNo.setError(null);
            }

            // Example: a mobile number of 10 or 13 characters passes; one of 11 or 12 characters
            // is rejected.
            if (mobile.length() != 10 && mobile.length() != 13) {
                senderMobileNo.setError("Please enter valid contact number.");
                senderMobileNo.getEditText().requestFocus();
                return;
            } else {
                senderMobileNo.setError(null);
            }


            // Any sheet still open is dismissed first, so only one is shown and actionsheet refers
            // to it.
            if (actionsheet != null) {
                actionsheet.dismiss();
            }
            try {
                @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.dialog_action_sheet, null);
                actionsheet = new BottomSheetDialog(getContext());
                actionsheet.setContentView(sheetView);
                actionsheet.show();
                // design_bottom_sheet is the Material library's container for the sheet content;
                // clearing its background lets the inflated layout's own background show.
                FrameLayout bottomSheet = actionsheet.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackground(null);
                TextView sct_pay = bottomSheet.findViewById(R.id.btn_sct_pay);
                TextView mobile_pay = bottomSheet.findViewById(R.id.btn_mobile_pay);
                TextView e_pay = bottomSheet.findViewById(R.id.btn_e_pay);
                TextView cancel_pay = bottomSheet.findViewById(R.id.btn_cancel_pay);

                // All three payment buttons share pay, which tells them apart by view id; cancel
                // only dismisses the sheet.
                sct_pay.setOnClickListener(NEABillCheckFragment.this:: pay);
                mobile_pay.setOnClickListener(NEABillCheckFragment.this:: pay);
                e_pay.setOnClickListener(NEABillCheckFragment.this:: pay);
                cancel_pay.setOnClickListener(NEABillCheckFragment.this:: closeActionSheet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            payAmount.setError("Please enter the valid Amount");
            payAmount.getEditText().requestFocus();
            return;
        }
    }

    private void closeActionSheet(View view) {
        actionsheet.dismiss();
    }

    /**
     * Shows the given drawable inside custom_fullimage_dialog with an OK button that dismisses the
     * dialog.
     */
    private void loadPhoto(int imageResource, int width, int height) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.custom_fullimage_dialog, getActivity().findViewById(R.id.layout_root));
        ImageView image = view.findViewById(R.id.fullimage);
        image.setImageResource(imageResource);
        alertadd.setView(view);
        alertadd.setPositiveButton(getResources().getString(R.string.ok_button) , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertadd.create();
        alertadd.show();
    }


    /**
     * Shorthand for a layout's text, used by the checks and by pay.
     */
    private String getText(TextInputLayout layout) {
        return CustomTextUtils.getStringValue(layout);
    }

    /**
     * Shows a loading dialog, disables checking and hides the reload button while the list is
     * fetched. On success each row adds its Branch name to the spinner list and its BranchCode to
     * branchMap; names are appended without clearing the list. On cancel or error the reload
     * button returns and checking stays disabled.
     */
    private void loadBranches() {
        final LoadingFragment lf = new LoadingFragment();
        lf.show(getChildFragmentManager(),"nea_branches loading");
        branchLabel.setText("Loading Branch...");
        checkBtn.setEnabled(false);
        reloadBranch.setVisibility(View.GONE);
        nea.loadBranches(new Batas.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                branchLabel.setText("Branch : ");
                checkBtn.setEnabled(true);

                for (int i = 0; i < result.getPropertyCount(); i++) {
                    SoapObject v = (SoapObject) result.getProperty(i);
                    final String branch = getValue(v, "Branch");

                    branchMap.put(branch, getValue(v, "BranchCode"));
                    branches.add(branch);
                }
                adapter.notifyDataSetChanged();
                DialogUtils.dismissSafelyLoadingFragment(lf);

            }

            @Override
            public void onCancel() {
                reloadBranch.setVisibility(View.VISIBLE);
                branchLabel.setText("Branch : ");
                checkBtn.setEnabled(false);
                DialogUtils.dismissSafelyLoadingFragment(lf);
            }

            @Override
            public void onError(Spanned msg) {
                reloadBranch.setVisibility(View.VISIBLE);
                branchLabel.setText("Branch : ");
                checkBtn.setEnabled(false);
                DialogUtils.dismissSafelyLoadingFragment(lf);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("NEA",nea);
    }

    /**
     * This runs after onViewCreated, so the saved nea replaces the one taken from the arguments.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null){
            nea = savedInstanceState.getParcelable("NEA");
        }
    }

    /**
     * The host must be a NEABillsPayment, or the cast throws ClassCastException; this reference
     * serves as context for the adapters, dialogs and the bill check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        neaBillsPayment = (NEABillsPayment) context;
    }

    BillDetailAdapter billDetailAdapter;
    ArrayList<NEABillDetail> billDetails;
    /**
     * Rows with STATUS_CODE 0 switch the screen to pay mode, fill the customer name and store the
     * service charge and total due on nea, so the last good row's values win. The first row with
     * any other code shows its STATUS_MESSAGE in a dialog and returns the rows built so far,
     * skipping the summary update at the end.
     */
    public ArrayList<NEABillDetail> storeBillDetailList(SoapObject result) {
        billDetails = new ArrayList<>();
        for (int i = 0; i < result.getPropertyCount(); i++) {
            SoapObject v = (SoapObject) result.getProperty(i);
            if (getValue(v, "STATUS_CODE").equals("0")) {
                setBillInfoChanged(false);
                customerName.getEditText().setText(getValue(v, "CUSTOMERNAME"));
                NEABillDetail nea_bill_details = new NEABillDetail();


                nea_bill_details.setScNo(getValue(v, "SCNO"));
                nea_bill_details.setCustomerName(getValue(v, "CUSTOMERNAME"));
                nea_bill_details.setDueBillOf(getValue(v, "DUE_BILL_OF"));
                nea_bill_details.setPayableAmount(getValue(v, "PAYABLE_AMOUNT"));
                nea_bill_details.setCustomerID(getValue(v, "CONSUMER_ID"));
                nea_bill_details.setOffCode(getValue(v, "OFF_CODE"));
                nea_bill_details.setOffice(getValue(v, "OFFICE"));
                nea_bill_details.setBillDate(getValue(v, "BILL_DATE"));
                nea_bill_details.setNoOfDays(getValue(v, "NO_OF_DAYS"));
                nea_bill_details.setBillAmt(getValue(v, "BILL_AMT"));
                // A non-numeric BILL_AMT or PAYABLE_AMOUNT makes parseDouble throw
                // NumberFormatException. Example: bill 1000, payable 950 and REBATE R give rebate
                // 50.0 and fine 0.0; without R, payable 1050 gives fine 50.0 and rebate 0.0.
                double billAmount = Double.parseDouble(nea_bill_details.getBillAmt());
                double paymentAmount = Double.parseDouble(nea_bill_details.getPayableAmount());
                double fine = 0, rebate = 0;
                if(getValue(v, "REBATE").equalsIgnoreCase("R")){
                    rebate = (billAmount-paymentAmount);
                }else {
                    fine = (paymentAmount-billAmount);
                }
                nea_bill_details.setFineRate(String.valueOf(fine));
                nea_bill_details.setRebate(String.valueOf(rebate));
                nea_bill_details.setProcessID(getValue(v, "PROCESSID"));


                nea.setServiceCharge(getValue(v,"SERVICECHARGE"));
                String amount = getValue(v,"TotalDueAmount");
                nea.setTotalDueAmount(amount);

                payableAmount.requestFocus();
                billDetails.add(nea_bill_details);
            } else {
                new AlertDialog.Builder(neaBillsPayment)
                        .setTitle("Sorry! something went wrong")
                        .setMessage(getValue(v, "STATUS_MESSAGE"))
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
                return billDetails;
            }

        }
        // Reached only when no row failed. The total goes into both the summary label and the
        // editable amount, and the check button is hidden so that payment goes through the pay
        // button.
        payableAmount.setText(Html.fromHtml("Total Amount(NEA) : <big><strong><font color='green'>NRS "+nea.getTotalDueAmount() +"</font></strong></big>"));
        payable_Amount.setText(nea.getTotalDueAmount());
        checkBtn.setVisibility(View.GONE);
        return billDetails;
    }


    private String getValue(SoapObject v, String key) {
        return Utils.getValue(v, key);
    }

    /**
     * Maps the clicked sheet button to a channel name, closes the sheet and shows a loading
     * dialog. E-banking and mobile payment hand the details to EbankingActivity; SCT NPAY stores
     * the contact details, posts a SOAP request in the background, then opens SCTnPay with the
     * returned ids.
     */
    @SuppressLint("StaticFieldLeak")
    private void pay(View v) {
        switch (v.getId()){
            case R.id.btn_e_pay  :
                buttonText = "E-Banking Payment";
                break;
            case R.id.btn_mobile_pay  :
                buttonText = "Mobile Payment";
                break;
            case R.id.btn_sct_pay  :
                buttonText = "SCT NPAY Payment";
                break;
        }
        actionsheet.dismiss();
        final LoadingFragment f = new LoadingFragment();
        f.show(getChildFragmentManager(),"nea_payment_loading");


        // The SC No. text travels as the receiver number, and the customer ID and office code go
        // as extra fields, both to EbankingActivity and in the SOAP request.
        String receiverMobileNo = getText(scNo);
        String neaconsumer_id = getText(customerID);
        String neaoffice_code = nea.getOfficeCode();



        String eAmount = payable_Amount.getEditableText().toString().trim();


        if (buttonText.equalsIgnoreCase("E-Banking Payment") || buttonText.equalsIgnoreCase("Mobile Payment")){

            final String senderMobileNos=CustomTextUtils.getStringValue(senderMobileNo);
            final String senderEmailIDs=CustomTextUtils.getStringValue(senderEmailID);
            Intent intent = new Intent(getActivity(), EbankingActivity.class);
            intent.putExtra("senderMobileNo", senderMobileNos);
            intent.putExtra("receiverPhoneNo", receiverMobileNo);
            intent.putExtra("senderEmailID", senderEmailIDs);
            intent.putExtra("amount", eAmount);
            intent.putExtra("operator_no", "NEA");
            intent.putExtra("account", "");
            intent.putExtra("advpay", "");
            intent.putExtra("NEAConsumerID", neaconsumer_id);
            intent.putExtra("NEA_OFFICE_CODE", neaoffice_code);
            intent.putExtra("Banking", buttonText);

            // The loading dialog is closed right before leaving, since this path makes no network
            // call here.
            DialogUtils.dismissSafelyLoadingFragment(f);
            startActivity(intent);
        } else {


        // Only the SCT NPAY path saves the entered email and mobile for the next visit.
        ContactInfoPreference.storeInfo(this.getContext(),CustomTextUtils.getStringValue(senderEmailID),CustomTextUtils.getStringValue(senderMobileNo));

        new AsyncTask<String, Void, SoapObject>() {
            HttpTransportSE httpTransportSE;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected SoapObject doInBackground(String... params) {
                // The current time in milliseconds serves as the partner transaction number, which
                // also feeds the signature.
                String partnertxn_no = String.valueOf(System.currentTimeMillis());
                User user=((Batham) neaBillsPayment.getApplication()).getLoggedInUser();
                // pincode is Utils.sha of user name plus PIN; signature is Utils.sha of user name,
                // that pincode and the transaction number, concatenated as strings.
                String pincode=Utils.sha(user.getUserName() + user.getPinCode());
                String signature=Utils.sha(user.getUserName() + pincode + partnertxn_no);
                String payCode=user.getAgentID();

                String senderMobileNos=CustomTextUtils.getStringValue(senderMobileNo);
                String senderEmailIDs=CustomTextUtils.getStringValue(senderEmailID);

                SoapObject internationalTransferRequest = new SoapObject(
                        "WebServices",
                        "international_transfer");


                internationalTransferRequest.addProperty("partnertxn_no",partnertxn_no);
                internationalTransferRequest.addProperty("user_id", "YOUR_USER_ID");
                internationalTransferRequest.addProperty("pincode",pincode);
                internationalTransferRequest.addProperty("user_name",user.getUserName());
                internationalTransferRequest.addProperty("reseller_id","6");
                internationalTransferRequest.addProperty("mobile_no",receiverMobileNo);
                internationalTransferRequest.addProperty("country_name","Nepal");
                internationalTransferRequest.addProperty("denomination_id",eAmount);
                internationalTransferRequest.addProperty("operator_no","NEA");
                internationalTransferRequest.addProperty("signature",signature);
                internationalTransferRequest.addProperty("payCode",payCode);
                internationalTransferRequest.addProperty("senderMobileNumber",senderMobileNos);
                internationalTransferRequest.addProperty("senderemail",senderEmailIDs);
                internationalTransferRequest.addProperty("PaymentType","NPAY");
                internationalTransferRequest.addProperty("NEAConsumerID",neaconsumer_id);
                internationalTransferRequest.addProperty("NEA_OFFICE_CODE",neaoffice_code);


                // A SOAP 1.1 envelope with dotNet set, which makes ksoap2 serialize the request in
                // the form .NET asmx services expect.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
               soapEnvelope.dotNet = true;

                soapEnvelope.setOutputSoapObject(internationalTransferRequest);

                httpTransportSE = new HttpTransportSE("https://payments.example/MobileService/txnservice.asmx?");
                httpTransportSE.debug = true;
                // Any failure in the call or in the cast is logged and yields null for
                // onPostExecute.
                try {
                    httpTransportSE.call(WebService.getSoapAction("international_transfer"), soapEnvelope);
                    SoapObject result = (SoapObject) soapEnvelope.getResponse();

                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                // The screen was left while the request ran: there is nothing left to show it on.
                if (!isAdded()) return;
                // responseDump holds the raw response text because debug was enabled on the
                // transport.
                Log.i(TAG,"onPostExecute: response : " +httpTransportSE.responseDump);
                // Status 0 takes the payment path; any other value shows the generic error dialog
                // together with the loading fragment.
                String status = getValue(result,"status");
                if (status.equalsIgnoreCase("0")){
                    DialogUtils.dismissSafelyLoadingFragment(f);
                    String processid = getValue(result,"PROCESS_ID");
                    String sctTxnId = getValue(result,"SCT_TXN_ID");
                    String costPriceAmt = getValue(result,"CostPrice");
                    Log.d(TAG, "onPostExecute: the process id is "+processid);
                    Log.d(TAG, "onPostExecute: the sct id is"+sctTxnId);
                    String desc = "NEA Bill Payment "+eAmount+" NPR to SCNO: "+receiverMobileNo+" and Customer ID: "+ neaconsumer_id;


                    String MerchantID = "";
                    String MerchantUserName = "";
                    String ProcID = "";
                    String MerchantTxnID = "";
                    String payAmount = "";
                    String PaymentMode = "";

                    // UTF-8 is a charset every Java platform must support, so this catch does not
                    // run in practice; each value is form-encoded before it goes into the post
                    // body.
                    try {
                        MerchantID = URLEncoder.encode("YOUR_MERCHANT_ID", "UTF-8");
                        MerchantUserName = URLEncoder.encode("merchant_user", "UTF-8");
                        ProcID = URLEncoder.encode(processid, "UTF-8");
                        MerchantTxnID = URLEncoder.encode(sctTxnId, "UTF-8");
                        payAmount = URLEncoder.encode(costPriceAmt, "UTF-8");
                        desc = URLEncoder.encode(desc, "UTF-8");
                        PaymentMode = "SCT";

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();

                    }

                    // Joins the encoded values as key=value pairs separated by & and hands the
                    // string to SCTnPay as postdata.
                    if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
                        String nPrPostData = "ProcessID=" + ProcID + "&MerchantID=" + MerchantID + "&MerchantUsername=" + MerchantUserName + "&PayAmount=" + payAmount + "&Description=" + desc + "&MerchantTxnID=" + MerchantTxnID + "&PaymentMode=" + PaymentMode;
                        Intent intent = new Intent(getContext(), SCTnPay.class);
                        intent.putExtra("postdata", nPrPostData);
                        startActivity(intent);
                    }




                }else {
                    String msg = getString(R.string.errorText);
                    DialogUtils.showErrorDialog(Html.fromHtml(msg),getString(R.string.errorTitle),getActivity(),f);
                }
            }
        }.execute();

        }
    }











    private Double convertToDouble(String text){
        return NumberUtils.convertToDouble(text);
    }

    /**
     * Shows one row per NEABillDetail with its due month, days, rebate, fine and payable amount.
     */
    class BillDetailAdapter extends RecyclerView.Adapter<BillDetailAdapter.Holder>{
        ArrayList<NEABillDetail> details = new ArrayList<>();

        public BillDetailAdapter() {

        }

        /**
         * Keeps the given list itself rather than a copy (here the fragment's billDetails) and
         * redraws every row.
         */
        final void updateData(ArrayList<NEABillDetail> details){
            this.details = details;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BillDetailAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with the host activity from onAttach as context.
            return new Holder(LayoutInflater.from(neaBillsPayment).inflate(R.layout.bill_detail_body,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull BillDetailAdapter.Holder holder, int position) {
            NEABillDetail detail = details.get(position);
            holder.monthYear.setText(detail.getDueBillOf());
            holder.rebate.setText(detail.getRebate());
            holder.fine.setText(detail.getFineRate());
            holder.amount.setText(detail.getPayableAmount());
            holder.days.setText(detail.getNoOfDays());
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        class Holder extends RecyclerView.ViewHolder{

            TextView monthYear,days,rebate,fine,amount;
            LinearLayout detailContainer;

            Holder(View itemView) {
                super(itemView);
                monthYear = itemView.findViewById(R.id.monthYear);
                days = itemView.findViewById(R.id.days);
                rebate = itemView.findViewById(R.id.rebate);
                fine = itemView.findViewById(R.id.fine);
                amount = itemView.findViewById(R.id.amount);
                detailContainer = itemView.findViewById(R.id.detailContainer);
            }
        }
    }


}
