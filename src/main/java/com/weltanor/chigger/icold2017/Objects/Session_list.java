/*
 * A lighter session record for lists, holding the id, name, times and type, plus the hall name and
 * day under the seven-argument constructor; the five-argument constructor leaves those two null.
 */
package com.weltanor.chigger.icold2017.Objects;

public class Session_list {
    private Long id;
    private String name, timeFrom, timeTo, type, hallName, day;

    public Session_list(Long id, String name, String timeFrom, String timeTo, String type) {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.type = type;
    }

    /**
     * Takes the day second, before the name, unlike the field order.
     */
    public Session_list(Long id, String day, String name, String timeFrom, String timeTo, String type, String hallName) {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.type = type;
        this.hallName = hallName;
        this.day = day;
    }

    public Long getId() {
        return id;
    }

    public String getName(){ return  name; }

    /**
     * Joins the two times with " - ", for example "14:00 - 15:30".
     */
    public String getTime(){
        return timeFrom+" - "+timeTo;
        }

    public String getType() {
        return type;
    }

    public String getHallName() {
        return hallName;
    }

    public String getDay(){ return day; }

}
