/*
 * Contract for items shown as two text lines with a Long id.
 */
package com.weltanor.chigger.icold2017.Interfaces;

public interface ITwoLineButton {
    String firstLine();

    String secondLine();

    Long getId();
}
