/*
 * Holds the database name the server requests send, and a JSON parser.
 */
package com.weltanor.chigger.icold2017.Library;

public class Communicator {
    public static String DB = "2017_ICOLD";
    private JSONParser jsonParser = new JSONParser();
}
