/*
 * Holds one conference day with its id and display text, plus optionally a weekday and hall number
 * (null and 0 under the two-argument constructor).
 */
package com.weltanor.chigger.icold2017.Objects;

public class Day {
    private Long id;
    private String day, dayOfWeek;
    private int hall;

    public Day(Long id, String day){
        this.id = id;
        this.day = day;
    }

    public Day(Long id, String day, String dayOfWeek, int hall){
        this.id = id;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.hall = hall;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return day;
    }

    /**
     * Takes the first six characters of the day text, so text shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getDate() {
        return day.substring(0,6);
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public int getHall() {
        return hall;
    }
}
