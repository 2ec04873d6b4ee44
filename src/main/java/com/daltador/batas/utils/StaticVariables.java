/*
 * Shared string keys; EMAIL_ID and CONTACT_NO name the SharedPreferences entries used by
 * ContactInfoPreference.
 */
package com.daltador.batas.utils;

public class StaticVariables {
    public final static String status = "status";
    public final static String payCode = "payCode";
    public final static String User_Name = "User_Name";
    public final static String User_Balance = "User_Balance";
    public final static String AgentID = "AgentID";
    public final static String Authentication_Code = "Authentication_Code";
    public final static String SignID = "SignID";
    public final static String ResellerID = "ResellerID";
    public final static String agentCountry = "agentCountry";
    /**
     * Differs from EMAIL_ID only by letter case, so the two are separate keys.
     */
    public final static String Email_id = "Email_id";
    public final static String enableCountries = "enableCountries";

    public final static String EMAIL_ID = "email_id";
    public final static String CONTACT_NO = "contact_no";
}
