package com.weltanor.chigger.icold2017.Security;

public class ShortProgramme {
    private static ShortProgramme Singleton = new ShortProgramme();
    private int idDay, idHall;

    /**
     * Eager static init means the null branch never runs; every caller shares one day and hall
     * selection.
     */
    public static ShortProgramme getInstance(){
        if(Singleton==null){
            Singleton = new ShortProgramme();
        }
        return Singleton;
    }

    private ShortProgramme() {
    }

    public void setIdDay(int id){
        this.idDay = id;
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
