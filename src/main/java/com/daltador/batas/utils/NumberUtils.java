/*
 * Parses numeric text that may contain thousands separators.
 */
package com.daltador.batas.utils;

public class NumberUtils {
    /**
     * Commas are stripped first, so "1,234.5" gives 1234.5; null or unparsable text prints a stack
     * trace and returns 0.
     */
    public static double convertToDouble(String value){
        double returnVal = 0;
        try{
            returnVal = Double.parseDouble(value.replace(",", ""));
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return returnVal;
    }
}
