/*
 * Static format checks that match a whole string against a regular expression, compiling the
 * pattern again on each call. Each uses matches(), so the entire input must fit, and a null
 * argument throws a NullPointerException.
 */
package com.daltador.batas.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticClassUtils {
    public static boolean isEmailFormatValid(String value){
        Pattern pattern;
        Matcher matcher;

        final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@([a-z0-9-]+\\.)+[a-z]+";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);

        matcher = pattern.matcher(value);
        return matcher.matches();
    }


    /**
     * Ten digits: '9', then 6, 7 or 8, then eight more digits.
     */
    public static boolean isValidMobile(String value) {
        final String MOBILE_PATTERN = "([9][678][0-9]{8})";
        Pattern pattern = Pattern.compile(MOBILE_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    /**
     * Accepts integer strings from 600 to 30000 without leading zeros: 600–999, 1000–9999,
     * 10000–29999 or exactly 30000; "30001" and "0600" fail.
     */
    public static boolean isValidSubisuAmount(String value) {
        final String SUBISU_AMOUNT_PATTERN = "([6789][0-9][0-9]|[1-9][0-9]{3}|[12][0-9]{4}|[3][0]{4})";
        Pattern pattern = Pattern.compile(SUBISU_AMOUNT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();

    }

    /**
     * Ten digits: '9', then 6 or 8, then one of 0, 1, 2, 8 or 9, then seven digits.
     */
    public static boolean isValidSmartCell(String value) {
        final String SMART_CELL_PATTERN = "([9][68][01289][0-9]{7})";
        Pattern pattern = Pattern.compile(SMART_CELL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();

    }

    /**
     * Accepts the same 600–30000 range as isValidSubisuAmount, since matches() already requires
     * the whole string.
     */
    public static boolean isSubisuValid(String  normalizedAmount)
    {
        final String SUBISU_AMOUNT_PATTERN = "^([6][0-9][0-9]|[7-9][0-9][0-9]|[1-9][0-9][0-9][0-9]|[1-2][0-9][0-9][0-9][0-9]|[3][0][0][0][0])$";
        Pattern pattern = Pattern.compile(SUBISU_AMOUNT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(normalizedAmount);
        return m.matches();

    }

    /**
     * True only when the value begins with '0': one or more zeros, up to nine characters of any
     * kind except line breaks, then optional zeros, so "0500" matches and "500" does not.
     */
    public static boolean isValidNEAAmount(String value) {
        final String LEADING_ZERO_PATTERN = "[0]+(.){0,9}[0]*";
        Pattern pattern = Pattern.compile(LEADING_ZERO_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();

    }

    /**
     * Either '0' plus eight digits (nine characters) or "972" plus seven digits (ten characters).
     */
    public static boolean isUTLValid(String value) {
        final String UTL_PATTERN = "([0][0-9]{8}|[9][7][2][0-9]{7})";
        Pattern pattern = Pattern.compile(UTL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();

    }

    /**
     * Four forms: "719" plus eight digits, '0' then 2 or 7 plus nine digits, "007" plus eight
     * digits, or '0' then C or X (either case) plus eight letters or digits.
     */
    public static boolean isValidDish(String value) {
        final String DISH_ID_PATTERN = "([7][1][9][0-9]{8}|[0][27][0-9]{9}|[0][0][7][0-9]{8}|[0][CX][a-zA-Z0-9]{8})";
        Pattern pattern = Pattern.compile(DISH_ID_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();

    }

    /**
     * Full form of three digits, a dot, two digits, a dot and three or more letters or digits,
     * e.g. "123.45.67A".
     */
    public static boolean ValidNEA(String value) {
        final String SC_NO_PATTERN = "([0-9]{3}[.][0-9]{2}[.][0-9A-Za-z]{3,})";
        Pattern pattern = Pattern.compile(SC_NO_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    /**
     * This and the next three methods match successive partial forms of ValidNEA's pattern: "123",
     * "123.", "123.45" and "123.45.".
     */
    public static boolean ValidNEAFirstGroup(String value) {
        final String SC_NO_PREFIX_PATTERN = "([0-9]{3})";
        Pattern pattern = Pattern.compile(SC_NO_PREFIX_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    public static boolean ValidNEAFirstDecimal(String value) {
        final String SC_NO_PREFIX_PATTERN = "([0-9]{3}[.])";
        Pattern pattern = Pattern.compile(SC_NO_PREFIX_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    public static boolean ValidNEASecondGroup(String value) {
        final String SC_NO_PREFIX_PATTERN = "([0-9]{3}[.][0-9]{2})";
        Pattern pattern = Pattern.compile(SC_NO_PREFIX_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    public static boolean ValidNEASecondDecimal(String value) {
        final String SC_NO_PREFIX_PATTERN = "([0-9]{3}[.][0-9]{2}[.])";
        Pattern pattern = Pattern.compile(SC_NO_PREFIX_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(value);
        return m.matches();
    }
}
