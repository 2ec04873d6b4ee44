/*
 * Holds a contact email and phone number that can be passed between Android components as a
 * Parcelable and saved to the app's default SharedPreferences. getInfo and storeInfo read and
 * write the same two keys from StaticVariables, so a value stored by storeInfo comes back through
 * getInfo. The Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.daltador.batas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

public class ContactInfoPreference implements Parcelable {
    String emailID;
    String contactNo;

    /**
     * Starts both fields as "", the same default getInfo uses when a key has never been stored.
     */
    public ContactInfoPreference(){
        emailID = "";
        contactNo = "";
    }
    /**
     * Reads emailID and then contactNo, the order writeToParcel writes them; swapping either side
     * would swap the two values.
     */
    protected ContactInfoPreference(Parcel in) {
        emailID = in.readString();
        contactNo = in.readString();
    }

    /**
     * Builds a fresh instance from the default preferences, so a missing key gives "" rather than
     * null.
     */
    public static ContactInfoPreference getInfo(Context context){
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(context);
        ContactInfoPreference contactInfo = new ContactInfoPreference();
        contactInfo.setEmailID(prefsPrivate.getString(StaticVariables.EMAIL_ID, ""));
        contactInfo.setContactNo(prefsPrivate.getString(StaticVariables.CONTACT_NO, ""));
        return contactInfo;
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getInfo call right after sees the new values.
     */
    public static void storeInfo(Context context, String emailID, String contactNo){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(StaticVariables.EMAIL_ID, emailID);
        editor.putString(StaticVariables.CONTACT_NO, contactNo);
        editor.apply();
    }



    public static final Creator<ContactInfoPreference> CREATOR = new Creator<ContactInfoPreference>() {
        @Override
        public ContactInfoPreference createFromParcel(Parcel in) {
            return new ContactInfoPreference(in);
        }

        @Override
        public ContactInfoPreference[] newArray(int size) {
            return new ContactInfoPreference[size];
        }
    };

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    /**
     * Returns 0 because the parcel holds only two strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(emailID);
        parcel.writeString(contactNo);
    }
}
