/*
 * Holds one talk in the programme, with its fields filled according to the constructor used:
 * session id, times and speakers; a speaker text and search name; or hall, day and weekday for
 * placing the talk in time. Any field a constructor does not take stays null.
 */
package com.weltanor.chigger.icold2017.Objects;

import java.util.List;

public class Presentation {
    private String name, abstracts, time, speakersName, nameSearch, time_from, time_to, hall_name,day, dayOfWeek;
    private List<Participant> speaker;
    private Long id, idSession;
    private Boolean inPersonal;


    /**
     * This is the only constructor that sets inPersonal, which the inPersonal() getter needs.
     */
    public Presentation(Long id,Long idSession, String name, String time_from, String time_to, List<Participant> speaker, String abstracts, Boolean inPersonal) {
        this.id = id;
        this.idSession = idSession;
        this.name = name;
        this.time_from = time_from;
        this.time_to = time_to;
        this.abstracts = abstracts;
        this.speaker = speaker;
        this.inPersonal = inPersonal;
    }

    /**
     * The last String argument is never read.
     */
    public Presentation(Long id, String name, String speakersList, String nameSearch, String unused) {
        this.id = id;
        this.name = name;
        this.speakersName = speakersList;
        this.nameSearch = nameSearch;
    }

    public Presentation(Long id, String name, String time_from, String time_to, String time, String hall, String day, String dayOfWeek){
        this.id = id;
        this.name = name;
        this.time_from = time_from;
        this.time = time;
        this.time_to = time_to;
        this.hall_name = hall;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
    }

    public Presentation(Long id, Long idSession, String name, List<Participant> speaker) {
        this.id = id;
        this.idSession = idSession;
        this.name = name;
        this.speaker = speaker;
    }

    public Presentation(Long id, String name){
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public String getDay(){return day;}
    public String getTime_from() {
        return time_from;
    }
    /**
     * Returns time_from + " (" + time + " "; for 10:00 and a time of 20 it returns "10:00 (20 ".
     * Only the eight-argument constructor sets time.
     */
    public String getTime(){
        return time_from+" ("+time+" ";
    }

    public String getDayOfWeek(){ return dayOfWeek; }

    public String getNameSearch(){
        return nameSearch;
    }

    public String getTime_to() {
        return time_to;
    }

    public List<Participant> getSpeaker() {
        return speaker;
    }
    /**
     * Set only by the five-argument constructor, as one speaker text rather than the speaker list.
     */
    public String getSpeakersName(){
        return speakersName;
    }

    public Long getId() {
        return id;
    }

    public String getHall_name() {
        return hall_name;
    }

    /**
     * Unboxes the Boolean, so on an object built by any constructor but the first it throws
     * NullPointerException.
     */
    public boolean inPersonal(){
        return inPersonal;
    }
    public Long getSessionId(){ return idSession; }

    public String getAbstract(){ return abstracts; }
}
