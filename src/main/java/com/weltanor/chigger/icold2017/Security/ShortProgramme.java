/*
 * Holds one process-wide pair of day and hall ids in a single shared instance, so one screen can
 * store them through the setters and a later screen can read them back via getInstance.
 */
package com.weltanor.chigger.icold2017.Security;

public class ShortProgramme {
    private static ShortProgramme instance = new ShortProgramme();
    private int idDay, idHall;

    public static ShortProgramme getInstance(){
        if(instance==null){
            instance = new ShortProgramme();
        }
        return instance;
    }

    private ShortProgramme() {
    }

    public void setIdDay(int idDay){
        this.idDay = idDay;
    }

    public int getIdDay() {
        return idDay;
    }

    public int getIdHall() {
        return idHall;
    }

    public void setIdHall(int idHall) {
        this.idHall = idHall;
    }
}
