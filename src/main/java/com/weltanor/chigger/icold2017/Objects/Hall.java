/*
 * Pairs a hall's id with its name; both are set once and only read afterwards.
 */
package com.weltanor.chigger.icold2017.Objects;

public class Hall {
    private Long id;
    private String name;

    public Hall(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getHallName() { return name; }

    public Long getHallId() {return id;}
}
