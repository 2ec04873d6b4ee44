/*
 * Holds the agent's identity and account details, signs and sends the Authenticate request, and
 * records the response. login uses userID, PIN and imeiCode set beforehand. storeUserInfo copies a
 * response's values into this object and registers it with the Batham application as the logged-in
 * user, which RuntimeRecharge reads to sign its requests. Two static helpers separately save and
 * restore an email and contact number through default SharedPreferences. The object is a
 * Parcelable whose write and read orders must match.
 */
package com.daltador.batas.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.daltador.batas.Batham;
import com.daltador.batas.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class User extends Batas {

    /**
     * Defaults hold until the setters run; imeiCode alone has none and stays null until
     * setImeiCode is called.
     */
    String userID = "demo_agent";
    String pinCode = "YOUR_PIN_CODE";
    String agentID = "";
    String userName = "demo_user";
    String userBalance = "";
    String emailID = "";
    String resellerID = "";
    String signID = "";
    String authenticationCode = "";
    String agentCountry = "";
    String enabledCountries = "";
    String status = "";
    String payCode = "";
    String contactNo = "";
    String email = "";
    String imeiCode;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getResellerID() {
        return resellerID;
    }

    public void setResellerID(String resellerID) {
        this.resellerID = resellerID;
    }

    public String getSignID() {
        return signID;
    }

    public void setSignID(String signID) {
        this.signID = signID;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }

    public String getAgentCountry() {
        return agentCountry;
    }

    public void setAgentCountry(String agentCountry) {
        this.agentCountry = agentCountry;
    }

    public String getEnabledCountries() {
        return enabledCountries;
    }

    public void setEnabledCountries(String enabledCountries) {
        this.enabledCountries = enabledCountries;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public User() {
        super();
    }

    /**
     * Creates instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Writes sixteen strings, imeiCode first; User(Parcel) reads the same sixteen in the same
     * order, so both lists must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imeiCode);
        dest.writeString(userID);
        dest.writeString(pinCode);
        dest.writeString(agentID);
        dest.writeString(userName);
        dest.writeString(userBalance);
        dest.writeString(emailID);
        dest.writeString(resellerID);
        dest.writeString(signID);
        dest.writeString(authenticationCode);
        dest.writeString(agentCountry);
        dest.writeString(enabledCountries);
        dest.writeString(status);
        dest.writeString(payCode);
        dest.writeString(contactNo);
        dest.writeString(email);


    }

    /**
     * Lets the superclass read its part first, then reads the sixteen strings in write order; a
     * null written for imeiCode comes back as null.
     */
    protected User(Parcel in) {
        super(in);
        imeiCode = in.readString();
        userID = in.readString();
        pinCode = in.readString();
        agentID = in.readString();
        userName = in.readString();
        userBalance = in.readString();
        emailID = in.readString();
        resellerID = in.readString();
        signID = in.readString();
        authenticationCode = in.readString();
        agentCountry = in.readString();
        enabledCountries = in.readString();
        status = in.readString();
        payCode = in.readString();
        contactNo = in.readString();
        email = in.readString();
    }

    public String getImeiCode() {
        return imeiCode;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public String getUserID() {
        return userID;
    }
    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;

    }

    /**
     * Builds and sends the Authenticate request through the inherited call. The PIN is hashed as
     * sha(userID + PIN) and the signature as sha(userID + hashedPin + transId), where transId is
     * the current time in milliseconds. For example userID "demo_agent" and PIN "1234" first hash
     * "demo_agent1234". Unlike RuntimeRecharge's builders, this keys on userID, not userName.
     */
    public void login(final ResultListener listener) {
        String transId = String.valueOf(System.currentTimeMillis());
        String pinCode = Utils.sha(userID + getPinCode());
        String signature = Utils.sha(userID + pinCode + transId);
        SoapObject request = new SoapObject("WebServices", "Authenticate");
        request.addProperty("IMEI_CODE", getImeiCode());
        request.addProperty("USER_ID", getUserID());
        request.addProperty("PinCode", pinCode);
        request.addProperty("signature", signature);
        request.addProperty("Transaction_Id", transId);
        // GeoPositions is always sent empty.
        request.addProperty("GeoPositions", "");
        call(request, listener, "https://txnhost.example/MobileService/txnservice.asmx?");
    }
    /**
     * Saves only the email and contact number, under "email_id" and "contact_no". apply writes to
     * disk asynchronously, but reads through the same preferences see the new values at once.
     */
    public static void setUser(Context context, String email,
                               String contactNo) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("email_id", email);
        editor.putString("contact_no", contactNo);

        editor.apply();
    }
    /**
     * Returns a new User, not the logged-in one, with only emailID and contactNo taken from
     * preferences, or empty when absent. The stored email lands in emailID, while the email field
     * keeps its default.
     */
    public static User getCurrentUser(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        User result = new User();
        result.setEmailID(pref.getString("email_id", ""));
        result.setContactNo(pref.getString("contact_no", ""));
        return result;
    }

    /**
     * Copies login response values into this object, then registers it with the application and
     * sets the login status to true. The fields are filled before setUser, so the registered
     * object is already complete. Keys must match the response exactly as written, and userID,
     * pinCode, imeiCode, contactNo and email are left untouched.
     */
    public void storeUserInfo(SoapObject object, AppCompatActivity activity) {
        Batham batham = ((Batham) activity.getApplication());
        setAgentID(getValue(object, "AgentID"));
        setUserName(getValue(object, "User_Name"));
        setUserBalance(getValue(object, "User_Balance"));
        setEmailID(getValue(object, "Email_id"));
        setResellerID(getValue(object, "ResellerID"));
        setSignID(getValue(object, "SignID"));
        setAuthenticationCode(getValue(object, "Authentication_Code"));

        setAgentCountry(getValue(object, "agentCountry"));
        setEnabledCountries(getValue(object, "enableCountries"));
        setStatus(getValue(object, "status"));
        setPayCode(getValue(object, "payCode"));
        batham.setUser(this);
        batham.setLoginStauts(true);
    }

    /**
     * Every key in storeUserInfo goes through this one lookup.
     */
    private String getValue(SoapObject object, String key) {
        return Utils.getValue(object, key);
    }
}
