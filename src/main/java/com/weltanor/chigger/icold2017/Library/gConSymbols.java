/*
 * Holds one public static string constant, Info, set to "i".
 */
package com.weltanor.chigger.icold2017.Library;

public class gConSymbols {
    public static String Info = "i";
}
