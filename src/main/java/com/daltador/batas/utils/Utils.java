/*
 * Hashes text to a hex string and reads SOAP response properties with fallbacks.
 */
package com.daltador.batas.utils;

import java.security.MessageDigest;

import org.ksoap2.serialization.SoapObject;

public class Utils {
    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 uppercase hex characters, or "" if hashing
     * fails.
     */
    public static String sha(String value) {
        MessageDigest messageDigest;
        String hex = "";

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");

            messageDigest.update(value.getBytes("UTF-8"));
            byte[] hash = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking turns a signed byte into 0–255, e.g. -1 becomes 255 and prints as "ff".
                int i = b & 255;
                String hexString = Integer.toHexString(i);


                // Single-digit results are padded so every byte takes two characters: 10 becomes
                // "0a", not "a".
                if (hexString.length() < 2) {

                    sb.append(0);

                }

                sb.append(hexString);
            }
            hex = sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        return hex;
    }

    /**
     * Returns "-" when the property lookup throws, and a single space when the property's text is
     * "anyType{}" in any letter case.
     */
    public static String getValue(SoapObject object, String key) {
        String value = "-";
        try {
            value = object.getPropertyAsString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value.equalsIgnoreCase("anyType{}") ? " " : value;
    }
}
