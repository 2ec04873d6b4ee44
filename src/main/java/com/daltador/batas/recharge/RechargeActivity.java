/*
 * Collects a recharge request for one operator, checks it field by field, records it and hands it
 * to a payment screen. The operator settings arrive as a RuntimeRecharge extra. Its title selects
 * the validation rules, and its text-field flag chooses between a typed amount and a spinner of
 * denominations fetched from the service. TextWatchers show errors while the user types, and
 * callSDK repeats the same checks in one pass before it saves the sender details, writes a report
 * row and opens a bottom sheet of payment methods. pay then either requests a process id from the
 * service and starts the gateway activity for a result, or forwards the details to
 * EbankingActivity. onActivityResult shows the gateway outcome and fills the receiver field from a
 * picked contact.
 */
package com.daltador.batas.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltador.batas.LoadingFragment;
import com.daltador.batas.R;
import com.daltador.batas.SCTnPay;
import com.daltador.batas.WebService;
import com.daltador.batas.ebanking.EbankingActivity;
import com.daltador.batas.report.ReportProvider;
import com.daltador.batas.singleton.Batas;
import com.daltador.batas.singleton.RuntimeRecharge;
import com.daltador.batas.utils.ContactInfoPreference;
import com.daltador.batas.utils.DialogUtils;
import com.daltador.batas.utils.StaticClassUtils;
import com.daltador.batas.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The fields hold the bound views and the operator settings; runtimeRecharge is filled in by
 * callSDK and read again by pay.
 */
public class RechargeActivity extends AppCompatActivity {

    WebService webservice = new WebService();
    Button btn_ebank, btn_sct;
    private TextInputLayout amount_et, senderMobileNo, senderEmailID, receiverPhoneNo;
    /**
     * Operator settings from the launching intent; callSDK writes the sender, receiver, email and
     * amount into it before pay reads them back.
     */
    private RuntimeRecharge runtimeRecharge;
    private TextInputEditText amnt, emailch, contactno, numm;
    private Spinner amount_spinner;
    private LinearLayout spinnerContainer;
    private TextView operator_name, spinnerLabel;
    private CardView rechargeBtn;
    private ContactInfoPreference contactInfo;
    /**
     * True when the operator's flag is "1": the amount is then typed into amount_et, otherwise it
     * is chosen from amount_spinner once denominations load.
     */
    private boolean isTextFieldRequired;
    private ImageView retrieveContact;


    /**
     * Request code for the contact picker, handled in onActivityResult.
     */
    private final static int PICK_CONTACT = 1;
    /**
     * Request code for the READ_CONTACTS permission prompt, checked in onRequestPermissionsResult.
     */
    private final static int REQUEST_CONTACT = 2;
    private static final String TAG = "RechargeActivity";

    /**
     * Shown only after a failed or cancelled denomination load, so the user can retry.
     */
    private ImageView reloadDeno;
    /**
     * Request code for the gateway activity; its value differs from PICK_CONTACT, so
     * onActivityResult can tell the two results apart.
     */
    private static final int SCT_REQUEST_CODE = 0;


    /**
     * Kept so callSDK can dismiss a sheet left open by an earlier tap, and so pay and
     * closeActionSheet can close it.
     */
    BottomSheetDialog actionsheet;
    /**
     * Label of the payment method chosen in pay; it decides between the gateway branch and
     * EbankingActivity.
     */
    String buttonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            int c = ActivityCompat.getColor(this, R.color.PrimaryDarkColor);
            window.setStatusBarColor(c);
        }
        setContentView(R.layout.activity_recharge);
        // The extra must be present: the next line and every later step read runtimeRecharge
        // without a null check.
        runtimeRecharge = getIntent().getParcelableExtra("RuntimeRecharge");
        Log.i("runtimeRecharge", runtimeRecharge.toString());

        Toolbar toolbar = findViewById(R.id.recharge_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Recharge");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        operator_name = findViewById(R.id.recharge_operator_name);
        rechargeBtn = findViewById(R.id.recharge_btn);
        amount_et = findViewById(R.id.recharge_amt_txt);
        amnt = findViewById(R.id.amnt);
        receiverPhoneNo = findViewById(R.id.recharge_phone_no);
        numm = findViewById(R.id.num);
        senderMobileNo = findViewById(R.id.mobileNo);
        senderEmailID = findViewById(R.id.email_ID);
        emailch = findViewById(R.id.emailch);
        contactno = findViewById(R.id.contactno);
        amount_spinner = findViewById(R.id.recharge_amt_spinner);
        spinnerContainer = findViewById(R.id.recharge_spinner_container);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        reloadDeno = findViewById(R.id.reloadDeno);
        retrieveContact = findViewById(R.id.retrieveContact);
        btn_sct = findViewById(R.id.btn_sct);


        // Sender mobile and email are prefilled from the values callSDK stored on the last submit
        // that passed every check.
        contactInfo = ContactInfoPreference.getInfo(this);
        senderMobileNo.getEditText().setText(contactInfo.getContactNo());
        senderEmailID.getEditText().setText(contactInfo.getEmailID());


        // The comparison ignores case, so only "1" selects free amount entry.
        isTextFieldRequired = (runtimeRecharge.isTextFieldRequired().equalsIgnoreCase("1"));
        // In spinner mode the button starts disabled, and getDenomination enables it only when at
        // least one denomination comes back.
        enableRechargeBtn(isTextFieldRequired);
        setUpView(isTextFieldRequired);


        receiverPhoneNo.setHint(runtimeRecharge.getHint());
        operator_name.setText(runtimeRecharge.getTitle());
        Drawable opr_icon = ActivityCompat.getDrawable(this, runtimeRecharge.getOperatorIcon());
        operator_name.setCompoundDrawablesWithIntrinsicBounds(opr_icon, null, null, null);
        ((TextView) rechargeBtn.getChildAt(0)).setText(runtimeRecharge.getBtnLabel());

        // One operator title starts with 100 already filled in. This is set before amnt's watcher
        // is attached below, so no validation runs for the preset.
        if (runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")) {
            amnt.setText("100");
        }
        // For one title the receiver field takes text, and its value is checked by the
        // StaticClassUtils check further down instead of by length.
        if (runtimeRecharge.getTitle().equals("Dish Home")) {
            numm.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Reports problems with the sender email as it is typed. Errors are shown on
        // senderEmailID, and callSDK repeats both checks before submitting.
        emailch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input stops here, so the format check below never shows a second error for
                // the same field.
                if (getStringValue(senderEmailID).isEmpty()) {
                    senderEmailID.getEditText().requestFocus();
                    senderEmailID.setError("Empty Field");
                    return;
                } else {
                    senderEmailID.setError(null);
                }
                if (StaticClassUtils.isEmailFormatValid(getStringValue(senderEmailID)) == false) {
                    senderEmailID.setError("Enter valid email id");
                    senderEmailID.getEditText().requestFocus();

                } else {
                    senderEmailID.setError(null);
                }

            }

        });


        // Live checks of the receiver number. Each block below applies to certain operator titles,
        // and the first failing check sets the error and returns, so at most one message shows at
        // a time.
        numm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String receiverNo = getStringValue(receiverPhoneNo);
                if (getStringValue(receiverPhoneNo).isEmpty()) {
                    receiverPhoneNo.setError("Empty Field");
                    receiverPhoneNo.getEditText().requestFocus();
                    return;
                } else {
                    receiverPhoneNo.setError(null);
                }
                // For the four mobile titles the input is switched to digits, and the length must
                // be 10 (local form) or 13 (with the 977 prefix). Any other length fails here,
                // before the prefix checks below run.
                if (runtimeRecharge.getTitle().equals("NTC - Prepaid") || runtimeRecharge.getTitle().equals("NTC - Post Paid") || runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid") || runtimeRecharge.getTitle().equals("NTC-CDMA Recharge")) {

                    numm.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (receiverNo.length() == 10 || receiverNo.length()==13) {
                        receiverPhoneNo.setError(null);
                    } else {
                        receiverPhoneNo.setError("Please enter valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    }
                }

                // This title accepts only exactly 10 digits, and the number must also pass the
                // StaticClassUtils check on the following lines.
                if (runtimeRecharge.getTitle().equals("SMART CELL")) {

                    numm.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (receiverNo.length() != 10) {
                        receiverPhoneNo.setError("Please enter valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        if (StaticClassUtils.isValidSmartCell(receiverNo) == false) {
                            receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                            receiverPhoneNo.getEditText().requestFocus();
                            return;
                        } else {
                            receiverPhoneNo.setError(null);
                        }
                    }
                }

                // Prefix rule for one mobile title: a 10-digit number must start with 984 or 986,
                // and a 13-digit one with 977984 or 977986. For example, a 10-digit number
                // starting 980 fails while one starting 986 passes; other lengths were already
                // rejected above.
                if (runtimeRecharge.getTitle().equals("NTC - Prepaid")) {
                    if (((receiverNo.length() == 10) && (!receiverNo.startsWith("984") && !receiverNo.startsWith("986"))) || ((receiverNo.length() == 13) && (!receiverNo.startsWith("977984") && !receiverNo.startsWith("977986")))) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }


                // Same rule with a single prefix, 985 or 977985. Because && binds tighter than ||,
                // each length is paired with its own prefix test.
                if (runtimeRecharge.getTitle().equals("NTC - Post Paid")) {
                    if (((receiverNo.length() == 10) && !receiverNo.startsWith("985") || ((receiverNo.length() == 13) && !receiverNo.startsWith("977985")))) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }


                // Allowed prefixes are 974 or 975, or 977974 or 977975 for the 13-digit form.
                if (runtimeRecharge.getTitle().equals("NTC-CDMA Recharge")) {
                    if (((receiverNo.length() == 10) && (!receiverNo.startsWith("974") && !receiverNo.startsWith("975")) || ((receiverNo.length() == 13) && ((!receiverNo.startsWith("977974") && !receiverNo.startsWith("977975")))))) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                // Three allowed prefixes, 980, 981 or 982, or the same prefixes after 977 for 13
                // digits.
                if (runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")) {
                    if (((receiverNo.length() == 10) && (!receiverNo.startsWith("980") && !receiverNo.startsWith("981") && !receiverNo.startsWith("982")) || ((receiverNo.length() == 13) && ((!receiverNo.startsWith("977980") && !receiverNo.startsWith("977981") && !receiverNo.startsWith("977982"))) ))) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                // Validity for this title is decided entirely by the StaticClassUtils check; no
                // length rule is applied here.
                if (runtimeRecharge.getTitle().equals("UTL - Pinless")) {
                    if (StaticClassUtils.isUTLValid(receiverNo) == false) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                // The id for this title is checked by StaticClassUtils, and the message asks for
                // an id rather than a mobile number.
                if (runtimeRecharge.getTitle().equals("Dish Home")) {
                    if (StaticClassUtils.isValidDish(receiverNo) == false) {
                        receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid CAS/Chip Id.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                // The three landline-style titles share three checks in order: length 8 or 9, then
                // no leading 0, then length exactly 8. The leading space in the first title string
                // is part of the compared value.
                if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {

                    numm.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if ((receiverNo.length() != 8) && (receiverNo.length() != 9)) {
                        receiverPhoneNo.setError("Please enter 8 digit valid number without 0.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {
                    // A leading 0 gets its own message about the area code. For example, a 9-digit
                    // value starting with 0 fails here, not at the length check after it.
                    if ((receiverNo.length() == 8 && receiverNo.startsWith("0")) || (receiverNo.length() == 9 && (receiverNo.startsWith("0")))) {
                        receiverPhoneNo.setError("Please enter valid number * (E.g. 56 for Chitwan, 1 for Kathmandu)");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }

                if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {
                    // Only 8 digits stay valid: a 9-digit value without a leading 0 passes both
                    // checks above and is rejected here.
                    if ((receiverNo.length() == 9)) {
                        receiverPhoneNo.setError("Please enter 8 digit valid number without 0.");
                        receiverPhoneNo.getEditText().requestFocus();
                        return;
                    } else {
                        receiverPhoneNo.setError(null);
                    }
                }


            }
        });





        // The amount must not be empty in text mode, and for one mobile title it must also fall
        // within a range.
        amnt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In spinner mode amount_et is hidden, so the empty check is skipped.
                if (isTextFieldRequired && getStringValue(amount_et).isEmpty()) {
                    amount_et.setError("Amount is Empty");
                    amount_et.getEditText().requestFocus();
                    return;
                } else {
                    amount_et.setError(null);
                }

                // The typed amount must lie between 10 and 5000. min(a, 5000) equals max(10, a)
                // only inside that range: for 50 both give 50, for 6000 they give 5000 and 6000,
                // and for 5 they give 5 and 10.
                if (runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")) {
                    double amountN = Double.parseDouble(getStringValue(amount_et));
                    if(Math.min(amountN,5000) != Math.max(10,amountN)){
                        amount_et.setError("Please enter amount between Rs 10 and Rs 5000");
                        amount_et.getEditText().requestFocus();
                        return;
                    }else{
                        amount_et.setError(null);
                    }
                }

            }
        });

        // Checks the sender contact number while it is typed: it must not be empty and must have
        // 10 or 13 characters after trimming.
        contactno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String senderNo = getStringValue(senderMobileNo);
                if (getStringValue(senderMobileNo).isEmpty()) {
                    senderMobileNo.setError("Empty Field");
                    senderMobileNo.getEditText().requestFocus();
                    return;
                } else {
                    senderMobileNo.setError(null);
                }
                if ((senderNo.length() != 10) && (senderNo.length() != 13)) {
                    senderMobileNo.setError("Please enter valid contact number.");
                    senderMobileNo.getEditText().requestFocus();
                    return;
                } else {
                    senderMobileNo.setError(null);

                }
            }
        });


        // Opens the contact picker at once if READ_CONTACTS is granted; otherwise it asks first,
        // and onRequestPermissionsResult opens the picker.
        retrieveContact.setOnClickListener(v -> {
            if (ActivityCompat.checkSelfPermission(RechargeActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RechargeActivity.this,new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);

            } else {
                selectContact();
            }
        });


        // Retries the load after a failure or cancel. The icon is hidden while the request runs,
        // and onCancel or onError shows it again.
        reloadDeno.setOnClickListener(v -> {
            getDenomination();
            showReloadImage(false);
        });

    }

    /**
     * Opens the picker only for a granted contact request. Any other outcome, including a denial,
     * shows a dialog explaining why the permission is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CONTACT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            selectContact();
        }else {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Permission should be given for app to retrieve contact form phone.")
                    .setCancelable(false)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }

    /**
     * The picked contact comes back to onActivityResult under PICK_CONTACT as a contact URI.
     */
    private void selectContact(){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    /**
     * Shows exactly one amount input: the spinner container in list mode, or amount_et in text
     * mode. The denomination request starts only in list mode.
     */
    private void setUpView(boolean isTextFieldRequired) {
        if (!(isTextFieldRequired)) {
            getDenomination();
        }

        spinnerContainer.setVisibility(isTextFieldRequired ? View.GONE : View.VISIBLE);
        amount_et.setVisibility(isTextFieldRequired ? View.VISIBLE : View.GONE);
    }

    /**
     * The button's enabled state is set here; callers pass whether a usable amount input exists.
     */
    private void enableRechargeBtn(Boolean isTextRequired) {
        rechargeBtn.setEnabled(isTextRequired);
    }

    /**
     * Loads the operator's allowed amounts into amount_spinner. The spinner is hidden behind a
     * loading label until a callback arrives. On success the button is enabled only if the
     * response has at least one item. On cancel or error the button is disabled and the reload
     * icon is offered.
     */
    private void getDenomination() {
        showLoading(true);
        runtimeRecharge.getDenomination(this, new Batas.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                enableRechargeBtn(result.getPropertyCount() > 0);
                showReloadImage(false);
                List<String> denominations = new ArrayList<>();
                // Each child property is a SoapObject whose "denomination" value becomes one
                // spinner entry, in response order.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    SoapObject soapObject = (SoapObject) result.getProperty(i);
                    denominations.add(getValue(soapObject, "denomination"));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RechargeActivity.this, android.R.layout.simple_list_item_1, denominations);
                amount_spinner.setAdapter(adapter);
                showLoading(false);
            }

            @Override
            public void onCancel() {
                showLoading(false);
                showReloadImage(true);
                enableRechargeBtn(false);
                new AlertDialog.Builder(RechargeActivity.this)
                        .setTitle("Canceled")
                        .setMessage("Canceled by user")
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

            @Override
            public void onError(Spanned message) {
                showLoading(false);
                showReloadImage(true);
                enableRechargeBtn(false);
                new AlertDialog.Builder(RechargeActivity.this)
                        .setTitle("Something went wrong!!")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
        });
    }

    private void showReloadImage(boolean isToShow) {
        reloadDeno.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    private String getValue(SoapObject obj, String property) {
        return Utils.getValue(obj, property);
    }

    /**
     * While loading, the spinner is hidden and the label says so; afterwards the label asks for a
     * selection.
     */
    private void showLoading(boolean isTrue) {
        spinnerLabel.setText(isTrue ? "Loading Amount..." : "Select Amount");
        amount_spinner.setVisibility(isTrue ? View.GONE : View.VISIBLE);
    }


    /**
     * Submits the form. The receiver, amount, email and sender checks mirror the watchers above
     * and stop at the first failure, so nothing is saved until all of them pass. It then stores
     * the sender details, fills runtimeRecharge, writes a report row and shows the payment sheet.
     */
    public void callSDK(View view) {

        if (getStringValue(receiverPhoneNo).isEmpty()) {
            receiverPhoneNo.setError("Empty Field");
            receiverPhoneNo.getEditText().requestFocus();
            return;
        } else {
            receiverPhoneNo.setError(null);
        }

        // Both values are read once, already trimmed; cnum is the sender number used for the
        // length check further down.
        String receiverNo = getStringValue(receiverPhoneNo);
        String cnum = getStringValue(senderMobileNo);

        // The length, prefix and landline rules are the same as in the receiver watcher, in the
        // same order and with the same messages.
        if (runtimeRecharge.getTitle().equals("NTC - Prepaid") || runtimeRecharge.getTitle().equals("NTC - Post Paid") ||  runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")|| runtimeRecharge.getTitle().equals("NTC-CDMA Recharge")) {

            if ((receiverNo.length() == 10) || (receiverNo.length() == 13)) {
                receiverPhoneNo.setError(null);
            } else {
                receiverPhoneNo.setError("Please enter valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            }
        }

        // Unlike the watcher, this path has no separate 10-digit check for this title and relies
        // on the StaticClassUtils check alone.
        if (runtimeRecharge.getTitle().equals("SMART CELL")) {

            if (StaticClassUtils.isValidSmartCell(receiverNo) == false) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }

        }

        if (runtimeRecharge.getTitle().equals("NTC - Prepaid")) {
            if (((receiverNo.length() == 10) && (!receiverNo.startsWith("984") && !receiverNo.startsWith("986"))) || ((receiverNo.length() == 13) && (!receiverNo.startsWith("977984") && !receiverNo.startsWith("977986")))) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals("NTC - Post Paid")) {
            if (((receiverNo.length() == 10) && (!receiverNo.startsWith("985")) || ((receiverNo.length() == 13) && (!receiverNo.startsWith("977985")) )) ) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals("NTC-CDMA Recharge")) {
            if (((receiverNo.length() == 10) && (!receiverNo.startsWith("974") && !receiverNo.startsWith("975")) || ((receiverNo.length() == 13) && ((!receiverNo.startsWith("977974") && !receiverNo.startsWith("977975"))) ))) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")) {
            if (((receiverNo.length() == 10) && (!receiverNo.startsWith("980") && !receiverNo.startsWith("981") && !receiverNo.startsWith("982")) || ((receiverNo.length() == 13) && ((!receiverNo.startsWith("977980") && !receiverNo.startsWith("977981") && !receiverNo.startsWith("977982"))) ))) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals("UTL - Pinless")) {
            if (StaticClassUtils.isUTLValid(receiverNo) == false) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid mobile number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals("Dish Home")) {
            if (StaticClassUtils.isValidDish(receiverNo) == false) {
                receiverPhoneNo.setError("Please enter " + runtimeRecharge.getTitle() + "'s valid CAS/Chip number.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        // For the landline titles, only an 8-digit value without a leading 0 gets past these three
        // checks.
        if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {

            if ((receiverNo.length() != 8) && (receiverNo.length() != 9)) {
                receiverPhoneNo.setError("Please enter 8 digit valid number without 0.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {
            if ((receiverNo.length() == 8 && receiverNo.startsWith("0")) || (receiverNo.length() == 9 && (receiverNo.startsWith("0")))) {
                receiverPhoneNo.setError("Please enter valid number * (E.g. 56 for Chitwan, 1 for Kathmandu)");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }

        if (runtimeRecharge.getTitle().equals(" ADSL Unlimited") || runtimeRecharge.getTitle().equals("NTC - Land Line PSTN") || runtimeRecharge.getTitle().equals("NTC - ADSL Volume Base")) {
            if ((receiverNo.length() == 9)) {
                receiverPhoneNo.setError("Please enter 8 digit valid number without 0.");
                receiverPhoneNo.getEditText().requestFocus();
                return;
            } else {
                receiverPhoneNo.setError(null);
            }
        }



        // The amount checks come after the receiver checks, so a bad receiver number is reported
        // first.
        if (isTextFieldRequired && getStringValue(amount_et).isEmpty()) {
            amount_et.setError("Amount is Empty");
            amount_et.getEditText().requestFocus();
            return;
        } else {
            amount_et.setError(null);
        }

        // Same 10 to 5000 window as in the amount watcher.
        if (runtimeRecharge.getTitle().equals("NCELL - Prepaid/Postpaid")) {
            double amountN = Double.parseDouble(getStringValue(amount_et));
            if(Math.min(amountN,5000) != Math.max(10,amountN)){
                amount_et.setError("Please enter amount between Rs 10 and Rs 5000");
                amount_et.getEditText().requestFocus();
                return;
            }else{
                amount_et.setError(null);
            }
        }
        // The email must be non-empty and pass StaticClassUtils.isEmailFormatValid, the same
        // checks as its watcher.
        if (getStringValue(senderEmailID).isEmpty()) {
            senderEmailID.getEditText().requestFocus();
            senderEmailID.setError("Empty Field");
            return;
        } else {
            senderEmailID.setError(null);
        }
        if (StaticClassUtils.isEmailFormatValid(getStringValue(senderEmailID)) == false) {
            senderEmailID.setError("Enter valid email id");
            senderEmailID.getEditText().requestFocus();
            return;
        } else {
            senderEmailID.setError(null);
        }

        // The sender number must have 10 or 13 characters, the same rule as its watcher.
        if (getStringValue(senderMobileNo).isEmpty()) {
            senderMobileNo.setError("Empty Field");
            senderMobileNo.getEditText().requestFocus();
            return;
        } else {
            senderMobileNo.setError(null);
        }
        if ((cnum.length() != 10) && (cnum.length() != 13)) {
            senderMobileNo.setError("Please enter valid contact number.");
            senderMobileNo.getEditText().requestFocus();
            return;
        } else {
            senderMobileNo.setError(null);

        }


        // Saved only after every check passes; onCreate reads these values back to prefill the
        // next visit.
        ContactInfoPreference.storeInfo(this, getStringValue(senderEmailID), getStringValue(senderMobileNo));
        runtimeRecharge.setSenderMobileNo(getStringValue(senderMobileNo));
        runtimeRecharge.setReceiverMobileNo(getStringValue(receiverPhoneNo));
        runtimeRecharge.setEmailID(getStringValue(senderEmailID));

        // In list mode the amount is the spinner's selected denomination string; in text mode it
        // is the trimmed typed value.
        if (!(isTextFieldRequired)) {
            runtimeRecharge.setAmount(amount_spinner.getSelectedItem().toString());
        } else {
            runtimeRecharge.setAmount(getStringValue(amount_et));
        }

        // The timestamp is formatted with the default locale's date-time style.
        String date_and_time = DateFormat.getDateTimeInstance().format(new Date());

        // One report row per submit, holding the amount, time, receiver and title. It is written
        // before any payment method is picked.
        ContentValues values = new ContentValues();
        values.put("col_amount", runtimeRecharge.getAmount());
        values.put("col_date_and_time", date_and_time);
        values.put("col_destination_no", runtimeRecharge.getReceiverMobileNo());
        values.put("col_operator", runtimeRecharge.getTitle());
        getContentResolver().insert(ReportProvider.Report_URI, values);

        // Dismisses a sheet left from an earlier tap, so only one sheet is on screen.
        if (actionsheet != null) {
            actionsheet.dismiss();
        }

        // Any exception while inflating or wiring the sheet is printed, and the method ends
        // without the remaining listeners set.
        try {
            View bottomSheetAlert = getLayoutInflater().inflate(R.layout.dialog_action_sheet, null);
            actionsheet = new BottomSheetDialog(this);
            actionsheet.setContentView(bottomSheetAlert);
            actionsheet.show();

            // design_bottom_sheet is the Material container that holds the sheet's content; its
            // background is cleared here.
            FrameLayout bottomSheet = actionsheet.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
            TextView btn_sct = bottomSheet.findViewById(R.id.btn_sct_pay);
            TextView btn_mobile = bottomSheet.findViewById(R.id.btn_mobile_pay);
            TextView btn_ebank = bottomSheet.findViewById(R.id.btn_e_pay);
            TextView btn_cancel = bottomSheet.findViewById(R.id.btn_cancel_pay);

            // The three payment buttons share pay, which tells them apart by view id; cancel only
            // closes the sheet.
            btn_sct.setOnClickListener(v -> pay(v));
            btn_mobile.setOnClickListener(v -> pay(v));
            btn_ebank.setOnClickListener(v -> pay(v));
            btn_cancel.setOnClickListener(v -> closeActionSheet(v));
        } catch (Exception m) {
            m.printStackTrace();
        }

    }

    /**
     * Closes the sheet, shows a loading fragment and maps the tapped view's id to buttonText. An
     * id outside the switch leaves buttonText as it was after the previous call.
     */
    private void pay(View v) {

        actionsheet.dismiss();
        LoadingFragment lf = new LoadingFragment();
        lf.show(getSupportFragmentManager(), "call_sdk");
        switch (v.getId()) {
            case R.id.btn_sct_pay:

                buttonText = "SCT NPAY Payment";
                break;


            case R.id.btn_mobile_pay:
                buttonText = "Mobile Payment";
                break;

            case R.id.btn_e_pay:
                buttonText = "E-Banking Payment";
                break;
            default:
                break;
        }

        // Gateway branch: the service is asked for a process id and transaction id first, and a
        // status other than "0" ends with an error dialog.
        if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
            runtimeRecharge.callApiForSDK(this, new Batas.ResultListener() {
                @Override
                public void onResult(SoapObject result) {

                    if(!getValue(result, "status").equalsIgnoreCase("0")){
                        DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.errorText)),
                                getString(R.string.errorTitle),RechargeActivity.this,lf);
                        return;
                    }

                    // PROCESS_ID, SCT_TXN_ID and CostPrice come from the service response;
                    // CostPrice, not the typed amount, becomes PayAmount.
                    String processId = getValue(result, "PROCESS_ID");
                    String sctId = getValue(result, "SCT_TXN_ID");
                    String costPrice = getValue(result, "CostPrice");

                    Log.d(TAG, "onPostExecute: the process id is " + processId);
                    Log.d(TAG, "onPostExecute: the sct id is" + sctId);
                    String mMerchantUsername = "";
                    String mPayAmount = "";
                    String mDescription = "";
                    String mMerchantID = "";
                    String mMerchantTxnID = "";
                    String mProcessID = "";
                    // the payment mode is only set once every parameter has been encoded
                    String mPaymentMode = "";

                    // Description before encoding: an amount of 100 gives "TopUp Amount 100 NPR to
                    // " followed by the receiver number. URLEncoder later turns its spaces into
                    // plus signs.
                    mDescription = "TopUp Amount " + runtimeRecharge.getAmount() + " NPR" + " to " + runtimeRecharge.getReceiverMobileNo();

                    try {
                        mMerchantID = URLEncoder.encode("MERCHANT_ID_PLACEHOLDER", "UTF-8");
                        mMerchantUsername = URLEncoder.encode("MERCHANT_USERNAME_PLACEHOLDER", "UTF-8");
                        mProcessID = URLEncoder.encode(processId, "UTF-8");
                        mPayAmount = URLEncoder.encode(costPrice, "UTF-8");
                        mMerchantTxnID = URLEncoder.encode(sctId, "UTF-8");
                        mDescription = URLEncoder.encode(mDescription, "UTF-8");
                        mPaymentMode = "SCT";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (buttonText.equalsIgnoreCase("SCT NPAY Payment")) {
                        // Parameters are joined as key=value pairs separated by &. Every value
                        // goes through URLEncoder first, and PaymentMode stays empty if encoding
                        // failed.
                        String postDataParams = "ProcessID=" + mProcessID + "&MerchantID=" + mMerchantID + "&MerchantUsername=" + mMerchantUsername + "&PayAmount=" + mPayAmount +
                                "&Description=" + mDescription + "&MerchantTxnID=" + mMerchantTxnID + "&PaymentMode=" + mPaymentMode;

                        // The encoded string goes in the "postdata" extra. The loading fragment is
                        // dismissed before the gateway screen is started for a result.
                        Intent intent = new Intent(RechargeActivity.this, SCTnPay.class);
                        intent.putExtra("postdata", postDataParams);
                        Log.i("RECHARGE_TO_NPAY", "First");
                        DialogUtils.dismissSafelyLoadingFragment(lf);
                        startActivityForResult(intent, SCT_REQUEST_CODE);
                    }
                }

                // Cancel only removes the loading fragment; the sheet was already dismissed at the
                // top of pay.
                @Override
                public void onCancel() {
                    DialogUtils.dismissSafelyLoadingFragment(lf);
                }

                @Override
                public void onError(Spanned message) {
                    // The service error message is shown with an empty title.
                    DialogUtils.showErrorDialog(message, "", RechargeActivity.this, lf);


                }
            });
        } else {

            // Mobile and e-banking branch: the details go to EbankingActivity with empty strings
            // for the account, advance-payment and consumer fields, and "Banking" carries which of
            // the two buttons was tapped.
            Intent intent = new Intent(RechargeActivity.this, EbankingActivity.class);
            intent.putExtra("senderMobileNo", runtimeRecharge.getSenderMobileNo());
            intent.putExtra("receiverPhoneNo", runtimeRecharge.getReceiverMobileNo());
            intent.putExtra("senderEmailID", runtimeRecharge.getEmailID());
            intent.putExtra("amount", runtimeRecharge.getAmount());
            intent.putExtra("operator_no", runtimeRecharge.getOperatorNo());
            intent.putExtra("account", "");
            intent.putExtra("advpay", "");
            intent.putExtra("NEAConsumerID", "");
            intent.putExtra("NEA_OFFICE_CODE", "");
            intent.putExtra("Banking", buttonText);

            Log.i("RECHARGE_TO_EBANKING1", "First");
            DialogUtils.dismissSafelyLoadingFragment(lf);
            actionsheet.dismiss();
            startActivity(intent);


        }
    }

    /**
     * Closes the sheet only; the report row written by callSDK stays.
     */
    private void closeActionSheet(View v) {
        actionsheet.dismiss();

    }


    /**
     * Only RESULT_OK is handled, so a cancelled picker or gateway screen does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case SCT_REQUEST_CODE:
                    // The gateway outcome is shown as it arrives: status code, message, gateway
                    // reference and transaction id, one per line.
                    String statusCode = data.getStringExtra("SCT_STATUS_CODE");
                    String message = data.getStringExtra("SCT_MESSAGE");
                    String gatewayRefNo = data.getStringExtra("SCT_GTWREFNO");
                    String transactionId = data.getStringExtra("SCT_TRANSACTIONID");
                    new AlertDialog.Builder(this)
                            .setMessage(statusCode + "\n" + message + "\n" + gatewayRefNo + "\n" + transactionId)
                            .create()
                            .show();
                    break;

                case PICK_CONTACT:
                    // Collects every phone number stored for the picked contact.
                    final List<String> contacts = new ArrayList<>();
                    String phNumber = null;
                    String name = null;
                    Cursor cursor = null;
                    try {
                        Uri contactUri = data.getData();
                        // The last path segment of the picked contact URI is its contact id, which
                        // selects that contact's phone rows.
                        String id = contactUri.getLastPathSegment();
                        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                        // DISPLAY_NAME is read once from the first row; every row, including the
                        // first, adds its number to contacts.
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            while (!cursor.isAfterLast()) {
                                phNumber = cursor.getString(phoneIdx);
                                contacts.add(phNumber);
                                cursor.moveToNext();
                            }
                        }

                    } catch (Exception e) {
                        // whatever numbers were read are still offered below
                    } finally {
                        // The cursor is closed even when the query or the reading throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                        final CharSequence[] items = new CharSequence[contacts.size()];


                        // Exactly one number fills the field directly after dashes, plus signs and
                        // spaces are removed. For example, +977 followed by ten digits broken up
                        // by spaces and dashes becomes 13 digits starting with 977.
                        if (contacts.size() == 1) {
                            phNumber = contacts.get(0);
                            phNumber = phNumber.replace("-", "").replace("+", "").replace(" ", "");
                            receiverPhoneNo.getEditText().setText(phNumber.trim());
                        } else {
                            // Zero or several numbers show a list dialog. With no phone rows, name
                            // stays null and the title says no numbers were found over an empty
                            // list.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(Html.fromHtml(name != null ? "Select desired number of <br><b>" + name + "</b>" : "No phone Numbers found ! "));

                            // The chosen entry is cleaned the same way as in the single-number
                            // case.
                            builder.setItems(contacts.toArray(items), (dialogInterface, i) -> {
                                String selectedNumber = contacts.get(i);
                                selectedNumber = selectedNumber.replace("-", "").replace("+", "").replace(" ", "");
                                receiverPhoneNo.getEditText().setText(selectedNumber.trim());
                            });
                            builder.create().show();

                        }


                    }
                    break;
            }

        }

    }


    /**
     * Returns the trimmed text of the layout's EditText. Every check and stored value goes through
     * this method, so surrounding spaces never count toward lengths.
     */
    private String getStringValue(TextInputLayout layout) {
        return layout.getEditText().getText().toString().trim();
    }

    /**
     * Finishes the screen without saving anything.
     */
    public void close(View view) {
        finish();
    }
}
