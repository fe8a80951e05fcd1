/*
 * Holds a participant row with an id, the names, a company and a sessions text, each kept exactly
 * as given.
 */
package com.weltanor.chigger.icold2017.Objects;

public class ucastniciobj {
    private Long id;
    private String firstname, surname, company, sessions;

    public ucastniciobj(Long id, String firstname, String surname, String sessions, String company) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.company = company;
        this.sessions = sessions;
    }

    public Long getId() {
        return id;
    }

    /**
     * Puts the surname first with one space, so "Smith" and "Ann" give "Smith Ann".
     */
    public String getName(){
        return surname+" "+firstname ;
    }

    public String getCompany(){
        return company;
    }

    public String getSessions(){
        return sessions;
    }
}
