/*
 * Declares an empty class with no fields or methods.
 */
package com.weltanor.chigger.icold2017.Library;

public class gConContext {
}
