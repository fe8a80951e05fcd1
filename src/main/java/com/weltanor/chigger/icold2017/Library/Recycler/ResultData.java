/*
 * Declares an empty final class with no fields or methods.
 */
package com.weltanor.chigger.icold2017.Library.Recycler;

public final class ResultData {
}
