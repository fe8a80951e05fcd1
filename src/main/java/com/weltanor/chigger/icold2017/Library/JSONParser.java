package com.weltanor.chigger.icold2017.Library;

/**
 * Held by Communicator's jsonParser field, which is never read; requests parse their replies with
 * org.json directly.
 */
public class JSONParser {

    /**
     * Has no fields, and the constructor does nothing, so creating one has no side effects.
     */
    public JSONParser() {
    }
}
