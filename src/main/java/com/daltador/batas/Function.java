/*
 * Static helpers read the device's telephony service, sort a phone number into text labels by its
 * leading digits, and format today's date; one instance method hashes text into an uppercase hex
 * SHA-256 string. The helpers share no state. The constructor keeps a context, but no method reads
 * it: the telephony helpers take their own context, and the others need none.
 */
package com.daltador.batas;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Function
{
    Context context;

    private static final String TAG = "Function";
    private long  time = 0;
    private long  toastTime = 0;

    public Function(Context context) {
        this.context = context;
    }

    public Function() {
    }


    /**
     * True only for the GSM phone type. CDMA, SIP or no phone give false. There is no try block
     * here, so any exception reaches the caller.
     */
    public static boolean isSIMGSM(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
        { return true;
        }
        else{
            return false;
        }
    }


    public static String getOperatorName(Context context){

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String operatorName = telephonyManager.getNetworkOperatorName();
            String operatorISOCountryCode = telephonyManager.getNetworkOperator();
            String simOperatorISOCountry =  telephonyManager.getSimOperator();
            String simOperatorName =  telephonyManager.getSimOperatorName();
            // Any one match is enough: either operator name compared without regard to case, or
            // either numeric operator code from the network or the SIM.
            if(operatorName.equalsIgnoreCase("NCELL") || operatorISOCountryCode.equalsIgnoreCase("42902") || simOperatorISOCountry.equalsIgnoreCase("42902") ||  simOperatorName.equalsIgnoreCase("Ncell")){
                return "NCELL";
            }
            else
                return "NOTNCELL";
        }
        catch (Exception e){
            // An empty string marks a failure, such as a null manager or a null getter result, and
            // keeps it apart from the two labels.
            return "";
        }
    }

    /**
     * Checks go in order: three-digit prefixes and their six-character country-code forms, then a
     * leading "0". For example, "9851234567" has the prefix "985" and gets the postpaid label.
     * Input shorter than six characters makes substring throw before any check runs.
     */
    public static String IdentifyOperator(String topupNumber){
        String firstchar = topupNumber.substring(0,1);
        String prefix = topupNumber.substring(0,3);
        String prefixWithCountryCode = topupNumber.substring(0,6);
        if(prefix.equalsIgnoreCase("980") || prefix.equalsIgnoreCase("981") || prefix.equalsIgnoreCase("982") || prefixWithCountryCode.equalsIgnoreCase("977980") || prefixWithCountryCode.equalsIgnoreCase("977981") || prefixWithCountryCode.equalsIgnoreCase("977982")){
            return "Ncell";
        }
        else
        {
            if(prefix.equalsIgnoreCase("984") || prefix.equalsIgnoreCase("986") || prefixWithCountryCode.equalsIgnoreCase("977984") || prefixWithCountryCode.equalsIgnoreCase("977986")){
                return "NTC Prepaid";
            }
            else {

                if(prefix.equalsIgnoreCase("985") || prefixWithCountryCode.equalsIgnoreCase("977985"))
                {
                    return "NTC Postpaid";
                }
                else if( firstchar.equalsIgnoreCase("0")){
                    return "PSTN";
                }
                else
                {
                    return "Invalid Number";
                }

            }

        }

    }

    public static String getCurrentDate(){
        // A new formatter is built on each call and uses the default time zone, giving a
        // four-digit year, two-digit month and two-digit day joined by hyphens.
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());

    }


    public String myEncrypt(String text){

        String temp = "";
        StringBuffer hexString = new StringBuffer();
        try {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes("UTF-8"));
        byte[] passBytes = md.digest();
        for (int i = 0; i < passBytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0–255. For example, byte -1 becomes
            // 255, which gives "ff", and byte 10 gives "a", which is then padded to "0a".
            temp = Integer.toHexString(passBytes[i] & 0xff);
            if (temp.length() < 2)
                hexString.append("0");
                // This runs for every byte whatever the indentation suggests; only the zero
                // padding above is conditional.
                hexString.append(temp);
            }
         // The 32 digest bytes become 64 hex characters, uppercased.
         temp = hexString.toString().toUpperCase();
        }
        catch (Exception e){
            // A null text or a missing algorithm lands here and yields an empty string.
            return "";
        }
        return temp;
    }

}
