/*
 * Holds one programme session for timetable and list views. The start and end times are kept as
 * text and getTime joins them. The hall, day, type, abstract and search name come only from the
 * constructors that take them.
 */
package com.weltanor.chigger.icold2017.Objects;

import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Length in minutes is only computed by the constructor that parses times; the timeline colour is
 * set by that one and by the eleven-argument one. Otherwise both stay 0.
 */
public class Session {
    private String type, name, nameSearch, timeFrom, timeTo, abstracts, date, hallName;
    private Long id, id_day, id_hall;
    private int timeline;
    private int length;

    public Session(Long id,Long id_hall, Long id_day, String name, String timeFrom, String timeTo, String type, String timeline, String abstracts, String date, String hallName){
        this.id = id;
        this.id_hall = id_hall;
        this.id_day = id_day;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.type = type;
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot read, so a bad colour makes construction
        // fail.
        this.timeline = Color.parseColor(timeline);
        this.abstracts = abstracts;
        this.date = date;
        this.hallName = hallName;
    }

    public Session(Long id, String name, String timeFrom, String timeTo, String hallName, String date){
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.hallName = hallName;
        this.date = date;
    }

    public Session(Long id, String name, String timeFrom, String timeTo, String hallName, String date, String nameSearch){
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.hallName = hallName;
        this.date = date;
        this.nameSearch = nameSearch;
    }

    /**
     * Takes the type first, unlike the other constructors. Both times must start with text
     * matching "HH:mm", or parse throws ParseException.
     */
    public Session(String type, Long id, String name, String timeline, String timeFrom, String timeTo) throws ParseException {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.timeline = Color.parseColor(timeline);
        this.type = type;
        // Parsing both times with one pattern puts them on the same base date, so their difference
        // is the clock gap alone.
        SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm");
        Date time_to = dateFormat.parse(timeTo);
        Date time_from = dateFormat.parse(timeFrom);

        // Dividing the milliseconds by 60000 gives whole minutes: 09:30 to 11:00 is 5,400,000 ms,
        // so length is 90. An end before the start gives a negative length.
        this.length = (int) ((time_to.getTime()-time_from.getTime())/60000);
    }

    public Long getId() {
        return id;
    }

    public Long getIdHall() {
        return id_hall;
    }

    public Long getIdDay() {
        return id_day;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getName(){
        return name;
    }

    public String getNameSearch() {return nameSearch; }

    /**
     * For 09:00 and 10:30 this returns "09:00 - 10:30".
     */
    public String getTime(){
        return timeFrom+" - "+timeTo;
        }

    public String getType() {
        return type;
    }

    public int getTimeline() {
        return timeline;
    }

    public String getAbstracts(){
        return abstracts;
    }

    public String getDate() {
        return date;
    }

    public String getHallName() {
        return hallName;
    }

    public int getLength() {
        return length;
    }
}
