/*
 * Holds one customer's bill lookup details and sends them to the billing web service through
 * Batas. checkBill reads the logged-in user from the Batham application and builds a "NEABILLInfo"
 * request. That request carries the user's credentials, a millisecond timestamp as the process ID,
 * and the office code, SC number and customer ID. loadBranches sends a bare "NEALocationList"
 * request. The fields travel between screens as a Parcelable, and only the fields set before
 * checkBill go into its request.
 */
package com.daltador.batas.singleton;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltador.batas.Batham;
import com.daltador.batas.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class NEA extends Batas {

    public static final String TAG = "NEA";

    /**
     * Every field defaults to an empty string, so an unset field is sent and parcelled as ""
     * rather than null.
     */
    private String sc_no = "", customerID = "", branch = "", officeCode = "", serviceCharge = "", totalDueAmount = "";

    public static final Creator<NEA> CREATOR = new Creator<NEA>() {
        @Override
        public NEA createFromParcel(Parcel in) {
            return new NEA(in);
        }

        @Override
        public NEA[] newArray(int size) {
            return new NEA[size];
        }
    };

    public String getSc_no() {
        return sc_no;
    }

    public void setSc_no(String sc_no) {
        this.sc_no = sc_no;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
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

    public NEA() {

    }

    /**
     * Fields are read in the order writeToParcel writes them: sc_no, customerID, branch,
     * officeCode, serviceCharge, totalDueAmount. Changing one order without the other scrambles
     * the fields.
     */
    NEA(Parcel in) {
        this.sc_no = in.readString();
        this.customerID = in.readString();
        this.branch = in.readString();
        this.officeCode = in.readString();
        this.serviceCharge = in.readString();
        this.totalDueAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sc_no);
        dest.writeString(customerID);
        dest.writeString(branch);
        dest.writeString(officeCode);
        dest.writeString(serviceCharge);
        dest.writeString(totalDueAmount);
    }

    public void checkBill(Activity activity, ResultListener resultListener) {

        // The activity's application must be Batham, or this cast throws.
        User user = ((Batham) activity.getApplication()).getLoggedInUser();
        SoapObject request = new SoapObject("services", "NEABILLInfo");

        request.addProperty("UserName", user.getUserName());
        request.addProperty("Password", user.getPayCode());
        request.addProperty("agentID", user.getAgentID());
        // A fresh millisecond timestamp gives each request its own process ID.
        request.addProperty("ProcessID", String.valueOf(System.currentTimeMillis()));

        request.addProperty("Office_Code", officeCode);
        request.addProperty("SCNO", sc_no);
        request.addProperty("ConsumerID", customerID);

        // If another request on this object is still running, this one is dropped without any
        // callback.
        call(request, resultListener, "https://billing-api.example/NEAWS/txnservice.asmx");
    }

    public void loadBranches(ResultListener resultListener) {
        SoapObject request = new SoapObject("services", "NEALocationList");
        call(request, resultListener, "https://billing-api.example/NEAWS/txnservice.asmx");
    }

    private String getValue( SoapObject object, String arg ) {
        return Utils.getValue(object, arg);
    }
}
