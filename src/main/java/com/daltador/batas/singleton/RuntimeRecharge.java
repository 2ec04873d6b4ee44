/*
 * Describes one recharge or bill-payment operator and builds the server requests for it. A static
 * factory groups operator codes into utility, top-up and internet lists. The String constructor
 * runs setOperator to fill that code's display fields: title, hint, button label, icon and
 * operator number. Screens then fill in the payer's data through the setters, and the inherited
 * Transaction methods send the SoapObject built by denominationRequest or sdkRequest. Instances
 * are passed around as Parcelables, so writeToParcel and the Parcel constructor must stay in step.
 */
package com.daltador.batas.singleton;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltador.batas.Batham;
import com.daltador.batas.R;
import com.daltador.batas.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Extends Transaction, so getDenomination and callApiForSDK work on an instance through the two
 * request builders overridden at the end of this class.
 */
public class RuntimeRecharge extends Transaction {
    /**
     * Button labels: codes in the top-up list get RECHARGE_NOW, and every other code matched in
     * setOperator gets PAY_NOW.
     */
    public static final String PAY_NOW = "Pay Now";
    public static final String RECHARGE_NOW = "Recharge Now";
    /**
     * Flag values for getOperators; any other value makes it return null.
     */
    public final static int UTILITY_STATE = 1;
    public final static int TOPUP_STATE = 2;
    public final static int Internet_STATE = 3;
    public static final String KEY_STATE = "key_state";
    /**
     * Operator codes: each is the switch key in setOperator and, once stored in operatorCode, the
     * identity of an instance; the public ones are also used directly as operatorNo.
     */
    private static final String NTCCDMA = "NTCCDMA";
    private static final String SIMTV = "SIMTV";
    private static final String BNCELL = "BNCELL";
    private static final String BT = "BT";
    private static final String UTLP = "UTLP";
    private static final String NTCPSTN = "NTCPSTN";
    private static final String SMART_CELL = "SMART_CELL";
    private static final String NTCPOS = "NTCPOS";
    private static final String NTCADSL = "NTCADSL";
    private static final String NTCADSLVOL = "NTCADSLVOL";
    private static final String DISH_HOME = "DISH_HOME";
    public static final String NEA = "NEA";
    public static final String VIANET = "VIANET";
    public static final String WORLDLINK = "WORLDLINK";
    public static final String SUBISU = "SUBISU";
    public static final String MEROTV = "MEROTV";
    public static final String TAG = "RuntimeRecharge";

    /**
     * Builds a fresh list for the given flag, in the order shown, and constructs each entry from
     * its code so that setOperator has already filled its display fields. An unknown flag, for
     * example 0, falls to default and returns null, so callers must check the result before
     * iterating.
     */
    public static ArrayList<RuntimeRecharge> getOperators(int flag) {
        switch (flag) {
            case UTILITY_STATE:
                ArrayList<RuntimeRecharge> res = new ArrayList<>();
                res.add(new RuntimeRecharge(NEA));
                res.add(new RuntimeRecharge(DISH_HOME));
                res.add(new RuntimeRecharge(SIMTV));
                res.add(new RuntimeRecharge(NTCPSTN));
                return res;
            case TOPUP_STATE:
                ArrayList<RuntimeRecharge> res1 = new ArrayList<>();
                res1.add(new RuntimeRecharge(BT));
                res1.add(new RuntimeRecharge(BNCELL));
                res1.add(new RuntimeRecharge(NTCCDMA));
                res1.add(new RuntimeRecharge(NTCPOS));
                res1.add(new RuntimeRecharge(UTLP));
                res1.add(new RuntimeRecharge(SMART_CELL));
                return res1;
            case Internet_STATE:
                ArrayList<RuntimeRecharge> res2 = new ArrayList<>();
                res2.add(new RuntimeRecharge(NTCADSLVOL));
                res2.add(new RuntimeRecharge(NTCADSL));
                res2.add(new RuntimeRecharge(WORLDLINK));
                res2.add(new RuntimeRecharge(VIANET));
                res2.add(new RuntimeRecharge(SUBISU));
                return res2;
            default:
                break;
        }
        return null;
    }

    /**
     * Required-input flag kept as the string "1" or "0", so it is parcelled with writeString and
     * read back through isTextFieldRequired().
     */
    private String isRequiredTextString = "0";
    /**
     * Display fields are set by setOperator and payer fields by screens before sdkRequest; all
     * start empty rather than null, so a request built before a setter runs carries an empty
     * string.
     */
    String hint = "",
            message = "",
            btnLabel = "", operatorCode = "", receiverMobileNo = "", emailID = "", senderMobileNo = "", denominationID = "", amount = "", neaoffice_code = "", neaconsumer_id = "";
    boolean isTextFieldRequired = false;
    /**
     * Fallback icon kept when setOperator does not recognise the code.
     */
    int operatorIcon = R.mipmap.ic_launcher;
    String title = "";
    ArrayList<Operators> operatorses = new ArrayList<>();
    /**
     * Sent as operator_sno and operator_no. It is usually a numeric string, but five codes use the
     * code itself, and two internet codes share "4", so this value alone does not identify the
     * operator.
     */
    private String operatorNo = "";

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    /**
     * Returns "1" or "0" rather than a boolean.
     */
    public String isTextFieldRequired() {
        return isRequiredTextString;
    }

    /**
     * Maps true to "1" and false to "0".
     */
    public void setIsTextFieldRequired(boolean textFieldRequired) {
        isRequiredTextString = textFieldRequired ? "1" : "0";
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNeaconsumer_id() {
        return neaconsumer_id;
    }

    public void setNeaconsumer_id(String neaconsumer_id) {
        this.neaconsumer_id = neaconsumer_id;
    }

    public String getNeaoffice_code() {
        return neaoffice_code;
    }

    public void setNeaoffice_code(String neaoffice_code) {
        this.neaoffice_code = neaoffice_code;
    }

    public String getDenominationID() {
        return denominationID;
    }

    public void setDenominationID(String denominationID) {
        this.denominationID = denominationID;
    }

    /**
     * Leaves every field at its default, with no operator set and the launcher icon.
     */
    RuntimeRecharge() {

    }

    public String getBtnLabel() {
        return btnLabel;
    }

    public void setBtnLabel(String btnLabel) {
        this.btnLabel = btnLabel;
    }

    public String getReceiverMobileNo() {
        return receiverMobileNo;
    }

    public void setReceiverMobileNo(String receiverMobileNo) {
        this.receiverMobileNo = receiverMobileNo;
    }

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    /**
     * setOperator runs first and fills the display fields from the code; then the code itself is
     * stored. A null code throws NullPointerException from the String switch.
     */
    RuntimeRecharge(String operatorCode) {
        setOperator(operatorCode);
        setOperatorCode(operatorCode);
    }

    public int getOperatorIcon() {
        return operatorIcon;
    }

    public void setOperatorIcon(int operatorIcon) {
        this.operatorIcon = operatorIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    public void setOperatorNo(String operatorNo) {
        this.operatorNo = operatorNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Android's Parcelable contract requires this static field named CREATOR; it rebuilds
     * instances through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<RuntimeRecharge> CREATOR = new Parcelable.Creator<RuntimeRecharge>() {
            @Override
            public RuntimeRecharge createFromParcel(Parcel source) {
                return new RuntimeRecharge(source);
            }

            @Override
            public RuntimeRecharge[] newArray(int size) {
                return new RuntimeRecharge[size];
            }
        };

    /**
     * Writes the inherited state first, then fifteen fields in a fixed order.
     * RuntimeRecharge(Parcel) reads the same fifteen in the same order, so adding or moving a
     * field means changing both, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(hint);
        dest.writeString(message);
        // operatorIcon is the only int and must meet a readInt at the same position.
        dest.writeInt(operatorIcon);
        dest.writeString(title);
        dest.writeString(isRequiredTextString);
        dest.writeString(btnLabel);
        dest.writeString(operatorCode);
        dest.writeString(operatorNo);
        dest.writeString(receiverMobileNo);
        dest.writeString(emailID);
        dest.writeString(senderMobileNo);
        dest.writeString(denominationID);
        dest.writeString(amount);
        dest.writeString(neaconsumer_id);
        dest.writeString(neaoffice_code);
    }

    /**
     * Reads fields in writeToParcel's order; a string written as null comes back as null here, not
     * as the empty default.
     */
    RuntimeRecharge(Parcel parcel) {
        hint = parcel.readString();
        message = parcel.readString();
        operatorIcon = parcel.readInt();
        title = parcel.readString();
        isRequiredTextString = parcel.readString();
        btnLabel = parcel.readString();
        operatorCode = parcel.readString();
        operatorNo = parcel.readString();
        receiverMobileNo = parcel.readString();
        emailID = parcel.readString();
        senderMobileNo = parcel.readString();
        denominationID = parcel.readString();
        amount = parcel.readString();
        neaconsumer_id = parcel.readString();
        neaoffice_code = parcel.readString();
    }

    /**
     * Fills the display fields for one operator code. Most cases set operatorNo to a fixed numeric
     * string, while five set it to their own code. Only one case marks the text field required,
     * and only two copy the button label into message; the rest clear message. An unknown code
     * matches nothing and leaves the fields unchanged, and a null code throws
     * NullPointerException.
     */
    void setOperator(String operatorCode) {
        switch (operatorCode) {

            // The only case that sets isRequiredTextString to "1"; it also copies the label into
            // message.
            case BNCELL: {
                setBtnLabel(RECHARGE_NOW);
                setHint("Enter Mobile No.");
                setOperatorNo("1");
                setTitle("NCELL - Prepaid/Postpaid");
                setIsTextFieldRequired(true);
                setMessage(RECHARGE_NOW);
                setOperatorIcon(R.mipmap.ic_ncell);
            }
            break;
            case BT: {
                setHint("Enter Mobile No.");
                setMessage("");
                setOperatorIcon(R.mipmap.ic_ntc);
                setIsTextFieldRequired(false);
                setTitle("NTC - Prepaid");
                setOperatorNo("2");
                setBtnLabel(RECHARGE_NOW);
            }
            break;
            case NTCPOS: {
                setHint("Enter Mobile No.");
                setMessage("");
                setIsTextFieldRequired(false);
                setTitle("NTC - Post Paid");
                setOperatorNo("3");
                setBtnLabel(RECHARGE_NOW);
                setOperatorIcon(R.mipmap.ic_ntc);
            }
            break;

            case NTCCDMA: {
                setHint("Enter Mobile No.");
                setTitle("NTC-CDMA Recharge");
                setOperatorIcon(R.mipmap.ic_cdma);
                setIsTextFieldRequired(false);
                setBtnLabel(RECHARGE_NOW);
                setOperatorNo("6");
                setMessage("");
            }
            break;
            case UTLP: {
                setHint("Enter Phone No.");
                setTitle("UTL - Pinless");
                setMessage("");
                setOperatorNo("11");
                setIsTextFieldRequired(false);
                setBtnLabel(RECHARGE_NOW);
                setOperatorIcon(R.mipmap.ic_utl);
            }
            break;
            case NTCPSTN: {
                setHint("Enter LandLine No.");
                setTitle("NTC - Land Line PSTN");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo("5");
                setOperatorIcon(R.mipmap.ic_ntc);
            }
            break;
            case SIMTV: {
                setHint("Enter Chip No.");
                setTitle("SIM TV Recharge");
                setIsTextFieldRequired(false);
                setBtnLabel(PAY_NOW);
                setOperatorNo("13");
                setMessage("");
                setOperatorIcon(R.mipmap.ic_simtv);
            }
            break;
            // Shares operatorNo "4" with the volume-based case below, so only operatorCode tells
            // the two instances apart.
            case NTCADSL: {
                setBtnLabel(PAY_NOW);
                setHint("Enter LandLine No.");
                setTitle(" ADSL Unlimited");
                setMessage(PAY_NOW);
                setOperatorNo("4");
                setIsTextFieldRequired(false);
                setOperatorIcon(R.mipmap.nt_adsl);
            }
            break;
            case NTCADSLVOL: {
                setHint("Enter Phone No.");
                setIsTextFieldRequired(false);
                setMessage("");
                setOperatorNo("4");
                setBtnLabel(PAY_NOW);
                setTitle("NTC - ADSL Volume Base");
                setOperatorIcon(R.mipmap.nt_adsl);
            }
            break;
            // Uses its own code as operatorNo, as do the four cases after SMART_CELL.
            case NEA: {
                setHint("Enter SC No.");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo(NEA);
                setTitle("Nepal Electricity Authority");
                setOperatorIcon(R.mipmap.ic_nea);
            }
            break;
            case DISH_HOME: {
                setHint("Enter Chip/CAS ID.");
                setIsTextFieldRequired(false);
                setMessage("");
                setOperatorNo("9");
                setTitle("Dish Home");
                setBtnLabel(PAY_NOW);
                setOperatorIcon(R.mipmap.ic_dishhome);
            }
            break;
            case SMART_CELL:
                setHint("Enter mobile no.");
                setMessage("");
                setIsTextFieldRequired(false);
                setTitle("SMART CELL");
                setOperatorNo("12");
                setBtnLabel(RECHARGE_NOW);
                setOperatorIcon(R.mipmap.icon_smartcell);
                break;
            case VIANET:
                setHint("Enter Vianet ID.");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo(VIANET);
                setTitle("Vianet Bill Payment");
                // These cases take their icons from drawable resources, and the earlier ones from
                // mipmap.
                setOperatorIcon(R.drawable.ic_logo_vainet);
                break;
            case WORLDLINK:
                setHint("Enter Worldlink User ID.");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo(WORLDLINK);
                setTitle("Worldlink Bill Payment");
                setOperatorIcon(R.drawable.icon_world_link);
                break;
            case SUBISU:
                setHint("Enter Subisu User ID.");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo(SUBISU);
                setTitle("Subisu Bill Payment");
                setOperatorIcon(R.drawable.subisu);
                break;
            case MEROTV:
                setHint("Enter MeroTV User ID.");
                setIsTextFieldRequired(false);
                setMessage("");
                setBtnLabel(PAY_NOW);
                setOperatorNo(MEROTV);
                setTitle("MeroTV Bill Payment");
                setOperatorIcon(R.drawable.merotv);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the DenominationList request for this operator. The signature hashes userName +
     * signID + transId joined with no separator; for example user "demo_user", signID "S1" and
     * transId "123" hash "demo_userS1123". The activity's application must be a Batham, or the
     * cast fails, and if getLoggedInUser returns null, user.getSignID throws NullPointerException.
     */
    @Override
    public SoapObject denominationRequest(Activity activity) {
        Batham batham = ((Batham) activity.getApplication());
        User user = batham.getLoggedInUser();
        // The same string is hashed and sent as transId; two calls within one millisecond produce
        // the same id.
        String transactionId = String.valueOf(System.currentTimeMillis());
        String signatureID = user.getSignID();
        String userName = user.getUserName();
        String signature = Utils.sha(userName + signatureID + transactionId);
        SoapObject soapObject = new SoapObject("WebServices", "DenominationList");
        soapObject.addProperty("username", userName);
        soapObject.addProperty("country_name", "Nepal");
        soapObject.addProperty("operator_sno", getOperatorNo());
        soapObject.addProperty("signature", signature);
        soapObject.addProperty("transId", transactionId);
        return soapObject;
    }

    /**
     * Builds the international_transfer request that performs the payment. The PIN is hashed first
     * with the user name, and that hash is then combined as userName + hashedPin + transId for the
     * signature. Receiver number, amount, sender details and, where used, neaconsumer_id and
     * neaoffice_code come from the setters, so screens must set them before calling; unset ones go
     * out as empty strings.
     */
    @Override
    public SoapObject sdkRequest(Activity activity) {
        String transactionId = String.valueOf(System.currentTimeMillis());
        Batham batham = ((Batham) activity.getApplication());
        User user = batham.getLoggedInUser();
        String userName = user.getUserName();
        // For example "demo_user" and PIN "1234" give sha("demo_user1234"); this hash, not the raw
        // PIN, is sent as pincode and fed into the signature.
        String pinCode = Utils.sha(userName + user.getPinCode());
        String signature = Utils.sha(userName + pinCode + transactionId);
        SoapObject soapObject = new SoapObject("WebServices", "international_transfer");
        // The payCode sent is the user's agent id, not User.getPayCode().
        String payCode = user.getAgentID();
        String neaoffice_code = getNeaoffice_code();
        String neaconsumer_id = getNeaconsumer_id();

        soapObject.addProperty("partnertxn_no", transactionId);
        soapObject.addProperty("user_id", "YOUR_USER_ID");
        soapObject.addProperty("pincode", pinCode);
        soapObject.addProperty("user_name", userName);
        soapObject.addProperty("reseller_id", "6");
        soapObject.addProperty("mobile_no", getReceiverMobileNo());
        soapObject.addProperty("country_name", "Nepal");
        // The value sent as denomination_id is whatever setAmount stored.
        soapObject.addProperty("denomination_id", getAmount());
        soapObject.addProperty("operator_no", getOperatorNo());
        soapObject.addProperty("signature", signature);
        soapObject.addProperty("payCode", payCode);
        soapObject.addProperty("senderMobileNumber", getSenderMobileNo());
        soapObject.addProperty("senderemail", getEmailID());
        soapObject.addProperty("PaymentType", "NPAY");
        soapObject.addProperty("NEAConsumerID", neaconsumer_id);
        soapObject.addProperty("NEA_OFFICE_CODE", neaoffice_code);
        return soapObject;
    }


}
